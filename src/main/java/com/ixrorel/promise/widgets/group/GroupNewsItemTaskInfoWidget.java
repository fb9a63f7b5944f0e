/*
 * Shows a task as a tinted pill holding a 24dp circular image and a title, both vertically centred
 * in a horizontal LinearLayout. The views are built once in the constructor, and setData only
 * swaps the image URI and the text.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.ixrorel.promise.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class GroupNewsItemTaskInfoWidget extends LinearLayout {

    public SimpleDraweeView avatarView;
    public TextView titleView;

    public GroupNewsItemTaskInfoWidget(Context context) {
        this(context, null, 0);
    }

    public GroupNewsItemTaskInfoWidget(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GroupNewsItemTaskInfoWidget(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.shape_color_334054_a05_r14);
        // Start padding is only 1dp so the circular image nearly touches the pill's start edge,
        // while 12dp at the end leaves room after the title.
        setPadding(DensityUtils.dpToPxInt(context, 1), 0, DensityUtils.dpToPxInt(context, 12), 0);

        int imageSize = DensityUtils.dpToPxInt(context, 24);

        avatarView = createAvatarView(context);
        addView(avatarView, new LayoutParams(imageSize, imageSize));

        LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        titleLayoutParams.leftMargin = DensityUtils.dpToPxInt(context, 6);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleView = createTitleView(context);
        addView(titleView, titleLayoutParams);

    }

    public final SimpleDraweeView createAvatarView(Context context) {
        // The image is cropped to fill the 24dp square and clipped to a circle; fade is 0, so a
        // loaded image replaces the placeholder colour at once, with no animation.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                .newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(0)
                .setPlaceholderImage(R.color.default_image)
                .setRoundingParams(RoundingParams.asCircle())
                .build();
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        draweeView.setHierarchy(hierarchy);
        return draweeView;
    }

    public final TextView createTitleView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(0x80334054);
        return textView;
    }

    public void setData(String cover, String title) {
        // cover is handed to Fresco as a URI string; the placeholder colour shows until it loads.
        avatarView.setImageURI(cover);
        titleView.setText(title);
    }

}
