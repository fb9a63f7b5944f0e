/*
 * A list item that inflates item_video and exposes its video surface, control bar, seek bar, time
 * labels and loading bar. The owner starts and stops the loading bar, which plays a repeating
 * stretch-and-fade animation. Taps are recognized by a custom touch listener instead of normal
 * click handling. It waits 300 ms after a tap before delivering a click through a Handler and
 * cancels it if a second tap arrives first, so only lone taps reach the click listener.
 */
package com.ixrorel.promise.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.VideoOldBean;
import com.ixrorel.promise.video.view.ZoomVideoView;

public class VideoItemView extends ConstraintLayout {

    public static final int MSG_SINGLE_CLICK = 1;
    public ZoomVideoView zoomVideoView;
    public ConstraintLayout controlView;
    public ImageButton ibPlay;
    public SeekBar progressBar;
    public TextView tvSumTime;
    public TextView tvCurrentTime;
    public View loadingView;
    public ValueAnimator loadingAnimator;
    public View.OnClickListener onClickListener;

    public VideoItemView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextureView getTextureView() {
        return zoomVideoView;
    }

    public ConstraintLayout getControlView() {
        return controlView;
    }

    public ImageButton getIbPlay() {
        return ibPlay;
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }

    public TextView getTvSumTime() {
        return tvSumTime;
    }

    public TextView getTvCurrentTime() {
        return tvCurrentTime;
    }

    /**
     * Maps the flag onto ZoomVideoView's resize modes: 1 when true, 4 otherwise.
     */
    public void setResizeModeWidth(boolean isWidth) {
        if (zoomVideoView != null) {
            zoomVideoView.setResizeMode(isWidth ? 1 : 4);
        }
    }

    /**
     * Width follows the animated value while alpha falls as it grows. At 0.5 the bar is half width
     * with alpha 1.0, and at 1.5 it is fully transparent.
     */
    private void updateLoadingAnimation(ValueAnimator valueAnimator) {
        loadingView.setScaleX((float) valueAnimator.getAnimatedValue());
        loadingView.setAlpha(1.5f - (float) valueAnimator.getAnimatedValue());
    }

    /**
     * Called from both constructors; every view field the other methods read is looked up here by
     * id.
     */
    public final void initViews(Context context) {
        inflate(context, R.layout.item_video, this);
        zoomVideoView = findViewById(R.id.zoom_video_view);
        loadingView = findViewById(R.id.view_loading);
        controlView = findViewById(R.id.control_view);
        ibPlay = findViewById(R.id.ib_play);
        progressBar = findViewById(R.id.progress_bar);
        tvSumTime = findViewById(R.id.tv_sum_time);
        tvCurrentTime = findViewById(R.id.tv_current_time);
    }

    public void startLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            // The pivot is at the left edge, so the bar grows rightwards instead of from its
            // center.
            loadingView.setPivotX(0);
            // Each call builds a new animator that runs 0.1 to 2 over 600 ms. It restarts
            // endlessly with an accelerating pace until stopLoading cancels it.
            loadingAnimator = ValueAnimator.ofFloat(0.1f, 2);
            loadingAnimator.addUpdateListener(this::updateLoadingAnimation);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setDuration(600);
            loadingAnimator.setInterpolator(new AccelerateInterpolator());
            loadingAnimator.start();
        }
    }

    public void stopLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        if (loadingView != null) {
            // 隐藏加载条
            loadingView.setVisibility(INVISIBLE);
        }
    }

    public void setControlsVisible(boolean visible) {

    }

    public void setVideoBean(VideoOldBean videoBean) {
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.zoomVideoView != null) {
            this.zoomVideoView.setAspectRatio(aspectRatio);
        }
    }

    public void pause() {
    }

    public long lastClickTime = 0;
    public long clickTime = 0;
    /**
     * Bound to the looper of the thread that builds the view, so clicks are delivered there. A
     * message means a lone tap outlived the 300 ms wait.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_SINGLE_CLICK) {
                onClickListener.onClick(VideoItemView.this);
            }
            return true;
        }
    });

    public void setOnClick(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // Replaces any touch listener already set on this view.
        this.setOnTouchListener(new OnTouchListener() {

            private float downX;
            private float downY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        // Returning true on down is what lets this listener receive the matching
                        // up.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up within 10 px of the down on both axes. Drags fall through
                        // and return false.
                        if (Math.abs(motionEvent.getX() - downX) < 10 && Math.abs(motionEvent.getY() - downY) < 10) {
                            // Example: a tap at 1000 ms posts a click due at 1300. A second tap at
                            // 1200 gives 200, under 300, so the pending click is removed and
                            // neither tap clicks. If the second tap came at 1400, the gap would be
                            // 400 and it would post its own click.
                            lastClickTime = clickTime;
                            clickTime = System.currentTimeMillis();
                            long duration = clickTime - lastClickTime;
                            if (duration < 300) {
                                // 双击：取消待发送的单击
                                clickTime = 0;
                                // Zeroing makes the next tap measure against 0, so it starts a
                                // fresh single-click wait instead of pairing with this double tap.
                                lastClickTime = 0;
                                handler.removeMessages(MSG_SINGLE_CLICK);
                            } else {
                                // 启动计时器用于模拟单击效果
                                handler.sendEmptyMessageDelayed(MSG_SINGLE_CLICK, 300);
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }
}
