/*
 * Embeds a live-stream player that drives a DefaultPlayer into a ZoomVideoView and adds a
 * buffering indicator, a fading control bar, a full-screen toggle and casting to a chosen device.
 * playLive records the stream URL and start time, then starts playback. The player listener then
 * adjusts the aspect ratio and full-screen button, and it retries HTTP response-code failures up
 * to three times before covering the view with a retry overlay. Control-bar visibility goes
 * through showController and hideController, which share one hideTimer that auto-hides after three
 * seconds. When registered with a Lifecycle, start, stop and destroy events reset, pause and
 * release the player and dispose its timers and cast listeners.
 */
package com.ixrorel.promise.widgets.university;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.airplay.AirplayDialog;
import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.DensityUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.ixrorel.promise.widgets.media.AirplayLiveInfoWidget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

import player.PlayerListener;

import zenleren.ZenlerenManager;

public class LivePlayerWidget extends FrameLayout implements LifecycleObserver {

    // 事件 0：恢复本地播放
    private void onAirplayEvent(int event, long time) {
        // Event 0 resumes local playback only once a URL has been set. Setting playing back to
        // true lets a later ON_START reset the player again.
        if (event == 0 && player != null && playUrl != null) {
            player.setUrl(playUrl);
            player.play();
            playing = true;
        }
    }

    // retry
    private void onRetryClick(View v) {
        // Clearing errorCount gives the manual retry a fresh budget of three automatic retries in
        // onError.
        errorCount = 0;
        // 重试
        player.prepare();
        // 移除
        removeView(findViewById(R.id.layout_error));
    }

    /**
     * Host callbacks. onFullScreenClick itself only switches the resize mode and the button state,
     * so any window or orientation change is left to these callbacks.
     */
    public interface PlayerChangeListener {

        void onFullScreenEnter();

        void onFullScreenExit();

        void onVideoSizeChanged(int width, int height);

        void onPlaybackStopped();
    }

    /**
     * Last dimensions reported by onVideoSizeChanged, 0 until then. Comparing width with height
     * decides landscape or portrait behaviour across the class.
     */
    public int videoWidth, videoHeight;

    public String playUrl;

    /**
     * Epoch millis at which the live began, with 0 meaning unknown. playLive fills it only while
     * it is still 0.
     */
    public long liveTime;

    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The single pending auto-hide countdown. Each reschedule disposes the previous one, so only
     * the newest 3-second timer can fire.
     */
    public Disposable hideTimer;
    public LoadingWhiteWidget loadingWidget;
    public View controllerLayout;
    public AirplayLiveInfoWidget airplayInfoWidget;
    public ZoomVideoView videoView;

    public PlayerChangeListener changeListener;
    public DefaultPlayer player;

    /**
     * Whether ON_START should reset the local player. startCast clears it so returning to the
     * foreground does not restart local playback during a cast.
     */
    public boolean playing = true;
    /**
     * Counts consecutive HTTP response-code failures and is reset on retry click and on
     * completion.
     */
    public int errorCount;
    public boolean fullScreen = false;

    public LivePlayerWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public LivePlayerWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePlayerWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 加载视图
        LayoutInflater.from(context).inflate(R.layout.widget_live_player, this);
        videoView = findViewById(R.id.zoom_video_view);
        loadingWidget = findViewById(R.id.widget_anim_loading);
        controllerLayout = findViewById(R.id.layout_controller);
        airplayInfoWidget = findViewById(R.id.widget_airplay);
        // 设置单击事件
        setOnClickListener(this::onPlayerClick);
        // 投屏
        findViewById(R.id.btn_airplay).setOnClickListener(this::onAirplayClick);
        // 全屏
        findViewById(R.id.btn_full_screen).setOnClickListener(this::onFullScreenClick);
        // 投屏相关操作事件
        airplayInfoWidget.setAirplayEventListener(this::onAirplayEvent);
        // 初始化播放器
        player = new DefaultPlayer();
        player.setLooping(false);
        player.addListener(new PlayerListener() {

            @Override
            public void onPrepared() {
                disposables.add(Observable.timer(1, TimeUnit.SECONDS)
                        .subscribe(aLong -> disposables.clear()));
                playing = false;
                showErrorView();
            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onCompletion() {
                if (videoWidth > videoHeight) {
                    // 横向直接显示控制器
                    showController();
                }
                errorCount = 0;
                // 移除播放异常试图
                View errorView = findViewById(R.id.layout_error);
                if (errorView != null)
                    removeView(errorView);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                if (changeListener != null) {
                    changeListener.onVideoSizeChanged(width, height);
                }
                // 横向视频才显示全屏按钮
                findViewById(R.id.btn_full_screen).setVisibility(width > height ? View.VISIBLE : View.GONE);
                videoWidth = width;
                videoHeight = height;
                // Ratio is width times pixel ratio over height, e.g. 1280x720 at pixel ratio 1
                // gives about 1.78. A zero dimension falls back to 1 to avoid dividing by zero.
                videoView.setAspectRatio(height == 0 || width == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                // Landscape uses mode 1 and portrait or square uses mode 2, the same two values
                // onFullScreenClick swaps between.
                videoView.setResizeMode(width > height ? 1 : 2);
            }

            @Override
            public void onAudioFocusRequested(Context context) {
            }

            @Override
            public void onError(ExoPlaybackException error) {
                error.printStackTrace();
                Throwable throwable = error.getCause();
                // Short-circuit means other error causes show the overlay at once without
                // counting. For response-code errors, failures one to three give counts 1, 2 and
                // 3, which are below 4 and retry; the fourth reaches 4 and shows the overlay.
                if (throwable instanceof HttpDataSource.InvalidResponseCodeException && ++errorCount < 4) {
                    // 重试
                    player.prepare();
                } else {
                    // 显示异常视图
                    showErrorView();
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading indicator fades in only while buffering and fades out in every other
                // state.
                loadingWidget.setVisibleWithFade(playbackState == Player.STATE_BUFFERING);
            }
        });
    }

    // touch
    private void onPlayerClick(View view) {
        // Taps on portrait video are ignored. Square video counts as landscape, and so does the
        // state before any size is known, when both dimensions are 0.
        if (videoHeight <= videoWidth) {
            // 非竖向视频单击显示或隐藏控制器
            if (controllerLayout.getVisibility() != VISIBLE) {
                showController();
            } else {
                hideController();
            }
        }
    }

    // 投屏按钮点击
    private void onAirplayClick(View view) {
        // isEmpty rejects both null and "".
        if (TextUtils.isEmpty(playUrl)) {
            ToastUtil.show(getContext(), "未知播放源，暂不能投屏");
        } else {
            boolean fullScreen = isFullScreen();
            // 如果全屏播放，退出全屏
            if (fullScreen) {
                toggleFullScreen();
            }
            // After leaving full screen the dialog waits 1000 ms; otherwise it opens with no
            // delay. observeOn is needed because Observable.timer emits on RxJava's computation
            // scheduler, not the UI thread.
            disposables.add(Observable.timer(fullScreen ? 1000 : 0, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            aLong -> {
                                // 显示选择视图
                                showAirplayDialog();
                            }
                            , Throwable::printStackTrace
                    )
            );
        }
    }

    /**
     * 点击全屏按钮
     */
    private void onFullScreenClick(View view) {
        // fullScreen still holds the old state while the listener callbacks run and flips only
        // near the end, so isFullScreen inside a callback reports the state being left.
        if (fullScreen) {
            if (changeListener != null) {
                changeListener.onFullScreenExit();
            }
            // Portrait and square video switches to mode 1 in full screen and back to mode 2 on
            // exit. Landscape keeps the mode set in onVideoSizeChanged.
            if (videoHeight >= videoWidth) {
                videoView.setResizeMode(2);
                videoView.requestLayout();
            }
        } else {
            if (changeListener != null) {
                changeListener.onFullScreenEnter();
            }
            if (videoHeight >= videoWidth) {
                videoView.setResizeMode(1);
            }
        }
        fullScreen = !fullScreen;
        view.setSelected(fullScreen);
        // The controller stays up for another three seconds after the toggle.
        scheduleHideController();
    }

    /**
     * 显示投屏对话框
     */
    public final void showAirplayDialog() {
        // The dialog hands the selected device to startCast.
        new AirplayDialog(
                getContext(),
                this::startCast
        ).show();
    }

    public final void showController() {
        // The fade-in runs only when the bar is hidden. Visibility is set at animation start so
        // alpha visibly rises from 0 over 250 ms. The hide timer restarts even when the bar is
        // already shown, so each call extends display by three seconds.
        if (controllerLayout.getVisibility() != VISIBLE) {
            ObjectAnimator objectAnimator = ViewAnimators.alphaWithDuration(
                    controllerLayout,
                    250,
                    0f,
                    1f
            );
            objectAnimator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
            objectAnimator.start();
        }
        scheduleHideController();
    }

    public final void scheduleHideController() {
        if (hideTimer != null)
            hideTimer.dispose();
        hideTimer = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aLong -> hideController(),
                        Throwable::printStackTrace
                );
    }

    public final void hideController() {
        // Cancelling first stops a pending timer from calling hide again. The bar ends INVISIBLE
        // rather than GONE, so it keeps its layout space.
        if (hideTimer != null)
            hideTimer.dispose();
        if (controllerLayout.getVisibility() == VISIBLE) {
            ObjectAnimator objectAnimator = ViewAnimators.alphaWithDuration(
                    controllerLayout,
                    250,
                    1f,
                    0f
            );
            objectAnimator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                }
            });
            objectAnimator.start();
        }
    }

    // controller

    /**
     * 是否全屏播放
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 切换全屏播放
     */
    public void toggleFullScreen() {
        // Going through the button click runs the same listener callbacks, resize-mode change,
        // selected state and hide scheduling as a user tap.
        findViewById(R.id.btn_full_screen).callOnClick();
    }

    public long getCurrentDuration() {
        // Returns milliseconds elapsed since liveTime, or 0 when it is unknown. For example,
        // liveTime 10:00 and now 10:05 gives 300000.
        return liveTime == 0 ? liveTime : System.currentTimeMillis() - liveTime;
    }

    /**
     * Does not change playing, so a later ON_START can still reset the player.
     */
    public void stopPlayback() {
        player.stop();
        if (changeListener != null) {
            changeListener.onPlaybackStopped();
        }
    }

    public void setChangedListener(PlayerChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    // 关联声明周期
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        // playing is false after casting starts, so the foreground return leaves local playback
        // stopped.
        if (playing)
            player.reset();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // The cast-manager teardown is wrapped so an exception there cannot skip disposing the
        // remaining subscriptions.
        player.release();
        if (hideTimer != null)
            hideTimer.dispose();

        // 关闭相关事件
        try {
            ZenlerenManager.getInstance().setBrowseListener(null);
            ZenlerenManager.getInstance().setConnectListener(null);
            ZenlerenManager.getInstance().release();
        } catch (Exception ignored) {

        }
        // After dispose, the CompositeDisposable disposes anything added to it immediately.
        disposables.dispose();
    }

    /**
     * 设置播放内容
     */
    public void playLive(long startTime, String playUrl) {
        // The first start time is kept, so getCurrentDuration keeps measuring from it even when
        // the URL changes.
        if (liveTime == 0) {
            liveTime = startTime;
        }
        this.playUrl = playUrl;

        // The player is initialized only once, but the view and URL are set on every call.
        if (!player.isPrepared())
            player.initialize(getContext());
        player.setVideoView(videoView);
        player.setUrl(playUrl);
        player.play();
    }

    /**
     * 设置播放内容
     *
     * @param feedBean 资源
     */
    public void playFeed(UniversityFeedLiveBean feedBean) {
        // A missing lives entry or URL is ignored, and exceptions from playLive are printed rather
        // than rethrown.
        if (feedBean.getLives() != null && feedBean.getLives().getPlayUrl() != null) {
            try {
                playLive(feedBean.getLiveBeginTime(), feedBean.getLives().getPlayUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始投屏
     */
    private void startCast(LelinkServiceInfo info) {
        // The portrait flag comes from the last reported size. Local playback stops, and
        // onAirplayEvent event 0 restarts it.
        airplayInfoWidget.startCast(info, playUrl, videoHeight > videoWidth);
        player.stop();
        playing = false;
    }

    /**
     * 显示异常试图
     */
    public final void showErrorView() {
        // Adds a half-transparent black overlay over the whole widget. Its id layout_error lets
        // onRetryClick and onCompletion find and remove it.
        FrameLayout errorLayout = new FrameLayout(getContext());
        errorLayout.setId(R.id.layout_error);
        errorLayout.setBackgroundColor(0x80000000);
        addView(errorLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button reBtn = new Button(getContext());
        reBtn.setTextSize(13);
        reBtn.setTextColor(Color.WHITE);
        reBtn.setText("重试");
        // The replay icon sits left of the text with a 5 dp gap.
        reBtn.setCompoundDrawablePadding(DensityUtils.dpToPxInt(getContext(), 5));
        reBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_video_replay, 0, 0, 0);
        reBtn.setOnClickListener(this::onRetryClick);
        FrameLayout.LayoutParams reLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        reLayoutParams.gravity = Gravity.CENTER;
        errorLayout.addView(reBtn, reLayoutParams);
    }
}
