/*
 * Centered vertical state view built in code from an icon, a message and an action button.
 * updateState chooses between a network-error state and an empty state and fades the view in when
 * it is not already visible. hide fades it out to INVISIBLE. The state field remembers which state
 * was last shown, so the icon and network texts are set only when the state changes, and a button
 * click reports that state to the OnActionListener.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import shared.core.basic.anim.AnimUtil;
import shared.core.basic.anim.FadeAnimatorListener;
import shared.core.basic.utils.DensityUtil;
import shared.core.basic.utils.NetworkUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndexGroupEmptyWidget extends LinearLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateType {
        int STATE_NETWORK = 1;
        int STATE_EMPTY = 2;
    }

    public ImageView iconView;
    public TextView messageView;
    public Button actionButton;

    public OnActionListener actionListener;

    /**
     * -1 matches neither StateType value, so the first updateState always sets the icon.
     */
    public int state = -1;

    public IndexGroupEmptyWidget(@NonNull Context context) {
        this(context, null);
    }

    public IndexGroupEmptyWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexGroupEmptyWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        initView(context);
    }

    private void initView(Context context) {

        // 图标
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView);

        // The icon keeps addView's default parameters; only the message and the button get a 34dp
        // top margin.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // 文本
        params.topMargin = (int) DensityUtil.dp2px(context, 34);
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(0x80334054);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, params);

        // 按钮
        params = new LayoutParams(
                (int) DensityUtil.dp2px(context, 142),
                (int) DensityUtil.dp2px(context, 46));
        params.topMargin = (int) DensityUtil.dp2px(context, 34);
        actionButton = new Button(context);
        actionButton.setTextSize(15);
        actionButton.setTextColor(0x80334054);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundResource(R.drawable.shape_btn_white_stroke_4d334054_r25);
        // The listener is read at click time, so it can be set or replaced after construction.
        actionButton.setOnClickListener(v -> {
            if (actionListener != null)
                actionListener.onAction(state);
        });
        addView(actionButton, params);
    }

    private void showNetworkError() {
        if (state != StateType.STATE_NETWORK) {
            iconView.setImageResource(R.drawable.icon_network_enable);
            messageView.setText("请检查网络设置");
            actionButton.setText("刷新");
        }
        actionButton.setVisibility(VISIBLE);
        state = StateType.STATE_NETWORK;
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type instead of overriding
     * it, so a View.OnClickListener can still be set on the whole widget separately.
     */
    public void setOnClickListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A null actionText makes the button INVISIBLE, so it still takes its space and the layout
     * does not shift. The message is set only when its text differs from typeName.
     */
    private void showEmpty(String typeName, String actionText) {
        if (state != StateType.STATE_EMPTY) {
            iconView.setImageResource(R.drawable.icon_index_group_no_date);
        }
        if (actionText != null) {
            actionButton.setText(actionText);
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(INVISIBLE);
        }

        if (messageView.getText() == null || !messageView.getText().toString().equals(typeName)) {
            messageView.setText(typeName);
        }
        state = StateType.STATE_EMPTY;
    }

    public void updateState(int errorCode, String typeName, String buttonName) {
        // errorCode -100, or a NetworkUtil.getNetworkType result of 0 or 1, selects the network
        // state; any other case shows typeName and buttonName as the empty state.
        if (errorCode == -100 || NetworkUtil.getNetworkType(getContext()) == 1 || NetworkUtil.getNetworkType(getContext()) == 0) {
            showNetworkError();
        } else {
            showEmpty(typeName, buttonName);
        }
        // The content is updated even when the view is already visible, but the 250ms fade from 0
        // to 1 runs only when it is not. Visibility becomes VISIBLE when the animation starts.
        if (getVisibility() == VISIBLE)
            return;
        ObjectAnimator animator = AnimUtil.alpha(this, 250, 0f, 1f);
        animator.addListener(new FadeAnimatorListener(this) {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * INVISIBLE keeps the view's layout space, and the next updateState fades it back in.
     */
    public void hide() {
        if (getVisibility() != VISIBLE)
            return;
        ObjectAnimator animator = AnimUtil.alpha(this, 250, 1f, 0f);
        animator.addListener(new FadeAnimatorListener(this) {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(INVISIBLE);
            }
        });
        animator.start();
    }

    public interface OnActionListener {
        void onAction(int state);
    }
}
