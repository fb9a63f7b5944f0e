/*
 * A full-screen video player view that drives the shared OnePlayer instance and overlays its own
 * controls, seek-gesture feedback, a resume tip and a next-video countdown. setData loads the
 * first video of a feed item, and the PlaybackCallback responds to player events by attaching the
 * texture view, showing controls and polling progress. Lifecycle callbacks pause, resume and
 * release the player and the orientation listener, while a host-supplied ControlListener handles
 * back, restart, full screen and the next-video choice. delayDisposable holds the single pending
 * auto-hide; disposables holds progress polling and the one-second timers, and clearing it stops
 * all of them at once.
 */
package com.ixrorel.promise.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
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

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import androidx.annotation.NonNull;
import app.collect.WatchRecord;
import app.display.ScreenOrientationDetector;
import app.display.ScreenOrientationManager;
import app.http.AddDigRequest;
import app.json.GsonProvider;
import app.http2.HttpTool;
import app.params.BaseRequest;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.view.VideoGestureLayout;
import com.google.android.exoplayer2.ExoPlaybackException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import player.PlayerCallbacks;

import user.UserManager;

import app.http2.SchedulerTransformer;

import app.dimen.TimeUtils;

public class NewVideoPlayerWidget extends VideoGestureLayout implements LifecycleObserver {
    /**
     * Holds the 250 ms progress poll and the one-second timers. clear() cancels every one of them,
     * and several callbacks rely on that to stop polling.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public View topLayout, controllerLayout, endLayout;
    public ZoomVideoView zoomVideoView;
    public LoadingWhiteWidget loadingWidget;
    public ImageButton playButton;
    public TextView currentTimeView, totalTimeView, nextTipsView;
    public SeekBar progressBar;
    public ControlListener headListener;
    /**
     * The only pending auto-hide timer. It is kept outside disposables, so clearing those does not
     * cancel it, and scheduleHideControls replaces it on each call.
     */
    public Disposable delayDisposable;
    public OnePlayer player;

    /**
     * Passed to player.load in setData and removed from the player in onDestroy.
     */
    @NonNull
    public final OnePlayer.PlaybackCallback playerCallback;
    public ScreenOrientationDetector.OrientationListener playerListener;

    /**
     * When true, onStop skips pausing the player.
     */
    public boolean finished;

    public VideoBean currentVideo;

    public UniversityFeedVideoBean videoData;

    public LinearLayout progressLayout;
    public TextView jumpTipsView, progressTextView;
    public ProgressBar progressTimeBar;
    /**
     * Target position in ms for the current seek gesture. seekByRatio writes it and endGesture
     * applies it.
     */
    public int seekTarget;

    public NewVideoPlayerWidget(Context context) {
        this(context, null);
    }

    public NewVideoPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewVideoPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view, so the findViewById calls below search this widget's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.widget_new_video_player, this);
        zoomVideoView = findViewById(R.id.zoom_video_view);
        loadingWidget = findViewById(R.id.widget_anim_loading);
        controllerLayout = findViewById(R.id.layout_controller);
        topLayout = findViewById(R.id.layout_top);
        playButton = findViewById(R.id.btn_play);
        ImageButton backButton = findViewById(R.id.btn_back);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);
        endLayout = findViewById(R.id.ll_end);
        Button restartButton = findViewById(R.id.btn_restart);
        Button endShareButton = findViewById(R.id.btn_end_share);
        nextTipsView = findViewById(R.id.tv_next_tips);
        progressLayout = findViewById(R.id.ll_progress);
        progressTextView = findViewById(R.id.tv_progress);
        progressTimeBar = findViewById(R.id.progress_time);
        jumpTipsView = findViewById(R.id.tv_jump_tips);

        // As wired, the restart button calls play directly, and the end-share button asks the host
        // to restart through onRestart.
        restartButton.setOnClickListener(this::onPlayClicked);
        playButton.setOnClickListener(this::onPlayPauseClicked);
        backButton.setOnClickListener(this::onBackClicked);
        endShareButton.setOnClickListener(this::onRestartClicked);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for programmatic progress, so the time label follows both
                // dragging and polling.
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the auto-hide and all polling while the user drags, so onProgressTick
                // cannot move the thumb under the finger.
                if (delayDisposable != null) {
                    delayDisposable.dispose();
                }
                disposables.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's max is the duration in ms, so the progress is a position in ms. After
                // seeking, polling and the 3 s auto-hide restart.
                player.seekTo(seekBar.getProgress());
                startProgressUpdates();
                scheduleHideControls();
            }
        });
        findViewById(R.id.btn_full_screen).setOnClickListener(this::onFullScreenClicked);

        // A shared instance taken from the context. This widget detaches from it in onDestroy but
        // does not create it.
        player = OnePlayer.getInstance(context);

        playerListener = this::onOrientationChanged;
        // Registered here and again in onStart, and removed in onStop.
        ScreenOrientationManager.getInstance().addListener(playerListener);
        playerCallback = new OnePlayer.PlaybackCallback() {

            // Clears the playing state and starts a one-second timer whose tick clears all of
            // disposables, including itself and any polling. It then calls onPlaybackEnded, which
            // either asks the host for the next video or shows the end layout.
            @Override
            public void onPrepared() {
                playButton.setSelected(false);
                disposables.add(Observable
                        .timer(1, TimeUnit.SECONDS)
                        .subscribe(this::onPreparedTick));
                onPlaybackEnded();
            }

            private void onPreparedTick(Long aLong) throws Throwable {
                disposables.clear();
            }

            // Uses the same one-second clear as onPrepared, without the end-of-playback step.
            @Override
            public void onBuffering() {
                playButton.setSelected(false);
                disposables.add(Observable
                        .timer(1, TimeUnit.SECONDS)
                        .subscribe(this::onBufferingTick));
            }

            private void onBufferingTick(Long aLong) throws Throwable {
                disposables.clear();
            }

            // Sets up the view for a loaded video. It attaches the texture view, sizes the seek
            // bar to the duration in ms and requests audio focus. It then resets the time labels,
            // shows the controls, restarts polling, marks the button as playing and hides the end
            // layout. setData also calls it directly.
            @Override
            public void onCompletion() {
                player.setTextureView(zoomVideoView);
                long duration = player.getDuration();
                progressBar.setMax((int) duration);

                onAudioFocusRequested(zoomVideoView.getContext());

                totalTimeView.setText(TimeUtils.formatDuration(duration));
                currentTimeView.setText(TimeUtils.formatDuration(0));

                // 显示控制器
                showControls();
                // Clearing first prevents a second poll from running alongside the one started
                // next.
                disposables.clear();
                startProgressUpdates();
                playButton.setSelected(true);
                endLayout.setVisibility(GONE);
            }

            // Detaches the view and reports the player's current position through
            // reportWatchProgress.
            @Override
            public void onCancel() {
                player.clearTextureView(zoomVideoView);
                reportWatchProgress(player.getPosition());
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                // The display ratio is width times the pixel aspect divided by height; for
                // example, 1920 x 1080 with a ratio of 1.0 gives about 1.78. A zero side falls
                // back to 1, which avoids dividing by zero. Landscape sources get resize mode 1;
                // portrait and square sources get mode 2.
                zoomVideoView.setAspectRatio(
                        width == 0 || height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                zoomVideoView.setResizeMode(width > height ? 1 : 2);
            }

            // Handled like onPrepared: a one-second clear timer, then onPlaybackEnded.
            @Override
            public void onError(ExoPlaybackException error) {
                playButton.setSelected(false);
                disposables.add(Observable
                        .timer(1, TimeUnit.SECONDS)
                        .subscribe(this::onErrorTick));
                onPlaybackEnded();
            }

            private void onErrorTick(Long aLong) throws Throwable {
                disposables.clear();
            }

            @Override
            public void seekToPosition(long pos) {
                // The tip appears only for a positive resume point, and it hides 3000 ms later
                // through a post on the tip view.
                if (pos > 0) {
                    String positionText = TimeUtils.formatDuration(pos);
                    SpannableString spannableString = new SpannableString("上次观看至 " + positionText + " 已自动为您续播");
                    // The prefix plus its trailing space is 6 characters, so the span from 6 to 6
                    // + length covers exactly the time text.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB33C")), 6, positionText.length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    jumpTipsView.setText(spannableString);
                    jumpTipsView.setVisibility(VISIBLE);
                    jumpTipsView.postDelayed(this::hideJumpTips, 3000);
                }
            }

            private void hideJumpTips() {
                jumpTipsView.setVisibility(INVISIBLE);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 2 is the buffering state
                loadingWidget.setVisibleWithFade(playbackState == 2);
            }

            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }
        };
    }

    private void onPlayPauseClicked(View view) {
        // The selected state marks playing: onCompletion sets it and the other callbacks clear it.
        // Either branch restarts the 3 s auto-hide.
        if (playButton.isSelected()) {
            player.pause();
        } else {
            player.play();
        }
        scheduleHideControls();
    }

    private void onBackClicked(View view) {
        if (headListener != null) {
            headListener.onBack();
        }
    }

    private void onRestartClicked(View view) {
        if (headListener != null) {
            headListener.onRestart();
        }
    }

    private void onFullScreenClicked(View view) {
        if (headListener != null) {
            headListener.onFullScreenChanged(true);
        }
    }


    private void onPlayClicked(View view) {
        this.player.play();
    }

    /**
     * Detaches the view and the callback, then disposes both timer holders. Once disposed, the
     * composite disposes anything added later at once, so polling cannot restart afterwards.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        player.clearTextureView(zoomVideoView);
        player.removeListener(playerCallback);
        if (delayDisposable != null) {
            delayDisposable.dispose();
        }
        disposables.dispose();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        // Resumes the shared player and re-registers the orientation listener that onStop removed.
        player.resume();
        ScreenOrientationManager.getInstance().addListener(playerListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        // setFinish(true) keeps the player going past onStop. The orientation listener is removed
        // either way.
        if (!finished) {
            player.pause();
        }
        // 移除监听
        ScreenOrientationManager.getInstance().removeListener(playerListener);
    }

    private void onOrientationChanged(int orientation) {
        // An orientation of 0 is ignored. 270 passes true, and any other nonzero value passes
        // false.
        if (headListener != null && orientation != 0) {
            headListener.onFullScreenChanged(orientation == 270);
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Turns the gesture ratio into a target at 60 s per unit from the current position; for
     * example, at 30000 ms a ratio of -0.25 gives 15000 ms. The target is clamped to 0..duration
     * before the label and endGesture use it. The overlay fades in over 50 ms only on a gesture's
     * first call.
     */
    @Override
    public void seekByRatio(float percent) {
        endLayout.setVisibility(GONE);
        if (progressLayout.getVisibility() != VISIBLE) {
            progressLayout.setVisibility(VISIBLE);
            ViewAnimators.alphaWithDuration(progressLayout, 50, 0, 1).start();
        }
        seekTarget = (int) player.getPosition();
        progressTimeBar.setMax((int) player.getDuration());
        seekTarget += (int) (percent * 60000);
        progressTimeBar.setProgress(seekTarget);
        if (seekTarget < 0) {
            seekTarget = 0;
        }
        if (seekTarget > player.getDuration()) {
            seekTarget = (int) player.getDuration();
        }
        SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "%s/%s", TimeUtils.formatDuration(seekTarget), TimeUtils.formatDuration(player.getDuration())));
        // Colors the part before the slash, which is the target time.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FE130E")), 0, spannableString.toString().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressTextView.setText(spannableString);
    }

    @Override
    public void endGesture() {
        // Acts only when seekByRatio opened the overlay, so a gesture without a seek does not move
        // playback.
        if (progressLayout.getVisibility() == VISIBLE) {
            progressLayout.setVisibility(GONE);
            showControls();
            player.seekTo(seekTarget);
        }
    }

    @Override
    public void adjustVolume(int volumeDiff) {

    }

    @Override
    public void adjustBrightness(int brightDiff) {

    }

    @Override
    public void togglePlayPause() {

    }

    @Override
    public void toggleControls() {
        // After hideControls the bars are INVISIBLE, which counts as hidden here.
        if (controllerLayout.getVisibility() != VISIBLE) {
            showControls();
        } else {
            hideControls();
        }
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isPlaybackEnded() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public void onPlaybackEnded() {
        // headListener must already be set when this runs. With a next video the host plays it;
        // otherwise the end layout appears.
        if (this.headListener.hasNextVideo()) {
            if (headListener != null) {
                headListener.playNext();
            }
        } else {
            endLayout.setVisibility(VISIBLE);
        }
    }

    public final void scheduleHideControls() {
        // Disposing the previous timer keeps a single pending hide, so each call restarts the 3 s
        // countdown. Observable.timer emits on RxJava's computation scheduler, hence the observeOn
        // before touching views.
        if (delayDisposable != null) {
            delayDisposable.dispose();
        }
        delayDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHideTick, Throwable::printStackTrace);
    }

    private void onHideTick(Long aLong) throws Throwable {
        hideControls();
    }

    public final void hideControls() {
        // Cancels any pending hide so it cannot fire after this call. Both bars fade to alpha 0
        // over 250 ms and become INVISIBLE only when the fade ends.
        if (delayDisposable != null) {
            delayDisposable.dispose();
        }
        // 隐藏控制器
        if (controllerLayout.getVisibility() == VISIBLE) {
            ObjectAnimator controllerAnimator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 1, 0);
            controllerAnimator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                }
            });
            controllerAnimator.start();
            ObjectAnimator topAnimator = ViewAnimators.alphaWithDuration(topLayout, 250, 1, 0);
            topAnimator.addListener(new ViewAnimatorListener(topLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                }
            });
            topAnimator.start();
        }
    }

    /**
     * Does nothing if the player already reports playing.
     */
    public void resumePlayback(boolean storeProgress) {
        if (!player.isPlaying()) {
            // With storeProgress set, the saved position is restored from the context before play
            // starts.
            if (storeProgress) {
                player.restoreProgress(getContext());
            }
            player.play();
        }
    }

    public void setData(UniversityFeedVideoBean targetData) {
        // A null feed, a null list or an empty list returns without touching the player.
        if (targetData == null || targetData.getVideos() == null || targetData.getVideos().size() == 0) {
            return;
        }
        // 选择第一个视频
        VideoBean targetVideo = targetData.getVideos().get(0);
        // Compares the first video's URL with what the player holds. A different URL first reports
        // the old video's progress, which must happen before videoData and currentVideo are
        // replaced.
        boolean sameVideo = player.isUrlCurrent(targetVideo.getVideo());
        if (!sameVideo) {
            disposables.clear();
            reportWatchProgress(player.getPosition());
        }
        currentVideo = targetVideo;
        videoData = targetData;
        // Loads even when the URL is unchanged, and then resets the seek bar to 0.
        player.load(getContext(), currentVideo.getVideo(), playerCallback);
        progressBar.setProgress(0);
        // When the video is already current or the player reports playing, onCompletion is called
        // directly to set up the view.
        if (sameVideo || player.isPlaying()) {
            playerCallback.onCompletion();
        }
    }

    public final void startProgressUpdates() {
        // Ticks every 250 ms starting at once, subscribed through the background transformer. The
        // map step saves progress before the subscriber updates views on the main thread. The poll
        // sits in disposables, so any clear stops it.
        disposables.add(
                ((Observable<Long>) SchedulerTransformer.subscribeOnBackground(Observable.interval(0, 250, TimeUnit.MILLISECONDS)))
                        .map(this::prepareOnTick)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onProgressTick, Throwable::printStackTrace));
    }

    private Long prepareOnTick(Long aLong) throws Throwable {
        player.saveProgress(getContext());
        return aLong;
    }

    private void onProgressTick(Long aLong) throws Throwable {
        long position = player.getPosition();
        // Within the last 5000 ms and with a next video available, shows the whole seconds left;
        // for example, 4300 ms remaining shows 4. Otherwise the tip is hidden.
        if (player.getDuration() - position <= 5000 && headListener.hasNextVideo()) {
            int showAwait = (int) ((player.getDuration() - player.getPosition()) / 1000);
            showNextCountdown(showAwait);
        } else {
            nextTipsView.setVisibility(GONE);
        }
        // 控制器可见时更新进度条
        if (controllerLayout.getVisibility() == VISIBLE && progressBar.getMax() != 1) {
            progressBar.setProgress((int) position);
            currentTimeView.setText(TimeUtils.formatDuration(position));
        }
    }

    public final void reportWatchProgress(long position) {
        // Nothing is sent until setData has stored a feed item.
        if (videoData == null) {
            return;
        }
        WatchRecord watchRecord = new WatchRecord();
        watchRecord.collectionId = videoData.getCollectionId();
        watchRecord.contentId = videoData.getContentId();
        watchRecord.watchProgress = position;
        // Marked finished when less than 500 ms of the bean's duration remain; for example, a
        // duration of 60000 at position 59700 gives 1.
        watchRecord.finish = (currentVideo.getDuration() - position) < 500 ? 1 : 0;
        // Requires UserManager to have a current child.
        watchRecord.childId = UserManager.getInstance().getCurrentChild().getChildId();
        BaseRequest request = new AddDigRequest();
        // The record travels as a JSON string in the ext header, and the request is sent with a
        // null callback.
        request.addHeader("contentId", videoData.getContentId());
        if (videoData.getAuthor() != null) {
            request.addHeader("toUserId", videoData.getAuthor().getDisplayId());
        }
        request.addHeader("businessId", "70010");
        request.addHeader("ext", GsonProvider.createGson().toJson(watchRecord));
        HttpTool.requestWithCallback(request, null);
    }

    public void setHeadListener(ControlListener onHeadListener) {
        this.headListener = onHeadListener;
    }

    public final void showControls() {
        // Fades both bars in over 250 ms and makes them visible as the fade starts. Bars that are
        // already visible are left alone, but the auto-hide is rescheduled in every case.
        if (controllerLayout.getVisibility() != VISIBLE) {
            ObjectAnimator controllerAnimator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 0, 1);
            controllerAnimator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
            controllerAnimator.start();
            ObjectAnimator topAnimator = ViewAnimators.alphaWithDuration(topLayout, 250, 0, 1);
            topAnimator.addListener(new ViewAnimatorListener(topLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
            topAnimator.start();
        }
        scheduleHideControls();
    }

    public final void showNextCountdown(int time) {
        // Only 0 to 5 seconds are shown, always a single digit, so the span over characters 0 to 2
        // covers the number and its "s".
        if (time <= 5 && time >= 0) {
            SpannableString spannableString = new SpannableString(time + "s 后为你播放下一条");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB33C")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextTipsView.setText(spannableString);
            nextTipsView.setVisibility(VISIBLE);
        }
    }

    public void setFinish(boolean finish) {
        this.finished = finish;
    }

    /**
     * Host callbacks for back, playing the next video, asking whether one exists, restart and
     * full-screen switching.
     */
    public interface ControlListener {
        void onBack();

        void playNext();

        boolean hasNextVideo();

        void onRestart();

        void onFullScreenChanged(boolean fullScreen);
    }
}
