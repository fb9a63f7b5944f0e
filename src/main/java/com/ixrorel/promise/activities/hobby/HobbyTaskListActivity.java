package com.ixrorel.promise.activities.hobby;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.refresh.HeaderRefreshHolder;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;
import com.ixrorel.promise.ui.score.ScoreActivity;

import io.reactivex.rxjava3.disposables.Disposable;

import user.UserManager;
import androidx.annotation.Nullable;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.bean.ContentDraft;
import app.event.TitleHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.util.GsonUtils;
import org.greenrobot.eventbus.EventBus;
import app.params.BaseRequest;
import io.reactivex.rxjava3.core.Observable;
import app.common.RequestCallback;
import app.common.ReviewResultList;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import task.list.TaskListAdapter;
import app.request3.TodayTaskRequest;
import toast.ToastUtil;
import app.dimen.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class HobbyTaskListActivity extends BaseActivity {

    public static final int REQUEST_SCORE = 1;

    public RefreshLayout      refreshLayout;
    public HeaderRefreshHolder headerHolder;

    public RecyclerView        recyclerView;
    public TaskListAdapter     adapter;
    public HobbyBean           hobby;
    public HobbyChildBean      child;
    public List<TaskBean> tasks = new ArrayList<>();

    public boolean resultChanged; // 结果是否发生变化
    @Override
    public int getLayoutId2() {
        return R.layout.activity_hobby_task_list;
    }

    @Override
    public String getTitleText() {
        return "兴趣组任务列表";
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.index_refresh_layout);
        headerHolder = findViewById(R.id.refresh_header_view);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobby");
        child = getIntent().getParcelableExtra("child");
        // This callback receives review results for uploaded drafts. It is registered in
        // initListeners and removed in onDestroy. The task is rebuilt from the draft summary JSON
        // and found in the list with indexOf, so matching relies on TaskBean equality.
        reviewCallback = new RequestCallback<ReviewResultBean>() {

            @Override
            public void onSubscribe(Disposable disposable, ContentDraft contentDraft) {

            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {

            }

            @Override
            public void onSuccess(ContentDraft contentDraft, ReviewResultBean reviewResultBean) {
                TaskBean taskBean = GsonUtils.gson.fromJson(contentDraft.getSummary(), TaskBean.class);
                // The adapter is changed only on the main thread. Errors from this stream are
                // ignored.
                disposables.add(
                        Observable.just(taskBean)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        item -> applyReviewResult(reviewResultBean, item),
                                        error -> {}
                                )
                );
            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {
                TaskBean taskBean = GsonUtils.gson.fromJson(contentDraft.getSummary(), TaskBean.class);
                disposables.add(
                        Observable.just(taskBean)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        this::updateTaskStatus,
                                        error -> {}
                                )
                );
            }

            /**
             * 应用审核结果
             * */
            private void applyReviewResult(ReviewResultBean reviewResultBean, TaskBean taskBean) throws Throwable {
                int position = adapter.getItems().indexOf(taskBean);
                // A position of -1 marks the task as reviewed, so a later tap opens scoring
                // instead of uploading. The review record is copied onto the row.
                adapter.getItem(position).setPosition(-1);
                adapter.getItem(position).setRecord(reviewResultBean.getRecord());
                adapter.notifyItemChanged(position);
            }

            /**
             * 更新任务状态
             * */
            private void updateTaskStatus(TaskBean taskBean) throws Throwable {
                int position = adapter.getItems().indexOf(taskBean);
                // When the upload fails, the task's position is set to 2, so a tap opens the video
                // upload screen again.
                adapter.getItem(position).setPosition(2);
                adapter.notifyItemChanged(position);
            }
        };
        return true;
    }

    @Override
    public void initData() {
        adapter = new TaskListAdapter(tasks, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(activity, 10),
                DensityUtils.dpToPxInt(activity, 10)
        ));
        recyclerView.addItemDecoration(new StartSpacingDecoration(
                RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(activity, 10)
        ));
        recyclerView.setAdapter(adapter);
        refreshLayout.setViewHolder(headerHolder);
        refreshLayout.setRecyclerView(recyclerView);
        // The scroll helper is bound to the same adapter the list uses.
        refreshLayout.getScrollHelper().attachAdapter(adapter);
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this::loadTasks);
        adapter.setOnItemClickListener(recyclerView, this::onTaskClick);
        ReviewResultList.getInstance().addListener(reviewCallback);
    }

    @Override
    public void onDelayedInit() {
        loadTasks();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Without a joined child, neither joining nor scoring proceeds. Only a prompt is
                // shown.
                if (child == null) {
                    ToastUtil.show(activity, "请先加入兴趣组");
                    return;
                }
                Intent intent = new Intent(activity, JoinHobbyActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("hobby", hobby);
                intent.putExtra("child", child);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 加载兴趣组任务
     * */
    public final void loadTasks() {
        BaseRequest baseRequest = new TodayTaskRequest(isVisible());
        baseRequest.addHeader("groupId", hobby.getGroupId());
        if (child != null) {
            baseRequest.addHeader("childId", child.getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<List<HobbyTaskBean>>() {
            @Override
            public void onStart(int code) {
                // The refresh indicator is stopped when the request starts.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onProgress(int progress) {}

            @Override
            public void onSuccess(List<HobbyTaskBean> data) {
                // A successful load replaces the whole list, and a null result leaves it empty. A
                // failure only shows a toast and keeps the current rows.
                adapter.clearItems();
                if (data != null) {
                    adapter.addAllItems(data);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only for a scoring request that returned OK with a non-negative
        // position and a task.
        if (requestCode == REQUEST_SCORE && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            TaskBean task = data.getParcelableExtra("task_bean");
            if (position >= 0 && task != null) {
                ChildBean childBean = UserManager.getInstance().getCurrentChild();
                // The title event is posted only when the scored child is the account's current
                // child.
                if (childBean != null && childBean.equals(child)) {
                    EventBus.getDefault().post(new TitleHolder(2, task.getChildId()));
                }
                replaceTask(position, task);
                // This flag makes finish() report RESULT_OK to the caller.
                resultChanged = true;
            }
        }
    }

    /**
     * 替换/移动 list
     * */
    public final void replaceTask(int position, TaskBean task) {
        // A selected task is replaced in place with a payload update. Otherwise it is moved to the
        // end of the list. With 5 rows, a task at position 2 moves to 4, and position 0 also
        // targets getDataCount() - 1, which is 4.
        if (adapter.getItem(position) == null) return;
        if (adapter.getItem(position).isSelected()) { // 被选中
            adapter.setItem(position, task);
            adapter.notifyItemChanged(position, true);
        } else {
            adapter.removeItem(position);
            adapter.addItem(task);
            if (position == 0) {
                adapter.notifyItemMoved(position, adapter.getDataCount() - 1);
            } else {
                adapter.notifyItemMoved(position, adapter.getDataCount() -1 );
            }
        }
    }

    /**
     * 点击任务
     * */
    private void onTaskClick(int viewType, View v, int position) {
        TaskBean task = adapter.getItem(position);
        if (task == null) return;
        if (child == null) {
            ToastUtil.show(activity, "请先加入兴趣组");
            return;
        }
        // Any position other than -1 sends the user to upload a video. Only reviewed tasks, with
        // position -1, go to scoring.
        if (task.getPosition() != -1) {
            Intent intent = new Intent(activity, VideoUploadActivity.class);
            startActivity(intent, ActivityOptions.makeCustomAnimation(
                    activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out
            ).toBundle());
            return;
        }
        Intent intent = new Intent(activity, ScoreActivity.class);
        // The position is passed back by ScoreActivity so that onActivityResult can replace this
        // row.
        intent.putExtra("position", position);
        intent.putExtra("child_bean", child);
        intent.putExtra("task_bean", task);
        intent.putExtra("hobby_id", hobby.getGroupId());
        startActivityForResult(intent, REQUEST_SCORE, ActivityOptions.makeCustomAnimation(
                activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out
        ).toBundle());
    }

    public RequestCallback<ReviewResultBean> reviewCallback;

    @Override
    public void finish() {
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // The listener is removed from the shared result list so that it no longer points at this
        // finished screen.
        ReviewResultList.getInstance().removeListener(reviewCallback);
        super.onDestroy();
    }
}
