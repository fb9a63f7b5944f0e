/*
 * A settings row inflated from a layout into this FrameLayout, showing a title, a subtitle, an
 * optional icon, a trailing arrow and a bottom view. The constructor reads attribute values into
 * fields and initView applies them to the inflated children. Afterwards setTitle and setSubTitle
 * update both the field and the displayed text.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;

/**
 * 通用设置项
 */
public class CommonSettingItemView extends FrameLayout {

    public TextView titleView, subTitleView;
    public String title, subTitle;
    public int iconResId;
    public boolean arrowVisible, bottomVisible;
    public boolean iconVisible;

    public CommonSettingItemView(Context context) {
        this(context, null);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes follow the order of R.styleable.CommonSettingItemView; the arrow and the bottom
        // view default to visible, and the icon to hidden.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView);

        title = attributes.getString(5);
        subTitle = attributes.getString(4);
        iconResId = attributes.getResourceId(0, R.drawable.icon_setting_user_agree);
        arrowVisible = attributes.getBoolean(1, true);
        bottomVisible = attributes.getBoolean(2, true);
        iconVisible = attributes.getBoolean(3, false);

        attributes.recycle();

        initView();
    }

    /**
     * Must run after the attribute fields are set, because it reads them to configure the
     * children.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_common_setting_item, this);
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        ImageView iconView = findViewById(R.id.iv_icon);
        ImageView arrowView = findViewById(R.id.iv_arrow);
        // A hidden arrow keeps its space (INVISIBLE), while a hidden icon below gives up its space
        // (GONE).
        arrowView.setVisibility(arrowVisible ? VISIBLE : INVISIBLE);
        iconView.setVisibility(iconVisible? VISIBLE: GONE);
        iconView.setImageResource(iconResId);
        titleView.setText(title);
        subTitleView.setText(subTitle);
        if (bottomVisible)
            findViewById(R.id.bottom_view).setVisibility(VISIBLE);
        else
            findViewById(R.id.bottom_view).setVisibility(INVISIBLE);
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        // Requires initView to have run, since subTitleView is only assigned there.
        subTitleView.setText(subTitle);
    }

    public void setTitle(String title){
        this.title = title;
        titleView.setText(title);
    }
}
