/*
 * Provides an empty-state panel built in code: an icon, a message and an action button stacked
 * vertically and centred. `show` chooses between network-error content and no-data content, then
 * fades the panel in. `hide` fades it out. The `state` field remembers which content is displayed,
 * so repeated calls skip redundant view updates, and it is passed to the listener when the button
 * is tapped.
 */
package com.ixrorel.promise.widgets.task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.anim.ViewAnimators;
import app.anim.ViewAnimatorListener;

import app.dimen.NetworkUtils;
import app.dimen.DensityUtils;

public class IndexGroupEmptyWidget extends LinearLayout {

    /**
     * Source-only marker for the two state values; `state` stays a plain int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

        int NETWORK_ERROR = 1;
        int NO_DATA = 2;
    }

    /**
     * -1 matches neither constant, so the first `showNetworkError` or `showNoData` call always
     * sets the icon.
     */
    public int state = -1;
    public ImageView iconView;
    public TextView messageView;
    public Button actionButton;

    public OnStateActionListener listener;

    public IndexGroupEmptyWidget(@NonNull Context context) {
        this(context, null);
    }

    public IndexGroupEmptyWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexGroupEmptyWidget(@NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Orientation and gravity are set before `initView` adds children, so icon, message and
        // button stack top to bottom in the centre.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        initView(context);
    }

    public final void initView(Context context) {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView);

        LayoutParams messageViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageViewLayoutParams.topMargin = DensityUtils.dpToPxInt(context, 34);
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(0x80334054);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, messageViewLayoutParams);

        // The button has a fixed size of 142 by 46 dp and sits 34 dp below the message.
        LayoutParams actionViewLayoutParams = new LayoutParams(DensityUtils.dpToPxInt(context, 142), DensityUtils.dpToPxInt(context, 46));
        actionViewLayoutParams.topMargin = DensityUtils.dpToPxInt(context, 34);
        actionButton = new Button(context);
        actionButton.setTextSize(15);
        actionButton.setTextColor(0x80334054);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundResource(R.drawable.shape_btn_white_stroke_4d334054_r25);
        actionButton.setOnClickListener(this::onActionClick);
        addView(actionButton, actionViewLayoutParams);
    }

    /**
     * Reports the current state so one listener can tell a refresh after a network error from the
     * no-data action.
     */
    private void onActionClick(View view) {
        if (listener != null) {
            listener.onStateAction(state);
        }
    }

    public void hide() {
        // Returns when the panel is not visible, so repeated hides do not restart the fade.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        ObjectAnimator objectAnimator = ViewAnimators.alphaWithDuration(this, 250L, 1.0F, 0.0F);
        objectAnimator.addListener(new ViewAnimatorListener(this) {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set at the end of the fade; `INVISIBLE` keeps the panel's layout space.
                view.setVisibility(INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    public void show(int code, String noDataMessage, String actionText) {
        // A code of -100, or a network type of 0 or 1, selects the network-error content; any
        // other case shows the no-data content.
        if (code == -100 || NetworkUtils.getNetworkType(getContext()) == 1 ||
                NetworkUtils.getNetworkType(getContext()) == 0) {
            showNetworkError();
        } else {
            showNoData(noDataMessage, actionText);
        }
        // The content above is refreshed even when the panel is already shown; only the fade-in is
        // skipped.
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        ObjectAnimator objectAnimator = ViewAnimators.alphaWithDuration(this, 250L, 0.0F, 1.0F);
        objectAnimator.addListener(new ViewAnimatorListener(this) {
            @Override
            public void onAnimationStart(Animator animation) {
                // Becomes visible when the fade starts, so the alpha rise from 0 to 1 can be seen.
                view.setVisibility(VISIBLE);
            }
        });
        objectAnimator.start();
    }

    public final void showNetworkError() {
        // The views are rewritten only when switching into this state, but the button is always
        // made visible with the refresh text at that point.
        if (state != State.NETWORK_ERROR) {
            iconView.setImageResource(R.drawable.icon_network_enable);
            messageView.setText("请检查网络设置");
            actionButton.setText("刷新");
            actionButton.setVisibility(VISIBLE);
        }
        this.state = State.NETWORK_ERROR;
    }

    public final void showNoData(String message, String actionText) {
        // Only the icon depends on the state change. Button and message are rechecked on every
        // call, so new texts apply even if no-data is already shown.
        if (state != State.NO_DATA) {
            iconView.setImageResource(R.drawable.icon_index_group_no_date);
        }
        if (actionText != null) {
            actionButton.setText(actionText);
            actionButton.setVisibility(VISIBLE);
        } else {
            // A null action text hides the button but keeps its space, so the message does not
            // shift.
            actionButton.setVisibility(INVISIBLE);
        }
        // The message is only rewritten when the text differs.
        if (messageView.getText() == null || !messageView.getText().toString().equals(message)) {
            messageView.setText(message);
        }
        state = State.NO_DATA;
    }

    /**
     * Overloads `setOnClickListener` with the state listener type; it stores the listener for the
     * action button and does not register a click on the panel itself.
     */
    public void setOnClickListener(OnStateActionListener listener) {
        this.listener = listener;
    }

    public interface OnStateActionListener {

        void onStateAction(int state);
    }
}
