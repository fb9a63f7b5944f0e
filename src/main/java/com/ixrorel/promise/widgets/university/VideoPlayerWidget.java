/*
 * Shows a video with a tap-to-toggle control bar holding a play button, elapsed and total time
 * labels, a seek bar and a full-screen button. A DefaultPlayer built in the constructor reports
 * start, pause, completion, error, buffering and size changes through a PlayerListener. Those
 * callbacks drive the button state, the time labels, the loading widget and the video view's
 * aspect ratio and resize mode. The playWhenReady flag, set by user actions and by playback end or
 * error, decides whether the lifecycle start event resumes playback, so the host must register the
 * widget as a lifecycle observer.
 */
package com.ixrorel.promise.widgets.university;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import shared.lib.common.anim.AnimUtil;
import shared.lib.common.anim.FadeAnimatorListener;
import shared.lib.common.utils.TimeUtils;
import shared.lib.media.player.listener.PlayerListener;

import e.a.s0.a_2;
import e.a.s0.b_2;
import e.a.z;

import java.util.concurrent.TimeUnit;

public class VideoPlayerWidget extends FrameLayout implements LifecycleObserver {

    public ZoomVideoView videoView;
    public LoadingWhiteWidget loadingWidget;
    public View controllerLayout;
    public ImageButton playButton;
    public TextView currentTimeView;
    public TextView sumTimeView;
    public SeekBar progressBar;

    public DefaultPlayer player;

    /**
     * Last size reported by the player; the full-screen button compares them to tell portrait or
     * square videos (height >= width) from landscape ones.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Changed only by the full-screen button's click handler, which also copies it onto that
     * button's selected state.
     */
    public boolean fullScreen = false;
    /**
     * Remembers whether the user wants playback; onStop pauses without touching it, so video that
     * was playing resumes at the next onStart.
     */
    public boolean playWhenReady = true;

    /**
     * Replaced on every scheduleHideController call, after c() is called on the previous handle.
     */
    public b_2 hideDisposable;
    public a_2 compositeDisposable = new a_2();

    /**
     * Must be set before the full-screen button is tapped or a video size arrives, since both
     * paths call it without a null check.
     */
    public DisplayChangedListener displayChangedListener;
    public ContentNormalDetailBean baseDetailBean;

    public interface DisplayChangedListener {

        /**
         * 全屏进入
         */
        void onFullScreenEnter();

        /**
         * 全屏退出
         */
        void onFullScreenExit();

        void onVideoSizeChanged(int width, int height);
    }

    public VideoPlayerWidget(Context context) {
        this(context, null, 0);
    }

    public VideoPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this frame, so every findViewById below depends on those ids
        // existing in widget_video_player.
        LayoutInflater.from(context).inflate(R.layout.widget_video_player, this);
        videoView = findViewById(R.id.zoom_video_view);

        loadingWidget = findViewById(R.id.widget_anim_loading);

        controllerLayout = findViewById(R.id.layout_controller);
        playButton = findViewById(R.id.btn_play);
        currentTimeView = findViewById(R.id.tv_current_time);
        sumTimeView = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);

        // A tap anywhere on the widget flips the controller between shown and hidden.
        setOnClickListener(v -> {
            if (controllerLayout.getVisibility() != View.VISIBLE) {
                showController();
            } else {
                hideController();
            }
        });

        playButton.setOnClickListener(v -> {
            // The button's selected state mirrors playback, because onStarted selects it and
            // onPaused, onCompleted and onError clear it.
            if (playButton.isSelected()) {
                player.pause();
                playWhenReady = false;
            } else {
                player.play();
                playWhenReady = true;
            }
            scheduleHideController();
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags too, so the elapsed label follows the thumb before the seek
                // is applied on release.
                currentTimeView.setText(TimeUtils.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (hideDisposable != null) {
                    hideDisposable.c();
                }
                compositeDisposable.a();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar counts whole seconds while the player takes milliseconds, so a release
                // at 90 seeks to 90000.
                player.seekTo(seekBar.getProgress() * 1000);
                startProgressUpdate();
                scheduleHideController();
            }
        });

        findViewById(R.id.btn_full_screen).setOnClickListener(v -> {
            if (fullScreen) {
                displayChangedListener.onFullScreenExit();
                // Only portrait or square videos switch resize mode, 1 on entering and 2 on
                // exiting full screen; landscape videos keep mode 1 from onVideoSizeChanged.
                if (videoHeight >= videoWidth) {
                    videoView.setResizeMode(2);
                    videoView.requestLayout();
                }
            } else {
                displayChangedListener.onFullScreenEnter();
                if (videoHeight >= videoWidth) {
                    videoView.setResizeMode(1);
                }
            }
            fullScreen = !fullScreen;
            v.setSelected(fullScreen);
            scheduleHideController();
        });

        player = new DefaultPlayer();
        player.setLooping(false);
        player.setListener(new PlayerListener() {
            @Override
            public void onPaused() {
                playButton.setSelected(false);
                compositeDisposable.b(
                        z.r(1L, TimeUnit.SECONDS)
                                .i(second -> compositeDisposable.a())
                );
            }

            @Override
            public void onStarted() {
                // Duration is cut to whole seconds, e.g. 125500 ms gives a max of 125; the max is
                // set before progress updates start so their values fall inside the bar's range.
                long duration = player.getDuration() / 1000L;
                progressBar.setMax((int) duration);
                sumTimeView.setText(TimeUtils.formatTime(duration));
                currentTimeView.setText(TimeUtils.formatTime(0L));
                showController();
                compositeDisposable.a();
                startProgressUpdate();
                playButton.setSelected(true);
            }

            @Override
            public void onCompleted() {
                playButton.setSelected(false);
                compositeDisposable.b(
                        z.r(1L, TimeUnit.SECONDS)
                                .i(second -> compositeDisposable.a())
                );
                // Clearing the flag keeps a later lifecycle start from replaying the finished
                // video; only the end widget's restart button sets it again.
                playWhenReady = false;

                showEndWidget();
            }

            @Override
            public void onError(ExoPlaybackException error) {
                playButton.setSelected(false);
                compositeDisposable.b(
                        z.r(1L, TimeUnit.SECONDS)
                                .i(second -> compositeDisposable.a())
                );
                playWhenReady = false;
            }

            @Override
            public void onPlayerStateChanged(boolean isPlaying, int state) {
                loadingWidget.setLoading(state == Player.STATE_BUFFERING);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                videoWidth = width;
                videoHeight = height;
                displayChangedListener.onVideoSizeChanged(videoWidth, videoHeight);
                // Uses the pixel ratio to get the displayed shape, e.g. 1920x1080 with ratio 1.0
                // gives about 1.78; a zero width or height falls back to 1 instead of dividing by
                // zero.
                videoView.setAspectRatio(height == 0 || width == 0 ? 1 : (width * pixelWidthHeightRatio / height));
                // Picks mode 1 for landscape sources and mode 2 for portrait or square ones, the
                // same value the full-screen exit path restores.
                videoView.setResizeMode(width > height ? 1 : 2);
            }
        });
    }

    public void setBaseDetailBean(ContentNormalDetailBean baseDetailBean) {
        this.baseDetailBean = baseDetailBean;
    }

    public void setOnDisplayChangedListener(DisplayChangedListener listener) {
        this.displayChangedListener = listener;
    }

    public void playVideo(String videoURL) {
        // Once the player is prepared, further calls return here, so a second URL passed later is
        // ignored.
        if (player.isPrepared()) {
            return;
        }
        // The player is initialised and bound to the view before the data source is set and
        // playback starts.
        player.init(getContext());
        player.setVideoView(videoView);
        player.setDataSource(videoURL);
        player.play();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Runs when the observed lifecycle is destroyed; after this the player is released and the
        // widget is not reused.
        player.release();
        if (hideDisposable != null) {
            hideDisposable.c();
        }
        compositeDisposable.a();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        if (playWhenReady) {
            player.resume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        player.pause();
    }

    /**
     * 配置隐藏时间
     */
    private void scheduleHideController() {
        if (hideDisposable != null) {
            hideDisposable.c();
        }
        // Built from z.r with a 3-second argument, and its success callback hides the controller;
        // errors are only printed.
        hideDisposable = z.r(3L, TimeUnit.SECONDS)
                .a(e.a.q0.d.a_2.a())
                .b(aLong -> hideController(), Throwable::printStackTrace);
    }

    private void hideController() {
        // Calls c() on the pending handle so a hide request that is already under way is not
        // repeated.
        if (hideDisposable != null) {
            hideDisposable.c();
        }

        if (controllerLayout.getVisibility() == View.VISIBLE) {
            // Fades alpha from 1 to 0 over 250 ms and only then makes the layout invisible, so it
            // stays tappable while fading.
            ObjectAnimator controllerAnimator = AnimUtil.alpha(controllerLayout, 250L, 1.0F, 0.0F);
            controllerAnimator.addListener(new FadeAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.setVisibility(INVISIBLE);
                }
            });
            controllerAnimator.start();
        }
    }

    private void startProgressUpdate() {
        // The handle joins compositeDisposable, on which tracking touches and the player callbacks
        // call a().
        compositeDisposable.b(
                z.d(0L, 250L, TimeUnit.MILLISECONDS)
                        .a(e.a.q0.d.a_2.a())
                        .b(aLong -> {
                            // Nothing is updated while the controller is hidden, so the bar and
                            // label only change when they can be seen.
                            if (controllerLayout.getVisibility() != View.VISIBLE) {
                                return;
                            }
                            // Position is cut to whole seconds, e.g. 61800 ms shows 61 on the bar
                            // and in the label.
                            long progress = player.getCurrentPosition() / 1000L;
                            progressBar.setProgress((int) progress);
                            currentTimeView.setText(TimeUtils.formatTime(progress));

                        }, Throwable::printStackTrace)
        );
    }

    private void showController() {
        if (controllerLayout.getVisibility() != View.VISIBLE) {
            ObjectAnimator controllerAnimator = AnimUtil.alpha(controllerLayout, 250L, 0f, 1f);
            controllerAnimator.addListener(new FadeAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility is set at the start of the fade-in so the 250 ms alpha ramp from
                    // 0 to 1 is seen.
                    target.setVisibility(VISIBLE);
                }
            });
            controllerAnimator.start();
        }

        // Runs even when the controller is already visible, so every interaction replaces the
        // pending hide request.
        scheduleHideController();
    }

    /**
     * 展示视频播放结束界面
     */
    private void showEndWidget() {
        // A new end widget is added on each completion; it shows whatever detail bean was last
        // passed to setBaseDetailBean, possibly null.
        VideoPlayerEndWidget endWidget = new VideoPlayerEndWidget(getContext());
        endWidget.setContentNormalDetailBean(baseDetailBean);
        endWidget.findViewById(R.id.btn_restart).setOnClickListener(v -> {
            ObjectAnimator animator = AnimUtil.alpha(endWidget, 300L, 1.0F, 0.0F);
            animator.addListener(new FadeAnimatorListener(endWidget) {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Playback restarts when the 300 ms fade-out begins, and the overlay is
                    // removed from this frame when it ends.
                    player.play();
                    playWhenReady = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(target);
                }
            });
            animator.start();
        });
        // Starts fully transparent and covers the whole frame, then fades in over 300 ms.
        endWidget.setAlpha(0.0F);
        addView(endWidget, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        AnimUtil.alpha(endWidget, 300L, 0.0F, 1.0F).start();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 切换全屏状态
     */
    public void toggleFullScreen() {
        // Reuses the button's click handler so a programmatic toggle updates the flag, the button
        // state, the resize mode and the listener just as a tap does.
        findViewById(R.id.btn_full_screen).callOnClick();
    }
}
