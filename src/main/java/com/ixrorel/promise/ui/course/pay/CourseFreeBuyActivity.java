/*
 * Presents a bottom panel where the user picks one child from a horizontal list and enrolls that
 * child in a free group course. The course_id and class_id extras feed both the child-list
 * request, made once in onDelayedInit, and the order request sent by the submit button. A
 * successful order opens PayResultActivity as a success, sets RESULT_OK and closes this screen.
 * finish is overridden, so every close, including cancel and the success path, first plays the
 * bottom-out animation and only then really finishes.
 */
package com.ixrorel.promise.ui.course.pay;

import android.content.Intent;
import android.util.ArrayMap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.anim.AnimationCallback;
import app.api.CreateGroupOrderRequest;
import app.http.CourseChildListRequest;
import app.hobby.FreeCourseAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.recycler.EdgeSpacingDecoration;
import app.params.BaseRequest;
import app.listener.ClickListener;
import toast.ToastUtil;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.OrderBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.google.gson.Gson;

import java.util.List;

public class CourseFreeBuyActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public FreeCourseAdapter adapter;
    public LoadingWidget loadingWidget;
    public SubmitButton submitButton;

    /**
     * Read from the intent; classId is sent as groupId in both requests.
     */
    public String courseId;
    public String classId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_free_buy;
    }

    @Override
    public boolean shouldInitData() {
        courseId = getIntent().getStringExtra("course_id");
        classId = getIntent().getStringExtra("class_id");
        // Always proceeds, even when either extra is missing.
        return true;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingWidget = findViewById(R.id.widget_loading);
        submitButton = findViewById(R.id.btn_ok);
    }

    @Override
    public void initData() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_root).startAnimation(animation);
        // 10 dp converted to pixels, used by the item decoration.
        int spacing = DensityUtils.dpToPxInt(activity, 10);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        );
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, spacing, spacing));
        // The adapter field is assigned here; loadHobbyChildren and submitOrder read it.
        recyclerView.setAdapter(adapter = new FreeCourseAdapter());
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitOrder();
            }
        });
    }

    @Override
    public void onDelayedInit() {
        loadHobbyChildren();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // Disabling the button keeps repeated taps from restarting the exit animation.
            v.setEnabled(false);
            finish();
        }
    }

    @Override
    public void finish() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CourseFreeBuyActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.layout_root).startAnimation(animation);
    }

    public final void loadHobbyChildren() {
        // Fetches the children for classId. The request's start hides the loading widget, results
        // are appended and the whole list rebound, and failures are shown as a toast.
        BaseRequest request = new CourseChildListRequest();
        request.addHeader("groupId", classId);
        disposables.add(
                HttpTool.requestWithCallback(
                        request
                        , new ResponseCallback<List<HobbyChildBean>>() {
                            @Override
                            public void onStart(int requestCode) {
                                loadingWidget.clearAnimation();
                                loadingWidget.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(int requestCode, String msg) {
                                ToastUtil.show(activity, msg);
                            }

                            @Override
                            public void onSuccess(List<HobbyChildBean> data) {
                                adapter.addAllItems(data);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onProgress(int currentPosition) {
                            }
                        }
                )
        );
    }

    public final void submitOrder() {
        // Nothing is sent unless the adapter's selected position is a valid index into its items;
        // the getItem call below relies on this check.
        if (!CollectionUtils.isValidIndex(adapter.getSelectedPosition(), adapter.getItems())) {
            ToastUtil.show(activity, "请先选择孩子");
            return;
        }
        // The button enters its loading state here, and the request's onStart callback stops it
        // again.
        submitButton.startLoading();
        BaseRequest request = new CreateGroupOrderRequest();
        request.addHeader("", "");
        // Gson turns the map into one JSON object with groupId, courseId and childId keys, which
        // is sent as the ext header.
        ArrayMap<String, Object> stringObjectArrayMap = new ArrayMap<>();
        stringObjectArrayMap.put("groupId", classId);
        stringObjectArrayMap.put("courseId", courseId);
        stringObjectArrayMap.put("childId", adapter.getItem(adapter.getSelectedPosition()).getChildId());
        request.addHeader("businessId", "30001");

        request.addHeader("ext", new Gson().toJson(stringObjectArrayMap));
        disposables.add(HttpTool.requestWithCallback(
                request
                , new ResponseCallback<OrderBean>() {
            @Override
            public void onStart(int requestCode) {
                submitButton.stopLoading();
            }

            @Override
            public void onFailure(int requestCode, String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onSuccess(OrderBean data) {
                // Only a successful order moves on to the result screen; failures stay here with a
                // toast.
                navigateToPayResult();
            }

            @Override
            public void onProgress(int currentPosition) {
            }
        }
        ));
    }

    public final void navigateToPayResult() {
        // Reports success to PayResultActivity with the course and class ids and a fixed message.
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra("success", true);
        intent.putExtra("course_id", courseId);
        intent.putExtra("class_id", classId);
        intent.putExtra("msg", "报名成功");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        // The result is set before finish, which here animates first and then closes.
        setResult(RESULT_OK);
        finish();
    }
}
