/*
 * Shows a floating bottom panel that plays the first video of the entry held by FeedVideoCache
 * through a OnePlayer given by setPlayer. play loads that video with playerListener, attaches
 * videoView, slides the panel in and starts a 250 ms timer that saves progress and moves the
 * progress bar. The player callbacks, pause and close stop that timer and swap the play button
 * state. Closing, or a cancel while leavePage is false, sends a watch record with the reached
 * position and slides the panel away. The lifecycle methods run only while the widget is added as
 * a lifecycle observer.
 */
package com.ixrorel.promise.widgets.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.google.android.exoplayer2.ExoPlaybackException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import app.anim.PassthroughAnimatorListener;
import app.http2.SchedulerTransformer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.collect.WatchRecord;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.http.AddDigRequest;
import app.http2.HttpTool;
import app.viewmodel.FeedVideoCache;
import player.PlayerCallbacks;
import app.dimen.CollectionUtils;
import user.UserManager;

/**
 * 底部悬浮播放器
 */
public class BottomVideoPlayerWidget extends ConstraintLayout implements LifecycleObserver {

    public final ZoomVideoView videoView;
    public final ImageButton playButton;
    public final TextView titleView;
    public final TextView fromView;
    public final ProgressBar progressBar;

    /**
     * Assigned only through setPlayer; every click handler, callback and lifecycle method here
     * reads it, so it must be set first.
     */
    public OnePlayer player;

    /**
     * Handle of the one progress timer. startProgressTimer disposes and replaces it; pause and the
     * prepared, error, cancel and buffering callbacks dispose it.
     */
    @Nullable
    public Disposable progressDisposable;

    @NonNull
    public final OnePlayer.PlaybackCallback playerListener;

    /**
     * When true, onCancel only detaches the surface and stops the timer, skipping the button
     * reset, the report and hideView.
     */
    public boolean leavePage;

    public BottomVideoPlayerWidget(@NonNull Context context) {
        this(context, null);
    }

    public BottomVideoPlayerWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomVideoPlayerWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_bottom_video_player, this);
        videoView = findViewById(R.id.zoom_video_view);
        titleView = findViewById(R.id.tv_title);
        fromView = findViewById(R.id.tv_from);
        playButton = findViewById(R.id.btn_play);
        progressBar = findViewById(R.id.progress);
        // The button's selected flag is what onPlayClick reads: selected means a click pauses,
        // unselected means a click plays, and the callbacks below set it.
        playerListener = new OnePlayer.PlaybackCallback() {
            @Override
            public void onCompletion() {
                playButton.setSelected(true);
                long duration = player.getDuration();
                // Both the bar's max and its progress come from the player's duration and position
                // values cast to int, so they share one scale.
                progressBar.setMax((int) duration);
                playButton.setImageResource(R.drawable.selector_btn_bottom_video);
                // 启动进度请求
                startProgressTimer();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPrepared() {
                playButton.setImageResource(R.drawable.btn_bottom_video_replay);
                playButton.setSelected(false);
                // 关闭进度请求
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

            }

            @Override
            public void onError(ExoPlaybackException error) {
                playButton.setImageResource(R.drawable.btn_bottom_video_replay);
                playButton.setSelected(false);
                // 关闭进度请求
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
            }

            @Override
            public void onCancel() {
                // Detaching the surface and stopping the timer happen in every case; the rest runs
                // only when the page is not being left.
                player.clearTextureView(videoView);
                // 关闭进度请求
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
                if (!leavePage) {
                    // 显示播放按钮
                    playButton.setSelected(false);
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // 上报数据
                    reportPlayEvent(player.getPosition());
                    hideView();
                }
            }

            @Override
            public void onAudioFocusRequested(Context context) {
                // Audio focus handling is handed to PlayerCallbacks together with this callback.
                PlayerCallbacks.requestAudioFocus(this, context);
            }

            @Override
            public void seekToPosition(long position) {

            }

            @Override
            public void onBuffering() {
                playButton.setSelected(false);
                // 关闭进度请求
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
            }
        };

        findViewById(R.id.btn_close)
                .setOnClickListener(this::onCloseClick);
        playButton.setOnClickListener(this::onPlayClick);
    }

    /**
     * Runs on the observed lifecycle's ON_PAUSE. It does not pause the player; it only unselects
     * the button and stops the progress timer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        playButton.setSelected(false);
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
    }

    private void onCloseClick(View view) {
        // The position is read and reported before stopIfCurrent and clear run, so the record
        // carries the point reached when the user closed.
        reportPlayEvent(player.getPosition());
        player.stopIfCurrent(null);
        player.clear();
        hideView();
    }

    private void onPlayClick(View view) {
        if (!view.isSelected()) {
            player.play();
        } else {
            player.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Detaches videoView and unregisters playerListener, so the player stops calling into this
        // destroyed widget.
        player.clearTextureView(videoView);
        player.removeListener(playerListener);
    }

    /**
     * 显示播放界面
     */
    public final void showView() {
        // Returning when already visible stops repeated calls from restarting the slide-in.
        if (getVisibility() == VISIBLE) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is switched on at the start rather than the end, so the fade and
                // slide can be seen.
                setVisibility(VISIBLE);
            }
        });
        // Fades from 0 to 1 while translationY goes from the panel's own height to 0, so it rises
        // into place.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", 0F, 1F),
                ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0F)
        );
        animatorSet.start();
    }

    /**
     * 隐藏播放界面
     */
    public final void hideView() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE is set only after the 250 ms fade and slide out finish, so the animation
                // stays visible.
                setVisibility(GONE);
            }
        });
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", 1F, 0F),
                ObjectAnimator.ofFloat(this, "translationY", 0F, getHeight())
        );
        animatorSet.start();
    }

    /**
     * 启动进度请求
     */
    public final void startProgressTimer() {
        // Disposing first keeps a single timer alive, so repeated calls don't stack progress
        // updates.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        // interval(0, 250 ms) ticks at once and then every 250 ms on RxJava's computation
        // scheduler, so initPlayer's saveProgress runs off the main thread. observeOn then moves
        // the progress bar update onto the main thread. An error is printed and ends the timer.
        progressDisposable = ((Observable<Long>) SchedulerTransformer.subscribeOnBackground(Observable.interval(0L, 250L, TimeUnit.MILLISECONDS)))
                .map(this::initPlayer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    long progress = player.getPosition();
                    progressBar.setProgress((int) progress);
                }, Throwable::printStackTrace);
    }

    /**
     * Returns the tick unchanged; it exists for the side effect of saving the player's progress on
     * every tick.
     */
    private Long initPlayer(Long aLong) throws Throwable {
        player.saveProgress(getContext());
        return aLong;
    }

    public void resumeOrPlay() {
        // Acts only while the player reports playing, and reloads through play only when videoView
        // is not the attached view.
        if (!player.isPlaying()) {
            return;
        }
        if (!player.isViewAttached(videoView)) {
            play();
        }
    }

    public void play() {
        // Goes on only when FeedVideoCache.isExpired() returns true; otherwise nothing is loaded
        // or shown.
        if (!FeedVideoCache.getInstance().isExpired()) {
            return;
        }
        UniversityFeedVideoBean videoFeed = FeedVideoCache.getInstance().getFeedVideo();
        // Needs at least one video, and only the first entry is played.
        if (videoFeed != null && !CollectionUtils.isEmpty(videoFeed.getVideos())) {
            setInfo(videoFeed);
            // Loading with playerListener routes the callbacks above to this widget. The texture
            // view is attached after load and before play.
            player.load(getContext(), videoFeed.getVideos().get(0).getVideo(), playerListener);
            player.setTextureView(videoView);
            player.play();
            playButton.setImageResource(R.drawable.selector_btn_bottom_video);
            playButton.setSelected(true);
            progressBar.setMax((int) player.getDuration());
            showView();
            startProgressTimer();
        }
    }

    public void setInfo(UniversityFeedVideoBean feedVideo) {
        // The author label falls back in order: the authorInfo name first, then the author's own
        // name, and the fixed label only when there is no author.
        String from = "讲师";
        if (feedVideo.getAuthor() != null) {
            if (feedVideo.getAuthor().getAuthorInfo() != null) {
                from = feedVideo.getAuthor().getAuthorInfo().getName();
            } else {
                from = feedVideo.getAuthor().getName();
            }
        }
        titleView.setText(feedVideo.getTitle());
        fromView.setText(from);
    }


    public void setLeavePage(boolean leavePage) {
        this.leavePage = leavePage;
    }

    /**
     * Builds the watch record from the cached feed entry, not from the player. It is sent once
     * through AddDigRequest with no callback, so the result is not checked here.
     */
    public final void reportPlayEvent(long progress) {
        UniversityFeedVideoBean videoBean = FeedVideoCache.getInstance().getFeedVideo();
        if (videoBean != null && !CollectionUtils.isEmpty(videoBean.getVideos())) {
            WatchRecord watchRecord = new WatchRecord();
            watchRecord.collectionId = videoBean.getCollectionId();
            watchRecord.contentId = videoBean.getContentId();
            watchRecord.watchProgress = progress;
            // 还有500毫秒时间时标记为完成
            watchRecord.finish = videoBean.getVideos().get(0).getDuration() - progress < 500 ? 1 : 0;
            if (UserManager.getInstance().getCurrentChild() != null) {
                // childId stays unset when no child is selected.
                watchRecord.childId = UserManager.getInstance().getCurrentChild().getChildId();
            }
            BaseRequest request = new AddDigRequest();
            request.addHeader("contentId", videoBean.getContentId());
            if (videoBean.getAuthor() != null) {
                request.addHeader("toUserId", videoBean.getAuthor().getDisplayId());
            }
            request.addHeader("businessId", "70010");
            // The record travels as JSON in the ext header, next to contentId, the optional
            // toUserId and the fixed businessId.
            request.addHeader("ext", GsonProvider.createGson().toJson(watchRecord));
            HttpTool.requestWithCallback(request, null);
        }
    }

    public void setPlayer(OnePlayer player) {
        this.player = player;
    }
}
