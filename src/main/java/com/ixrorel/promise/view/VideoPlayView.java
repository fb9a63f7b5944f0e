/*
 * A player overlay that combines a video surface, cover image, loading indicator and a controller
 * bar with play button, seek bar and time labels. It never holds the player itself and reaches it
 * through a PlayerDelegate each time. Its PlayerListener is handed out through
 * getPlayStateListener and removed from the player on detach. disposable holds the single 3 s
 * auto-hide timer. compositeDisposable holds the 250 ms progress ticker and the 1 s timers that
 * clear it. Seek bar values are milliseconds, matching the player's position and duration.
 */
package com.ixrorel.promise.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import player.PlayerCallbacks;
import player.PlayerController;
import player.PlayerListener;

public class VideoPlayView extends FrameLayout {

    // 控制器布局
    public View controllerLayout;
    // 用于自动隐藏
    public Disposable disposable;
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public SeekBar progressBar;
    public TextView tvCurrentTime;
    public TextView tvSumTime;
    public ImageButton playButton;
    public ZoomVideoView videoView;
    public PlayerListener playStateListener;
    public LoadingWhiteWidget loadingWidget;
    public SimpleDraweeView coverView;

    public boolean isAudio;

    public ZoomVideoView getVideoView() {
        return videoView;
    }

    public void setIsAudio(boolean audio) {
        this.isAudio = audio;
    }

    public VideoPlayView(@NonNull Context context) {
        this(context, null, 0);
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_video_player, this);
        videoView = findViewById(R.id.zoom_video_view);
        loadingWidget = findViewById(R.id.widget_anim_loading);
        controllerLayout = findViewById(R.id.layout_controller);
        // 点击切换控制器的显示与隐藏
        setOnClickListener(this::onRootClick);
        coverView = findViewById(R.id.iv_cover);
        // 播放按钮
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this::onPlayButtonClick);
        // 当前时间
        tvCurrentTime = findViewById(R.id.tv_current_time);
        // 总时间
        tvSumTime = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);
        // Dragging pauses both auto-hide and progress updates so neither fights the user.
        // Releasing seeks and then restarts both.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic progress changes, so the ticker's updates keep this
                // label current too.
                tvCurrentTime.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (disposable != null) {
                    disposable.dispose();
                }
                // clear stops the progress ticker and any pending 1 s timers, yet the composite
                // still accepts later adds.
                compositeDisposable.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerDelegate != null && playerDelegate.getPlayer() != null) {
                    // Progress is a position in milliseconds because onCompletion sets the max to
                    // the duration.
                    playerDelegate.getPlayer().seekTo(seekBar.getProgress());
                }
                startProgressUpdates();
                // 开始 3s 隐藏
                scheduleHide();
            }
        });
        playStateListener = new PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 状态为 2 时显示加载
                loadingWidget.setVisibleWithFade(playbackState == 2);
            }

            // Each 1 s timer in this listener clears the whole composite when it fires, which also
            // stops a running progress ticker.
            private void resetAfterPrepare(Long aLong) throws Throwable {
                compositeDisposable.clear();
            }

            @Override
            public void onPrepared() {
                // The play button's selected state decides what a click does: selected pauses and
                // unselected plays.
                playButton.setSelected(false);
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribe(this::resetAfterPrepare));
            }

            private void resetAfterBuffering(Long aLong) throws Throwable {
                compositeDisposable.clear();
            }

            @Override
            public void onBuffering() {
                playButton.setSelected(false);
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribe(this::resetAfterBuffering));
            }

            @Override
            public void onCompletion() {
                if (playerDelegate != null && playerDelegate.getPlayer() != null) {
                    long duration = playerDelegate.getPlayer().getDuration();
                    // The duration in milliseconds becomes the seek bar maximum, e.g. 90500 ms
                    // gives a max of 90500.
                    progressBar.setMax((int) duration);
                    tvSumTime.setText(TimeUtils.formatDuration(duration));
                    tvCurrentTime.setText(TimeUtils.formatDuration(0));
                    // 显示界面
                    showController();
                    startProgressUpdates();
                    hideCover();
                    playButton.setSelected(true);
                }
            }

            private void resetAfterError(Long aLong) throws Throwable {
                compositeDisposable.clear();
            }

            @Override
            public void onError(ExoPlaybackException exception) {
                playButton.setSelected(false);
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS)
                        .subscribe(this::resetAfterError));
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            }

            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }
        };
    }

    public void hideCover() {
        // Audio keeps its cover visible.
        if (coverView != null && !isAudio) {
            // 非音频时隐藏
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Uses the cover object's big image if there is a cover object, otherwise the plain cover
     * string. A value starting with http loads as a remote URI, and anything else as a local path,
     * so /sdcard/a.jpg becomes a file URI.
     */
    public void setImageURI(VideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        String httpUri;
        if (videoBean.getCover() != null) {
            httpUri = videoBean.getCover().getBig();
        } else {
            httpUri = videoBean.getVideoCover();
        }
        if (httpUri == null) {
            return;
        }
        if (httpUri.startsWith("http")) {
            coverView.setImageURI(httpUri);
        } else {
            coverView.setImageURI(Uri.fromFile(new File(httpUri)));
        }
    }

    public final void startProgressUpdates() {
        // The first tick comes at once, then one every 250 ms. Ticks are moved to the main thread
        // because they write to views.
        compositeDisposable.add(Observable.interval(0L, 250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, Throwable::printStackTrace));
    }

    private void updateProgress(Long aLong) throws Throwable {
        if (playerDelegate == null || playerDelegate.getPlayer() == null) {
            return;
        }
        // The ticker keeps running while the controller is hidden and only skips the view updates.
        if (controllerLayout.getVisibility() != VISIBLE) {
            // 控制器隐藏时不更新
            return;
        }
        long position = playerDelegate.getPlayer().getCurrentPosition();
        progressBar.setProgress((int) position);
        tvCurrentTime.setText(TimeUtils.formatDuration(position));
    }

    public void setPlayerDelegate(PlayerDelegate playerDelegate) {
        this.playerDelegate = playerDelegate;
    }

    public PlayerDelegate playerDelegate;

    public interface PlayerDelegate {

        PlayerController getPlayer();
    }

    public PlayerListener getPlayStateListener() {
        return playStateListener;
    }

    /**
     * 3s 后自动隐藏控制器
     */
    public final void scheduleHide() {
        // Disposing the previous timer first means each call restarts the full 3 s countdown.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAutoHide, Throwable::printStackTrace);
    }

    private void onAutoHide(Long aLong) throws Throwable {
        hideController();
    }

    /**
     * 隐藏控制器
     */
    public final void hideController() {
        // Also cancels a pending auto-hide so it cannot run after a manual hide.
        if (disposable != null) {
            disposable.dispose();
        }
        if (controllerLayout.getVisibility() == VISIBLE) {
            // Fades alpha from 1 to 0 over 250 ms. The layout becomes invisible only when the fade
            // ends, so it still counts as visible during the fade.
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout,
                    250, 1f, 0);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(INVISIBLE);
                }
            });
            animator.start();
        }
    }

    public final void showController() {
        // Visibility is set when the fade-in starts, so clicks and the ticker treat it as shown
        // right away. The hide timer restarts even if the controller was already visible.
        if (controllerLayout.getVisibility() != VISIBLE) {
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout,
                    250, 0f, 1f);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animator) {
                    view.setVisibility(VISIBLE);
                }
            });
            animator.start();
        }
        // 开始 3s 隐藏
        scheduleHide();
    }

    @Override
    public void onDetachedFromWindow() {
        // dispose rather than clear: anything added to the composite after this is disposed
        // immediately.
        compositeDisposable.dispose();
        if (disposable != null) {
            disposable.dispose();
        }
        // Unregisters the listener only if the delegate still provides a player.
        if (playerDelegate != null && playerDelegate.getPlayer() != null) {
            playerDelegate.getPlayer().removeListener(playStateListener);
        }
        super.onDetachedFromWindow();
    }

    private void onRootClick(View view) {
        if (controllerLayout.getVisibility() != VISIBLE) {
            showController();
        } else {
            hideController();
        }
    }

    private void onPlayButtonClick(View view) {
        // Clicks do nothing until a delegate that returns a player is set.
        if (playerDelegate == null || playerDelegate.getPlayer() == null) {
            return;
        }
        if (playButton.isSelected()) {
            playerDelegate.getPlayer().pause();
        } else {
            playerDelegate.getPlayer().play();
        }
        // 开始 3s 隐藏
        scheduleHide();
    }

    public void setCoverUri(@Nullable String httpUri, int width, int height) {
        if (httpUri == null) {
            return;
        }
        // Same rule as setImageURI: strings starting with http load remotely, and anything else as
        // a local file.
        if (httpUri.startsWith("http")) {
            coverView.setImageURI(httpUri);
        } else {
            coverView.setImageURI(Uri.fromFile(new File(httpUri)));
        }
    }
}
