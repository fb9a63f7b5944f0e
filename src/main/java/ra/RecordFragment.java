/*
 * Runs a camera recording screen for short videos. bindEvents builds a VideoRecorder and binds it
 * to the preview surface, bindData wires the controls, and onClick handles every control. Pressing
 * start toggles recording together with a one-second timer that stops the take at the limit.
 * Stopping passes the recorded file to EditVideoActivity, and an OK result from that editor
 * becomes a VideoBean returned to the host activity. A video picked from the album goes through
 * the same editor. An accelerometer listener, registered in onResume and removed in onStop, asks
 * the recorder to refocus when the device moves, and onStop also discards any take still in
 * progress.
 */
package ra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.poetry.PoetryRecordTipWidget;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.dimen.TimeUtils;
import toast.ToastUtil;

/**
 * Uses context and disposables inherited from BaseFragment. The timer is held in disposables, so
 * clearing that composite stops the timer.
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult.
     */
    public static final int REQUEST_EDIT_VIDEO = 1;//请求编辑
    /**
     * The pick result does not finish the screen: it opens the editor under REQUEST_EDIT_VIDEO, so
     * both paths end in the same branch of onActivityResult.
     */
    public static final int REQUEST_PICK_VIDEO = 2;//请求拾取
    /**
     * updateTimer increments before comparing, so ticks 1 to 90 display 00:01 to 01:30 and the
     * 91st tick stops the recording, which matches the fixed "/01:30" suffix.
     */
    public static final int MAX_RECORD_SECONDS = 91;
    public static final int MAX_DURATION_MS = 600;
    /**
     * Accelerometer readings that arrive sooner than this after the last accepted reading are
     * dropped.
     */
    public static final int SENSOR_INTERVAL_MS = 200;

    public ConstraintLayout rootLayout;
    public SurfaceView surfaceView;
    public ImageButton startButton;
    public ImageButton switchButton;
    public ImageButton albumButton;
    public ImageButton backButton;
    public Button showTipsButton;
    public ImageButton closeTipButton;
    public TextView timeText;
    public PoetryRecordTipWidget tipWidget;

    /**
     * Assigned in bindEvents before the output-directory check, so it exists even when that check
     * returns early.
     */
    public VideoRecorder recorder;

    /**
     * Time of the last accepted sensor reading; it starts at 0, so the first reading always passes
     * the throttle.
     */
    public long lastSensorTime;
    // 相机自动对焦的逻辑
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Absolute axis values recorded when that axis last triggered a refocus; each is updated only
     * by its own axis.
     */
    public float lastX, lastY, lastZ;

    /**
     * Turns device movement into refocus requests: throttle, take absolute values, then compare
     * each axis with its last recorded value.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }

            long time = System.currentTimeMillis();

            if (time - lastSensorTime < SENSOR_INTERVAL_MS) {
                return;
            }

            lastSensorTime = time;

            // 三轴加速度
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // 参数绝对化
            float xa = Math.abs(x);
            float ya = Math.abs(y);
            float za = Math.abs(z);

            // 自动聚焦的判断
            if (Math.abs(xa - lastX) > 0.5d) {
                lastX = xa;
                recorder.autoFocus();
            } else if (Math.abs(ya - lastY) > 0.5d) {
                lastY = ya;
                recorder.autoFocus();
            } else if (Math.abs(za - lastZ) > 0.5d) {
                lastZ = za;
                recorder.autoFocus();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String video = data.getStringExtra("video");
                String image = data.getStringExtra("image");
                long startTime = data.getLongExtra("startTime", 0);
                long endTime = data.getLongExtra("endTime", 0);
                // The duration is end minus start, and missing extras default to 0; start 2000 and
                // end 12000 give a bean with start 2000 and length 10000.
                VideoBean videoBean = new VideoBean(image, video, startTime, endTime - startTime);
                Intent intent = new Intent();
                intent.putExtra("video", videoBean);
                // Result and finish happen only while the fragment is still attached to an
                // activity.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else if (requestCode == REQUEST_PICK_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Only the first selected Uri is used; it is turned into a file path for the
                // editor.
                List<Uri> uris = com.zhihu.matisse.Matisse.obtainResult(data);
                if (uris != null && uris.size() != 0) {
                    Intent intent = new Intent(context, EditVideoActivity.class);
                    intent.putExtra("srcvideo", com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getPath(context.getContentResolver(), uris.get(0)));
                    startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                }
            }
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        rootLayout = view.findViewById(R.id.root);
        surfaceView = view.findViewById(com.ixrorel.promise.R.id.surface);
        startButton = view.findViewById(com.ixrorel.promise.R.id.ivb_start);
        switchButton = view.findViewById(com.ixrorel.promise.R.id.ivb_switch);
        albumButton = view.findViewById(com.ixrorel.promise.R.id.ivb_album);
        backButton = view.findViewById(com.ixrorel.promise.R.id.ivb_back);
        showTipsButton = view.findViewById(com.ixrorel.promise.R.id.btn_show_tips);
        tipWidget = view.findViewById(com.ixrorel.promise.R.id.tip_widget);
        closeTipButton = view.findViewById(com.ixrorel.promise.R.id.ivb_close_tip);
        timeText = view.findViewById(com.ixrorel.promise.R.id.tv_time);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean result) {

    }

    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null && getActivity().getIntent() != null) {
            PoetryBean bean = getActivity().getIntent().getParcelableExtra("poem");
            if (bean != null) {
                tipWidget.setData(bean);
            }
        }
        // 初始化录制器
        recorder = new VideoRecorder(getActivity());
        recorder.setMode(VideoRecorder.MODE_VIDEO);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            recorder.setOutputDir(context.getExternalFilesDir(""));
        } else {
            File outputDir = new File(Environment.getExternalStorageDirectory(), "小约定");
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) {
                    ToastUtil.show(context, "抱歉该手机创建，文件失败，请选择相册功能");
                    // On failure, the file name and surface binding below are skipped, so no
                    // preview starts.
                    return;
                }
            }
            recorder.setOutputDir(outputDir);
        }

        // One name per call of bindEvents; each recording made afterwards writes to this same
        // path.
        recorder.setFileName(UUID.randomUUID() + ".mp4");
        // The camera opens only once the surface is created, through the callback this registers.
        recorder.bindSurfaceView(surfaceView);
    }

    @Override
    public void bindData(@NonNull View view) {
        // 控制按钮事件
        startButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        showTipsButton.setOnClickListener(this);
        closeTipButton.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public final void resetTimer() {
        disposables.clear();// 取消计时器
        timeText.setText("00:00");// 重置时间
    }


    /**
     * The tick value is ignored; elapsed seconds live in the counter that startTimer creates for
     * each take.
     */
    private void updateTimer(AtomicInteger seconds, Long time) throws Throwable {
        //实时展示时间
        seconds.getAndIncrement();
        if (MAX_RECORD_SECONDS <= seconds.get()) {
            // Goes through onClick's start case, exactly like a tap: it stops recording, flips the
            // button, opens the editor and resets the timer.
            startButton.callOnClick();
            disposables.clear();
            return;
        }
        // Elapsed seconds are converted to milliseconds for formatDuration, for example 5 becomes
        // 5000.
        timeText.setText(String.format(Locale.CHINA, "%s/01:30", TimeUtils.formatDuration(seconds.get() * 1000)));
    }

    /**
     * A new counter is made for each take, and the first tick comes one second after start. Ticks
     * are observed on the main thread because updateTimer touches views.
     */
    public final void startTimer() {
        // 启动计时器，显示时间
        AtomicInteger seconds = new AtomicInteger();
        disposables.add(Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(time -> updateTimer(seconds, time)));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixrorel.promise.R.id.ivb_switch://转化
                //正在以录像，无法切换
                if (recorder.isRecording()) {
                    return;
                }
                recorder.switchCamera(); // 切换摄像头
                break;
            case com.ixrorel.promise.R.id.ivb_back:
                //关闭界面
                requireActivity().finish();
                break;
            case com.ixrorel.promise.R.id.ivb_start:
                // 开始或停止录像
                recorder.toggleRecording();
                // The button's selected state tracks the toggle: selected means a take was just
                // started, unselected means it was just stopped.
                startButton.setSelected(!startButton.isSelected());//表示相反的状态
                if (!startButton.isSelected()) {
                    // The file just stopped goes to the editor, whose result returns to the
                    // REQUEST_EDIT_VIDEO branch.
                    Intent intent = new Intent(context, EditVideoActivity.class);
                    intent.putExtra("srcvideo", recorder.getOutputPath());
                    startActivityForResult(intent, REQUEST_EDIT_VIDEO);
                    resetTimer();
                } else {
                    startTimer();
                }
                break;
            case com.ixrorel.promise.R.id.ivb_album:
                if (recorder.isRecording())
                    return;
                // 录像中不能打开相册选择视频
                com.zhihu.matisse.SelectionCreator creator = com.zhihu.matisse.Matisse.from(this).choose(MimeType.ofVideo());
                // Picker options are written straight onto the shared SelectionSpec instance
                // between choose() and forResult, alongside the builder calls on creator.
                com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().showSingleMediaType = true;
                com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().countable = true;
                creator = creator.maxSelectablePerMediaType(1, 1);
                com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().captureStrategy = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, context.getPackageName() + ".file.provider", null);
                com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().orientation = 1;
                creator = creator.thumbnailScale(0.85f);
                com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.Matisse_White;
                creator.forResult(REQUEST_PICK_VIDEO);
                break;
            case com.ixrorel.promise.R.id.btn_show_tips:
            case com.ixrorel.promise.R.id.ivb_close_tip:
                // Both tip buttons share one toggle driven by the widget's current visibility. The
                // cloned constraint set changes only the widget, and beginDelayedTransition must
                // come before applyTo for the change to animate.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout); // 复制约束
                TransitionManager.beginDelayedTransition(rootLayout);
                if (tipWidget.getVisibility() == View.VISIBLE) {
                    constraintSet.setVisibility(com.ixrorel.promise.R.id.tip_widget, View.INVISIBLE);
                    closeTipButton.setVisibility(View.INVISIBLE);
                    showTipsButton.setVisibility(View.VISIBLE);
                } else {
                    constraintSet.setVisibility(com.ixrorel.promise.R.id.tip_widget, View.VISIBLE);
                    closeTipButton.setVisibility(View.VISIBLE);
                    showTipsButton.setVisibility(View.INVISIBLE);
                }
                constraintSet.applyTo(rootLayout);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor manager is looked up once. The listener is registered on every call here and
        // removed in onStop, so registrations stay paired.
        if (getActivity() != null && sensorManager == null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager != null)
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recorder.isRecording()) {
            recorder.stopAndDiscard();
            startButton.setSelected(false);
            resetTimer();
        }
        if (sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public int getLayoutId() {
        return com.ixrorel.promise.R.layout.fragment_video_recorder;
    }

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }
}
