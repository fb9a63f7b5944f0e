/*
 * Shows one feed entry's first video in a list item, attaching a player supplied from outside to
 * its texture view on demand and driving the cover, controller, progress, resume-tip and end
 * overlays from the player's callbacks. Taps, seek-bar drags and gesture overrides lead into
 * startPlayback, pause, seekTo and the showControllerLayout/hideControllers pair. Rx timers hide
 * the controllers after 3 seconds and poll the position every 250 ms. setPlayer and bindFeed must
 * run before playback, because startPlayback and the seek paths dereference player directly.
 * Detaching or scrolling off screen goes through releasePlayback, which reports viewing time,
 * unregisters from the event bus and resets the views.
 */
package com.ixrorel.promise.widgets.media;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.view.VideoGestureLayout;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import app.anim.ViewAnimators;
import app.collect.CollectionRecord;
import app.collect.WatchRecord;
import app.comment.UpdateDigRequest;
import app.dimen.CollectionUtils;
import app.dimen.TimeUtils;
import app.display.NumberFormatter;
import app.event.BottomPlayEvent;
import app.event.PlayerChangedEvent;
import app.http.AddDigRequest;
import app.json.GsonProvider;
import app.logging.EventRouter;
import app.net.BaseRequest;
import app.share.ReportShareDialog;
import app.viewmodel.FeedVideoCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import app.listener.ClickListener;

import app.http2.HttpTool;

import user.UserManager;

import app.http2.SchedulerTransformer;
import player.PlayerCallbacks;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends VideoGestureLayout, whose overrides below (seekByRatio, endGesture, togglePlayPause,
 * toggleControls, isLocked) receive the layout's gesture decisions.
 */
public class ItemPlayerVideoWidget extends VideoGestureLayout {

    /**
     * Shown until playback starts; toggleControls reads its visibility to decide whether a tap
     * starts playback instead of toggling the controllers.
     */
    public final View coverLayout;
    public final TextView countView;
    public final TextView durationView;
    public final TextView resumeView;
    public final ZoomVideoView zoomVideoView;
    public final SimpleDraweeView coverImage;
    public final LoadingWhiteWidget loadingWidget;
    public final ImageButton playButton;

    /**
     * Its visibility decides whether a tap hides or shows the controls, and whether startPlayback
     * re-arms the auto-hide timer.
     */
    public final View controllerLayout;
    public final TextView currentTimeView;
    public final TextView sumTimeView;
    public final SeekBar progressBar;
    /**
     * Thin progress bar shown whenever the controllers are hidden; the seek bar is shown only
     * together with the controllers.
     */
    public final ProgressBar miniProgress;
    /**
     * Visible only while a horizontal seek gesture is previewed; endGesture treats its visibility
     * as the sign that a preview is waiting to be applied.
     */
    public final View gestureProgressLayout;
    public final ProgressBar gestureProgressBar;
    public final TextView gestureProgressText;
    public final View endLayout;

    /**
     * Supplied through setPlayer and can be shared with other items, so isUrlCurrent and
     * isViewAttached are checked before acting on it.
     */
    public OnePlayer player;
    /**
     * When true, onCancel cancels the timers but skips resetting the UI and reporting the watch
     * position.
     */
    public boolean leavePage;

    /**
     * Start of the current viewing interval in epoch milliseconds; it is set on attach and again
     * after each release, so reportViewTime gets the elapsed time.
     */
    public long attachTime;
    public int feedPosition;
    public UniversityFeedVideoBean feedVideo;
    public VideoBean videoBean;

    /**
     * Pending 3-second auto-hide timer; every writer disposes the old one first, so at most one is
     * pending.
     */
    @Nullable
    public Disposable hideDisposable;
    /**
     * 250 ms position poller started by startProgressUpdates.
     */
    @Nullable
    public Disposable progressDisposable;
    @Nullable
    public Disposable resumeTipDisposable;

    /**
     * Reused buffer for getLocationOnScreen, so onScrolled allocates nothing per scroll event.
     */
    public final int[] tempLocation = new int[2];

    public ItemPlayerVideoWidget(@NonNull Context context) {
        this(context, null);
    }

    public ItemPlayerVideoWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPlayerVideoWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the final view fields can be looked up.
        inflate(context, R.layout.widget_item_player_video, this);
        coverLayout = findViewById(R.id.layout_cover);
        countView = findViewById(R.id.tv_count);
        durationView = findViewById(R.id.tv_duration);
        resumeView = findViewById(R.id.tv_resume);
        zoomVideoView = findViewById(R.id.zoom_video_view);
        coverImage = findViewById(R.id.iv_cover);
        loadingWidget = findViewById(R.id.widget_anim_loading);
        playButton = findViewById(R.id.btn_play);
        controllerLayout = findViewById(R.id.layout_controller);
        currentTimeView = findViewById(R.id.tv_current_time);
        sumTimeView = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);
        miniProgress = findViewById(R.id.progress);
        gestureProgressLayout = findViewById(R.id.ll_progress);
        gestureProgressBar = findViewById(R.id.progress_time);
        gestureProgressText = findViewById(R.id.tv_progress);
        endLayout = findViewById(R.id.ll_end);
        ClickListener clickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // With no player set, every click is handed to the parent view through
                // dismissParent.
                if (player == null) {
                    dismissParent();
                    return;
                }
                // playerListener callbacks set the selected state: when unselected a tap starts
                // playback as a user action, when selected it pauses.
                if (v.getId() == R.id.btn_play) {
                    if (!v.isSelected()) {
                        startPlayback(true);
                    } else {
                        player.pause();
                    }
                } else if (v.getId() == R.id.btn_restart) {
                    // Resumes the loaded media without calling load again.
                    player.play();
                } else if (v.getId() == R.id.btn_end_share) {
                    new ReportShareDialog(
                            getContext(),
                            R.style.DialogBottom,
                            feedVideo.getShareInfo(),
                            "11"
                    ).show();
                }
            }
        };
        playButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_restart).setOnClickListener(clickListener);
        findViewById(R.id.btn_end_share).setOnClickListener(clickListener);
        // Its id matches no branch, so with a player set a tap on the end overlay is handled here
        // without any action; with no player it dismisses the parent.
        endLayout.setOnClickListener(clickListener);
        progressBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress is in milliseconds because the max comes from the duration, so
                        // the label follows both a drag and the updates from updateProgress.
                        currentTimeView.setText(TimeUtils.formatDuration(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Stops auto-hide and polling during a drag, so the poller does not move
                        // the thumb back under the finger.
                        if (hideDisposable != null)
                            hideDisposable.dispose();
                        if (progressDisposable != null)
                            progressDisposable.dispose();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Seeks to the thumb's millisecond position, re-arms the 3-second hide and
                        // restarts polling.
                        player.seekTo(seekBar.getProgress());
                        if (hideDisposable != null)
                            hideDisposable.dispose();
                        hideDisposable = Observable.timer(3L, TimeUnit.SECONDS)
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(t -> hideControllers(), Throwable::printStackTrace);
                        startProgressUpdates();
                    }
                }
        );
    }

    /**
     * Brightness gestures have no effect on this widget.
     */
    @Override
    public void adjustBrightness(int distance) {
    }

    /**
     * Volume gestures have no effect on this widget.
     */
    @Override
    public void adjustVolume(int distance) {
    }

    /* 跳转进度 */
    @Override
    public void seekByRatio(float ratio) {
        // Only previews the position; the seek happens in endGesture when the finger lifts.
        showSeekPreview(ratio);
    }

    /* 滑出屏幕时释放播放 */
    public void onScrolled(int oldTop, int newTop) {
        // Acts only when this widget owns the playing surface and the player is ready.
        if (player != null && player.isPlaying() && player.isViewAttached(zoomVideoView)) {
            if (player.getPlaybackState() == Player.STATE_READY) {
                getLocationOnScreen(tempLocation);
                // Releases once the item's bottom edge has reached oldTop; e.g. height 600, screen
                // top -700, oldTop 0 gives -100, so playback is released.
                if (getHeight() + tempLocation[1] - oldTop <= 0) {
                    releasePlayback();
                }
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        // Always reports full screen to the gesture layout.
        return true;
    }

    @Override
    public boolean isLocked() {
        // Gestures are unlocked only while the player holds this item's URL; with nothing bound or
        // another item loaded, the method returns true.
        if (player != null && videoBean != null) {
            if (player.isUrlCurrent(videoBean.getVideo())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isPlaybackEnded() {
        // Always false, so the gesture layout never treats playback as finished.
        return false;
    }

    public final void dismissParent() {
        // Clicks the parent only if it is a View; otherwise nothing happens.
        ViewParent viewParent = getParent();
        if (viewParent instanceof View) {
            ((View) viewParent).callOnClick();
        }
    }

    /**
     * 暂停或继续播放。
     */
    @Override
    public void togglePlayPause() {
        if (player == null) {
            dismissParent();
            return;
        }
        // Same branching as the play button, but passes false, so no explicit audio-focus request
        // is made before play.
        if (!playButton.isSelected()) {
            startPlayback(false);
        } else {
            player.pause();
        }
    }

    /**
     * 切换控制器
     */
    @Override
    public void toggleControls() {
        if (player == null) {
            dismissParent();
            return;
        }
        // While the cover shows, a tap starts playback instead of toggling the controls.
        if (videoBean != null && coverLayout.getVisibility() == View.VISIBLE) {
            startPlayback(false);
            return;
        }
        // If another item's URL is loaded, the tap does nothing.
        if (videoBean != null && player.isUrlCurrent(videoBean.getVideo())) {
            if (controllerLayout.getVisibility() == View.VISIBLE) {
                hideControllers();
            } else {
                showControllerLayout();
                // showControllerLayout has already disposed the previous timer, so this assignment
                // replaces it without leaving two pending.
                hideDisposable = Observable.timer(3, TimeUnit.SECONDS)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                aLong -> hideControllers(),
                                Throwable::printStackTrace
                        );
            }
        }
    }

    @Override
    public void endGesture() {
        // Applies the previewed position and hides the preview; ProgressBar keeps its progress
        // within 0 to max, so the seek target stays in range.
        if (gestureProgressLayout.getVisibility() == View.VISIBLE) {
            gestureProgressLayout.setVisibility(View.INVISIBLE);
            player.seekTo(gestureProgressBar.getProgress());
        }
    }

    public final void showSeekPreview(float ratio) {
        // Hides the controllers so they do not show together with the seek preview.
        if (controllerLayout.getVisibility() == View.VISIBLE) {
            hideControllers();
        }
        if (gestureProgressLayout.getVisibility() != View.VISIBLE) {
            gestureProgressLayout.setVisibility(View.VISIBLE);
            // Fades in over 50 ms, but only on the first preview call of a gesture.
            Animator animator = ViewAnimators.
                    alphaWithDuration(gestureProgressLayout, 50L, 0F, 1F);
            animator.start();
        }
        int current = (int) player.getPosition();
        gestureProgressBar.setMax((int) player.getDuration());
        // ratio scales to at most 60 seconds of shift; e.g. position 30,000 ms and ratio 0.25 give
        // 45,000 ms, while ratio -1 gives -30,000, which the text clamps to 0.
        current += (int) (ratio * 60000);
        // The bar gets the unclamped value and clamps it itself; the lines below clamp only the
        // value used for the text.
        gestureProgressBar.setProgress(current);
        if (current < 0) {
            current = 0;
        }
        if (current > player.getDuration()) {
            current = (int) player.getDuration();
        }
        SpannableString text = new SpannableString(String.format(Locale.CHINA, "%s/%s",
                TimeUtils.formatDuration(current), TimeUtils.formatDuration(player.getDuration())));
        // The colour span covers the current-time part up to the slash, leaving the total
        // uncoloured.
        text.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FE130E")), 0,
                text.toString().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        gestureProgressText.setText(text);
    }

    public void bindFeed(int position, UniversityFeedVideoBean feedVideo) {
        // Position is kept so startPlayback can store the feed in FeedVideoCache under it.
        feedPosition = position;
        countView.setText(String.format(Locale.CHINA,
                "%s次观看", NumberFormatter.formatCompact(feedVideo.getPlayCount())));
        // With no videos, videoBean becomes null, so startPlayback, isLocked and both reports
        // return early for this item.
        if (CollectionUtils.isEmpty(feedVideo.getVideos())) {
            ItemPlayerVideoWidget.this.feedVideo = feedVideo;
            videoBean = null;
            return;
        }
        ItemPlayerVideoWidget.this.feedVideo = feedVideo;
        // Only the first video of the feed entry is used.
        videoBean = (VideoBean) feedVideo.getVideos().get(0);
        if (videoBean.getCover() != null) {
            coverImage.setImageURI(videoBean.getCover().getUrl());
        }
        // Both labels come from the bean's duration before loading; onCompletion later replaces
        // the total with the player's duration.
        durationView.setText(TimeUtils.formatDuration(videoBean.getDuration()));
        currentTimeView.setText("00:00");
        sumTimeView.setText(TimeUtils.formatDuration(videoBean.getDuration()));
    }

    public void showControllerLayout() {
        // The play button stays hidden while the loading spinner shows, so the two never overlap.
        if (loadingWidget.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
        controllerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        miniProgress.setVisibility(View.GONE);
        // Also cancels any pending auto-hide; callers that want the controls to hide again must
        // arm a new timer.
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
    }

    public void hideControllers() {
        // Swaps the seek bar for the thin progress bar and cancels the auto-hide that led here.
        playButton.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        miniProgress.setVisibility(View.VISIBLE);
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
    }

    @NonNull
    public final OnePlayer.PlaybackCallback playerListener = new OnePlayer.PlaybackCallback() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The spinner shows only while buffering; otherwise the play button follows the
            // controllers' visibility.
            loadingWidget.setVisibleWithFade(playbackState == Player.STATE_BUFFERING);
            playButton.setVisibility(
                    playbackState == Player.STATE_BUFFERING ?
                            View.GONE : (controllerLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE)
            );
        }

        @Override
        public void onCompletion() {
            // Besides any call from the player, startPlayback calls this directly when the video
            // was already current or is playing; it selects the button, sets both maxima from the
            // player's duration, hides the cover and end overlays and starts polling.
            playButton.setSelected(true);
            onAudioFocusRequested(zoomVideoView.getContext());
            long duration = player.getDuration();
            progressBar.setMax((int) duration);
            miniProgress.setMax((int) duration);
            sumTimeView.setText(TimeUtils.formatDuration(duration));
            coverLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
            startProgressUpdates();
        }

        @Override
        public void onBuffering() {
            // Stops the timers so the controls do not hide and the bars do not move while
            // buffering.
            playButton.setSelected(false);
            if (hideDisposable != null) {
                hideDisposable.dispose();
            }
            if (progressDisposable != null) {
                progressDisposable.dispose();
            }
        }

        @Override
        public void onPrepared() {
            playButton.setSelected(false);
            if (hideDisposable != null) {
                hideDisposable.dispose();
            }
            if (progressDisposable != null) {
                progressDisposable.dispose();
            }
            // Shows the end overlay, reports the watch position and hides the controllers.
            endLayout.setVisibility(View.VISIBLE);
            reportVideoPlay(player.getPosition());
            hideControllers();
        }

        @Override
        public void seekToPosition(long millis) {
        }

        @Override
        public void onCancel() {
            // Detaches this surface first, then cancels all three timers.
            player.clearTextureView(zoomVideoView);
            if (hideDisposable != null) {
                hideDisposable.dispose();
            }
            if (progressDisposable != null) {
                progressDisposable.dispose();
            }
            if (resumeTipDisposable != null) {
                resumeTipDisposable.dispose();
            }
            // Unless the page is being left, restores the idle cover state and reports the
            // position reached.
            if (!leavePage) {
                coverLayout.setVisibility(View.VISIBLE);
                playButton.setSelected(false);
                playButton.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                miniProgress.setProgress(0);
                controllerLayout.setVisibility(View.GONE);
                resumeView.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
                reportVideoPlay(player.getPosition());
            }
        }

        @Override
        public void onError(ExoPlaybackException error) {
            // Unselects the button and stops the timers; the cover is left as it is.
            playButton.setSelected(false);
            if (hideDisposable != null) {
                hideDisposable.dispose();
            }
            if (progressDisposable != null) {
                progressDisposable.dispose();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float rate) {
        }

        @Override
        public void onAudioFocusRequested(Context context) {
            // Passes this callback itself as the focus owner.
            PlayerCallbacks.requestAudioFocus(this, context);
        }
    };

    public final void startProgressUpdates() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        // The interval ticks at once and then every 250 ms; map saves progress on the scheduler
        // chosen by SchedulerTransformer, and the UI update runs on the main thread, so 10 s of
        // playback means about 40 saves.
        progressDisposable = ((Observable<Long>) SchedulerTransformer.subscribeOnBackground(Observable.interval(0L, 250L, TimeUnit.MILLISECONDS)))
                .map(aLong -> savePlayback(aLong))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, Throwable::printStackTrace);
    }

    private void updateProgress(Long ant) throws Throwable {
        // Reads the position on every tick and writes both bars and the label.
        long newPosition = player.getPosition();
        progressBar.setProgress((int) newPosition);
        miniProgress.setProgress((int) newPosition);
        currentTimeView.setText(TimeUtils.formatDuration(newPosition));
    }

    private Long savePlayback(Long ant) throws Throwable {
        // Returns the tick unchanged, so this map step exists only for its side effect.
        player.saveProgress(getContext());
        return ant;
    }

    private void hideResumeTip(Long position) throws Throwable {
        // Uses the same 2000 ms threshold as showResumeTip, so it hides only a tip that was shown.
        if (position > 2000) {
            resumeView.setVisibility(View.GONE);
        }
    }

    public final void releasePlayback() {
        // Unregisters before anything else; onAttachedToWindow registers again, keeping register
        // and unregister in pairs.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // A ready, playing video on this surface is detached and the bottom-play event is posted;
        // a playing video still buffering is stopped if it is this item's; in any other case the
        // player is left alone.
        if (player != null && player.isPlaying() && player.isViewAttached(zoomVideoView) && player.getPlaybackState() == Player.STATE_READY) {
            player.clearTextureView(zoomVideoView);
            player.removeListener(playerListener);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BottomPlayEvent());
        } else if (videoBean != null && player != null && player.isPlaying() && player.getPlaybackState() == Player.STATE_BUFFERING) {
            player.stopIfCurrent(this.videoBean.getVideo());
        }
        if (hideDisposable != null) {
            hideDisposable.dispose();
        }
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        if (resumeTipDisposable != null) {
            resumeTipDisposable.dispose();
        }
        // Resetting attachTime keeps a second release from counting the same interval again; e.g.
        // attach at t and release at t+5000 reports 5000, and a release right after reports about
        // 0, which reportViewTime drops.
        reportViewTime(System.currentTimeMillis() - attachTime);
        attachTime = System.currentTimeMillis();
        // Resets the views even if the player was left alone.
        resetViews();
    }

    public final void reportVideoPlay(long viewTime) {
        // Needs both a bound feed and a video.
        if (feedVideo == null || videoBean == null) {
            return;
        }
        WatchRecord watchRecord = new WatchRecord();
        watchRecord.collectionId = feedVideo.getCollectionId();
        watchRecord.contentId = feedVideo.getContentId();
        watchRecord.watchProgress = viewTime;
        Log.d("reportVideoPlay", (videoBean.getDuration() - viewTime < 500) ? 1+"" : 0+"");
        // finish is 1 when viewTime is within 500 of the bean's duration; e.g. duration 60,000 and
        // viewTime 59,700 leave 300, so finish is 1.
        watchRecord.finish = (videoBean.getDuration() - viewTime < 500) ? 1 : 0;
        // The child id is added only when a current child exists.
        if (UserManager.getInstance().getCurrentChild() != null) {
            watchRecord.childId = UserManager.getInstance().getCurrentChild().getChildId();
        }
        BaseRequest baseRequest = new AddDigRequest();
        baseRequest.addHeader("contentId", feedVideo.getContentId());
        if (feedVideo.getAuthor() != null) {
            baseRequest.addHeader("toUserId", feedVideo.getAuthor().getDisplayId());
        }
        baseRequest.addHeader("businessId", "70010");
        // The watch record travels serialized as JSON in the ext header.
        baseRequest.addHeader("ext", GsonProvider.createGson().toJson(watchRecord));
        // No callback is given, so the response is ignored.
        HttpTool.requestWithCallback(baseRequest, null);
    }

    public final void reportViewTime(long viewTime) {
        // 给我写小于一秒,不要
        if (viewTime < 1000L || feedVideo == null) {
            return;
        }
        // 加入记录
        CollectionRecord collectionRecord = new CollectionRecord();
        collectionRecord.collectionId = feedVideo.getContentId();
        collectionRecord.businessId = 70011;
        collectionRecord.userId = UserManager.getInstance().getUser().getUserId();
        collectionRecord.viewTime = viewTime;
        EventRouter.report(
                1,
                80001,
                "create",
                collectionRecord
        );
    }

    public final void reportVideoView() {
        // Sends one view count each time startPlayback gets past its guard.
        if (feedVideo == null || videoBean == null) {
            return;
        }
        BaseRequest baseRequest = new UpdateDigRequest("70012");
        if (feedVideo.getAuthor() != null) {
            baseRequest.addHeader("toUserId", feedVideo.getAuthor().getDisplayId());
        }
        baseRequest.addHeader("contentId", feedVideo.getContentId());
        baseRequest.addHeader("viewTime", "1");
        if (UserManager.getInstance().getCurrentChild() != null) {
            baseRequest.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        HttpTool.requestWithCallback(baseRequest, null);
    }

    public void startPlayback(boolean fromUserAction) {
        // Does nothing until bindFeed has supplied a video with a URL.
        if (videoBean == null || videoBean.getVideo() == null) {
            return;
        }

        FeedVideoCache.getInstance().setFeed(feedPosition, feedVideo);

        // 记录准备前是否已是当前视频
        boolean isCurrent = player.isUrlCurrent(videoBean.getVideo());
        player.load(getContext(), videoBean.getVideo(), playerListener);
        player.setTextureView(zoomVideoView);
        // e.g. resuming this item after a pause gives isCurrent true, so onCompletion reapplies
        // the playing UI and no resume tip is scheduled.
        if (isCurrent || player.isPlaying()) {
            playerListener.onCompletion();
        }

        if (fromUserAction) {
            // Focus is requested explicitly only for play-button taps; onCompletion's call covers
            // the other paths.
            PlayerCallbacks.requestAudioFocus(playerListener, getContext());
        }
        player.play();

        if (!isCurrent) {
            // Waits 500 ms, shows the tip if the position is past 2000 ms, then hides it 3 s
            // later.
            resumeTipDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .map(aLong -> showResumeTip(aLong))
                    .delay(3L, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::hideResumeTip, Throwable::printStackTrace);
        }

        // If the controllers are showing, restarts the 3-second hide so they vanish once playback
        // runs.
        if (controllerLayout.getVisibility() == View.VISIBLE) {
            if (hideDisposable != null) {
                hideDisposable.dispose();
            }
            hideDisposable = Observable.timer(3, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            aLong -> hideControllers(),
                            Throwable::printStackTrace
                    );
        }

        // Clears a spinner left over from earlier loading when the player is no longer buffering.
        if (loadingWidget.getVisibility() == View.VISIBLE && player.getPlaybackState() != Player.STATE_BUFFERING) {
            loadingWidget.setVisibleWithFade(false);
        }

        reportVideoView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the viewing interval that releasePlayback measures.
        attachTime = System.currentTimeMillis();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.POSTING)
    public void onScreenRotation(PlayerChangedEvent screenRotationEvent) {
        // On a player change, only the widget showing the ready, playing video reacts, by clicking
        // its full-screen button; with POSTING the handler runs on the poster's thread.
        if (player != null && player.isPlaying() && player.isViewAttached(zoomVideoView)) {
            if (player.getPlaybackState() == Player.STATE_READY) {
                findViewById(R.id.btn_full_screen).callOnClick();
            }
        }
    }

    private Long showResumeTip(Long aLong) throws Throwable {
        long newPosition = player.getPosition();
        // Shows nothing for positions up to 2000 ms; the position is returned either way for
        // hideResumeTip.
        if (newPosition > 2000) {
            String duration = TimeUtils.formatDuration(newPosition);
            SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "上次观看至%s已自动为您续播", duration));
            // The span starts at 5, the length of the prefix before the formatted time, and spans
            // the time's length.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB33C")), 5, 5 + duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            resumeView.setText(spannableString);
            resumeView.setVisibility(View.VISIBLE);
        }
        return newPosition;
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases before super so the player is detached while the view is still attached.
        releasePlayback();
        super.onDetachedFromWindow();
    }

    public void setPlayer(OnePlayer player) {
        // Must be called before any playback, since startPlayback and the seek paths use player
        // without checking it.
        this.player = player;
    }

    public void setLeavePage(boolean leavePage) {
        // Read only by onCancel.
        this.leavePage = leavePage;
    }

    public void resetViews() {
        // Returns the idle state: cover and play button shown, both bars and labels at zero,
        // resume tip and end overlay hidden; the controllers' visibility is left unchanged.
        coverLayout.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        playButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        miniProgress.setProgress(0);
        currentTimeView.setText("00:00");
        sumTimeView.setText("00:00");
        resumeView.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }
}
