/*
 * Lists the lessons of a course and class in pages of 30, using a server-returned cursor. The
 * first load starts at cursor 0 and replaces the list, while the adapter's load-more callback
 * appends the next page from the stored cursor. When the activity is not opened from the class
 * room, tapping a lesson shows a purchase dialog. Confirming that dialog returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.ixrorel.promise.ui.course;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;

import app.course.adapter.LessonScheduleAdapter;
import app.api.CourseContentListRequest;
import app.dimen.DensityUtils;
import app.share.CourseBuyDialog;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.response.ResponseDataBean;
import app.dialog.StyledText;
import toast.ToastUtil;

public class LessonListActivity extends BaseActivity {

    public String courseId;
    public String classId;
    public AutoClearAnimationFrameLayout loadingLayout;
    public RecyclerView recyclerView;
    public LessonScheduleAdapter adapter;
    public long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lesson_list;
    }

    @Override
    public boolean shouldInitData() {
        // The extras are read here so they are set before onDelayedInit sends the first request;
        // true is always returned.
        courseId = getIntent().getStringExtra("course_id");
        classId = getIntent().getStringExtra("class_id");
        return true;
    }

    @Override
    public void onDelayedInit() {
        loadLessons(true);
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingLayout = findViewById(R.id.frame_auto_clear_animation);
    }

    @Override
    public void initData() {
        loadingLayout.showLoading();
        adapter = new LessonScheduleAdapter(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(activity, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(activity, 10), DensityUtils.dpToPxInt(activity, 10)));
    }

    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(() -> loadLessons(false));
        // Item clicks, and so the purchase dialog, are wired only when the from_class_room extra
        // is false or absent.
        if (!getIntent().getBooleanExtra("from_class_room", false)) {
            adapter.setOnItemClickListener(recyclerView, this::onLessonItemClick);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "课程大纲";
    }

    /**
     * 加载课程内容
     *
     * @param clear 是否清除原有记录
     */
    public final void loadLessons(boolean clear) {
        if (clear) {
            // A clearing load restarts from cursor 0; otherwise the cursor stored by the previous
            // success is sent, which continues the paging.
            cursor = 0;
        }
        BaseRequest request = new CourseContentListRequest(isVisible());
        // courseId is sent only when present, but groupId and the paging headers are always added.
        if (courseId != null) {
            request.addHeader("courseId", courseId);
        }
        request.addHeader("groupId", classId);
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("limit", String.valueOf(30));
        // The clear flag is handed to the DialogCallback constructor.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<LessonBean>>(clear) {

            public void onSuccess(ResponseDataBean<LessonBean> data) {
                // The returned cursor is stored before the list is touched, so the next load-more
                // request asks for the following page.
                cursor = data.getCursor();
                // Items are replaced rather than appended only when isCancelable() reports true.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.addAllItems(data.getList());
                adapter.setNoMore(data.isHasMore());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart(int taskId) {
                // Once the request starts, the child views of loadingLayout, filled by showLoading
                // in initData, are removed.
                loadingLayout.removeAllViews();
            }

            @Override
            public void onFailure(int taskId, String message) {
                // On failure the loading area is hidden and the list keeps whatever it already
                // held.
                loadingLayout.setVisibility(View.INVISIBLE);
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                ToastUtil.show(activity, message);
            }
        }));
    }

    // region : item listeners

    /**
     * 课程点击事件
     *
     * @param view     布局
     * @param position 位置
     */
    private void onLessonItemClick(int viewType, View view, int position) {
        // 付费课程展示付费框
        CourseBuyDialog.Builder builder = new CourseBuyDialog.Builder(this);
        builder.title = new StyledText("尚未购买");
        builder.message = new StyledText("正式课程需购买后才可查看");
        builder.positiveButton = new StyledText("购买课程");
        builder.positiveListener = this::onPurchaseDialogConfirm;
        // The dialog is the same for every row; viewType, view and position are not used.
        builder.create().show();
    }

    /**
     * 处理付费框
     *
     * @param dialog 对话框
     * @param i      对应按钮的ID
     */
    private void onPurchaseDialogConfirm(DialogInterface dialog, int i) {
        dialog.dismiss();
        // RESULT_OK tells the caller that the buy button was pressed, and the caller decides what
        // follows.
        setResult(RESULT_OK);
        finish();
    }


    // endregion : item listeners
}
