/*
 * Builds one settings row by inflating a fixed layout into a FrameLayout. It reads a title, a
 * content line and three visibility flags (divider, arrow, switch) from XML, then applies them to
 * the inflated views. The setters update both the stored field and the matching TextView or
 * switch. The one-argument constructor reads no attributes, so its title and content are null and
 * all three flags are false.
 */
package com.ixrorel.promise.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrorel.promise.library.R;

/**
 * 设置统一设置项
 */
public class LocalConfigItemView extends FrameLayout {

    public String title;
    public String content;
    public boolean showDivider;
    public boolean showArrow;
    public boolean showSwitch;
    public TextView titleView;
    public TextView subTitleView;
    public Switch switchView;

    public LocalConfigItemView(Context context) {
        super(context);
        initView(context);
    }

    public LocalConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initView because initView applies these fields to the
        // inflated views.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LocalConfigItemView);
        title = ta.getString(R.styleable.LocalConfigItemView_config_item_title);
        content = ta.getString(R.styleable.LocalConfigItemView_config_item_content);
        // In XML, the divider and arrow default to shown and the switch defaults to hidden.
        showDivider = ta.getBoolean(R.styleable.LocalConfigItemView_config_item_show_divider, true);
        showArrow = ta.getBoolean(R.styleable.LocalConfigItemView_config_item_show_arrow, true);
        showSwitch = ta.getBoolean(R.styleable.LocalConfigItemView_config_item_show_switch, false);
        ta.recycle();
        initView(context);
    }

    public final void initView(Context context) {
        // Inflates into this view, so the findViewById lookups below search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_local_config, this);
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        switchView = findViewById(R.id.view_switch);
        // A null title or content makes the TextView show empty text.
        titleView.setText(title);
        subTitleView.setText(content);
        subTitleView.setText(content);
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : GONE);
        findViewById(R.id.icon_enter_arrow).setVisibility(showArrow ? VISIBLE : GONE);
        findViewById(R.id.view_switch).setVisibility(showSwitch ? VISIBLE : GONE);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * A change in state made here fires a listener set through setOnCheckedChangeListener.
     */
    public void setOnChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    /**
     * Updates the field as well as the view, so the field keeps matching what is shown.
     */
    public void setContent(String content) {
        this.content = content;
        subTitleView.setText(content);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }
}
