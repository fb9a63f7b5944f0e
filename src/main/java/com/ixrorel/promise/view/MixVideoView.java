/*
 * Builds a video player view with a portrait layout and a full-screen layout, each with its own
 * play button, time text and seek bar, and drives both from the OnePlayer it is bound to.
 * bindVideo stores the player and video data, and loadVideo attaches the texture view and starts
 * loading; player callbacks then switch the loading, cover and end views. While playing, a 250 ms
 * ticker saves progress and refreshes both seek bars, and a 5 s timer slides the controls away;
 * releaseTimers cancels both together. Overridden callbacks such as seekByRatio and endGesture
 * drive a seek preview, and the host gets clicks and gestures through MixVideoListener.
 */
package com.ixrorel.promise.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.http.AddDigRequest;
import app.http.ContentInfoRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.params.BaseRequest;
import player.PlayerCallbacks;
import app.collect.WatchRecord;
import app.http2.SchedulerTransformer;
import app.dimen.TimeUtils;
import user.UserManager;

/**
 * Click, gesture and playback handlers call the listener and, except playOrPause, the player
 * without null checks, so setMixVideoListener and bindVideo must run before the view is used.
 */
public class MixVideoView extends VideoGestureLayout implements OnePlayer.PlaybackCallback , View.OnClickListener {


    /**
     * Layout states stored in layoutState; STATE_NONE matches no branch in showControls,
     * hideControls or setLocalState, so it leaves both layouts as they are.
     */
    public final static int STATE_NONE = 0;
    public final static int STATE_PORTRAIT = 1;
    public final static int STATE_FULL_SCREEN = 2;

    public final static int PROGRESS_SCALE = 100;
    // 定义组件
    public LoadingWhiteWidget loadingAnimationWidget; // 加载动画
    public ZoomVideoView videoView; // 视频区域
    public View endPlayLayout; // 结束播放布局
    public Button restartPlayButton;
    public Button endShareButton;

    public View progressLayout; // 播放位置提示
    public TextView progressText;
    public ProgressBar progressTimeBar;

    public SimpleDraweeView coverImage; // 封面图
    public TextView nextTipsText;
    public TextView jumpTipsText;

    public View topRootLayout; // top 区域

    public View topTopLayout;
    public ImageButton backTopButton;

    public View topControllerLayout;
    public ImageButton playTopButton;
    public TextView currentTimeText;
    public TextView sumTimeText;
    public SeekBar topProgressBar;
    public ImageButton fullScreenButton;

    public View fullRootLayout ;// 全屏视图

    public View fullTopLayout;
    public ImageButton backButton;
    public TextView titleText;

    public View bottomLayout;
    public ImageButton playButton;
    public TextView timeText;
    public ImageButton shareButton;
    public ImageButton collectionButton;
    public SeekBar progressBar;

    public ImageButton lockButton;

    public UniversityFeedVideoBean videoBean;

    public OnePlayer player;

    public boolean locked;

    public Disposable hideDisposable;
    public Disposable progressDisposable;

    /**
     * Seek target in milliseconds, computed by showSeekProgress and applied by endGesture when the
     * seek preview closes.
     */
    public int seekPosition;

    public int layoutState = STATE_PORTRAIT;

    public MixVideoListener mixVideoListener;


    public MixVideoView(@NonNull Context context) {
        this(context, null);
    }

    public MixVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // initViews must run first, because bindListeners sets listeners on the views that
        // initViews looks up.
        initViews(context);
        bindListeners();
    }

    public final void initViews(Context context) {
        // 绑定自定义组件
        LayoutInflater.from(context).inflate(R.layout.item_mix_video_view , this);

        setKeepScreenOn(true); // 播放时保持屏幕常亮

        // 查找 组件 视图

        loadingAnimationWidget = findViewById(R.id.widget_anim_loading);
        videoView = findViewById(R.id.video_view);
        endPlayLayout = findViewById(R.id.ll_end);
        restartPlayButton = findViewById(R.id.btn_restart);
        endShareButton = findViewById(R.id.btn_end_share);
        progressLayout = findViewById(R.id.ll_progress);
        progressText = findViewById(R.id.tv_progress);
        progressTimeBar = findViewById(R.id.progress_time);
        coverImage = findViewById(R.id.iv_video_cover);
        nextTipsText = findViewById(R.id.tv_next_tips);
        jumpTipsText = findViewById(R.id.tv_jump_tips);
        // 顶部区域 组件
        topRootLayout = findViewById(R.id.fl_top_root);
        topTopLayout = findViewById(R.id.layout_top_top);
        backTopButton = findViewById(R.id.btn_back_top);
        topControllerLayout = findViewById(R.id.layout_top_controller);
        playTopButton = findViewById(R.id.btn_play_top);
        currentTimeText = findViewById(R.id.tv_current_time);
        sumTimeText = findViewById(R.id.tv_sum_time);
        topProgressBar = findViewById(R.id.progress_bar_top);
        fullScreenButton = findViewById(R.id.btn_full_screen);
        // 全屏 视图
        fullRootLayout = findViewById(R.id.fl_full_root);

        fullTopLayout = findViewById(R.id.fl_full_top);
        backButton = findViewById(R.id.ivb_back);
        titleText = findViewById(R.id.tv_title);

        bottomLayout = findViewById(R.id.fl_bottom);
        playButton = findViewById(R.id.btn_play);
        timeText = findViewById(R.id.tv_time);
        shareButton = findViewById(R.id.ivb_share);
        collectionButton = findViewById(R.id.ivb_collection);
        progressBar = findViewById(R.id.progress_bar);

        lockButton = findViewById(R.id.ivb_lock);
    }

    public final void bindListeners() {

        backTopButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playTopButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);

        restartPlayButton.setOnClickListener(this);
        endShareButton.setOnClickListener(this);

        shareButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);

        // Shared by both seek bars, so dragging either one updates the top time text and the
        // bottom combined text and seeks the same player.
        SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 滑动节点，用于获取滑动的时间(这里只是单纯的显示位置，还没确认它的位置，以上方的预计显示时长为依据)
                currentTimeText.setText(TimeUtils.formatDuration(progress));
                // 底部
                timeText.setText(String.format(Locale.CHINA, "%s/%s",
                        TimeUtils.formatDuration(progress),
                        TimeUtils.formatDuration(player.getDuration())
                ));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑动开始，暂停剩余时长的更新
                releaseTimers();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动结束，拖动视频到选择的时间
                player.seekTo(seekBar.getProgress());
            }
        };

        topProgressBar.setOnSeekBarChangeListener(progressChangeListener);
        progressBar.setOnSeekBarChangeListener(progressChangeListener);
    }

    @Override
    public boolean isPlaybackEnded() {
        return locked;
    }

    @Override
    public boolean isFullScreen() {
        return layoutState == STATE_PORTRAIT;
    }

    @Override
    public void togglePlayPause() {
        // Play and pause from this callback only take effect in full screen.
        if (layoutState == STATE_FULL_SCREEN){
            playOrPause();
        }
    }

    @Override
    public void seekToPosition(long position) {
        // Shows the resume tip only past the first second; the coloured span starts at index 6,
        // right after the five-character prefix and its space, and covers exactly the formatted
        // duration.
        if (position > 1000){
            String duration = TimeUtils.formatDuration(position);
            SpannableString span = new SpannableString("上次观看至 " + duration + " 已自动为您续播");
            span.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FFB33C")),
                    6,
                    6 + duration.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            jumpTipsText.setText(span);
            jumpTipsText.setVisibility(VISIBLE);
            // The tip hides itself after 3 s.
            jumpTipsText.postDelayed(this::hideJumpTips,3000);
        }

    }

    @Override
    public void seekByRatio(float ratio) {
        showSeekProgress(ratio);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void adjustBrightness(int direction) {
        mixVideoListener.onSpeedSelected(direction);
    }

    @Override
    public void adjustVolume(int direction) {
        mixVideoListener.onVolumeChanged(direction);
    }

    @Override
    public void endGesture() {
        mixVideoListener.onProgressGestureEnd();
        // Only a gesture that opened the seek preview commits a seek; any other gesture end just
        // notifies the listener.
        if (progressLayout.getVisibility() == VISIBLE){
            progressLayout.setVisibility(GONE);
            showControls();
            player.seekTo(seekPosition);
        }
    }

    @Override
    public void toggleControls() {
        showOrHideControls();
    }

    public final void showSeekProgress(float ratio) {

        hideControls();

        endPlayLayout.setVisibility(View.INVISIBLE);
        if (progressLayout.getVisibility() != VISIBLE){
            progressLayout.setVisibility(VISIBLE);
            ViewAnimators.alphaWithDuration(progressLayout , 50 , 0 , 1).start();
        }

        // The target is the current position plus up to one minute scaled by ratio: at 30000 ms
        // with ratio 0.5 it becomes 60000, and at 10000 with ratio -0.25 it becomes -5000 before
        // clamping.
        seekPosition = (int) player.getPosition();

        progressTimeBar.setMax((int) player.getDuration());
        seekPosition += (int) (ratio * 60_000);
        progressTimeBar.setProgress(seekPosition);

        // Clamped to 0..duration so the text and the later seekTo stay inside the video.
        if (seekPosition  < 0){
            seekPosition = 0;
        }

        if (seekPosition > player.getDuration()){
            seekPosition = (int) player.getDuration();
        }

        SpannableString string = new SpannableString(String.format(
                Locale.CHINA,
                "%s/%s",
                TimeUtils.formatDuration((long) seekPosition),
                TimeUtils.formatDuration(player.getDuration())));
        // Colours the text before the slash, which is the target time.
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#FE130E")), 0, string.toString().indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setText(string);


    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 缓冲状态加载动画
        this.loadingAnimationWidget.setVisibleWithFade(playbackState == Player.STATE_BUFFERING);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // The aspect ratio accounts for non-square pixels: 1920x1080 with a pixel ratio of 1 gives
        // about 1.78, and a zero width or height falls back to 1 instead of dividing by a zero
        // height.
        videoView.setAspectRatio(height == 0 || width == 0 ? 1F : (width * pixelWidthHeightRatio) / height);
        videoView.setResizeMode(2);
    }

    @Override
    public void onPrepared() {
        // When the listener is not finished, the end layout and controls are shown; otherwise the
        // listener is asked to replay.
        if (!mixVideoListener.isFinished()){
            endPlayLayout.setVisibility(VISIBLE);
            showControls();
        }else {
            mixVideoListener.onReplay();
        }
    }

    @Override
    public void onAudioFocusRequested(Context context) {
        PlayerCallbacks.requestAudioFocus(this, context);
    }

    @Override
    public void onBuffering() {
        playTopButton.setSelected(false);
        playButton.setSelected(false);

        // Stops the progress ticks and the hide timer while both play buttons are unselected.
        releaseTimers();

    }

    @Override
    public void onCompletion() {
        // Requests audio focus, then gives the view its playing look: both play buttons selected,
        // end layout and cover hidden, progress ticker and 5 s hide timer started. bindVideo also
        // calls this for a URL that is already loaded.
        onAudioFocusRequested(loadingAnimationWidget.getContext());

        playTopButton.setSelected(true);
        playButton.setSelected(true);

        endPlayLayout.setVisibility(INVISIBLE);
        coverImage.setVisibility(INVISIBLE);
        startProgressUpdate();
        scheduleHideControls();
    }

    @Override
    public void onCancel() {
        // Detaches the video surface and stops the timers, then shows the cover image.
        player.clearTextureView(this.videoView);

        releaseTimers();

        coverImage.setVisibility(VISIBLE);
    }

    @Override
    public void onError(ExoPlaybackException error) {
        if (!mixVideoListener.isFinished()){
            endPlayLayout.setVisibility(VISIBLE);
        }
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {

        // Buttons from both layouts share one handler; paired ids, such as the two play buttons
        // and the two share buttons, run the same case.
        switch (view.getId()){
            case R.id.btn_back_top: {
                // 返回
                mixVideoListener.onBackClick();
                break;
            }
            case R.id.btn_full_screen:{
                // 全屏
                mixVideoListener.onFullScreenChanged(true);
                // The listener is told before the layouts swap and layoutState changes.
                setLocalState(STATE_FULL_SCREEN);
                break;
            }
            case R.id.btn_play_top:
            case R.id.btn_play:{
                // 播放/暂停
                playOrPause();
                break;
            }
            case R.id.ivb_back:{
                mixVideoListener.onFullScreenChanged(false);
                setLocalState(STATE_PORTRAIT);
                break;
            }
            case R.id.ivb_lock:{
                // Locking hides the controls; while locked in full screen, showControls brings
                // back only the lock button.
                locked = !locked;
                mixVideoListener.onLockChanged(locked);
                lockButton.setSelected(locked);
                if (locked){
                    hideControls();
                }else {
                    showControls();
                }
                break;
            }
            case R.id.btn_restart:{
                player.seekTo(0);
                player.play();
                break;
            }
            case R.id.btn_end_share:
            case R.id.ivb_share:{
                mixVideoListener.onShareClick(videoBean);
                break;
            }
            case R.id.ivb_collection:{
                // The collection position comes from this view's tag, which must hold an Integer;
                // a null tag fails when it is unboxed.
                mixVideoListener.onCollectionClick((Integer) getTag() , videoBean);
                break;
            }
            default:break;
        }

    }

    public final void playOrPause() {
        if (player != null){
            if (player.isPlaying()){ // 暂停播放
                showControls();
                player.pause();
            }else { // 开始播放
                player.play();
            }
        }
    }

    public final void showOrHideControls() {
        // Portrait uses the top bar's visibility as the shown flag. Full screen uses the lock
        // button's X offset, because when locked only the lock button moves while the full-screen
        // top bar stays hidden.
        if (layoutState == STATE_PORTRAIT){
            if (topTopLayout.getVisibility() != VISIBLE){
                showControls();
            }else {
                hideControls();
            }
        }else {
            if (lockButton.getTranslationX() != 0){
                showControls();
            }else {
                hideControls();
            }
        }
    }

    public void bindVideo(OnePlayer player, UniversityFeedVideoBean videoBean) {
        // The previous bean is kept so the watch record for the outgoing video is reported under
        // its own ids.
        UniversityFeedVideoBean previousBean = this.videoBean;
        this.player = player;
        this.videoBean = videoBean;
        // Player and bean are stored even when the bean has no playable first video; the method
        // then returns without touching the views.
        if (videoBean == null
                || videoBean.getVideos() == null
                || videoBean.getVideos().size() <= 0
                || TextUtils.isEmpty(videoBean.getVideos().get(0).getVideo())){
            return;
        }
        // Detail is fetched on every valid bind, and its result applies only if this bean is still
        // bound when it arrives.
        getVideoDetail();
        releaseTimers();

        this.titleText.setText(videoBean.getTitle());
        if (videoBean.getVideos().get(0).getCover() != null){
            this.coverImage.setImageURI(videoBean.getVideos().get(0).getCover().getUrl());
        }
        boolean urlCurrent = player.isUrlCurrent(videoBean.getVideos().get(0).getVideo());
        // A different URL means the player still holds the old video's position, so the old bean
        // is restored briefly to report that position, and then the new bean is set back.
        if (!urlCurrent){
            releaseTimers();
            this.videoBean = previousBean;
            reportPlayEvent(player.getPosition());
            this.videoBean = videoBean;
        }
        // A video that is already loaded and not ended gets its playing look and timers back
        // without reloading.
        if (urlCurrent && player.getPlaybackState() != Player.STATE_ENDED){
            onCompletion();
        }
    }

    /**
     * Both disposables are kept after disposal; dispose on an already disposed RxJava disposable
     * has no effect, so repeated calls do no harm.
     */
    public final void releaseTimers() {
        if (progressDisposable != null){
            progressDisposable.dispose();
        }

        if (hideDisposable != null){
            hideDisposable.dispose();
        }

    }

    public final void showControls() {

        // While playing, every show rearms the 5 s hide timer.
        if (player.isPlaying()){
            scheduleHideControls();
        }

        if (layoutState == STATE_PORTRAIT && topTopLayout.getVisibility() != VISIBLE) { // 竖向状态

            topTopLayout.setVisibility(VISIBLE);

            // The bars slide in from beyond their edges over 100 ms: the top bar from minus its
            // height, the controller from plus its height.
            ViewAnimators.translationYWithDuration(topTopLayout , 100 , -topTopLayout.getHeight() , 0).start();
            ViewAnimators.translationYWithDuration(topControllerLayout , 100 , topControllerLayout.getHeight() , 0).start();
        }

        // In full screen, the bars and the lock button slide in only when unlocked.
        if (layoutState == STATE_FULL_SCREEN && fullTopLayout.getVisibility() != VISIBLE && !locked){ // 全屏状态
            fullTopLayout.setVisibility(VISIBLE);

            ViewAnimators.translationYWithDuration(fullTopLayout , 100 , -fullTopLayout.getHeight() , 0).start();
            ViewAnimators.translationYWithDuration(bottomLayout , 100 , bottomLayout.getHeight() , 0).start();
            ViewAnimators.translationXWithDuration(lockButton ,100 , -lockButton.getWidth() , 0).start();
        }

        // When locked, only the lock button slides back so the user can unlock.
        if (layoutState == STATE_FULL_SCREEN && locked && lockButton.getTranslationX() != 0){
            ViewAnimators.translationXWithDuration(lockButton ,100 , -lockButton.getWidth() , 0).start();
        }
    }

    public final void scheduleHideControls() {

        // Cancelling the pending timer first keeps at most one hide scheduled, so each call
        // restarts the 5 s count.
        if (hideDisposable != null){
            hideDisposable.dispose();
        }

        // Observable.timer emits on a computation thread; observeOn moves hideControls to the main
        // thread, where views may be changed.
        hideDisposable = Observable.timer(5 , TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHideTick ,
                        Throwable::printStackTrace);
    }

    private void onHideTick(Long aLong) throws Throwable {
        hideControls();
    }

    private void hideJumpTips(){
        jumpTipsText.setVisibility(INVISIBLE);
    }

    /**
     * 隐藏控制栏
     */
    public final void hideControls() {
        // 如果在结束状态，不需要隐藏
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            return;
        }

        if (layoutState == STATE_PORTRAIT && topTopLayout.getVisibility() == VISIBLE) { // 竖向状态

            ViewAnimators.translationYWithDuration(topTopLayout , 100 , -topTopLayout.getHeight()).start();
            Animator topControllerAnimator = ViewAnimators.translationYWithDuration(topControllerLayout , 100 , topControllerLayout.getHeight());
            topControllerAnimator.addListener(new PassthroughAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Visibility changes only after the slide ends, and showOrHideControls reads
                    // it as the shown flag.
                    topTopLayout.setVisibility(INVISIBLE);
                }
            });
            topControllerAnimator.start();
        } else if (layoutState == STATE_FULL_SCREEN && fullTopLayout.getVisibility() == VISIBLE){ // 全屏状态
            ViewAnimators.translationYWithDuration(fullTopLayout , 100 , -fullTopLayout.getHeight()).start();
            Animator bottomAnimator = ViewAnimators.translationYWithDuration(bottomLayout , 100 , bottomLayout.getHeight());
            bottomAnimator.addListener(new PassthroughAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fullTopLayout.setVisibility(INVISIBLE);
                }
            });
            bottomAnimator.start();
            // The lock button slides out to the left by its own width.
            ViewAnimators.translationXWithDuration(lockButton , 100 , 0 , -lockButton.getWidth()).start();
        } else if (layoutState == STATE_FULL_SCREEN && lockButton.getTranslationX() == 0){ // 全屏状态锁定按钮隐藏
            ViewAnimators.translationXWithDuration(lockButton , 100 , 0 , -lockButton.getWidth()).start();
        }
    }

    public final void startProgressUpdate() {
        if (progressDisposable != null){
            progressDisposable.dispose();
        }

        // Ticks immediately and then every 250 ms; onProgressTick runs before observeOn, on the
        // interval's thread, while updateProgress runs on the main thread.
        progressDisposable = ((Observable<Long>) SchedulerTransformer.subscribeOnBackground(Observable.interval(0, 250, TimeUnit.MILLISECONDS)))
                .map(this::onProgressTick)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress,
                        Throwable::printStackTrace);
    }

    private Long onProgressTick(Long aLong) throws Throwable {

        player.saveProgress(getContext());

        return aLong;
    }

    private void updateProgress(Long aLong) throws Throwable {
        // Ticks are ignored while the reported duration is under 2 ms.
        if (player.getDuration() < 2){
            return;
        }
        long currentPosition = player.getPosition();

        // The countdown shows in the last 5 s when the listener reports finished: duration 60000
        // at position 56700 leaves 3300 ms, which integer division turns into 3.
        if (player.getDuration() - currentPosition <= 5_000 && mixVideoListener.isFinished()){
            showNextCountdown((int) ((player.getDuration() - player.getPosition()) / 1_000));
        }else {
            nextTipsText.setVisibility(GONE);
        }

        // Both bars use milliseconds with the duration as max, so progress equals position;
        // setProgress also fires the seek bar listener, which rewrites the same texts.
        progressBar.setMax((int) player.getDuration());
        topProgressBar.setMax((int) player.getDuration());
        progressBar.setProgress((int) currentPosition);
        topProgressBar.setProgress((int) currentPosition);
        currentTimeText.setText(TimeUtils.formatDuration(currentPosition));
        sumTimeText.setText(TimeUtils.formatDuration(player.getDuration()));
        timeText.setText(String.format(Locale.CHINA, "%s/%s",
                TimeUtils.formatDuration(currentPosition),
                TimeUtils.formatDuration(player.getDuration())
        ));

    }

    /**
     * 展示即将下一条
     * @param second 秒数
     */
    public final void showNextCountdown(int second){
        // Values outside 0..5 are ignored, so the number is always one digit and the span 0..2
        // covers the digit and the s, as in "3s".
        if (second < 0 || second > 5){
            return;
        }
        SpannableString spannableString = new SpannableString(second + "s 后为你播放下一条");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB33C")) ,
                0 ,
                2 ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextTipsText.setText(spannableString);
        nextTipsText.setVisibility(VISIBLE);
    }

    public void loadVideo() {
        // Same playable check as bindVideo; without a playable bound video nothing is loaded.
        if (videoBean == null
                || videoBean.getVideos() == null
                || videoBean.getVideos().size() <= 0
                ||TextUtils.isEmpty(videoBean.getVideos().get(0).getVideo())){
            return;
        }
        player.setTextureView(videoView);
        // Read before load so it reflects the URL that was current before this call; saved
        // progress is restored only when a different URL was loaded.
        boolean urlCurrent = player.isUrlCurrent(videoBean.getVideos().get(0).getVideo());
        player.load(getContext() ,videoBean.getVideos().get(0).getVideo() ,this );
        if (!urlCurrent){
            player.restoreProgress(getContext());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker and hide timer so they no longer update a detached view, then resets
        // the full-screen top bar, bottom bar and lock button to shown and unshifted.
        releaseTimers();
        fullTopLayout.setVisibility(VISIBLE);

        fullTopLayout.setTranslationY(0);
        bottomLayout.setTranslationY(0);
        lockButton.setTranslationX(0);
    }
    /**
     * 更新播放视图大小
     * @param state 布局状态
     */
    public void setLocalState(int state){
        // Swaps which root layout is visible; any other state leaves both roots unchanged but is
        // still stored.
        switch (state){
            case STATE_PORTRAIT:{
                this.topRootLayout.setVisibility(VISIBLE);

                this.fullRootLayout.setVisibility(INVISIBLE);
                break;
            }
            case STATE_FULL_SCREEN:{
                this.topRootLayout.setVisibility(INVISIBLE);

                this.fullRootLayout.setVisibility(VISIBLE);
                break;
            }
            default:break;
        }
        // The hide timer is armed before layoutState changes, but hideControls reads the state
        // only when it fires 5 s later.
        if (player.isPlaying()){
            scheduleHideControls();
        }

        layoutState = state;
    }

    public final void reportPlayEvent(long position){
        if (videoBean == null){
            return;
        }
        // 上报观看记录
        WatchRecord watchRecord = new WatchRecord();
        watchRecord.collectionId = videoBean.getCollectionId();
        watchRecord.contentId = videoBean.getContentId();
        watchRecord.watchProgress = position;
        // Marked finished when within 500 of the bean's duration: a duration of 120000 at position
        // 119700 leaves 300, which gives 1.
        watchRecord.finish = videoBean.getVideos().get(0).getDuration() - position < 500 ? 1 : 0;
        if (UserManager.getInstance().getCurrentChild() != null){
            watchRecord.childId = UserManager.getInstance().getCurrentChild().getChildId();
        }
        BaseRequest request = new AddDigRequest();
        request.addHeader("contentId" , videoBean.getContentId());
        if (videoBean.getAuthor() != null){
            request.addHeader("toUserId" , videoBean.getAuthor().getDisplayId());
        }
        request.addHeader("businessId" , "70010");
        request.addHeader("ext" , GsonProvider.createGson().toJson(watchRecord)); // 扩展参数
        // No callback is passed, so the response is not read.
        HttpTool.requestWithCallback(request , null);
    }

    /**
     * 获取详情
     */
    private void getVideoDetail(){
        BaseRequest request = new ContentInfoRequest(true);
        request.addHeader("contentId" , videoBean.getContentId());
        // The bean at request time is captured so that a reply for a video that is no longer bound
        // is dropped.
        final UniversityFeedVideoBean requestedBean = videoBean;
        HttpTool.requestWithCallback(request, new ResponseCallback<JsonObject>() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onSuccess(JsonObject response) {
                if (videoBean != requestedBean){
                    return;
                }
                // The bound bean is replaced by the parsed detail, which later shares, collection
                // clicks and watch reports then use, and the collection button shows its favourite
                // flag.
                videoBean = GsonProvider.createGson().fromJson(response , UniversityFeedVideoBean.class);
                collectionButton.setSelected(videoBean.isHasFavorite());
            }


            @Override
            public void onFailure(int errNo, String errMsg) {

            }
        });
    }


    public void setMixVideoListener(MixVideoListener mixVideoListener) {
        this.mixVideoListener = mixVideoListener;
    }

    /**
     * Host callbacks; isFinished gates the end layout, the next-video countdown and the replay
     * branch in onPrepared.
     */
    public interface MixVideoListener{

        // 返回
        void onBackClick();
        // 点击收藏
        void onCollectionClick(int position , UniversityFeedVideoBean videoBean);
        // 分享
        void onShareClick(UniversityFeedVideoBean videoBean);

        void onSpeedSelected(int direction);

        void onVolumeChanged(int direction);

        void onProgressGestureEnd();

        void onLockChanged(boolean locked);

        void onFullScreenChanged(boolean fullScreen);

        boolean isFinished();

        void onReplay();
    }
}
