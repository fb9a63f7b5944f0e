/*
 * Builds an offline placeholder in code: a vertical, centred column with an icon, a message that
 * defaults to "请检查网络设置", and a "刷新" button. setOnClickListener is overridden to store the listener
 * instead of registering it on the layout, so only taps on the refresh button reach it. setText
 * replaces the message.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import app.dimen.DensityUtils;

public class NetworkDisableWidgets extends LinearLayout {

    public TextView messageView;

    /**
     * Called by the refresh button; if it is null, taps are ignored.
     */
    public View.OnClickListener clickListener;

    public NetworkDisableWidgets(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public NetworkDisableWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NetworkDisableWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 添加刷新按钮
     *
     * @param context 上下文
     */
    private void addRefreshButton(@NonNull Context context) {
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.shape_btn_widgets_network_disable);
        button.setText("刷新");
        button.setTextSize(15);
        button.setTextColor(0x80334054);
        button.setGravity(Gravity.CENTER);
        // Reads clickListener at tap time, so a listener set after construction still takes
        // effect.
        button.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onClick(v);
        });
        LayoutParams layoutParams = new LayoutParams(
                (int) DensityUtils.dpToPx(context, 130),
                (int) DensityUtils.dpToPx(context, 45)
        );
        // In this vertical LinearLayout, a top margin spaces a child below the child added before
        // it.
        layoutParams.topMargin = (int) DensityUtils.dpToPx(context, 30);
        addView(button, layoutParams);
    }

    /**
     * 添加图标
     *
     * @param context 上下文
     */
    private void addIcon(@NonNull Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_network_enable);
        addView(imageView);
    }

    /**
     * 添加提示文字
     *
     * @param context 上下文
     */
    private void addMessage(@NonNull Context context) {
        // Assigned only here; setText depends on it, and every constructor runs initViews.
        messageView = new TextView(context);
        messageView.setText("请检查网络设置");
        messageView.setTextSize(15);
        messageView.setTextColor(0x80334054);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = (int) DensityUtils.dpToPx(context, 20);
        addView(messageView, layoutParams);
    }

    /**
     * 初始化子视图
     */
    private void initViews(@NonNull Context context) {
        // The order of the add calls fixes the top-to-bottom order: icon, then message, then
        // button.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 添加icon
        addIcon(context);
        // 添加文字
        addMessage(context);
        // 添加按钮
        addRefreshButton(context);
    }

    /**
     * Taps on the layout's empty area reach no listener; only the refresh button forwards them.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Final, so subclasses cannot change how the message text is replaced.
     */
    public final void setText(CharSequence text) {
        messageView.setText(text);
    }
}
