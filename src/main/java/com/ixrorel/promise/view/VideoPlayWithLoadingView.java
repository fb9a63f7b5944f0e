/*
 * Shows a video with a cover image, a loading spinner and a fading control bar that holds a play
 * button, a seek bar and time labels. An owner supplies the player through setPlayerDelegate and
 * attaches the PlayerListener returned by getPlayStateListener. Its callbacks and the widget
 * listeners drive the controls. Progress polling and the short clear timers share the disposables
 * set, while the auto-hide timer is kept apart in hideDisposable. The seek bar, its max and the
 * time labels all use the player's position units, so seekTo gets back the same kind of value that
 * getCurrentPosition returns.
 */
package com.ixrorel.promise.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.TimeUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import player.PlayerListener;
import player.PlayerCallbacks;

/**
 *  带封面、控制条、加载loading 的视频播放view
 */
public class VideoPlayWithLoadingView extends VideoPlayView {

    public ZoomVideoView videoView;

    public View controllerLayout;

    public SimpleDraweeView coverView;

    public ImageButton playButton;

    public TextView currentTimeView;

    public TextView totalTimeView;

    public SeekBar progressBar;

    public ProgressBar loadingBar;

    /**
     * Source of the player. Every use checks both it and getPlayer() for null, so the controls do
     * nothing until setPlayerDelegate is called.
     */
    public PlayerDelegate playerDelegate;

    /**
     * Holds the 250 ms progress interval and the one-second clear timers. clear() cancels all of
     * them at once, including the interval. After dispose() in onDetachedFromWindow, anything
     * added later is disposed immediately.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Pending auto-hide timer, kept out of disposables so the one-second clears after prepare,
     * buffering or error do not cancel it. Each scheduling disposes the previous one first.
     */
    public Disposable hideDisposable;

    /**
     * Built in the constructor, handed out by getPlayStateListener and removed from the player on
     * detach.
     */
    public PlayerListener playStateListener;

    public VideoPlayWithLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayWithLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayWithLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this view itself, so the ids below are found among its children.
        LayoutInflater.from(context).inflate(R.layout.view_video_player_with_loading, this);

        // 查找视图

        videoView = findViewById(R.id.zoom_video_view);
        controllerLayout = findViewById(R.id.layout_controller);
        coverView = findViewById(R.id.iv_cover);

        playButton = findViewById(R.id.btn_play);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);
        loadingBar = findViewById(R.id.progress_loading);

        // 监听事件
        setOnClickListener(this::onRootClick);

        playButton.setOnClickListener(this::onPlayButtonClick);

        // Dragging stops both the poll and the auto-hide and rebuilds them on release, so neither
        // fights the user's thumb.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖拽，取消自动隐藏，取消进度更新
                if (hideDisposable != null) {
                    hideDisposable.dispose();
                }
                // Clearing also cancels the progress interval; otherwise updateProgress would pull
                // the thumb back to the playing position in the middle of a drag.
                disposables.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 拖拽结束，设置播放进度
                if (playerDelegate != null && playerDelegate.getPlayer() != null) {
                    // Progress is in the same units as getCurrentPosition, so the thumb value is
                    // passed straight through.
                    playerDelegate.getPlayer().seekTo(seekBar.getProgress());
                }
                // 重新开启进度更新
                scheduleProgressUpdates();
                // 重新开启自动隐藏
                scheduleHideControls();
            }

            // Runs for user drags and for setProgress calls alike, so the current-time label
            // follows either source.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 拖拽到具体的时间，当前播放时间发生变化
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }
        });

        playStateListener = new PlayerListener() {
            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }

            // The one-second timer clears every entry in disposables, including any running
            // progress interval and the timer itself.
            @Override
            public void onPrepared() {
                // 播放按钮恢复播放状态
                playButton.setSelected(false);
                // 一秒后取消进度更新
                disposables.add(Observable.timer(1L, TimeUnit.SECONDS).subscribe(this::clearAfterPrepared));
            }

            @Override
            public void onBuffering() {
                // 播放按钮恢复播放状态
                playButton.setSelected(false);
                // 一秒后取消进度更新
                disposables.add(Observable.timer(1L, TimeUnit.SECONDS).subscribe(this::clearAfterBuffering));
            }

            // Resets the bar for the finished clip. The max becomes the duration cast to int (for
            // example, 90000 stays 90000), and the labels show the total and zero. The controls
            // then appear with auto-hide armed and polling restarts. The button is left selected,
            // so the next tap calls pause().
            @Override
            public void onCompletion() {

                if (playerDelegate != null && playerDelegate.getPlayer() != null) {
                    long duration = playerDelegate.getPlayer().getDuration();
                    progressBar.setMax((int) duration);
                    totalTimeView.setText(TimeUtils.formatDuration(duration));
                    currentTimeView.setText(TimeUtils.formatDuration(0));
                    // 显示控制条
                    showControls();
                    // 更新进度
                    scheduleProgressUpdates();
                    // 设置播放按钮
                    playButton.setSelected(true);
                }
            }

            @Override
            public void onError(ExoPlaybackException e) {
                // 播放按钮恢复播放状态
                playButton.setSelected(false);
                // 一秒后取消进度更新
                disposables.add(Observable.timer(1L, TimeUnit.SECONDS).subscribe(this::clearAfterError));
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, float videoRatio) {
            }

            // The Long is the timer's tick value and is ignored. These run on the timer's default
            // computation thread, not the main thread.
            private void clearAfterPrepared(Long aLong) throws Throwable {
                disposables.clear();
            }

            private void clearAfterBuffering(Long aLong) throws Throwable {
                disposables.clear();
            }

            private void clearAfterError(Long aLong) throws Throwable {
                disposables.clear();
            }

        };

    }

    /**
     * A tap anywhere on the view toggles the bar. A tap while the bar is hidden also arms the
     * three-second auto-hide through showControls.
     */
    private void onRootClick(View view) {
        // 点击切换控制条显示状态
        if (controllerLayout.getVisibility() != View.VISIBLE) {
            // 显示控制条
            showControls();
        } else {
            // 隐藏控制条
            hideControls();
        }
    }

    /**
     * The button's selected state picks the action: selected calls pause() and unselected calls
     * play(). Either way the hide timer restarts. Nothing happens without a player.
     */
    private void onPlayButtonClick(View view) {
        // 恢复或暂停播放
        if (playerDelegate != null && playerDelegate.getPlayer() != null) {
            if (playButton.isSelected()) {
                // 暂停
                playerDelegate.getPlayer().pause();
            } else {
                // 恢复
                playerDelegate.getPlayer().play();
            }
            // 自动隐藏控制条
            scheduleHideControls();
        }
    }

    /**
     * Fades from alpha 0 to 1 over 250 ms, making the bar VISIBLE when the animation starts so it
     * can be seen while fading in. The hide timer is rearmed even when the bar is already visible,
     * so each call gives it another three seconds.
     */
    private void showControls() {
        // 显示控制条
        if (controllerLayout.getVisibility() != View.VISIBLE) {
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 0, 1);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
        // 自动隐藏控制条
        scheduleHideControls();
    }

    private void scheduleHideControls() {
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
        // Waits three seconds and then moves to the main thread, because hideControls touches
        // views and starts an animator.
        hideDisposable = Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAutoHide, Throwable::printStackTrace);
    }

    private void onAutoHide(Long aLong) throws Throwable {
        // 隐藏控制条
        hideControls();
    }

    /**
     * Disposes the timer first so a manual hide leaves no pending auto-hide behind. The bar turns
     * INVISIBLE only when the 250 ms fade ends, so it still counts as visible during the fade.
     */
    private void hideControls() {
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }

        if (controllerLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 1, 0);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            animator.start();
        }
    }

    private void scheduleProgressUpdates() {
        // Polls every 250 ms, starting at once, on the main thread. Each call adds a new interval
        // next to any that are already running; only clear or dispose on disposables stops them.
        disposables.add(Observable.interval(0L, 250L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, Throwable::printStackTrace));
    }

    /**
     * Returns early while the bar is not VISIBLE, so hidden controls are not refreshed. The
     * position is cast to int for the seek bar (for example, 65000 becomes progress 65000), and
     * the label is then set directly.
     */
    private void updateProgress(Long aLong) throws Throwable {
        if (playerDelegate != null && playerDelegate.getPlayer() != null) {
            if (controllerLayout.getVisibility() != VISIBLE) {
                return;
            }
            long currentDuration = playerDelegate.getPlayer().getCurrentPosition();
            // 更新进度条进度
            progressBar.setProgress((int) currentDuration);
            // 更新进度条时间
            currentTimeView.setText(TimeUtils.formatDuration(currentDuration));
        }
    }

    /**
     * Stops all timers and unhooks the listener before the superclass detaches. Because
     * disposables is disposed rather than cleared, later scheduleProgressUpdates calls on this
     * instance do not poll.
     */
    @Override
    public void onDetachedFromWindow() {
        disposables.dispose();
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
        // 移除监听
        if (playerDelegate != null && playerDelegate.getPlayer() != null) {
            playerDelegate.getPlayer().removeListener(playStateListener);
        }

        super.onDetachedFromWindow();
    }


    /**
     * 隐藏封面
     */
    @Override
    public void hideCover() {
        // The cover is removed from the hierarchy and the field is nulled, so later setCoverUri
        // calls skip the image and only show the loading bar.
        if (coverView != null) {
            removeView(coverView);
            coverView = null;
        }
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 设置封面
     */
    @Override
    public void setCoverUri(@Nullable String localPath, int videoWidth, int videoHeight) {
        if (coverView != null && localPath != null) {
            // Any path beginning with http, which includes https, is loaded as a URL string;
            // everything else is read as a local file path.
            if (localPath.startsWith("http")) {
                coverView.setImageURI(localPath);
            } else {
                coverView.setImageURI(Uri.fromFile(new File(localPath)));
            }
        }
        // The loading bar is shown even when no cover image was set, for example when the path is
        // null.
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public PlayerListener getPlayStateListener() {
        return playStateListener;
    }

    @Override
    public ZoomVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void setPlayerDelegate(PlayerDelegate playerDelegate) {
        this.playerDelegate = playerDelegate;
    }
}
