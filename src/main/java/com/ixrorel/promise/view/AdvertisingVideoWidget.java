/*
 * Plays a downloaded video ad on loop, with a logo, a tag label and a countdown skip button laid
 * over it. initViews builds and constrains the views, then wires a DefaultPlayer to the
 * ZoomVideoView. setFile starts playback once, and setShowDuration starts the same one-second
 * countdown as the picture widget, calling onFinished when it runs out or on skip. Lifecycle
 * callbacks pause the player on ON_PAUSE, reset it on ON_RESUME, and release it and the countdown
 * on ON_DESTROY. These callbacks run only after the widget is registered as an observer.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.google.android.exoplayer2.ExoPlaybackException;

import app.dimen.DensityUtils;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import player.PlayerCallbacks;
import player.PlayerListener;

public class AdvertisingVideoWidget extends AdvertisingWidget {

    /**
     * Countdown subscription. After it is disposed, any subscription added to it is disposed
     * immediately.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public ZoomVideoView videoView;

    public Button jumpButton;

    /**
     * Created with the widget and set up in initViews; released at ON_DESTROY.
     */
    public DefaultPlayer player = new DefaultPlayer();

    /**
     * Ad length in milliseconds, turned into whole seconds on each tick.
     */
    public long showDuration;

    public AdvertisingVideoWidget(Context context) {
        super(context);
        initViews(context);
    }

    public AdvertisingVideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdvertisingVideoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Keeps the screen awake while this widget is shown in a window.
        setKeepScreenOn(true);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(R.id.frameLayout);
        frameLayout.setVisibility(GONE);

        videoView = new ZoomVideoView(context);
        videoView.setId(R.id.zoom_video_view);
        videoView.setResizeMode(4);

        // The video view wraps its content and sits centered inside the frame, which fills the
        // whole widget.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(videoView, layoutParams);
        addView(frameLayout);

        ImageView logoView = new ImageView(context);
        logoView.setId(R.id.iv_logo);
        logoView.setVisibility(GONE);
        logoView.setImageResource(R.drawable.iv_logo_splash_video);
        addView(logoView);

        jumpButton = new Button(context);
        jumpButton.setId(R.id.btn_jump);
        jumpButton.setTextColor(Color.WHITE);
        jumpButton.setBackgroundResource(R.drawable.shape_color_ffffff_a20_r25);
        jumpButton.setTextSize(13);
        jumpButton.setText("跳过");
        jumpButton.setGravity(Gravity.CENTER);
        jumpButton.setVisibility(GONE);
        jumpButton.setOnClickListener(this::onJumpClicked);
        addView(jumpButton);

        TextView tagView = new TextView(context);
        tagView.setId(R.id.tv_tag);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(13);
        tagView.setText("Wifi下预加载");
        tagView.setVisibility(GONE);
        addView(tagView);

        ConstraintSet constraintSet = new ConstraintSet();
        // 播放器容器
        constraintSet.constrainWidth(R.id.frameLayout, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.frameLayout, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.connect(R.id.frameLayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.frameLayout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.frameLayout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.frameLayout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.setVisibility(R.id.frameLayout, 1);
        // logo
        constraintSet.constrainWidth(R.id.iv_logo, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.iv_logo, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The logo keeps its drawable size, 12 dp from the start and 35 dp from the top, level
        // with the skip button.
        constraintSet.connect(R.id.iv_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, (int) DensityUtils.dpToPx(getContext(), 12));
        constraintSet.connect(R.id.iv_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) DensityUtils.dpToPx(getContext(), 35));
        constraintSet.setVisibility(R.id.iv_logo, 1);
        // 跳过按钮
        constraintSet.constrainWidth(R.id.btn_jump, (int) DensityUtils.dpToPx(getContext(), 66));
        constraintSet.constrainHeight(R.id.btn_jump, (int) DensityUtils.dpToPx(getContext(), 30));
        constraintSet.connect(R.id.btn_jump, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) DensityUtils.dpToPx(getContext(), 35));
        constraintSet.connect(R.id.btn_jump, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, (int) DensityUtils.dpToPx(getContext(), 26));
        constraintSet.setVisibility(R.id.btn_jump, 1);
        // 提示词
        constraintSet.constrainWidth(R.id.tv_tag, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.tv_tag, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The tag is tied to the skip button's top and bottom, so the two share a center line, and
        // its end sits 14 dp before the button's start.
        constraintSet.connect(R.id.tv_tag, ConstraintSet.TOP, R.id.btn_jump, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.tv_tag, ConstraintSet.END, R.id.btn_jump, ConstraintSet.START, (int) DensityUtils.dpToPx(getContext(), 14));
        constraintSet.connect(R.id.tv_tag, ConstraintSet.BOTTOM, R.id.btn_jump, ConstraintSet.BOTTOM, 0);
        constraintSet.setVisibility(R.id.tv_tag, 1);

        constraintSet.applyTo(this);

        // Player setup needs videoView to exist. Looping repeats the clip, so the countdown or
        // skip decides when the ad ends, not the end of the video.
        player.initialize(getContext());
        player.setVideoView(videoView);
        player.setLooping(true);
        // Of these callbacks only audio focus and video size do any work; preparation, buffering,
        // state, completion and errors are ignored.
        player.addListener(new PlayerListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onError(ExoPlaybackException error) {
            }

            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
                // The ratio is width × pixel aspect / height; 1920×1080 with an aspect of 1 gives
                // about 1.78. A zero side would make the float division give infinity or NaN, so 1
                // is used instead.
                videoView.setAspectRatio(
                        videoHeight == 0 || videoWidth == 0 ? 1 : videoWidth * pixelWidthHeightRatio / videoHeight
                );
            }
        });

        // Taps outside the skip button report the ad action.
        setOnClickListener(this::onCoverClicked);
    }

    @Override
    public void setFile(File file) {
        // Once the player is prepared, later calls are ignored and playback is not restarted with
        // another file.
        if (player.isPrepared()) {
            return;
        }
        player.setFileSource(file);
        player.play();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause(LifecycleOwner lifecycleOwner) {
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume(LifecycleOwner lifecycleOwner) {
        // On return to the foreground the player is reset rather than resumed.
        player.reset();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy(LifecycleOwner lifecycleOwner) {
        // Frees the player and stops any countdown still running.
        player.release();
        disposables.dispose();
    }

    private void onCountdownTick(Long aLong) throws Throwable {
        // Same countdown as the picture widget. 5000 ms shows 5s at tick 0 and 1s at tick 4, then
        // finishes at tick 5.
        long time = showDuration / 1000 - aLong;
        if (time <= 0) {
            disposables.dispose();
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            // With 4 s left the button reads 4s跳过.
            jumpButton.setText(String.format(Locale.CHINA, "%ds跳过", time));
        }
    }

    @Override
    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
        // Ticks start at 0 immediately and then come every second, observed on the main thread for
        // the button update; errors are dropped. A duration under 1000 ms finishes on the first
        // tick.
        disposables.add(
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCountdownTick, Functions.emptyConsumer())
        );
    }

    /**
     * Skip stops the countdown, so it cannot call onFinished a second time.
     */
    private void onJumpClicked(View view) {
        disposables.dispose();
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void onCoverClicked(View view) {
        // Nothing is reported without a listener or when action is null or empty.
        if (listener != null && !TextUtils.isEmpty(action)) {
            listener.onActionClicked(action);
        }
    }

}
