/*
 * A landscape video player overlay that binds one feed video to a shared OnePlayer and shows it on
 * a zoomable texture, with top and bottom control bars, a lock button, a drag-seek preview and an
 * end panel. bindVideo stores the bean and player and fetches details in the background.
 * startPlayback then attaches the texture, loads the first video URL with this view as the
 * playback callback, and starts playing. Player callbacks toggle the loading widget, the end panel
 * and progress polling, and gesture callbacks from the parent layout feed seekBy, endGesture,
 * togglePlay and the listener. bindVideo must run before startPlayback, polling, seeking or
 * detaching, since those read player and videoBean.
 */
package com.ixrorel.promise.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.HorizontalVideoFeedAdapter.VideoFeedListener;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.dimen.TimeUtils;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import app.http.AddDigRequest;
import app.http.ContentInfoRequest;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;

import app.json.GsonProvider;

import app.store.AppStore;

import app.collect.WatchRecord;

import user.UserManager;

import player.PlayerCallbacks;

import app.http2.SchedulerTransformer;

public class FullHorizontalVideoView extends VideoGestureLayout implements OnePlayer.PlaybackCallback, View.OnClickListener {

    /**
     * Preference key read in onPrepared through AppStore; when it is unset, auto-play counts as
     * on.
     */
    public static final String AUTO_PLAY_KEY = "HOR_AUTO_PLAY";
    /**
     * Holds the detail request and the progress poller; resetViews clears it, so both stop when
     * the view is reset or detached.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    // 主题播放器
    public OnePlayer player;
    // 纹理容器
    public ZoomVideoView textureView;
    public LoadingWhiteWidget loadingWidget;
    // 封面视图
    public SimpleDraweeView coverView;
    public TextView nextTipsView;
    // 顶部控制栏
    public ConstraintLayout topLayout;
    // 返回，收藏，分享，锁屏按钮
    public ImageButton backButton, collectionButton, shareButton, lockButton;
    // 标题
    public TextView titleView;
    // 底部控制栏
    public ConstraintLayout bottomLayout;
    public ImageButton playButton;
    public TextView timeView;
    public SeekBar progressBar;
    public LinearLayout endLayout;
    public Button restartButton, endShareButton;
    public LinearLayout progressLayout;
    public TextView seekTextView;
    public ProgressBar timeProgressBar;
    /**
     * Position in ms worked out by seekBy during a horizontal drag, then applied by endGesture.
     */
    public int seekTarget;
    /**
     * True while the finger is on the SeekBar; updateProgress then leaves the bar alone so the
     * thumb is not pulled back under the finger.
     */
    public boolean userSeeking;
    public UniversityFeedVideoBean videoBean;
    public VideoFeedListener listener;
    /**
     * Pending auto-hide countdown; scheduleHide replaces it, so only one 5 second timer is live at
     * a time.
     */
    public Disposable timerDisposable;
    /**
     * Set on the first seekBy of a drag so the preview's slide animation runs once per drag;
     * endGesture clears it.
     */
    public boolean seeking;
    /**
     * Duration in ms for bar, lock button and panel animations; seekBy uses half of it for the
     * fade and double for the slide.
     */
    public static final int ANIMATION_DURATION_MS = 100;


    public FullHorizontalVideoView(@NonNull Context context) {
        this(context, null);
    }

    public FullHorizontalVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindListeners();
    }

    public final void initViews(Context context) {
        // Inflates into this layout itself, so the lookups below find the inflated children
        // directly.
        LayoutInflater.from(context).inflate(R.layout.item_horizontal_video, this);
        setBackgroundColor(Color.BLACK);
        textureView = findViewById(R.id.texture_view);
        coverView = findViewById(R.id.iv_video_cover);

        topLayout = findViewById(R.id.fl_top);
        backButton = findViewById(R.id.ivb_back);
        titleView = findViewById(R.id.tv_title);

        bottomLayout = findViewById(R.id.fl_bottom);
        playButton = findViewById(R.id.btn_play);
        timeView = findViewById(R.id.tv_time);
        shareButton = findViewById(R.id.ivb_share);
        collectionButton = findViewById(R.id.ivb_collection);

        progressBar = findViewById(R.id.progress_bar);

        progressLayout = findViewById(R.id.ll_progress);
        seekTextView = findViewById(R.id.tv_progress);
        timeProgressBar = findViewById(R.id.progress_time);

        endLayout = findViewById(R.id.ll_end);
        restartButton = findViewById(R.id.btn_restart);
        endShareButton = findViewById(R.id.btn_end_share);

        lockButton = findViewById(R.id.ivb_lock);

        nextTipsView = findViewById(R.id.tv_next_tips);

        loadingWidget = findViewById(R.id.widget_anim_loading);
    }

    public final void bindListeners() {
        backButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        endShareButton.setOnClickListener(this);

        lockButton.setOnClickListener(this);

        // Seek bar values are milliseconds, because updateProgress sets its max to the player
        // duration.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, including ones set by updateProgress, and reads the total
                // from the player each time.
                timeView.setText(String.format(Locale.CHINA, "%s/%s",
                        TimeUtils.formatDuration(progress),
                        TimeUtils.formatDuration(player.getDuration()))
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks only on release, so the intermediate positions of a drag are
                // never sent to it.
                player.seekTo(seekBar.getProgress());
                userSeeking = false;
            }
        });
    }

    // 隐藏控制栏
    public final void hideControls() {
        // Slides the top bar up by its height, the bottom bar down by its height and the lock
        // button left by its width. The top bar becomes GONE only after the bottom animation ends,
        // because showControls treats a visible top bar as controls already shown.
        ViewAnimators.translationYWithDuration(
                        topLayout,
                        ANIMATION_DURATION_MS,
                        -topLayout.getHeight()
                )
                .start();
        Animator animator = ViewAnimators.translationYWithDuration(
                bottomLayout,
                ANIMATION_DURATION_MS,
                bottomLayout.getHeight()
        );
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                topLayout.setVisibility(GONE);
            }
        });
        animator.start();
        ViewAnimators.translationXWithDuration(lockButton, ANIMATION_DURATION_MS, 0, -lockButton.getWidth())
                .start();
    }

    // 显示控制栏
    public final void showControls() {
        // Restarts the 5 second countdown on every show, even when the bars are already up.
        scheduleHide();
        // While locked, only the lock button returns; the top and bottom bars stay hidden.
        if (!lockButton.isSelected() && topLayout.getVisibility() != VISIBLE) {
            topLayout.setVisibility(VISIBLE);
            ViewAnimators.translationYWithDuration(topLayout, ANIMATION_DURATION_MS, -topLayout.getHeight(), 0)
                    .start();
            ViewAnimators.translationYWithDuration(bottomLayout, ANIMATION_DURATION_MS, bottomLayout.getHeight(), 0)
                    .start();
        }
        // A translationX of 0 means the lock button is already on screen.
        if (lockButton.getTranslationX() != 0) {
            ViewAnimators.translationXWithDuration(lockButton, ANIMATION_DURATION_MS, -lockButton.getWidth(), 0)
                    .start();
        }
    }

    // 隐藏控制条事件
    private void hideControlsOnTimer(Long aLong) throws Throwable {
        // Hides only while playing, so a paused video keeps its controls after the timer fires.
        if (player != null && player.isPlaying()) {
            hideControls();
        }
    }

    @Override
    public void adjustBrightness(int y) {
        if (listener != null) {
            // Forwards the vertical gesture value to the listener's onCommentClick.
            listener.onCommentClick(y);
        }
    }

    @Override
    public void adjustVolume(int y) {
        if (listener != null) {
            // Forwards the vertical gesture value to the listener's onPageChanged.
            listener.onPageChanged(y);
        }
    }

    @Override
    public void seekByRatio(float ratio) {
        seekBy(ratio);
    }

    @Override
    public void togglePlayPause() {
        togglePlay();
    }

    @Override
    public boolean isLocked() {
        return lockButton.isSelected();
    }

    @Override
    public boolean isPlaybackEnded() {
        // Reports the lock button's selected state, the same value as isLocked.
        return lockButton.isSelected();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleControls() {
        // Controls count as shown when the top bar is visible, or when locked with the lock button
        // on screen; in any other case they are brought back.
        if (topLayout.getVisibility() == VISIBLE || (lockButton.isSelected() && lockButton.getTranslationX() == 0)) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void onAudioFocusRequested(Context context) {
        PlayerCallbacks.requestAudioFocus(this, context);
    }

    // 设置自动定时隐藏控制面板
    public final void scheduleHide() {
        // Disposing the old timer first means repeated shows push the hide back instead of
        // stacking several hides.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Fires once after 5 s and moves to the main thread, because hideControls touches views.
        timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::hideControlsOnTimer,
                        Throwable::printStackTrace
                );
    }

    public void bindVideo(UniversityFeedVideoBean videoBean, OnePlayer player) {
        this.videoBean = videoBean;
        this.player = player;
        // 展示封面图
        if (videoBean.getVideos().get(0).getCover() != null) {
            // Only the first entry of getVideos is used, here and in startPlayback and
            // reportWatchRecord; an empty list throws.
            coverView.setImageURI(videoBean.getVideos().get(0).getCover().getUrl());
        }
        // 标题
        titleView.setText(videoBean.getTitle());
        // Refreshes the bean and the collection state in the background.
        getVideoDetail();
    }

    public void setCollection(boolean collected) {
        collectionButton.setSelected(collected);
    }


    private void getVideoDetail() {
        BaseRequest request = new ContentInfoRequest(true);
        request.addHeader("contentId", videoBean.getContentId());
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onStart(int sourceType) {

                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // Replaces the whole bean with the fetched one, so later clicks and the
                        // watch record use the server data.
                        videoBean = GsonProvider.createGson()
                                .fromJson(jsonObject, UniversityFeedVideoBean.class);
                        collectionButton.setSelected(videoBean.isHasFavorite());
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                })
        );
    }


    public final void startProgressUpdates() {
        // Ticks every 250 ms, starting at once, on a background scheduler. The map step saves
        // progress off the main thread, and updateProgress then runs on the main thread. Each call
        // adds one more poller to disposables.
        disposables.add(
                ((Observable<Long>) SchedulerTransformer
                        .subscribeOnBackground(Observable.interval(0,250, TimeUnit.MILLISECONDS)))
                        .map(this::preparePlayer)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::updateProgress,
                                Throwable::printStackTrace
                        ));
    }

    private Long preparePlayer(Long aLong) throws Throwable {
        player.saveProgress(getContext());
        return aLong;
    }

    private void updateProgress(Long aLong) throws Throwable {
        long position = player.getPosition();
        // In the last 5000 ms, and only in fullscreen, shows the whole seconds left; for example,
        // 3400 ms remaining becomes 3.
        if (player.getDuration() - position <= 5000L && listener.isFullscreen()) {
            showNextTips((int) ((player.getDuration() - player.getPosition()) / 1000L));
        } else {
            nextTipsView.setVisibility(GONE);
        }
        if (!userSeeking) {
            // The long millisecond values are cast to int for the SeekBar.
            progressBar.setMax((int) player.getDuration());
            progressBar.setProgress((int) position);
        }
        // Rewritten on every tick, even during a drag; the next drag move overwrites it again with
        // the dragged value.
        timeView.setText(String.format(Locale.CHINA, "%s/%s",
                TimeUtils.formatDuration(position),
                TimeUtils.formatDuration(player.getDuration())));
    }

    public final void togglePlay() {
        if (player == null) return;
        // Pausing also shows the controls and restarts the hide timer, so a paused video has its
        // bars visible.
        if (player.isPlaying()) {
            showControls();
            player.pause();
        } else {
            player.play();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 2 为缓冲中
        loadingWidget.setVisibleWithFade(playbackState == 2);
    }

    @Override
    public void onPrepared() {
        // If auto-play is on, the view is unlocked and the listener reports fullscreen,
        // listener.onPause is called; otherwise the end panel is shown. Either way, endLayout's
        // alpha is animated from 0 to 1. The listener must be set by now.
        if (AppStore.getInstance().getBoolean(AUTO_PLAY_KEY, true) && !lockButton.isSelected() && listener.isFullscreen()) {
            listener.onPause();
        } else {
            endLayout.setVisibility(VISIBLE);
        }
        ViewAnimators.alphaWithDuration(endLayout, ANIMATION_DURATION_MS, 0, 1f)
                .start();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Width times pixel ratio over height; for example, 1920x1080 at ratio 1.0 gives about
        // 1.78. A zero dimension falls back to 1.0.
        float videoAspect = (height == 0 || width == 0) ? 1.0f : (width * pixelWidthHeightRatio) / height;
        textureView.setAspectRatio(videoAspect);
        textureView.setResizeMode(2);
    }

    @Override
    public void onError(ExoPlaybackException error) {
        // Errors reuse the end panel, with its restart and share buttons.
        endLayout.setVisibility(VISIBLE);
        ViewAnimators.alphaWithDuration(endLayout, ANIMATION_DURATION_MS, 0, 1f)
                .start();
    }

    @Override
    public void onCompletion() {
        // 隐藏封面图
        Animator animator = ViewAnimators.alphaWithDuration(coverView, ANIMATION_DURATION_MS, 1, 0);
        // Fades the cover out, then hides it and puts alpha back to 1 so that resetViews can show
        // it again fully opaque.
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                coverView.setVisibility(GONE);
                coverView.setAlpha(1);
                super.onAnimationEnd(animation);
            }
        });
        animator.start();

        // 处理 UI
        startProgressUpdates();
        scheduleHide();
        // The play button is selected while playing; onBuffering clears it.
        playButton.setSelected(true);
        endLayout.setVisibility(GONE);
        onAudioFocusRequested(textureView.getContext());
    }

    @Override
    public void onBuffering() {
        playButton.setSelected(false);
    }

    public void startPlayback(boolean locked, boolean autoPlay) {
        if (player != null) {
            player.setTextureView(textureView);
            // Loads the first video URL with this view as the callback.
            player.load(getContext(), videoBean.getVideos().get(0).getVideo(), this);
            // When the player already has this URL or is playing, onCompletion runs right away to
            // set up the playing UI: cover fade, polling and hide timer.
            if (player.isUrlCurrent(videoBean.getVideos().get(0).getVideo()) || player.isPlaying()) {
                onCompletion();
            }
            if (autoPlay) {
                // Saved progress is restored only when autoPlay is true.
                player.restoreProgress(getContext());
            }
            player.play();
        }
        // The lock state is applied even when no player is set.
        lockButton.setSelected(locked);
    }

    @Override
    public void onCancel() {
        player.clearTextureView(textureView);
    }

    public void resetViews() {
        // Puts every overlay back to its starting layout and detaches the texture from the player,
        // which must be set.
        coverView.setVisibility(VISIBLE);
        topLayout.setTranslationY(0);
        bottomLayout.setTranslationY(0);
        topLayout.setVisibility(View.VISIBLE);
        // Stops polling and any pending detail request; timerDisposable is separate and is
        // disposed in onDetachedFromWindow.
        disposables.clear();
        endLayout.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
        lockButton.setTranslationX(0);
        player.clearTextureView(textureView);
    }

    // 上报观看记录
    public final void reportWatchRecord(long position) {
        // Nothing is reported before bindVideo has set the bean.
        if (videoBean == null) {
            return;
        }
        WatchRecord record = new WatchRecord();
        record.collectionId = videoBean.getCollectionId();
        record.contentId = videoBean.getContentId();
        record.watchProgress = position;
        // 距结尾不足 500ms 视为看完
        record.finish = videoBean.getVideos().get(0).getDuration() - position < 500L ? 1 : 0;
        // With no current child, childId stays unset.
        if (UserManager.getInstance().getCurrentChild() != null) {
            record.childId = UserManager.getInstance().getCurrentChild().getChildId();
        }
        // Sends contentId, the author's display id when present, a fixed businessId and the record
        // as JSON in the ext header.
        BaseRequest request = new AddDigRequest();
        request.addHeader("contentId", videoBean.getContentId());
        if (videoBean.getAuthor() != null) {
            request.addHeader("toUserId", videoBean.getAuthor().getDisplayId());
        }
        request.addHeader("businessId", "70010");
        request.addHeader("ext", GsonProvider.createGson().toJson(record));
        // With a null callback the result is ignored, and the call is not added to disposables.
        HttpTool.requestWithCallback(request, null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Order matters: the timer stops, the views reset and the texture detaches, and only then
        // is the position read from the player for the report.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        resetViews();
        reportWatchRecord(player.getPosition());
    }

    public final void showNextTips(int time) {
        // Values outside 0 to 5 return without changing the text or its visibility.
        if (time < 0 || time > 5) {
            return;
        }
        SpannableString span = new SpannableString(time + "s 后为你播放下一条");
        // Colors the first two characters, which are the digit and the "s" for the one-digit
        // counts allowed here.
        span.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FFB33C")),
                0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        nextTipsView.setText(span);
        nextTipsView.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no listener, every click is ignored, including play, restart and lock.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivb_back:
                listener.onPlay();
                break;
            case R.id.ivb_share:
            case R.id.btn_end_share:
                if (videoBean != null && videoBean.getShareInfo() != null) {
                    // Share clicks from the top bar and the end panel both need share info and go
                    // to listener.onCollect.
                    listener.onCollect(videoBean);
                }
                break;
            case R.id.ivb_collection:
                if (videoBean != null && videoBean.getAuthor() != null) {
                    // Passes this view's tag, cast to Integer, along with the bean, and only when
                    // an author is set.
                    listener.onItemAction((Integer) getTag(), videoBean);
                }
                break;
            case R.id.btn_play:
                togglePlay();
                break;
            case R.id.btn_restart:
                player.seekTo(0);
                break;
            case R.id.ivb_lock:
                // Flips the lock, tells the listener through onClose, then hides the controls when
                // locked or shows them when unlocked.
                lockButton.setSelected(!lockButton.isSelected());
                listener.onClose();
                if (lockButton.isSelected()) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
        }
    }

    public final void seekBy(float ratio) {
        // Clears the bars and the end panel so that only the seek preview shows during the drag.
        if (topLayout.getVisibility() == VISIBLE) {
            hideControls();
        }
        endLayout.setVisibility(GONE);
        if (progressLayout.getVisibility() != VISIBLE) {
            progressLayout.setVisibility(VISIBLE);
            ViewAnimators.alphaWithDuration(progressLayout, ANIMATION_DURATION_MS / 2, 0, 1)
                    .start();
        }
        if (!seeking) {
            seeking = true;
            // Nudges the preview 40 px right for a forward drag or left for a backward one, once
            // per drag.
            ViewAnimators.translationXWithDuration(progressLayout, ANIMATION_DURATION_MS * 2, 0,
                            ratio > 0 ? 40 : -40)
                    .start();
        }
        // 显示快进计时器
        seekTarget = (int) player.getPosition();
        timeProgressBar.setMax((int) player.getDuration());
        // The target is recomputed from the live position on every call, not added up. For
        // example, position 30000 with ratio 0.5 gives 60000 ms.
        seekTarget += (int) (60 * 1000 * ratio);
        // The bar gets the unclamped value; the clamping below changes only seekTarget and the
        // text.
        timeProgressBar.setProgress(seekTarget);
        if (seekTarget < 0) {
            seekTarget = 0;
        }
        if (seekTarget > player.getDuration()) {
            seekTarget = (int) player.getDuration();
        }
        SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "%s/%s",
                TimeUtils.formatDuration(seekTarget),
                TimeUtils.formatDuration(player.getDuration())));
        // Colors the target time, the part before "/", red.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FE130E")),
                0,
                spannableString.toString().indexOf("/"),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        seekTextView.setText(spannableString);
    }

    @Override
    public void seekToPosition(long position) {

    }

    @Override
    public void endGesture() {
        // The listener's onRetry runs at the end of every gesture, before the seek check.
        if (listener != null) {
            listener.onRetry();
        }
        // Only a drag that opened the seek preview seeks, using the target from the last seekBy.
        if (progressLayout.getVisibility() == VISIBLE) {
            progressLayout.setVisibility(GONE);
            showControls();
            player.seekTo(seekTarget);
            seeking = false;
        }
    }


    public void setListener(VideoFeedListener listener) {
        this.listener = listener;
    }

}
