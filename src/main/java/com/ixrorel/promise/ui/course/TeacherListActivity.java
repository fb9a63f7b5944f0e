/*
 * Shows the teachers of one class, found by the class_id extra sent as the groupId header, from a
 * single request with no paging. The request starts from onDelayedInit, and its result is appended
 * to the adapter. Tapping a row opens AdultActivity for that teacher.
 */
package com.ixrorel.promise.ui.course;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.course.TeacherBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;

import app.course.adapter.TeacherAdapter;
import app.api.GroupCourseTeachersRequest;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.DividerDecoration;
import app.response.ResponseDataBean;
import toast.ToastUtil;

public class TeacherListActivity extends BaseActivity {

    public String classId;
    public AutoClearAnimationFrameLayout loadingLayout;
    public RecyclerView recyclerView;
    public TeacherAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_teacher_list;
    }

    @Override
    public boolean shouldInitData() {
        classId = getIntent().getStringExtra("class_id");
        // false is reported when the class_id extra is missing, so no class means no setup.
        return classId != null;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingLayout = findViewById(R.id.frame_auto_clear_animation);
    }

    @Override
    public void initData() {
        loadingLayout.showLoading();
        adapter = new TeacherAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The 0.5 dp height is truncated by the int cast; for example, at 3x density 1.5 px
        // becomes 1 px.
        recyclerView.addItemDecoration(new DividerDecoration(1, 439566420, (int) DensityUtils.dpToPx(activity, 0.5f)));
    }

    @Override
    public void onDelayedInit() {
        loadTeachers();
    }

    @Override
    public void initListeners() {
        adapter.setOnItemClickListener(recyclerView, this::onTeacherItemClick);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "老师列表";
    }

    /**
     * 加载老师
     */
    public final void loadTeachers() {
        BaseRequest request = new GroupCourseTeachersRequest(isVisible());
        request.addHeader("groupId", classId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<TeacherBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<TeacherBean> data) {
                // Items are appended without clearing, because this screen loads the list only
                // once, from onDelayedInit.
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart(int taskId) {
                // The loading views shown in initData are removed as soon as the request starts.
                loadingLayout.removeAllViews();
            }

            @Override
            public void onProgress(int taskId) {

            }

            @Override
            public void onFailure(int taskId, String message) {
                // A failure only shows the message; loadingLayout stays as onStart left it and the
                // list stays empty.
                ToastUtil.show(activity, message);
            }
        }));
    }

    // region : listeners

    /**
     * 老师点击事件
     *
     * @param v        布局
     * @param position 位置
     */
    private void onTeacherItemClick(int viewType, View v, int position) {
        // 跳转个人
        if (adapter.getItem(position) != null) {
            // The teacher's displayId is passed under the "userId" extra to open that person's page.
            Intent intent = new Intent(activity, AdultActivity.class);
            // getItem(position) is called again here after the null check, so both calls must
            // return the same row.
            intent.putExtra("userId", adapter.getItem(position).getDisplayId());
            startActivity(intent);
        }
    }

    // endregion : listeners
}
