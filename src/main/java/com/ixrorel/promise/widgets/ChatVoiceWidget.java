/*
 * Turns a press-and-hold on the record button into a voice clip saved in the external cache. A
 * press calls startRecording, which creates the file and an AudioRecorder. The recorder's
 * callbacks drive the wave view and, through setTime and updateTime on the main thread, the
 * elapsed-time text. Dragging onto the delete button marks the clip for cancelling. Lifting the
 * finger deletes the clip, rejects it as shorter than one second, or hands the file and duration
 * to the RecordListener. Both the release and the MAX_DURATION_MS limit end in stop(), which
 * closes the recorder and resets the UI 500 ms later.
 */
package com.ixrorel.promise.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.ChatVoiceWaveView;

import audio.AudioRecorder;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

import app.dimen.ExternalCacheHelper;
import app.dimen.TimeUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 呼人聊天-语音输入界面
 */
public class ChatVoiceWidget extends ConstraintLayout {

    /**
     * 最大录音时间-60秒
     */
    public static final long MAX_DURATION_MS = 60_000L;

    public TextView timeText;
    public ImageButton recordButton;
    public ImageButton deleteButton;
    public ChatVoiceWaveView waveView;
    public AudioManager audioManager;
    /**
     * Written only by updateTime on the main thread; the release branch reads it to reject clips
     * under 1000 ms.
     */
    public long duration; // 时长
    /**
     * Set on each move by whether the finger is over the delete button; while true, updateTime
     * leaves the cancel prompt in timeText instead of overwriting it with the clock.
     */
    public boolean cancelled; // 是否已取消
    /**
     * Guards onRecordFinished so it fires at most once per recording, whether the time limit in
     * onVolume or the finger release gets there first; startRecording clears it.
     */
    public boolean finished;
    public File voiceFile;
    public AudioRecorder recorder;
    /**
     * Reused buffer for the delete button's global visible rect, refilled on every move and
     * release.
     */
    public Rect touchRect = new Rect();
    /**
     * Holds the pending main-thread UI updates; clearing it in stop and on detach drops the
     * updates not yet delivered.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public RecordListener listener;

    public ChatVoiceWidget(Context context) {
        this(context, null);
    }

    public ChatVoiceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListeners();
    }

    /**
     * Dropping pending subscriptions here keeps queued time updates and the delayed reset from
     * touching a view that has left the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposables.clear();
    }

    // 结束录音，释放资源
    public final void stop() {
        if (recorder != null) {
            recorder.close();
        }
        // Clearing cancels any time updates still queued and any earlier delayed reset, so only
        // the reset scheduled next runs; the 500 ms delay keeps the last state visible briefly
        // before the idle texts return.
        disposables.clear();
        disposables.add(Observable.just(0)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStopped, Throwable::printStackTrace));
    }

    /**
     * Restores the idle state: the hold-to-talk prompt, a hidden wave view and a deselected,
     * hidden delete button.
     */
    private void onStopped(Integer value) throws Throwable {
        timeText.setText("按住说话");
        waveView.setVisibility(View.GONE);
        deleteButton.setSelected(false);
        deleteButton.setImageResource(R.drawable.iv_chat_voice_delete_n);
        deleteButton.setVisibility(View.GONE);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_chat_voice, this);
        setBackgroundColor(Color.WHITE);
        timeText = findViewById(R.id.tv_title);
        recordButton = findViewById(R.id.btn_record);
        deleteButton = findViewById(R.id.btn_delete);
        waveView = findViewById(R.id.wave_view);
        // Kept for onStop, which switches Bluetooth SCO off when a recording ends.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListeners() {
        // Returning true from every branch consumes the whole gesture, so this button keeps
        // receiving the move and release events after a press.
        recordButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    deleteButton.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                    startRecording();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Hit test of the finger's raw position against the delete button's global
                    // rect; a release there counts as cancel even if no move was seen.
                    deleteButton.getGlobalVisibleRect(touchRect);
                    // 已取消
                    boolean cancel = touchRect.contains((int) event.getRawX(), (int) event.getRawY());
                    if (cancel) {
                        deleteVoiceFile();
                    } else {
                        // duration is the last value applied by updateTime, so a release at 800 ms
                        // deletes the file and shows the too-short toast, while one at 1200 ms is
                        // delivered.
                        if (duration < 1000) {
                            // 时长太短
                            ToastUtil.show(getContext(), "录音时间太短");
                            deleteVoiceFile();
                        } else {
                            // finished blocks a second delivery when the time limit has already
                            // reported this clip.
                            if (listener != null && !finished) {
                                finished = true;
                                listener.onRecordFinished(voiceFile, duration);
                            }
                            deleteButton.setSelected(false);
                            deleteButton.setImageResource(R.drawable.iv_chat_voice_delete_n);
                        }
                    }
                    stop();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Recomputes the cancel state on every move, so the delete icon and the prompt
                    // switch as the finger enters or leaves the button.
                    deleteButton.getGlobalVisibleRect(touchRect);
                    // 已取消
                    cancelled = touchRect.contains((int) event.getRawX(), (int) event.getRawY());
                    if (cancelled) {
                        deleteButton.setSelected(true);
                        deleteButton.setImageResource(R.drawable.iv_chat_voice_delete_s);
                        timeText.setText("松手取消发送");
                    } else {
                        deleteButton.setSelected(false);
                        deleteButton.setImageResource(R.drawable.iv_chat_voice_delete_n);
                    }
                    break;
            }
            return true;
        });
    }

    // 录音时间显示
    private void setTime(long duration) {
        // Recorder times are posted to the main thread before any view is touched; each post is
        // tracked so stop can discard it.
        disposables.add(Observable.just(duration)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateTime, Throwable::printStackTrace));
    }

    private void updateTime(Long duration) throws Throwable {
        this.duration = duration;
        if (!cancelled) {
            // Pairs the elapsed time with the 60000 ms cap, both formatted by
            // TimeUtils.formatDuration.
            @SuppressLint("DefaultLocale") String text = String.format("%s/%s", TimeUtils.formatDuration(duration), TimeUtils.formatDuration(MAX_DURATION_MS));
            timeText.setText(text);
        }
    }

    // 删除语音文件
    public final void deleteVoiceFile() {
        // Removes the current clip from disk and forgets it, so a later release cannot deliver it;
        // the wave view is refreshed either way.
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
        waveView.refresh();
    }

    // 开始录音
    public final void startRecording() {
        // Resets per-recording state and removes the file from the previous press if voiceFile
        // still refers to it.
        finished = false;
        duration = 0;
        if (voiceFile != null) {
            voiceFile.delete();
        }
        // The file name is the current time in milliseconds plus .lvm, in the voice cache folder;
        // a null result returns before any recorder is created, so nothing is recorded for this
        // press.
        voiceFile = new ExternalCacheHelper().getCacheFile(getContext(), "voice", System.currentTimeMillis() + ".lvm");
        if (voiceFile == null) {
            ToastUtil.show(getContext(), "获取缓存文件失败");
            return;
        }
        recorder = new AudioRecorder();
        recorder.setOutputPath(voiceFile.getPath());
        recorder.setListener(new AudioRecorder.RecordListener() {
            @Override
            public void onStart() {
                // Each new recording starts its clock at zero and shows the wave view on the main
                // thread.
                duration = 0;
                disposables.add(Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showWaveView, Throwable::printStackTrace));
            }

            @Override
            public void onVolume(long time, float volume) {
                // The volume is divided by 100 for the wave, so 45 becomes 0.45.
                waveView.setProgress(volume / 100);
                ChatVoiceWidget.this.setTime(time);
                // At 60000 ms or more the clip is delivered and the recorder stopped without
                // waiting for the release; finished then makes the later release skip delivery.
                if (time >= MAX_DURATION_MS && !finished) {
                    finished = true;
                    if (listener != null) {
                        // Passes the duration last applied on the main thread, which can trail
                        // this callback's time.
                        listener.onRecordFinished(voiceFile, ChatVoiceWidget.this.duration);
                    }
                    stop();
                }
            }

            @Override
            public void onStop() {
                // Turns Bluetooth SCO off if it is on when the recorder stops, then zeroes the
                // wave.
                if (audioManager.isBluetoothScoOn()) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                }
                waveView.setProgress(0);
            }

            private void showWaveView(Integer value) throws Throwable {
                waveView.setVisibility(VISIBLE);
            }
        });
        // A failed start goes through stop, so the recorder is closed and the UI reset; the file
        // created above stays in voiceFile.
        try {
            recorder.start();
        } catch (Exception e) {
            stop();
            e.printStackTrace();
        }
    }

    /**
     * 录音回调
     */
    public interface RecordListener {

        /**
         * Receives the clip file and its length in milliseconds.
         */
        void onRecordFinished(File file, long duration);

        void onRecordStart();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
