/*
 * Android frame-layout video player that inflates its own controls, drives a DefaultPlayer, and
 * fades its control bar out after a few seconds without input. playVideo sets up and starts the
 * player, and the player's listener callbacks then update the play button, the progress bar and
 * the video aspect ratio. A 250 ms poller copies the playback position into the bar. A single
 * 3-second timer hides the controls. Progress polling and the short one-second timers share
 * compositeDisposable, so clearing it cancels all of them at once. Full screen is toggled by the
 * button or the orientation sensor through setOrientation, which reports to
 * DisplayChangedListener. When registered as a lifecycle observer, the view pauses on stop,
 * resumes on start if the playing flag is set, and releases everything on destroy.
 */
package com.ixrorel.promise.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.airplay.AirplayDialog;
import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.TimeUtils;
import app.display.ScreenOrientationDetector;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.media.AirplayVideoInfoWidget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

import player.PlayerCallbacks;
import player.PlayerListener;

import zenleren.ZenlerenManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 视频播放器
 */
public class VideoPlayerWidget extends FrameLayout implements LifecycleObserver {

    public ZoomVideoView videoView;
    public LoadingWhiteWidget loadingWidget;
    public View controllerLayout;
    public ImageButton playButton;
    public TextView currentTimeText, totalTimeText;
    public SeekBar progressBar;
    public AirplayVideoInfoWidget airplayWidget;
    public DefaultPlayer player;
    /**
     * Holds the progress poller and the one-second timers, so any clear() also stops progress
     * updates until startProgressUpdates runs again.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Enabled only when the player reports a landscape video, and disabled on destroy.
     */
    public ScreenOrientationDetector orientationSensor;
    /**
     * setOrientation calls this without a null check, so it must be set before the full-screen
     * button is used or the sensor reports a change.
     */
    public DisplayChangedListener displayChangedListener;

    public interface DisplayChangedListener {
        void onExitFullScreen();

        void onVideoSizeChanged(int width, int height);

        /**
         * 进入全屏
         */
        void onFullScreenEntered(boolean fromAirplay);
    }

    public VideoPlayerWidget(Context context) {
        this(context, null);
    }

    public VideoPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_video_player, this);
        videoView = findViewById(R.id.zoom_video_view);
        loadingWidget = findViewById(R.id.widget_anim_loading);
        controllerLayout = findViewById(R.id.layout_controller);
        playButton = findViewById(R.id.btn_play);
        currentTimeText = findViewById(R.id.tv_current_time);
        totalTimeText = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);
        airplayWidget = findViewById(R.id.widget_airplay);
        // A tap anywhere on the widget shows or hides the control bar.
        setOnClickListener(this::toggleController);
        findViewById(R.id.btn_airplay).setOnClickListener(this::onCastButtonClick);
        playButton.setOnClickListener(this::onPlayButtonClick);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for the setProgress calls in updateProgress, so the
                // time label follows the thumb in either case.
                currentTimeText.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the pending auto-hide is cancelled and the poller is stopped, so
                // updateProgress cannot move the thumb under the finger.
                if (hideDisposable != null) {
                    hideDisposable.dispose();
                }
                compositeDisposable.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar holds player positions, as updateProgress writes getCurrentPosition into
                // it. Its value can therefore be passed straight to seekTo, after which polling
                // and auto-hide restart.
                player.seekTo(seekBar.getProgress());
                startProgressUpdates();
                scheduleAutoHide();
            }
        });
        findViewById(R.id.btn_full_screen).setOnClickListener(this::onFullScreenClick);
        airplayWidget.setAirplayEventListener(this::onAirplayEvent);
        player = new DefaultPlayer();
        player.setLooping(false);
        player.addListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                // The button is shown unselected and the playing flag is cleared, so the next
                // button tap calls play(). One second later the timer clears the whole container,
                // including any running poller.
                playButton.setSelected(false);
                compositeDisposable.add(
                        Observable.timer(1, TimeUnit.SECONDS)
                                .subscribe(aLong -> {
                                    compositeDisposable.clear();
                                })
                );
                playing = false;
                onPlaybackStarted();
            }

            @Override
            public void onBuffering() {
                playButton.setSelected(false);
                compositeDisposable.add(
                        Observable.timer(1, TimeUnit.SECONDS)
                                .subscribe(aLong -> {
                                    compositeDisposable.clear();
                                })
                );
            }

            @Override
            public void onCompletion() {
                // The bar's maximum is set to the duration, for example 90000 gives a range of 0
                // to 90000. The label resets to zero and the controls are shown. Polling restarts
                // after the clear, and the button is marked selected so the next tap pauses.
                long duration = player.getDuration();
                // Once playback is ready and playing, the bar's maximum becomes the video's length,
                // so the thumb can reach the end.
                progressBar.setMax((int) duration);
                totalTimeText.setText(TimeUtils.formatDuration(duration));
                currentTimeText.setText(TimeUtils.formatDuration(0));
                showController();
                compositeDisposable.clear();
                startProgressUpdates();
                playButton.setSelected(true);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                // The aspect ratio is width times pixel ratio over height. For example, 1920x1080
                // with ratio 1 gives about 1.78, and a zero width or height falls back to 1.
                // Landscape videos get resize mode 1 and enable the sensor, while others get mode
                // 2 and never enable it here.
                videoWidth = width;
                videoHeight = height;
                if (displayChangedListener != null) {
                    displayChangedListener.onVideoSizeChanged(width, height);
                }
                videoView.setAspectRatio(width != 0 && height != 0 ? (width * pixelWidthHeightRatio) / height : 1f);
                videoView.setResizeMode(width > height ? 1 : 2);
                if (width > height) {
                    orientationSensor.enable();
                }
            }

            @Override
            public void onError(ExoPlaybackException playbackException) {
                playButton.setSelected(false);
                compositeDisposable.add(
                        Observable.timer(1, TimeUnit.SECONDS)
                                .subscribe(aLong -> {
                                    compositeDisposable.clear();
                                })
                );
                playing = false;
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading overlay is visible only while the player is buffering.
                loadingWidget.setVisibleWithFade(playbackState == Player.STATE_BUFFERING);
            }

            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }
        });
        orientationSensor = new ScreenOrientationDetector(getContext());
        orientationSensor.setOrientationListener(this::onOrientationChanged);
    }

    /**
     * An empty URL makes the cast button show a toast instead of the device dialog.
     */
    public String videoUrl;
    public Disposable hideDisposable;
    public boolean fullScreen = false;
    /**
     * Starts true, and onStart reads it to decide whether to resume after the host returns to the
     * foreground.
     */
    public boolean playing = true;
    /**
     * The highest position seen by updateProgress. It only grows, so seeking backwards does not
     * lower it.
     */
    public long maxProgress;
    /**
     * Both stay 0 until the first size callback, so setOrientation treats an unknown size as
     * portrait (0 >= 0).
     */
    public int videoWidth, videoHeight;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    /**
     * 播放停止时的回调，默认空实现
     */
    public void onPlaybackStarted() {
    }

    private void toggleController(View view) {
        if (controllerLayout.getVisibility() != VISIBLE) {
            showController();
        } else {
            hideController();
        }
    }

    private void onHideTimeout(Long aLong) throws Throwable {
        hideController();
    }

    private void onCastButtonClick(View view) {
        // In full screen, the widget first exits full screen through the button path and then
        // waits 1000 ms before opening the dialog; otherwise the timer fires at 0 ms. The timer
        // lives in the shared container, so a clear() during that second cancels the dialog.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.show(getContext(), "未知播放源，暂不能投屏");
            return;
        }
        // 如果处于全屏状态，需要先退出全屏，稍后再弹出设备选择框
        boolean delayed = fullScreen;
        if (delayed) triggerFullScreenClick();
        compositeDisposable.add(
                Observable.timer(delayed ? 1000 : 0, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCastDelayed,
                                Throwable::printStackTrace)
        );
    }

    private void onCastDelayed(Long aLong) throws Throwable {
        showDeviceDialog();
    }

    public final void showDeviceDialog() {
        AirplayDialog.DeviceSelectListener selectListener = this::castToDevice;
        new AirplayDialog(getContext(), selectListener).show();
    }

    private void castToDevice(LelinkServiceInfo info) {
        // The cast starts from the current local position, and local playback is paused and marked
        // not playing.
        airplayWidget.startCast(info, videoUrl, player.getCurrentPosition());
        player.pause();
        playing = false;
    }

    private void onPlayButtonClick(View view) {
        // A selected button means playback is shown as running, so a tap pauses it; otherwise the
        // tap plays. Either way the hide timer restarts.
        if (playButton.isSelected()) {
            player.pause();
            playing = false;
        } else {
            player.play();
            playing = true;
        }
        scheduleAutoHide();
    }

    private void onFullScreenClick(View view) {
        if (fullScreen) {
            // 0 exits full screen. 270 enters it, and because 270 is not 90, onFullScreenEntered
            // receives true.
            setOrientation(view, 0);
        } else {
            setOrientation(view, 270);
        }
    }

    private void onAirplayEvent(int event, long duration) {
        // Event 0 resumes local playback, seeking to the given value first when it is positive. If
        // the player is null, control falls through to the event 1 check. Event 1 resets the
        // button and flag like onPrepared and calls the onPlaybackStarted hook.
        if (event == 0) {
            if (player != null) {
                if (duration > 0) player.seekTo(duration);
                player.play();
                playing = true;
                return;
            }
        }
        if (event == 1) {
            playButton.setSelected(false);
            compositeDisposable.add(
                    Observable.timer(1, TimeUnit.SECONDS)
                            .subscribe(aLong -> {
                                clearDisposables(aLong);
                            })
            );
            playing = false;
            onPlaybackStarted();
        }
    }

    private void clearDisposables(Long aLong) throws Throwable {
        compositeDisposable.clear();
    }

    private void updateProgress(Long aLong) throws Throwable {
        // maxProgress is updated even while the controls are hidden, but the bar and label change
        // only when the controller is visible.
        long position = player.getCurrentPosition();
        if (position > maxProgress) {
            maxProgress = position;
        }
        if (controllerLayout.getVisibility() != VISIBLE) {
            return;
        }
        progressBar.setProgress((int) position);
        currentTimeText.setText(TimeUtils.formatDuration(position));
    }

    public final void startProgressUpdates() {
        // Fires immediately and then every 250 ms, delivering each tick on the main thread to
        // updateProgress.
        compositeDisposable.add(
                Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateProgress,
                                Throwable::printStackTrace)
        );
    }

    public final void hideController() {
        // The alpha fades from 1 to 0 over 250 ms, and the view becomes INVISIBLE only at the end.
        // During the fade it still counts as visible, so a tap then hides it again rather than
        // showing it.
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
        if (controllerLayout.getVisibility() == VISIBLE) {
            ObjectAnimator alphaAnimator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 1f, 0f);
            alphaAnimator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                }
            });
            alphaAnimator.start();
        }
    }

    public void triggerFullScreenClick() {
        // Runs the same handler as a real tap, including updating the button's selected state.
        findViewById(R.id.btn_full_screen).callOnClick();
    }

    public final void setOrientation(View view, int orientation) {
        // 0 exits full screen, and only when currently in full screen. Any other value enters it,
        // with 90 passing fromAirplay false. Portrait or unknown-size videos switch between resize
        // modes 1 and 2 here, while landscape ones keep the mode from onVideoSizeChanged. The
        // button's selected state mirrors fullScreen.
        if (orientation == 0) {
            if (!fullScreen) return;
            displayChangedListener.onExitFullScreen();
            if (videoHeight >= videoWidth) {
                videoView.setResizeMode(2);
                videoView.requestLayout();
            }
            fullScreen = false;
        } else {
            displayChangedListener.onFullScreenEntered(orientation != 90);
            if (videoHeight >= videoWidth) {
                videoView.setResizeMode(1);
            }
            fullScreen = true;
        }
        view.setSelected(fullScreen);
        scheduleAutoHide();
    }

    private void onOrientationChanged(int orientation) {
        // The sensor's value is passed as is, with the full-screen button as the view whose
        // selected state is updated.
        setOrientation(findViewById(R.id.btn_full_screen), orientation);
    }

    public final void scheduleAutoHide() {
        // Only one hide timer exists: disposing the old one restarts the 3-second window. It is
        // kept outside the shared container, so clear() does not cancel it.
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
        hideDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHideTimeout,
                        Throwable::printStackTrace);
    }

    public final void showController() {
        // The view becomes VISIBLE when the fade starts so the fade can be seen. The hide timer is
        // rescheduled even when the view is already visible, which extends its time on screen.
        if (controllerLayout.getVisibility() != VISIBLE) {
            ObjectAnimator alpha = ViewAnimators.alphaWithDuration(controllerLayout, 250, 0f, 1f);
            alpha.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
            alpha.start();
        }
        scheduleAutoHide();
    }

    /**
     * @param url 播放源地址
     */
    public void playVideo(String url) {
        // Once the player is prepared, further calls are ignored, so a second URL does not replace
        // the first. The steps run in order: initialize, bind the view, set the source, seek to 0,
        // then play.
        if (player.isPrepared()) return;
        videoUrl = url;
        player.initialize(getContext());
        player.setVideoView(videoView);
        player.setUrl(url);
        player.seekTo(0L);
        player.play();
    }

    public void setOnDisplayChangedListener(DisplayChangedListener listener) {
        displayChangedListener = listener;
    }

    public void play() {
        // Also sets the playing flag, so the video resumes after a stop/start cycle.
        player.play();
        playing = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Releases the player, stops the sensor and the hide timer, and detaches and releases
        // ZenlerenManager, ignoring any exception from it. Disposing the container cancels its
        // subscriptions, and anything added afterwards is disposed at once.
        player.release();
        orientationSensor.disable();
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
        try {
            ZenlerenManager.getInstance().setConnectListener(null);
            ZenlerenManager.getInstance().setPlayerListener(null);
            ZenlerenManager.getInstance().release();
        } catch (Exception e) {
        }
        compositeDisposable.dispose();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        // Pauses without touching the playing flag, so onStart resumes only what was playing
        // before.
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        if (playing) player.play();
    }
}
