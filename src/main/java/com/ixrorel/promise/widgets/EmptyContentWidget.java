/*
 * Displays a centered vertical stack with an empty-state picture above a message that reads 空空如也
 * until setText replaces it. The one- and two-argument constructors delegate to the three-argument
 * one. That constructor sets orientation and gravity, then adds the icon before the message so the
 * picture sits on top.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class EmptyContentWidget extends LinearLayout {
    public TextView messageView;

    public EmptyContentWidget(Context context) {
        this(context, null);
    }

    /**
     * 插入图标
     *
     * @param context 上下文
     */
    public final void initIcon(Context context) {
        // Fixed picture size of 139dp by 114dp, converted to pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtils.dpToPxInt(context, 139),
                DensityUtils.dpToPxInt(context, 114)
        );
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.iv_empty);

        addView(imageView, params);
    }

    /**
     * 插入消息
     *
     * @param context 上下文
     */

    public final void initMessage(Context context) {
        messageView = new TextView(context);
        messageView.setText("空空如也");
        messageView.setTextSize(15);
        messageView.setTextColor(0x80334054);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // 20dp gap between the picture and the message.
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);

        addView(messageView, layoutParams);
    }

    public EmptyContentWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyContentWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        initIcon(context);
        initMessage(context);
    }

    /**
     * 设置文字描述
     *
     * @param text 描述
     */
    public void setText(CharSequence text) {
        // Replaces the default message; messageView exists once any constructor has finished.
        messageView.setText(text);
    }
}
