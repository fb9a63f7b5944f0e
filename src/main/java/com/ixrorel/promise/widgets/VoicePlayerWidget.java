/*
 * Shows one voice clip with a play button, seek bar, time labels and optional delete button, and
 * creates and owns its own DefaultPlayer. Each setPlayer(AudioBean) call releases the previous
 * player and builds a new one bound to playerListener. It loads a URL when the path starts with
 * "http" and a local file otherwise. The listener toggles the play button's selected state and
 * starts or stops a 100 ms RxJava timer that copies the current position into the seek bar.
 * releasePlayer disposes that timer before releasing the player, and setVoices and onDestroy both
 * go through it.
 */
package com.ixrorel.promise.widgets;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.CollectionUtils;
import app.dimen.TimeUtils;
import app.util3.FrescoUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.common.ResizeOptions;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import player.PlayerCallbacks;
import player.PlayerListener;

/**
 * 录音播放组件
 */
public class VoicePlayerWidget extends ConstraintLayout {

    /**
     * Created lazily by setPlayer(AudioBean), owned by this widget, and released when replaced,
     * when the voices are set again, or through onDestroy.
     */
    private DefaultPlayer player;

    /**
     * getVoices returns this same list; index 0 is what clicks, setPlayPosition and the labels
     * use.
     */
    private List<AudioBean> voices = new ArrayList<>();

    private SimpleDraweeView coverView;
    private ImageButton playButton;
    private ProgressBar bufferingBar;
    private ImageButton deleteButton;

    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Polling timer handle; disposed on drag start, by stopProgressTimer, before each new timer,
     * and in releasePlayer.
     */
    private Disposable progressDisposable;

    private OnDeleteListener eventListener;

    /**
     * Set to the path of the clip loaded in setPlayer and cleared by setPlayInfo for a clip
     * without audio.
     */
    private String audioUrl;

    public VoicePlayerWidget(Context context) {
        this(context, null, 0);
    }

    public VoicePlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public VoicePlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.widget_voice_player,
                this
        );
        this.setBackgroundResource(R.drawable.bg_widget_voice_player);
        coverView = findViewById(R.id.iv_avatar_0);
        playButton = findViewById(R.id.btn_play);
        bufferingBar = findViewById(R.id.pb_buffering);
        deleteButton = findViewById(R.id.btn_delete);
        progressBar = findViewById(R.id.progress_bar);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_sum_time);

        // 拖动事件的分发
        setOnTouchListener((v, e) -> {
            // Touches within 100 px above or below the seek bar and inside its horizontal span are
            // forwarded at the bar's vertical centre, with x relative to its left edge and clamped
            // to [0, width]. With left 40 and right 240, a touch at 140 becomes x 100.
            Rect rect = new Rect();
            progressBar.getHitRect(rect);
            if (e.getY() >= (rect.top - 100) &&
                    e.getY() <= (rect.bottom + 100) &&
                    e.getX() >= rect.left &&
                    e.getX() <= rect.right) {

                float y = rect.top + (rect.height() >> 1);
                float x = e.getX() - rect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > rect.width()) {
                    x = rect.width();
                }

                MotionEvent event = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), x, y, e.getMetaState());
                // Returning the bar's result consumes handled drags; other touches return false.
                return progressBar.onTouchEvent(event);
            }

            return false;
        });
        playButton.setOnClickListener(this::onPlayClick);
        deleteButton.setOnClickListener(v -> showDeleteDialog(context, v));

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for drags and timer updates alike, keeping the elapsed label equal to the
                // bar value.
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 禁用计时器
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    // Seeking and restarting the timer happen only with a live player, because
                    // updateProgress reads player without a null check.
                    player.seekTo(seekBar.getProgress());
                    startProgressTimer();
                }
            }
        });

    }

    /**
     * 设置播放器的播放事件
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPrepared() {
            // Polling stops at once; 300 ms later the bar and label go back to 0 and the player is
            // paused.
            stopProgressTimer();
            postDelayed(this::resetProgress, 300);
        }

        private void resetProgress() {
            progressBar.setProgress(0);
            currentTimeView.setText(TimeUtils.formatDuration(0));
            if (player != null) {
                player.pause();
            }
        }


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only while playing, buffering swaps the play button for the spinner.
            if (player != null && player.isPlaying()) {
                bufferingBar.setVisibility(playbackState == Player.STATE_BUFFERING ? VISIBLE : INVISIBLE);
                playButton.setVisibility(playbackState == Player.STATE_BUFFERING ? INVISIBLE : VISIBLE);
            }
        }

        @Override
        public void onCompletion() {
            // Marks the button selected so the next click pauses, sets the bar max to the player's
            // duration, then starts polling.
            playButton.setSelected(true);
            if (player != null) {
                progressBar.setMax((int) player.getDuration());
            }
            startProgressTimer();
        }

        @Override
        public void onError(ExoPlaybackException error) {
            error.printStackTrace();
            stopProgressTimer();
        }

        @Override
        public void onBuffering() {
            stopProgressTimer();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        }

        private void stopProgressTimer() {
            // Unselected makes the next click call play.
            playButton.setSelected(false);
            if (progressDisposable != null) {
                progressDisposable.dispose();
            }
        }

        @Override
        public void onAudioFocusRequested(Context context) {
            PlayerCallbacks.requestAudioFocus(this, context);
        }
    };

    private void onPlayClick(View v) {
        // Builds the player lazily from the first voice; an empty list with no player makes the
        // click do nothing.
        if (player == null) {
            if (voices.size() == 0) {
                return;
            }
            setPlayer(voices.get(0));
        }
        // Unselected means play, selected means pause.
        if (!v.isSelected()) {
            player.play();
        } else {
            player.pause();
        }
    }

    private void showDeleteDialog(Context context, View v) {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
        builder.msgText = new StyledText(
                "确定要删除语音吗？",
                false,
                18.0F,
                Color.BLACK
        );
        builder.cancelText = new StyledText(
                "取消"
        );
        builder.okText = new StyledText(
                "删除",
                false,
                -65536.0F
        );
        // Confirming runs onDeleteConfirmed.
        builder.okListener = this::onDeleteConfirmed;
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (player != null) {
            // The player is stopped but kept, and the list is emptied before the owner is
            // notified.
            player.stop();
        }
        voices.clear();
        if (eventListener != null) {
            eventListener.onDelete();
        }
    }

    /**
     * 配置删除按钮的显示
     */
    public void setEditable(boolean needDelete) {
        deleteButton.setVisibility(needDelete ? VISIBLE : GONE);
    }


    /**
     * 设置封面图
     *
     * @param coverBean 封面
     */
    public void setCover(CoverBean coverBean) {
        if (coverBean == null) {
            return;
        }

        // Requests the small cover resized to 20 by 20 and blurred with three box-blur iterations
        // of radius 10.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(FrescoUtils.parseUri(coverBean.getSmall())).setResizeOptions(new ResizeOptions(20, 20)).setPostprocessor(new IterativeBoxBlurPostProcessor(3, 10)).build();
        coverView.setImageRequest(request);
    }

    /**
     * 设置语音文件
     */
    public void setVoices(List<AudioBean> list) {
        voices.clear();
        // The old player and timer are released and the button unselected before the new list is
        // checked, so even an empty list leaves nothing playing.
        releasePlayer();
        playButton.setSelected(false);
        if (CollectionUtils.isEmpty(list)) {
            setVisibility(GONE);
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
        voices.addAll(list);
        // Only the first entry's duration is shown.
        setPlayInfo(list.get(0));
    }

    public void setOnEventListener(OnDeleteListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }


    /**
     * 设置播放信息：总时长、进度条
     */
    private void setPlayInfo(AudioBean audioBean) {

        currentTimeView.setText(TimeUtils.formatDuration(0));
        totalTimeView.setText(TimeUtils.formatDuration(audioBean.getDuration()));
        progressBar.setProgress(0);

        // audioUrl is cleared only for a clip without audio.
        if (audioBean.getAudio() == null) {
            audioUrl = null;
        }
    }

    /**
     * 设置播放资源
     */
    private void setPlayer(AudioBean audioBean) {
        audioUrl = audioBean.getAudio();
        // Each call releases any previous player, builds a new one and registers the listener
        // before initializing it and setting a source.
        releasePlayer();
        player = new DefaultPlayer();

        player.addListener(playerListener);
        player.initialize(getContext());

        // The audio path must be non-null here. A path starting with "http" streams from that URL;
        // anything else is read as a local file path.
        if (audioBean.getAudio().startsWith("http")) {
            player.setUrl(audioBean.getAudio());
        } else {
            player.setFileSource(new File(audioBean.getAudio()));
        }
    }

    private void releasePlayer() {
        // The timer is disposed before the player is nulled, so no tick can reach updateProgress
        // with a null player.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 开启进度条计时器
     */
    private void startProgressTimer() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        // Fires at once and then every 100 ms on the main thread; a running timer is disposed
        // first, so only one polls at a time.
        progressDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateProgress, Throwable::printStackTrace);
    }

    /**
     * 更新进度条
     */
    private void updateProgress(Long time) throws Throwable {
        // Reads the player without a check, relying on the timer being disposed whenever the
        // player is released.
        long position = player.getCurrentPosition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress((int) position);
        } else {
            progressBar.setProgress((int) position);
        }
        currentTimeView.setText(TimeUtils.formatDuration(position));
    }

    /**
     * 移除资源
     */
    public void onDestroy() {
        // The owner must call this to release the current player and stop polling.
        releasePlayer();
    }

    /**
     * 设置录音
     */
    public void setVoiceBean(AudioBean audioBean) {
        voices.add(audioBean);
        // The labels show the first entry, but the player loads the clip passed in; after adding B
        // to a list holding A, the labels show A while the player holds B.
        setPlayInfo(voices.get(0));
        setPlayer(audioBean);
    }

    public void resume() {
        // Calls reset on the current player, if any; it creates no player.
        if (player != null) {
            player.reset();
        }
    }

    public void setPlayPosition(long time) {
        // Builds the player from the first voice if needed, then seeks to the given position and
        // plays; an empty list with no player does nothing.
        if (player == null) {
            if (voices.size() == 0) {
                return;
            }
            setPlayer(voices.get(0));
        }
        player.seekTo(time);
        player.play();
    }

    public long getPlayDuration() {
        // Returns the current position only while playing; a paused or missing player gives 0.
        if (player != null && player.isPlaying()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public List<AudioBean> getVoices() {
        return voices;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        // Pauses without releasing, so play can continue from the same player.
        if (player != null) {
            player.pause();
        }
    }
}
