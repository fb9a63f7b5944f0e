/*
 * Hosts one lesson and picks the fragment that plays it from the lesson's content type, live
 * status and screen type. Each choice is committed with replace(...).commitNow() into
 * layout_container and kept as currentFragment. On exit, finish asks that fragment for its watch
 * percentage and reports it to the server with the start and end times. The lesson is returned to
 * the caller when progress was made or the view model delivered an updated lesson. Back presses go
 * to the fragment first. Landscape lessons force landscape orientation and hide the system bars,
 * and the bars are hidden again each time the window regains focus.
 */
package com.ixrorel.promise.ui.course.lesson;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import app.lesson.fragment.LessonAudioFragment;
import app.lesson.fragment.LessonBaseFragment;
import app.lesson.fragment.LessonBottomVideoFragment;
import app.lesson.fragment.LessonErrorFragment;
import app.lesson.fragment.LessonLiveFragment;
import app.lesson.fragment.LessonVideoFragment;

import app.meeting.LessonMeetingFragment;

import app.viewmodel.LessonViewModel;

import app.group.request.ReplaceCourseWatchProgressRequest;

import app.params.BaseRequest;

import app.http2.HttpTool;

import java.util.ArrayList;
import java.util.Collections;

public class LessonDetailActivity extends BaseActivity {

    /**
     * Read from the "bean" extra. Replaced by view-model updates and returned in the result
     * together with position.
     */
    public LessonBean lesson;
    public ChildBean child;
    public LessonViewModel viewModel;
    /**
     * Set only by showLandscapePlayer; while it is null, focus changes do nothing extra.
     */
    public WindowFocusListener focusListener;

    public interface WindowFocusListener {
        void onWindowFocusChanged(boolean hasFocus);
    }

    public String classId;
    public int position;
    /**
     * Null until a show method runs. finish, saveWatchProgress and onBackPressed all handle null.
     */
    public LessonBaseFragment currentFragment;
    /**
     * Recorded when the intent is read and sent later as watchStartTime, in epoch milliseconds.
     */
    public long startTime;
    /**
     * Becomes true once the view model emits, which forces a result even when progress is zero.
     */
    public boolean hasLessonUpdate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lesson_detail;
    }

    @Override
    public String getPageName() {
        return "上课";
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean shouldInitData() {
        startTime = System.currentTimeMillis();
        lesson = getIntent().getParcelableExtra("bean");
        classId = getIntent().getStringExtra("class_id");
        child = getIntent().getParcelableExtra("child");
        position = getIntent().getIntExtra("position", -1);
        viewModel = new ViewModelProvider(this).get(LessonViewModel.class);
        return true;
    }

    @Override
    public void initData() {
        // Example: type 2 with live status 1 and screen type 2 shows the landscape player; live
        // status 2 with a playback video plays the playback; live status 2 without one shows the
        // error page.
        if (lesson.getContentType() == 2) {
            if (lesson.getLiveStatus() == 0 || lesson.getLiveStatus() == 1) {
                if (lesson.getScreenType() == 1 || lesson.getScreenType() == 2) {
                    // 切换横屏
                    showLandscapePlayer();
                } else {
                    showVideoPlayer();
                }
            } else if (lesson.getPlayback() != null && lesson.getPlayback().getVideo() != null) {
                // The lesson's video list is replaced by a one-item list holding the playback
                // video and its duration, and the lesson is then passed to LessonVideoFragment.
                VideoBean bean = new VideoBean();
                bean.video = lesson.getPlayback().getVideo();
                bean.duration = lesson.getPlayback().getDuration();
                lesson.setVideos(new ArrayList<>(Collections.singletonList(bean)));
                // 直接播放回看地址
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.layout_container,
                                currentFragment = LessonVideoFragment.newInstance(
                                        classId,
                                        lesson,
                                        child
                                )
                        )
                        .commitNow();
            } else {
                showDefaultLesson();
                // Returns before the observer is registered, so on this path hasLessonUpdate stays
                // false. The other error path below still observes.
                return;
            }
        } else if (lesson.getContentType() == 1) {
            // 显示音频课
            showAudioLesson();
        } else if (lesson.getContentType() == 3) {
            // 显示文字课的页面
            showTextLesson();
        } else {
            showDefaultLesson();
        }
        // Updates only the stored lesson and the flag; the shown fragment is not replaced.
        viewModel.getLesson().observe(this, this::onLessonUpdated);
    }

    private void onLessonUpdated(LessonBean bean) {
        lesson = bean;
        hasLessonUpdate = true;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finish() {
        // 退出时需要保存观看进度
        int percent = saveWatchProgress();
        // Example: percent 0 with no update sets no result, so the caller gets the default
        // cancelled result. Percent 45 stores 45 on the lesson and returns it.
        if (percent > 0 || hasLessonUpdate) {
            if (percent > 0) {
                lesson.setWatchProgress(percent);
            }
            Intent intent = new Intent();
            // A collapsible live fragment marks the returned lesson with live status -1.
            if (currentFragment != null
                    && currentFragment instanceof LessonLiveFragment
                    && currentFragment.isCollapsible()) {
                lesson.setLiveStatus(-1);
            }
            intent.putExtra("bean", lesson);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 显示文字课
     */
    public final void showTextLesson() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.layout_container,
                        currentFragment = LessonAudioFragment.newInstance(
                                lesson,
                                child,
                                classId)
                )
                .commitNow();
    }

    /**
     * 显示默认页面
     */
    public final void showDefaultLesson() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so below that the earlier flags stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
        currentFragment = LessonErrorFragment.newInstance(lesson);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.layout_container,
                        currentFragment
                )
                .commitNow();
    }

    /**
     * 显示播放视频的页面
     */
    public final void showVideoPlayer() {
        // Black window background behind the player.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        currentFragment = LessonLiveFragment.newInstance(
                lesson,
                child,
                classId
        );
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.layout_container,
                        currentFragment
                )
                .commitNow();
    }

    /**
     * 横屏页面
     */
    public final void showLandscapePlayer() {
        // 窗口重新获得焦点时恢复全屏
        focusListener = this::applyFullscreenFlags;
        // 横屏布局
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 全面屏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        // 设置背景色
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // 显示播放器
        currentFragment = LessonMeetingFragment.newInstance(lesson, child, classId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.layout_container,
                        currentFragment
                )
                .commitNow();
    }

    private void applyFullscreenFlags(boolean hasFocus) {
        if (hasFocus) {
            // 全面屏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * 保存观看进度
     */
    public final int saveWatchProgress() {
        // Returns 0 and sends nothing when there is no lesson or fragment, or when the fragment
        // reports 0.
        if (lesson == null) {
            return 0;
        }
        if (currentFragment == null) {
            return 0;
        }
        int progress = currentFragment.getProgressPercent();
        if (progress == 0) {
            return 0;
        }
        // Sent with a null callback, and the returned Disposable is not kept; finish continues
        // without waiting for a reply.
        BaseRequest updateProgressRequest = new ReplaceCourseWatchProgressRequest(isVisible());
        updateProgressRequest.addHeader("groupId", classId);
        updateProgressRequest.addHeader("contentId", lesson.getContentId());
        updateProgressRequest.addHeader("watchStartTime", String.valueOf(startTime));
        updateProgressRequest.addHeader("watchEndTime", String.valueOf(System.currentTimeMillis()));
        updateProgressRequest.addHeader("percentage", String.valueOf(progress));
        HttpTool.requestWithCallback(updateProgressRequest, null);
        return progress;
    }

    /**
     * 显示音频课
     */
    public final void showAudioLesson() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.layout_container,
                        currentFragment = LessonBottomVideoFragment.newInstance(classId, lesson, child)
                )
                .commitNow();
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true consumes the back press.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards only in landscape mode, the only mode that sets focusListener.
        if (focusListener != null) {
            focusListener.onWindowFocusChanged(hasFocus);
        }
    }
}
