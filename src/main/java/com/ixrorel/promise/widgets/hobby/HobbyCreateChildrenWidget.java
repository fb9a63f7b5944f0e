/*
 * Builds a section for picking children to add to an interest group: a title, a hint line and a
 * horizontally scrolling row of chips, each with a round avatar and a name. setChildren replaces
 * the children list and rebuilds the row so that chip i stands for children.get(i). Tapping a chip
 * toggles its selected state, and getSelectedChildIds reads those states back as a comma-separated
 * id list. Selection lives only in the chip views, so a new setChildren call clears it.
 */
package com.ixrorel.promise.widgets.hobby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.dimen.DensityUtils;

public class HobbyCreateChildrenWidget extends LinearLayout {

    public List<ChildBean> children = new ArrayList<>();
    public LinearLayout container;

    public HobbyCreateChildrenWidget(@NonNull Context context) {
        this(context, null);
    }

    public HobbyCreateChildrenWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyCreateChildrenWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setText("将宝贝加入兴趣组");
        titleView.setTextSize(16);
        // The hint below uses 0x80334054, the same color as the title at about half opacity.
        titleView.setTextColor(0xFF334054);
        addView(titleView);

        LinearLayout.LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = DensityUtils.dpToPxInt(context, 3);
        TextView descView = new TextView(context);
        descView.setText("兴趣组任务将同步添加到宝贝任务中");
        descView.setTextSize(13);
        descView.setTextColor(0x80334054);
        addView(descView, descParams);

        LinearLayout.LayoutParams hsvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hsvParams.topMargin = DensityUtils.dpToPxInt(context, 8);
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        hsv.setHorizontalScrollBarEnabled(false);
        addView(hsv, hsvParams);

        container = new LinearLayout(context);
        // The inner row wraps its content in width, so the scroll view can scroll once the chips
        // are wider than the screen.
        hsv.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * Walks the chips in order and joins the ids of the selected ones. With ids 7, 8 and 9 and the
     * first and last chips selected, the result is "7,9"; with none selected it is empty. This
     * relies on chip i matching children.get(i), which setChildren sets up.
     */
    public String getSelectedChildIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).isSelected()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(children.get(i).getChildId());
            }
        }
        return sb.toString();
    }

    public final LinearLayout createChildItem(ChildBean bean) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundResource(R.drawable.selector_btn_create_interest_permission_bg);
        // Clicking flips the chip's selected state. ViewGroup.setSelected passes that state on to
        // the avatar and the name, so the background selector and the name's color state list both
        // switch.
        layout.setOnClickListener(HobbyCreateChildrenWidget::toggleSelected);

        SimpleDraweeView childAvatarView = new SimpleDraweeView(getContext());
        // Each avatar gets its own circle-rounded hierarchy with a color placeholder that shows
        // until the image loads; with no avatars, only the placeholder is shown.
        GenericDraweeHierarchy avatarHierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setPlaceholderImage(getResources().getDrawable(R.color.color_black_10))
                .setRoundingParams(RoundingParams.asCircle()).build();
        childAvatarView.setHierarchy(avatarHierarchy);
        if (bean.getAvatars() != null)
            childAvatarView.setImageURI(bean.getAvatars().getUrl());
        // A 30dp avatar with 4dp margins on top, bottom and left gives each chip at least 38dp of
        // height.
        int avatarSize = DensityUtils.dpToPxInt(getContext(), 30);
        LayoutParams avatarParams = new LayoutParams(avatarSize, avatarSize);
        int avatarMargin = DensityUtils.dpToPxInt(getContext(), 4);
        avatarParams.gravity = Gravity.CENTER_VERTICAL;
        avatarParams.topMargin = avatarMargin;
        avatarParams.bottomMargin = avatarMargin;
        avatarParams.leftMargin = avatarMargin;
        layout.addView(childAvatarView, avatarParams);

        TextView tv = new TextView(getContext());
        tv.setTextColor(getResources().getColorStateList(R.color.selector_btn_create_interest_permission));
        tv.setTextSize(13);
        tv.setText(bean.getName());
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.leftMargin = DensityUtils.dpToPxInt(getContext(), 8);
        tvParams.rightMargin = DensityUtils.dpToPxInt(getContext(), 12);
        layout.addView(tv, tvParams);

        return layout;
    }

    public void setChildren(List<ChildDetailBean> children) {
        // A null list keeps the current children and chips.
        if (children == null) return;
        this.children.clear();
        // The entries are copied into children, so later changes to the caller's list do not
        // affect the lookup by chip index.
        this.children.addAll(children);
        container.removeAllViews();

        for (int i = 0; i < children.size(); i++) {
            LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Spacing: 10dp before every chip except the first, and 22dp after the last. A single
            // chip gets only the 22dp right margin.
            if(i!=0){
                addParams.leftMargin = DensityUtils.dpToPxInt(getContext(), 10);
            }
            if(i== children.size()-1){
                addParams.rightMargin = DensityUtils.dpToPxInt(getContext(), 22);
            }
            container.addView(createChildItem(children.get(i)), addParams);
        }
    }

    /**
     * Static so that one method reference can serve as the click listener of every chip.
     */
    public static void toggleSelected(View view) {
        view.setSelected(!view.isSelected());
    }
}
