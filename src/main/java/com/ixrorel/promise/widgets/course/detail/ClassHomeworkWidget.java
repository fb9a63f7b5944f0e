/*
 * Shows a class group's homework as a horizontal list inside the task layout, with a child picker
 * for parents and an empty-state panel for managers. setGroupInfo and setChildren set the group
 * id, manager flag and picked child that loadHomeworks turns into a request; results then flow
 * through setPunchCardTask, which chooses between the list, the empty panel and hiding the whole
 * widget. Picking a child reloads for that child, and item or button clicks open the detail or
 * full list with the picked child attached. While attached to a window it listens for review
 * results, and if added as a Lifecycle observer it also receives CountHolder events through
 * EventBus.
 */
package com.ixrorel.promise.widgets.course.detail;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import app.api.HomeworkCorrectStatusRequest;

import app.bean.ContentDraft;

import app.common.RequestCallback;
import app.common.ReviewResultList;

import app.course.adapter.HomeworkIndexAdapter;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.event.CountHolder;
import app.event.TitleHolder;

import app.http2.ExecuteTransformer;
import app.http2.HttpResult;

import app.json.GsonProvider;

import app.params.BaseRequest;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.response.ResponseBean;

import app.rx.SchedulerTransformer;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AllHomeworkActivity;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.ui.course.homework.HomeworkDetailActivity;
import com.ixrorel.promise.widgets.ChildChoiceWidget;

import ui.ViewUtils;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import listener.OnNoContentClickListener;

import user.UserManager;

import org.greenrobot.eventbus.ThreadMode;

public class ClassHomeworkWidget extends ConstraintLayout implements LifecycleObserver {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public HomeworkIndexAdapter adapter;
    public ChildChoiceWidget childChoice;
    public TextView actionButton;
    public List<HobbyChildBean> children = new ArrayList<>();
    public String groupId;
    public boolean isManager;
    /**
     * Index into children of the picked child; it stays 0 even when children is empty, so most
     * readers guard it with isValidIndex.
     */
    public int selectedIndex = 0;
    public OnEventListener eventListener;
    public OnNoContentClickListener noContentListener;
    /**
     * Latest main-thread refresh scheduled by the review listener; each new review result disposes
     * it before scheduling another, so at most one is pending.
     */
    public Disposable pendingRequest;

    public ClassHomeworkWidget(Context context) {
        this(context, null);
    }

    public ClassHomeworkWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassHomeworkWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reuses the task widget layout and relabels its title, which is why the view ids refer to
        // punch card tasks.
        LayoutInflater.from(getContext())
                .inflate(R.layout.widget_hobby_task, this);
        recyclerView = findViewById(R.id.recycler_punch_card_task);
        adapter = new HomeworkIndexAdapter();
        childChoice = findViewById(R.id.widget_child_choice);
        actionButton = findViewById(R.id.btn_action);
        // Spacing values are given in dp and converted to pixels for this display; nested
        // scrolling is turned off so the list does not take part in nested scrolling with the page
        // around it.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 5), DensityUtils.dpToPxInt(context, 5)));
        recyclerView.setNestedScrollingEnabled(false);
        ((TextView) findViewById(R.id.tv_name_0)).setText("作业");
        childChoice.addDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 10)));
        childChoice.setChangedListener((index, child) -> {
            onChildSelected(index, child);
        });
        actionButton.setOnClickListener(v ->
                openAllHomework(context, v)
        );
        adapter.setOnItemClickListener(recyclerView, (id, itemView, position) ->
                openHomeworkDetail(id, itemView, position)
        );
    }

    /**
     * Looks the child up in children by index rather than using the passed child, so the picker
     * must show the same list as children; then filters the adapter by that child's id and issues
     * a new request whose Disposable is dropped.
     */
    private void onChildSelected(int position, ChildBean child) {
        selectedIndex = position;
        adapter.setFilterText(children.get(position).getChildId());
        reloadHomeworks();
    }

    /**
     * The clicked adapter item goes to the detail screen as the homework extra; the child extra is
     * added only when selectedIndex points into children.
     */
    private void openHomeworkDetail(int id, View itemView, int position) {
        HomeworkBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }
        Intent intent = new Intent(getContext(), HomeworkDetailActivity.class);
        intent.putExtra("homework", bean);
        if (CollectionUtils.isValidIndex(selectedIndex, children)) {
            intent.putExtra("child", children.get(selectedIndex));
        }
        getContext().startActivity(intent);
    }

    /**
     * Opens the full homework list for this group; groupId is whatever setGroupInfo last stored.
     */
    private void openAllHomework(Context context, View v) {
        Intent intent = new Intent(context, AllHomeworkActivity.class);
        if (CollectionUtils.isValidIndex(selectedIndex, children)) {
            intent.putExtra("child", children.get(selectedIndex));
        }
        intent.putExtra("groupId", groupId);
        getContext().startActivity(intent);
    }

    /**
     * Results are applied on the main thread through updatePunchCard; failures are only printed
     * and the Disposable is returned for the caller to keep.
     */
    public Disposable reloadHomeworks() {
        return loadHomeworks()
                .subscribe(
                        this::updatePunchCard,
                        Throwable::printStackTrace
                );
    }

    /**
     * Any result code other than 1 is treated as no data, which shows the empty panel for managers
     * and hides the widget for everyone else.
     */
    private void updatePunchCard(ResponseBean<List<HomeworkBean>> listResponseBean) throws Throwable {
        if (listResponseBean.getResultCode() == 1) {
            setPunchCardTask(listResponseBean.getData());
        } else {
            setPunchCardTask(null);
        }
    }

    /**
     * Forwards the empty panel's button click with the fixed code 3; nothing happens when no
     * listener is set.
     */
    private void onSelectTaskClick(View v) {
        if (noContentListener != null) {
            noContentListener.onNoContentClick(3);
        }
    }


    /**
     * Moves the user's current child to the front of the incoming list, mutating the caller's
     * list, e.g. [A,B,C] with current C becomes [C,A,B]; if that child is already first or absent
     * the order is unchanged.
     */
    public void setChildren(List<HobbyChildBean> children, boolean isAutoLoad) {
        // 如果选中队员存在，不存在使用当前家长选中子女，重置index
        if (!CollectionUtils.isEmpty(children) && UserManager.getInstance().getCurrentChild() != null) {
            int default_index = UserManager.getInstance().getCurrentChild() == null ?
                    -1 : children.indexOf(UserManager.getInstance().getCurrentChild());
            if (default_index > 0) {
                HobbyChildBean childBean = children.get(default_index);
                children.remove(default_index);
                children.add(0, childBean);
            }
        }
        // Keeps the previous pick if that child is still in the new list, otherwise falls back to
        // index 0, e.g. old [A,B] with B picked and new [C,B] gives index 1. This must run before
        // this.children is cleared below.
        int defaultIndex = -1;
        if (CollectionUtils.isValidIndex(selectedIndex, this.children) && children != null) {
            defaultIndex = children.indexOf(this.children.get(selectedIndex));
        }
        selectedIndex = Math.max(defaultIndex, 0);
        this.children.clear();
        if (children != null) {
            this.children.addAll(children);
        }
        childChoice.setChildren(children);
        childChoice.selectChild(selectedIndex, false);
        // The picker is shown only to non-managers when both this list and the user's own children
        // have more than one entry; only then is the adapter filtered by child id.
        if (!isManager && CollectionUtils.sizeOf(children) > 1 && CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) > 1) {
            childChoice.setVisibility(VISIBLE);
            adapter.setFilterText(this.children.get(selectedIndex).getChildId());
        } else {
            childChoice.setVisibility(GONE);
            adapter.setFilterText(null);
        }
        // With isAutoLoad, a request is made only when the previous pick was not found; if the
        // same child is still picked, no reload happens.
        if (!isAutoLoad) {
            return;
        }
        if (defaultIndex < 0) {
            reloadHomeworks();
        }
    }

    /**
     * Managers see every child's homework: the adapter becomes selectable and the picker is
     * hidden; this method never shows the picker again for non-managers, that is left to
     * setChildren.
     */
    public void setGroupInfo(boolean isManager, String groupId) {
        this.isManager = isManager;
        this.groupId = groupId;
        adapter.setSelectable(isManager);
        if (isManager) {
            childChoice.setVisibility(GONE);
        }
    }

    /**
     * Returns fixed heights converted from dp, 140.57 while the empty panel is present and 159.14
     * otherwise, and 0 whenever the widget is not visible.
     */
    public int getDisplayHeight() {
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        if (findViewById(R.id.empty_child) != null) {
            return (int) DensityUtils.dpToPx(getContext(), 140.57f);
        }
        return (int) DensityUtils.dpToPx(getContext(), 159.14f);
    }

    /**
     * Runs only if this widget is added as an observer to a Lifecycle; registration here is paired
     * with the unregister on destroy below.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only when both the position and task_bean extras are present; after updateTask it posts
     * a TitleHolder with 2 and the task's child id, but only when the picked child equals the
     * user's current child.
     */
    public void onTaskResult(@NonNull Intent data) {
        int position = data.getIntExtra("position", -1);
        TaskBean task = data.getParcelableExtra("task_bean");
        if (position >= 0 && task != null) {
            updateTask(position, task);
            ChildBean current = UserManager.getInstance().getCurrentChild();
            if (CollectionUtils.isValidIndex(selectedIndex, children) && current != null && current.equals(children.get(selectedIndex))) {
                EventBus.getDefault().post(new TitleHolder(2, task.getChildId()));
            }
        }
    }

    public final void updateTask(int position, TaskBean data) {

    }

    /**
     * A count of -1 acts like tapping the action button; any other count clicks the first list
     * row, provided a layout manager has been set by setPunchCardTask and row 0 is laid out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPunchTaskEventBean(CountHolder countHolder) {
        if (countHolder.getCount() == -1) {
            actionButton.callOnClick();
            return;
        }
        if (layoutManager != null) {
            View child = layoutManager.findViewByPosition(0);
            if (child != null) {
                child.callOnClick();
            }
        }
    }


    /**
     * Does nothing if the empty_child panel already exists, so repeated calls add at most one
     * panel. Otherwise the panel is pinned to all four parent edges with match-constraint width,
     * and the same ConstraintSet hides the title, action button and list.
     */
    public final void showEmptyView() {
        View view = findViewById(R.id.empty_child);
        if (view != null) {
            return;
        }
        view = LayoutInflater.from(getContext())
                .inflate(R.layout.widget_no_content, null);
        view.setId(R.id.empty_child);
        view.setBackgroundResource(R.drawable.bg_mask_r12_white);
        addView(view);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.constrainWidth(R.id.empty_child, 0);
        constraintSet.constrainHeight(R.id.empty_child, ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(R.id.empty_child, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.empty_child, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.empty_child, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.empty_child, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.setVisibility(R.id.tv_name_0, View.GONE);
        constraintSet.setVisibility(R.id.btn_action, View.GONE);
        constraintSet.setVisibility(R.id.recycler_punch_card_task, View.GONE);
        constraintSet.applyTo(this);
        // These views are found inside the inflated panel; its button reports clicks through
        // onSelectTaskClick.
        TextView titleView = findViewById(R.id.tv_title);
        TextView msg = findViewById(R.id.tv_msg);
        TextView selectTask = findViewById(R.id.btn_send);
        selectTask.setOnClickListener(this::onSelectTaskClick);
        titleView.setText("打卡任务");
        msg.setText("选择任务，进入兴趣组的人会同步到任务中");
        selectTask.setText("选择任务");
        // Makes a previously hidden widget visible so managers see the panel.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * A null or empty list shows the empty panel to managers and hides the whole widget for
     * everyone else.
     */
    public void setPunchCardTask(List<HomeworkBean> task) {
        if (task == null || task.size() == 0) {
            if (isManager) {
                showEmptyView();
            } else {
                setVisibility(GONE);
            }
            return;
        }
        // Removes a leftover empty panel and restores the views it had hidden before showing data.
        View view = findViewById(R.id.empty_child);
        if (view != null) {
            removeView(view);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.setVisibility(R.id.tv_name_0, View.VISIBLE);
            constraintSet.setVisibility(R.id.btn_action, View.VISIBLE);
            constraintSet.setVisibility(R.id.recycler_punch_card_task, View.VISIBLE);
            constraintSet.applyTo(this);
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        actionButton.setVisibility(VISIBLE);
        // Managers get a fixed label; others get a label with the item count only when there are
        // at least two items, e.g. 3 items puts 3 in the label, while a single item hides the
        // button.
        if (isManager) {
            actionButton.setText("管理");
        } else {
            if (task.size() > 1) {
                actionButton.setText(String.format(Locale.CHINA, "查看全部%d条", task.size()));
            } else {
                actionButton.setVisibility(GONE);
            }
        }
        // Detaching adapter and layout manager, then attaching a fresh horizontal
        // LinearLayoutManager, resets layout and scroll position for the new list; the new manager
        // is kept in layoutManager for onPunchTaskEventBean.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Replaces all items and refreshes every row.
        adapter.clearItems();
        adapter.addAllItems(task);
        adapter.notifyDataSetChanged();
        ViewUtils.setEdgeAlpha(recyclerView, 0.7f);
    }


    /**
     * Registered with ReviewResultList only while attached to a window. Both the error and success
     * paths parse the draft summary as TaskBean JSON and, unless isIgnored, schedule a full
     * adapter refresh on the main thread.
     */
    public RequestCallback<ReviewResultBean> reviewListener = new RequestCallback<ReviewResultBean>() {
        @Override
        public void onSubscribe(Disposable disposable, ContentDraft bean) {

        }

        @Override
        public void onProgress(ContentDraft bean, float progress) {

        }

        @Override
        public void onError(ContentDraft bean, Throwable throwable) {
            TaskBean task = GsonProvider.createGson().fromJson(bean.getSummary(), TaskBean.class);
            if (isIgnored(task)) {
                return;
            }
            // 修改此集合中某一项的内容
            if (pendingRequest != null) {
                pendingRequest.dispose();
            }
            pendingRequest = Observable.just(task)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            this::refreshTask,
                            Throwable::printStackTrace
                    );
        }

        @Override
        public void onSuccess(ContentDraft draft, ReviewResultBean resultBean) {
            TaskBean task = GsonProvider.createGson().fromJson(draft.getSummary(), TaskBean.class);
            if (isIgnored(task)) {
                return;
            }
            // 修改此集合中某一项的内容
            if (pendingRequest != null) {
                pendingRequest.dispose();
            }
            pendingRequest = Observable.just(task)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            this::refreshReviewedTask,
                            Throwable::printStackTrace
                    );
        }

        // Returns true when no child is picked, when the task has no child id, or when its child
        // id differs from the picked child's.
        public final boolean isIgnored(TaskBean task) {
            if (!CollectionUtils.isValidIndex(selectedIndex, children)) {
                return true;
            }
            String id_c = children.get(selectedIndex).getChildId();
            // adapter有数据时才需要刷新
            return task.getChildId() == null || !task.getChildId().equals(id_c) || adapter.getItems() == null;
        }

        private void refreshTask(TaskBean task) throws Throwable {
            // The adapter holds homework items rather than tasks, so all rows are refreshed.
            adapter.notifyDataSetChanged();
        }

        private void refreshReviewedTask(TaskBean task) throws Throwable {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the homework status request from groupId and, for non-managers with a valid pick, the
     * picked child id, so managers get the group-wide list; the response is observed on the main
     * thread and unwrapped from HttpResult.
     */
    public Observable<ResponseBean<List<HomeworkBean>>> loadHomeworks() {
        BaseRequest request = new HomeworkCorrectStatusRequest(getContext());
        request.addHeader("groupId", groupId);
        if (!isManager && CollectionUtils.isValidIndex(selectedIndex, children)) {
            request.addHeader("childId", children.get(selectedIndex).getChildId());
        }
        return ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(request)))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> ((HttpResult) result).getData());
    }

    /**
     * Review callbacks are tied to window attachment, so a detached widget receives none.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ReviewResultList.getInstance().addListener(reviewListener);
    }

    @Override
    public void onDetachedFromWindow() {
        ReviewResultList.getInstance().removeListener(reviewListener);
        super.onDetachedFromWindow();
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOnNoContentClickListener(OnNoContentClickListener noContentClickListener) {
        this.noContentListener = noContentClickListener;
    }


    /**
     * Callbacks for child selection and task clicks, each passing the related HobbyChildBean; set
     * through setOnEventListener.
     */
    public interface OnEventListener {
        void onChildSelected(HobbyChildBean child);

        void onTaskItemClick(int position, View view, TaskBean task, HobbyChildBean child);

        void onTaskClick(int position, TaskBean task, HobbyChildBean child);

    }

}
