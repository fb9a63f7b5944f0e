/*
 * Shows one voice clip with a play button, seek bar, elapsed and total time, and an optional
 * delete button, and drives a SinglePlayer that the caller supplies through
 * setPlayer(SinglePlayer). Voices arrive through setVoices, setVoiceBean or addVoice, but only the
 * first entry is ever displayed or played. A play click loads that entry into the player and
 * toggles play or pause. playerListener reacts to player events by switching the button and
 * buffering indicator and by starting or stopping an RxJava timer that polls the position into the
 * seek bar every 100 ms. audioHash holds the hash of the loaded audio string, so detaching or
 * deleting stops the player only while it still holds this widget's clip.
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
import android.text.TextUtils;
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
import com.ixrorel.promise.library.media.SinglePlayer;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import player.PlaybackPosition;
import player.PlayerCallbacks;
import player.PlayerListener;

/**
 * 录音播放组件
 */
public class VoicePlayerItemWidget extends ConstraintLayout {

    /**
     * Supplied from outside and may be null; every use checks for null, so without it clicks,
     * seeks and resumes do nothing.
     */
    private SinglePlayer player;

    /**
     * getVoices returns this same list; index 0 is the only entry shown or played.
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
     * Handle of the polling timer; it is disposed before any new timer starts, when a drag begins,
     * on detach, and by the listener's stopProgressTimer.
     */
    private Disposable progressDisposable;

    private OnDeleteListener eventListener;

    // 当前播放的语音的Id
    private int audioHash;

    public VoicePlayerItemWidget(Context context) {
        this(context, null, 0);
    }

    public VoicePlayerItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public VoicePlayerItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // On reattach the bar and button go back to idle. On detach polling stops, and the player
        // is stopped only if it still holds this clip's hash, since the same player may be serving
        // another item.
        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                progressBar.setProgress(0);
                playButton.setSelected(false);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
                if (player != null) {
                    player.stopIfSameResource(audioHash);
                }
            }
        });

        // 拖动事件的分发
        setOnTouchListener((v, e) -> {
            // Touches within 100 px above or below the seek bar's hit rect and inside its
            // horizontal span go to the bar. y is moved to the bar's vertical centre, and x is
            // made relative to its left edge and clamped to [0, width]; with left 40 and right
            // 240, a touch at x 140 is forwarded as x 100.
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
                // The bar's result becomes this listener's result, so a handled drag is consumed,
                // while touches elsewhere return false and get normal handling.
                return progressBar.onTouchEvent(event);
            }

            return false;
        });
        playButton.setOnClickListener(this::onPlayClick);
        deleteButton.setOnClickListener(v -> showDeleteDialog(context, v));

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for timer updates alike, so the elapsed label always
                // follows the bar value.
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
                    // The bar holds player positions, because onCompletion sets its max from
                    // getDuration and updateProgress writes getPosition, so the dragged value can
                    // go straight to seekTo.
                    player.seekTo(seekBar.getProgress());
                }
                // Restarted even when no player is set; updateProgress then shows position 0.
                startProgressTimer();
            }
        });

    }

    /**
     * 设置播放器的播放事件
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPrepared() {
            // Polling stops at once, and 300 ms later the bar, label, buffering bar and play
            // button return to their idle state.
            stopProgressTimer();
            postDelayed(this::resetProgress, 300);
        }

        private void resetProgress() {
            progressBar.setProgress(0);
            currentTimeView.setText(TimeUtils.formatDuration(0));
            bufferingBar.setVisibility(INVISIBLE);
            playButton.setSelected(false);
            playButton.setVisibility(VISIBLE);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Visibility changes only while the player reports playing; during buffering the
            // spinner takes the play button's place.
            if (player != null && player.isPlaying()) {
                bufferingBar.setVisibility(playbackState == Player.STATE_BUFFERING ? VISIBLE : INVISIBLE);
                playButton.setVisibility(playbackState == Player.STATE_BUFFERING ? INVISIBLE : VISIBLE);
            }
        }

        @Override
        public void onCompletion() {
            // onPlayClick reads this selected state: selected means the next click pauses. The bar
            // max is taken from the player's duration before polling starts.
            playButton.setSelected(true);
            if (player != null) {
                progressBar.setMax((int) player.getDuration());
            }
            startProgressTimer();
        }

        @Override
        public void onBuffering() {
            stopProgressTimer();
            if (progressDisposable != null) {
                progressDisposable.dispose();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        }

        @Override
        public void onError(ExoPlaybackException e) {
            stopProgressTimer();
        }

        private void stopProgressTimer() {
            // Clearing the selected state makes the next click call play.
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

    /**
     * Reloads the first voice into the shared player on every click, so the player gets this
     * widget's listener and source even if another item used it last. An empty list or a missing
     * player makes the click do nothing.
     */
    private void onPlayClick(View v) {
        if (voices == null || voices.size() == 0) {
            return;
        }
        setPlayer(voices.get(0));
        if (player == null) {
            return;
        }
        // Unselected means idle, so the click plays; selected means playing, so it pauses.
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
        // Stops playback only if the player still holds this clip, then empties the list so that
        // later clicks return early, and finally notifies the owner.
        if (player != null) {
            player.stopIfSameResource(audioHash);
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

        // Requests the small cover resized to 50 by 50 and blurred with three box-blur iterations
        // of radius 10.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(FrescoUtils.parseUri(coverBean.getSmall())).setResizeOptions(new ResizeOptions(50, 50)).setPostprocessor(new IterativeBoxBlurPostProcessor(3, 10)).build();
        coverView.setImageRequest(request);
    }

    /**
     * 设置语音文件
     */
    public void setVoices(List<AudioBean> list) {
        // The list is cleared first, so a null or empty list hides the widget and leaves no voices
        // behind.
        voices.clear();
        if (list == null || list.size() == 0) {
            setVisibility(GONE);
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
        voices.addAll(list);
        // Only the first entry's duration is shown, and the bar starts at 0.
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

        // audioHash is reset only for a clip without audio; otherwise the hash from the last load
        // stays until setPlayer runs again.
        if (audioBean.getAudio() == null) {
            audioHash = 0;
        }
    }

    /**
     * 设置播放资源
     */
    private void setPlayer(AudioBean audioBean) {
        // A clip with empty audio clears the player and sets the hash to 0 instead of loading
        // anything.
        if (TextUtils.isEmpty(audioBean.getAudio())) {
            audioHash = 0;
            if (player != null) {
                player.clear();
            }
            return;
        }
        // This string hash identifies the resource, both for stopIfSameResource and for matching
        // the saved PlaybackPosition.
        audioHash = audioBean.getAudio().hashCode();
        if (player != null) {
            player.load(getContext(), audioBean.getAudio(), playerListener);
        }

        // Seeks to the saved position only when it belongs to the same hash and was saved less
        // than 1500 ms ago; saved 1000 ms ago it seeks, saved 2000 ms ago it does not.
        if (player != null && PlaybackPosition.getInstance().getResId() == audioHash && System.currentTimeMillis() - PlaybackPosition.getInstance().getSavePosition() < 1500) {
            player.seekTo(PlaybackPosition.getInstance().getPosition());
        }

    }

    /**
     * Must be called before clicks, seeks or resumes take effect, because this widget never
     * creates a player itself.
     */
    public void setPlayer(SinglePlayer player) {
        this.player = player;
    }

    /**
     * 开启进度条计时器
     */
    private void startProgressTimer() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        // interval(0, 100 ms) fires at once and then every 100 ms. Ticks arrive on the main thread
        // because updateProgress touches views, and errors are only printed.
        progressDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateProgress, Throwable::printStackTrace);
    }

    /**
     * 更新进度条
     */
    private void updateProgress(Long time) throws Throwable {
        // Shows 0 while no player is set.
        long position = 0;
        if (player != null) {
            position = player.getPosition();
        }
        progressBar.setProgress((int) position);
        currentTimeView.setText(TimeUtils.formatDuration(position));
    }

    /**
     * 设置录音
     */
    public void setVoiceBean(AudioBean audioBean) {
        // Appends without clearing, so the shown clip stays the list's first entry. The hash goes
        // to 0 until the next click loads a clip.
        voices.add(audioBean);
        setPlayInfo(voices.get(0));
        audioHash = 0;
    }

    public List<AudioBean> getVoices() {
        return voices;
    }

    public void addVoice(AudioBean audioBean, boolean clear) {
        // With clear true the new clip becomes the only entry and so the shown one; with false it
        // is appended behind the current first clip.
        if (clear) {
            voices.clear();
        }
        setVoiceBean(audioBean);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void resumeIfRecentlyPlayed() {
        // Replays the first clip only if PlaybackPosition saved it under the same hash less than
        // 1500 ms ago. setPlayer then loads it and seeks to the saved position before play.
        if (CollectionUtils.sizeOf(voices) == 0) {
            return;
        }
        if (TextUtils.isEmpty(voices.get(0).getAudio())) {
            return;
        }
        // This local shadows the field, which the setPlayer call below sets.
        int audioHash = voices.get(0).getAudio().hashCode();

        if (PlaybackPosition.getInstance().getResId() == audioHash &&
                System.currentTimeMillis() - PlaybackPosition.getInstance().getSavePosition() < 1500) {
            setPlayer(voices.get(0));
            if (player != null) {
                player.play();
            }
        }
    }
}
