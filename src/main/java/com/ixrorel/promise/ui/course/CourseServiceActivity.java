/*
 * Shows a course's list of services in a panel that slides up from the bottom. The course id comes
 * from the course_id extra, and in initData the panel animates in and the loading view shows.
 * After delayed init, one request keyed by courseId fills the adapter. Closing through finish
 * plays a slide-out first and ends the activity only when that animation completes.
 */
package com.ixrorel.promise.ui.course;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;

import app.anim.AnimationCallback;
import app.analysis.bean.CourseConfigBean;
import app.api.CourseConfigListRequest;
import app.course.adapter.CourseServiceAdapter;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import toast.ToastUtil;

import java.util.List;

public class CourseServiceActivity extends BaseActivity {

    public RecyclerView serviceList;
    public CourseServiceAdapter serviceAdapter;

    public AutoClearAnimationFrameLayout loadingContainer;

    public String courseId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_service;
    }

    @Override
    public boolean shouldInitData() {
        courseId = getIntent().getStringExtra("course_id");
        return true;
    }

    @Override
    public void initViews() {
        loadingContainer = findViewById(R.id.container_loading);
        serviceList = findViewById(R.id.list_service);
    }

    @Override
    public void initData() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);

        loadingContainer.showLoading();

        // The same 30 dp value is used both as the start spacing and as both edge spacings of each
        // row.
        int defaultSpacing = DensityUtils.dpToPxInt(activity, 30);
        serviceAdapter = new CourseServiceAdapter();
        serviceList.setAdapter(serviceAdapter);
        serviceList.setLayoutManager(new LinearLayoutManager(activity));
        serviceList.addItemDecoration(new StartSpacingDecoration(
                1, defaultSpacing));
        serviceList.addItemDecoration(new EdgeSpacingDecoration(
                1, defaultSpacing, defaultSpacing));

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onDelayedInit() {
        loadServices();
    }

    @Override
    public void finish() {
        // Every finish() call, including the one from the close button, first plays the slide-out
        // on the content layout. The real finish and the fade transition run in onAnimationEnd, so
        // the activity stays alive for the length of the animation.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // super.finish is qualified with the outer class because this code runs inside the
                // anonymous listener; calling the overridden finish here would start the slide-out
                // again.
                CourseServiceActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }

    /**
     * 请求课程的服务列表
     */
    public final void loadServices() {
        BaseRequest request =
                new CourseConfigListRequest(isVisible());
        // Only the course id is sent, as a header.
        request.addHeader("courseId", courseId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<CourseConfigBean>>() {
            @Override
            public void onStart(int type) {
                loadingContainer.removeAllViews();
            }

            @Override
            public void onSuccess(List<CourseConfigBean> courseConfigs) {
                // Configs are appended to the adapter, so a second load would add them again; the
                // loading container is left unchanged on success.
                serviceAdapter.addAllItems(courseConfigs);
                serviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure only toasts the message, and the list keeps whatever it already held.
                ToastUtil.show(activity, message);
            }

            @Override
            public void onProgress(int totalProgress) {

            }
        }));
    }

    @Override
    public String getPageName() {
        return "课程服务说明";
    }
}
