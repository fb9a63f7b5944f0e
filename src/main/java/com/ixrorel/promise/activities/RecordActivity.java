/*
 * Screen that records a voice clip while the record button is held, then lets the user play it
 * back, delete it or save it, and returns the saved clip to the caller. Pressing the button calls
 * startRecording, which creates a raw cache file and an AudioRecorder for it, and starts recording
 * either at once or, when a Bluetooth SCO headset is present, only after the SCO link reports
 * connected. The recorder's callbacks drive the wave view and duration text, stop at maxDuration,
 * and on stop either discard a clip under three seconds or switch the screen into review mode.
 * Saving reads the raw file back as DataRecord entries on a background thread, encodes them into
 * an .m4a cache file, and returns an AudioBean through setResult.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import audio.AudioPlayer;
import audio.AudioRecorder;
import audio.HeadsetDetector;

import com.ixrorel.basic.media.ffmeng.audio.M4aCodec;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.RecordingWaveView;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import files.NullableBox;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import app.http2.SchedulerTransformer;

import app.logging.Logger;

import io.reactivex.rxjava3.core.Observable;

import record.DataRecord;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

import user.UserManager;
import app.settings.AppSettings;

import app.dimen.ExternalCacheHelper;
import app.dimen.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecordActivity extends BaseActivity {

    /**
     * 请求权限标识码
     */
    public final static int REQUEST_CODE_RECORD_AUDIO = 17;

    /**
     * Raw file of the current take, named with a timestamp and the .lvm extension in the cache's
     * voice folder. It is null before the first take, after a reset, or when no cache file could
     * be obtained, and it is deleted whenever a new take starts or the take is reset.
     */
    public File voiceFile;

    public RecordingWaveView waveView;
    public ImageButton recordButton;
    public TextView durationText;
    public ImageButton playButton;
    public ImageButton deleteButton;
    public ImageButton finishButton;
    public TextView tipsText;

    /**
     * 录制器
     */
    public AudioRecorder recorder;
    /**
     * 播放器
     */
    public AudioPlayer playback;

    public AudioManager audioManager;

    /**
     * Receiver waiting for the Bluetooth SCO link before recording starts. It is kept here so it
     * can be unregistered when a new take begins or the screen is destroyed, and it is set back to
     * null once it has fired or been unregistered.
     */
    private BroadcastReceiver scoReceiver;

    /**
     * Recording limit in milliseconds, ten minutes (600000) by default. It is replaced by the
     * user's setting in shouldInitData and is also shown as the total next to the elapsed time
     * while recording.
     */
    public long maxDuration = 10 * 60 * 1000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void initViews() {
        waveView = findViewById(R.id.view_recording_wave);
        recordButton = findViewById(R.id.btn_record);
        durationText = findViewById(R.id.tv_duration);
        playButton = findViewById(R.id.btn_record_play);
        deleteButton = findViewById(R.id.btn_record_delete);
        finishButton = findViewById(R.id.btn_record_finish);
        tipsText = findViewById(R.id.tv_tips);
    }

    @Override
    public void initData() {
        playback = new AudioPlayer();
    }

    @Override
    public boolean shouldInitData() {
        // Fetched here because startRecording and the recorder's onStop both need it to start and
        // stop Bluetooth SCO.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // The configured limit is in seconds.
        AppSettings settings = UserManager.getInstance().getAppSettings();
        if (settings != null) {
            // For example, a setting of 60 gives 60000 ms; without settings the ten-minute default
            // stays.
            maxDuration = settings.getRecordMaxTime() * 1000;
        }

        // Shows zero elapsed against the limit before any take exists.
        updateDurationText(0, maxDuration);

        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // May only request the microphone permission instead of attaching the listener;
        // onRequestPermissionsResult calls it again once the permission is granted.
        setupRecordTouchListener();
        playback.setListener(new AudioPlayer.PlayerListener() {
            // startPosition stores the total length passed to onStart; it is used as the total in
            // the duration text and to tell in onFinish whether playback reached the end.
            public long startPosition;
            public long currentPosition;

            @Override
            public void onStart(long duration) {
                startPosition = duration;
                // Delete and finish stay disabled while playback runs, so the take cannot be
                // removed or encoded until onFinish turns them back on.
                runOnUiThread(() -> {
                    deleteButton.setEnabled(false);
                    deleteButton.setAlpha(0.7f);
                    finishButton.setEnabled(false);
                    finishButton.setAlpha(0.7f);
                    playButton.setSelected(true);
                });
            }

            @Override
            public void onProgress(float progress, long position) {
                currentPosition = position;
                waveView.setProgress(progress);
                runOnUiThread(() -> {
                    updateDurationText(position, startPosition);
                });
            }

            @Override
            public void onFinish() {
                // Progress is cleared only when the last reported position equals the total
                // length, meaning playback reached the end; otherwise the wave view keeps its
                // current progress.
                if (currentPosition == startPosition) {
                    waveView.setProgress(0f);
                }
                runOnUiThread(() -> {
                    deleteButton.setEnabled(true);
                    deleteButton.setAlpha(1f);
                    finishButton.setEnabled(true);
                    finishButton.setAlpha(1f);
                    playButton.setSelected(false);
                });
            }
        });
    }

    @Override
    public String getPageName() {
        return "录音";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_record_play:
                // The play button's selected state mirrors playback, set in onStart and cleared in
                // onFinish, so it decides between pause and play.
                if (playButton.isSelected()) {
                    playback.pause();
                } else {
                    playback.play();
                }

                break;
            case R.id.btn_record_delete:
                showDeleteConfirm();
                break;
            case R.id.btn_record_finish:
                saveRecording();
                break;
        }
    }

    /**
     * Only the OK button is wired to resetRecording, which deletes the take and returns the screen
     * to the record state.
     */
    public final void showDeleteConfirm() {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        builder.msgText = new StyledText("确定删除音频？");
        builder.setCancelText("取消");
        builder.okText = new StyledText("确定");
        builder.okListener = (dialog, which) -> {
            dialog.dismiss();
            resetRecording();
        };
        builder.create().show();
    }

    public final void saveRecording() {
        // Without a raw file there is nothing to encode, so the screen goes back to the record
        // state.
        if (voiceFile == null) {
            ToastUtil.show(activity, "系统错误，请重新录制");
            resetRecording();
            return;
        }
        // The other buttons are locked and the finish button shows loading while encoding runs;
        // the subscriber unlocks them on failure, and on success the activity finishes instead.
        recordButton.setEnabled(false);
        recordButton.setAlpha(0.7f);
        playButton.setEnabled(false);
        playButton.setAlpha(0.7f);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.7f);
        finishButton.startLoading();
        disposables.add(SchedulerTransformer
                .subscribeOnBackground(Observable.just(1))
                .map(new Function<Integer, NullableBox<AudioBean>>() {
                    @Override
                    public NullableBox<AudioBean> apply(Integer integer) throws Exception {
                        // The output name uses the current millis; if no cache file is available,
                        // the empty box is reported as a failure by the subscriber.
                        File file = new ExternalCacheHelper().getCacheFile(getApplicationContext(), "voice", System.currentTimeMillis() + ".m4a");
                        if (file == null) return new NullableBox<>(null);
                        AudioBean bean = new AudioBean();
                        bean.audio = file.getPath();
                        M4aCodec codec = new M4aCodec(44100, 2, 128 * 1000);
                        codec.outputPath = file.getPath();
                        RandomAccessFile randomAccessFile = null;
                        try {
                            codec.start();
                            randomAccessFile = new RandomAccessFile(voiceFile, "r");
                            // Each pass reads one DataRecord from the raw file. A record whose
                            // length is zero or less marks the end: its timestamp becomes the clip
                            // duration, and the encoder is closed so the output is finished.
                            while (true) {
                                DataRecord dataRecord = new DataRecord();
                                dataRecord.read(randomAccessFile);
                                if (dataRecord.length <= 0) {
                                    bean.duration = dataRecord.timestamp;
                                    codec.close();
                                    break;
                                }
                                codec.writeSamples(dataRecord.payload, dataRecord.length, 0.0f, 0L);
                            }
                        } catch (Exception e) {
                            try {
                                codec.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            return new NullableBox<>(null);
                        } finally {
                            if (randomAccessFile != null) {
                                try {
                                    randomAccessFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return new NullableBox<>(bean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NullableBox<AudioBean>>() {
                    @Override
                    public void accept(NullableBox<AudioBean> audioBeanNullableBox) {
                        finishButton.stopLoading();
                        // A duration of 0 counts as failure too, such as when the first record
                        // read is already the end marker; the buttons are unlocked so the user can
                        // try again.
                        if (audioBeanNullableBox.isNull() || audioBeanNullableBox.getValue().getDuration() == 0) {
                            ToastUtil.show(activity, "保存录音文件失败");
                            recordButton.setEnabled(true);
                            recordButton.setAlpha(1f);
                            playButton.setEnabled(true);
                            playButton.setAlpha(1f);
                            deleteButton.setEnabled(true);
                            deleteButton.setAlpha(1f);
                            return;
                        }
                        Intent intent = new Intent();
                        // The caller receives the bean in the "voice" extra together with
                        // RESULT_OK.
                        intent.putExtra("voice", audioBeanNullableBox.getValue());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Stops any running recorder and playback and drops a pending SCO receiver so none of them
        // outlive the screen.
        stopRecording();
        if (playback != null) {
            playback.pause();
        }
        if (scoReceiver != null) {
            unregisterReceiver(scoReceiver);
            scoReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including after a successful save, uses this exit animation.
        overridePendingTransition(R.anim.anim_empty, R.anim.anim_bottom_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for the single RECORD_AUDIO
        // permission. On a grant the touch listener is attached; on a denial the button stays
        // without one.
        if (requestCode == REQUEST_CODE_RECORD_AUDIO && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupRecordTouchListener();
            }
        }
    }

    /**
     * Deletes the raw file and returns every control to the initial record state, including the
     * limit shown as the total.
     */
    public final void resetRecording() {
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
        waveView.clear();
        recordButton.setVisibility(View.VISIBLE);
        updateDurationText(0, maxDuration);
        playButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        finishButton.setVisibility(View.INVISIBLE);
        tipsText.setText("点击录制");
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupRecordTouchListener() {
        // On API 23 and later, without permission the method returns before attaching the
        // listener, so the button does nothing until permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
                return;
            }
        }
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            // pressTime is set on every touch down, while recordStartTime is set only when that
            // touch starts a new take.
            public long pressTime = 0;

            public long recordStartTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        // A new take starts only when there is no recorder or it is not recording,
                        // so a second press during recording keeps the current take going.
                        if (recorder == null || !recorder.isRecording()) {
                            recordStartTime = System.currentTimeMillis();
                            startRecording();
                            v.setSelected(true);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 间隔太近
                        if (System.currentTimeMillis() - pressTime < 200 && System.currentTimeMillis() - recordStartTime < 500) {
                            return true;
                        }
                        stopRecording();
                        v.setSelected(false);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture stops recording without the quick-release check.
                        stopRecording();
                        v.setSelected(false);
                        return true;
                }
                return false;
            }
        });
    }


    /**
     * 启动录音
     */
    public final void startRecording() {
        // This check is repeated here because the listener can outlive a permission change;
        // without permission the request is made and no take starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
                return;
            }
        }
        // The previous raw file is deleted before a new timestamped file replaces it.
        if (voiceFile != null) {
            voiceFile.delete();
        }
        voiceFile = new ExternalCacheHelper().getCacheFile(activity, "voice", System.currentTimeMillis() + ".lvm");
        if (voiceFile == null) {
            ToastUtil.show(activity, "获取缓存文件失败");
            return;
        }

        // If the recorder cannot be built, the record button is disabled for the rest of this
        // screen.
        try {
            recorder = new AudioRecorder();
        } catch (Exception e) {
            ToastUtil.show(activity, "手机系统不支持，无法录音");
            recordButton.setEnabled(false);
            Logger.errorThrowable("Recorder", e);
            return;
        }
        recorder.setOutputPath(voiceFile.getPath());
        recorder.setListener(new AudioRecorder.RecordListener() {
            public long startTime;

            public long lastPosition;

            public int frameCount;

            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
                tipsText.setAlpha(0f);
            }

            @Override
            public void onVolume(long position, float volume) {
                lastPosition = position;
                // Only every other volume report is drawn: frameCount starts at 0, so reports 0,
                // 2, 4 and so on are added to the wave.
                if (frameCount++ % 2 == 0)
                    waveView.addLevel(volume);
                runOnUiThread(() -> updateDurationText(position, maxDuration));
                // With a 60000 ms limit, the report at position 60000 stops the recording, and the
                // stop then arrives through onStop.
                if (position >= maxDuration) {
                    stopRecording();
                }
            }

            @Override
            public void onStop() {
                runOnUiThread(() -> {
                    tipsText.setAlpha(1f);
                    // The length is measured by wall clock from onStart. Takes under 3000 ms are
                    // discarded through resetRecording and never loaded into the player.
                    if (System.currentTimeMillis() - startTime < 3000) {
                        resetRecording();
                        ToastUtil.show(activity, "录音太短了，没有办法保存哦~”");
                        return;
                    }
                    try {
                        // A failure to load the file is only printed; the screen still switches to
                        // review mode.
                        playback.setPath(voiceFile.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    tipsText.setText("试听");
                    waveView.setProgress(0f);
                    // Playback review shows zero elapsed against the take's last reported
                    // position.
                    updateDurationText(0, lastPosition);
                    recordButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);

                });

                // Releases the SCO link if recording turned it on.
                if (audioManager.isBluetoothScoOn()) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                }

            }
        });
        HeadsetDetector wiredDetector = new HeadsetDetector();
        // With a Bluetooth headset present, starting the recorder is deferred until the SCO state
        // broadcast arrives; any earlier receiver is removed first so only one is waiting.
        if (wiredDetector.hasBluetoothScoDevice(audioManager) && wiredDetector.isBluetoothHeadsetConnected()) {
            if (scoReceiver != null) {
                unregisterReceiver(scoReceiver);
                scoReceiver = null;
            }
            scoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int ttsVolume = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
                    // The value 1 equals AudioManager.SCO_AUDIO_STATE_CONNECTED; other states are
                    // ignored and the receiver keeps waiting.
                    if (1 == ttsVolume) {
                        audioManager.setBluetoothScoOn(true);
                        // The receiver unregisters itself on the first connected state, so the
                        // recorder is started only once per take.
                        context.unregisterReceiver(this);
                        scoReceiver = null;
                        try {
                            recorder.start();
                        } catch (IOException e) {
                            stopRecording();
                            showRecordFailedDialog();
                            e.printStackTrace();
                        }
                    }
                }
            };
            activity.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));

            // The receiver is registered before SCO is started so that the state broadcast is not
            // missed.
            audioManager.startBluetoothSco();
        } else {
            try {
                // Without a Bluetooth headset recording starts at once; a failure closes the
                // recorder and explains the problem in a dialog.
                recorder.start();
            } catch (Exception e) {
                stopRecording();
                showRecordFailedDialog();
                e.printStackTrace();
            }
        }
    }

    public final void showRecordFailedDialog() {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
        builder.titleText = new StyledText("录音失败");
        builder.msgText = new StyledText("检查到当前录音失败，可能由于手机的录音权限被系统或者其他软件禁止所致。");
        builder.okText = new StyledText("确定");
        builder.okListener = (dialog, which) -> dialog.dismiss();
        builder.create().show();
    }

    /**
     * 停止录音
     */
    public final void stopRecording() {
        // Only closes the recorder; the change of screen state happens in the listener's onStop.
        // When no recorder exists, nothing happens.
        if (recorder != null) {
            recorder.close();
        }
    }

    public final void updateDurationText(long duration, long maxDuration) {
        // Both values are formatted by TimeUtils into an "elapsed/total" label.
        durationText.setText(String.format("%s/%s",
                TimeUtils.formatDuration(duration),
                TimeUtils.formatDuration(maxDuration)));
    }

}
