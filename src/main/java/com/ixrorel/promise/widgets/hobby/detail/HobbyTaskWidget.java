/*
 * Shows a group's punch-card tasks as a horizontal list, with a child chooser and an action
 * button, inside a ConstraintLayout card. setManageMode and setChildList set the mode and the
 * selected child. loadTasks then sends a request carrying the group and child headers, copies the
 * result into the HobbyViewModel, and hands the list to setPunchCardTask, which either fills the
 * adapter or swaps in an empty layout. Taps go out through HobbyTaskEventListener, and task result
 * intents come in through handleTaskResult. Upload review outcomes arrive through
 * reviewResultCallback only while the view is attached, and EventBus events arrive only after the
 * widget is added as an observer to a lifecycle.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import app.common.RequestCallback;
import app.common.ReviewResultList;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.event.CountHolder;
import app.event.TitleHolder;

import app.http2.ExecuteTransformer;
import app.http2.HttpResult;

import app.json.GsonProvider;

import listener.OnNoContentClickListener;

import app.params.BaseRequest;

import app.ranking.HobbyTaskAdapter;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.request3.TodayTaskRequest;

import app.response.ResponseBean;

import app.rx.SchedulerTransformer;

import app.view.RecyclerViewHelper;

import app.viewmodel.HobbyViewModel;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.widgets.ChildChoiceWidget;

import app.bean.ContentDraft;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import user.UserManager;

/**
 * 打卡任务控件
 */
public class HobbyTaskWidget extends ConstraintLayout implements LifecycleObserver {

    public RecyclerView recyclerView;
    public HobbyTaskAdapter adapter;
    public ChildChoiceWidget childChoiceWidget;
    public TextView actionButton;

    /**
     * Subscription for the latest review result update; each new review result disposes the
     * previous one before subscribing again.
     */
    public Disposable requestDisposable;
    /**
     * The in-flight task load; loadTasks disposes it before starting another, so an older response
     * cannot overwrite the list for a newly chosen child.
     */
    private Disposable taskDisposable;

    /**
     * The widget's own copy of the children in display order; selectedChildIndex indexes both this
     * list and the child chooser.
     */
    public List<HobbyChildBean> childList = new ArrayList<>();
    public HobbyViewModel hobbyDetailViewModel;

    public String groupId;
    public boolean manageMode;
    /**
     * Starts at 0 even when childList is empty, so readers check the index with isValidIndex or a
     * size test before using it.
     */
    public int selectedChildIndex = 0;
    /**
     * Replaced each time setPunchCardTask fills the list, and null until the first non-empty task
     * list; onPunchTaskEventBean checks it before use.
     */
    public LinearLayoutManager layoutManager;

    public OnNoContentClickListener noContentListener;
    public HobbyTaskEventListener eventListener;

    /**
     * Runs only if the widget was added as an observer to a Lifecycle; until then no CountHolder
     * event is delivered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Pairs with onCreate so the EventBus drops its reference to this widget when the owner is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public HobbyTaskWidget(Context context) {
        this(context, null);
    }

    public HobbyTaskWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyTaskWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated straight into this view, so the findViewById calls below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_hobby_task, this);
        recyclerView = findViewById(R.id.recyclerview);
        // The adapter is created here but only attached to the list in setPunchCardTask.
        adapter = new HobbyTaskAdapter();
        childChoiceWidget = findViewById(R.id.widget_child_choice);
        actionButton = findViewById(R.id.btn_action);
        // 添加分割
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 5), DensityUtils.dpToPxInt(context, 5)));
        // Keeps this horizontal list from passing its scrolling on to an enclosing
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        ((TextView) findViewById(R.id.tv_name_0)).setText("任务打卡");
        childChoiceWidget.addDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 10)));
        // Chooser changes, action taps and item events each go to a private handler that reads
        // childList and selectedChildIndex.
        childChoiceWidget.setChangedListener(this::onChildChanged);
        actionButton.setOnClickListener(this::onActionClick);
        adapter.setOnItemClickListener(recyclerView, this::onTaskItemEvent);
    }

    public void setHobbyDetailViewModel(HobbyViewModel hobbyDetailViewModel) {
        this.hobbyDetailViewModel = hobbyDetailViewModel;
    }

    public void setOnEventListener(HobbyTaskEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 设置孩子列表
     */
    public void setChildList(List<HobbyChildBean> children, boolean loadTask) {
        // If the user's current child is in the incoming list, it is moved to the front of the
        // caller's own list, which is changed in place; for example [A, B, C] with current child C
        // becomes [C, A, B].
        if (!CollectionUtils.isEmpty(children) && UserManager.getInstance().getCurrentChild() != null) {
            // 当前孩子移到首位
            int index = UserManager.getInstance().getCurrentChild() == null ? -1 : children.indexOf(UserManager.getInstance().getCurrentChild());
            if (index > 0) {
                HobbyChildBean bean = children.get(index);
                children.remove(index);
                children.add(0, bean);
            }
        }
        // 指定当前选择的位置
        int grandIndex = CollectionUtils.isValidIndex(selectedChildIndex, childList) ?
                children == null ? -1 : children.indexOf(childList.get(selectedChildIndex)) : -1;
        // grandIndex is where the previously selected child sits in the new list, or -1 if nothing
        // valid was selected or that child is gone. For example, old list [A, B] with index 1 (B)
        // and new list [C, B, A] gives 1, so B stays selected; a new list without B gives -1 and
        // the selection resets to 0.
        selectedChildIndex = Math.max(grandIndex, 0);
        // 填入新的数据
        childList.clear();
        // A null list leaves childList empty; the chooser still receives the same reference.
        if (children != null)
            childList.addAll(children);
        childChoiceWidget.setChildren(children);
        childChoiceWidget.selectChild(selectedChildIndex, false);
        // The chooser is hidden in manage mode, when this list has at most one child, or when the
        // user has at most one child overall. Otherwise the list has at least two entries, so the
        // selected index is in range for the subtitle lookup.
        if (manageMode || CollectionUtils.sizeOf(children) <= 1 || CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) <= 1) {
            childChoiceWidget.setVisibility(View.GONE);
            adapter.setSubtitle(null);
        } else {
            childChoiceWidget.setVisibility(View.VISIBLE);
            adapter.setSubtitle(childList.get(selectedChildIndex).getChildId());
        }
        // With loadTask false only the chooser and subtitle are updated.
        if (!loadTask)
            return;
        // Tasks reload only when the selection was reset; when the previous child is still
        // present, the current task list is kept even if that child's index moved.
        if (grandIndex < 0)
            loadTasks();
    }

    /**
     * 设置详情任务
     */
    public void setPunchCardTask(List<HobbyTaskBean> tasks) {
        // A null or empty list shows the empty layout in manage mode, so a manager can choose
        // tasks; otherwise the whole card is hidden.
        if (tasks == null || tasks.size() == 0) {
            if (manageMode) {
                showEmptyView();
            } else {
                setVisibility(View.GONE);
            }
            return;
        }
        // If showEmptyView ran earlier, its view is removed and the title, action button and list
        // it hid are made visible again.
        View viewById = findViewById(R.id.empty_child);
        if (viewById != null) {
            removeView(viewById);
            ConstraintSet cloneSet = new ConstraintSet();
            cloneSet.clone(this);
            cloneSet.setVisibility(R.id.tv_name_0, ConstraintSet.VISIBLE);
            cloneSet.setVisibility(R.id.btn_action, ConstraintSet.VISIBLE);
            cloneSet.setVisibility(R.id.recyclerview, ConstraintSet.VISIBLE);
            cloneSet.applyTo(this);
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // In manage mode the button reads "管理". With more than one task it shows the count, e.g. 3
        // tasks give "查看全部3条". A single task hides the button.
        if (manageMode) {
            actionButton.setText("管理");
            actionButton.setVisibility(View.VISIBLE);
        } else if (tasks.size() > 1) {
            actionButton.setText(String.format(Locale.CHINA, "查看全部%d条", tasks.size()));
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(GONE);
        }
        // Adapter and layout manager are detached and then attached again with a new horizontal
        // LinearLayoutManager, which is also kept in layoutManager for onPunchTaskEventBean.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The items are replaced as a whole, followed by a full refresh.
        adapter.clearItems();
        adapter.addAllItems(tasks);
        adapter.notifyDataSetChanged();
        RecyclerViewHelper.setup(recyclerView, .7f);
    }

    /**
     * 设置管理模式
     */
    public void setManageMode(boolean manageMode, String groupId) {
        // The stored mode is read later by buildTaskRequest (no childId header), setChildList
        // (chooser hidden) and setPunchCardTask (button label), so it applies from the next load
        // onward.
        this.manageMode = manageMode;
        this.groupId = groupId;
        // The adapter shows its owner view only in manage mode.
        adapter.setShowOwnerView(manageMode);
        if (manageMode)
            childChoiceWidget.setVisibility(View.GONE);
    }

    /**
     * 获取占用高度
     */
    public int getDisplayHeight() {
        // A hidden card takes no space. Otherwise the height is 140.57dp with the empty layout or
        // 159.14dp with the list, converted to pixels and truncated to int.
        if (getVisibility() != View.VISIBLE) {
            return 0;
        }
        return findViewById(R.id.empty_child) != null ? (int) DensityUtils.dpToPx(getContext(), 140.57f) : (int) DensityUtils.dpToPx(getContext(), 159.14f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener on attach and removing it on detach means review results are only
        // applied while this widget is in a window.
        ReviewResultList.getInstance().addListener(reviewResultCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        ReviewResultList.getInstance().removeListener(reviewResultCallback);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPunchTaskEventBean(CountHolder countHolder) {
        // A count of -1 acts as a tap on the action button. Any other count taps the view of the
        // item at adapter position 0, if the layout manager has one.
        if (countHolder.getCount() == -1) {
            actionButton.callOnClick();
        } else if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(0);
            if (view != null) {
                view.callOnClick();
            }
        }
    }

    /**
     * Cancels any earlier load, then subscribes; errors are only printed, and the returned
     * disposable is the one kept in taskDisposable.
     */
    public Disposable loadTasks() {
        if (taskDisposable != null)
            taskDisposable.dispose();
        return taskDisposable = buildTaskRequest()
                .subscribe(this::onTasksLoaded, Throwable::printStackTrace);
    }

    /**
     * 请求任务列表
     */
    public Observable<ResponseBean<List<HobbyTaskBean>>> buildTaskRequest() {
        // groupId is always sent. childId is added only outside manage mode and only when the
        // selection is valid, so a manage-mode request is for the whole group.
        BaseRequest request = new TodayTaskRequest(getContext());
        request.addHeader("groupId", groupId);
        if (!manageMode && CollectionUtils.isValidIndex(selectedChildIndex, childList)) {
            request.addHeader("childId", childList.get(selectedChildIndex).getChildId());
        }
        // The request runs through the shared scheduler and execute transformers. Results are
        // observed on the main thread, synced into the view model, and then unwrapped to the
        // ResponseBean that onTasksLoaded expects.
        return ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(request)))
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> applyTaskResponse((HttpResult) result))
                .map(result -> ((HttpResult) result).getData());
    }

    /**
     * 把任务列表同步给详情页的ViewModel
     */
    private HttpResult applyTaskResponse(HttpResult result) throws Throwable {
        // The HttpResult wraps a ResponseBean whose inner data is the task list. That list goes to
        // the view model when both exist, and the result is returned unchanged so the chain goes
        // on.
        if (result.getData() != null && hobbyDetailViewModel != null)
            hobbyDetailViewModel.setTasks((List) ((ResponseBean) result.getData()).getData());
        return result;
    }

    public void handleTaskResult(@NonNull Intent data) {
        // A missing "position" extra yields -1, so such an intent is ignored together with one
        // that lacks "task_bean".
        int position = data.getIntExtra("position", -1);
        TaskBean taskBean = data.getParcelableExtra("task_bean");
        // 数据非法
        if (position < 0 || taskBean == null)
            return;
        // 更新任务打卡记录
        updateTaskAt(position, taskBean);
        // 当前孩子的任务有变化时发出通知
        ChildBean childBean = UserManager.getInstance().getCurrentChild();
        // The TitleHolder event is posted only when the selected child is the user's current
        // child.
        if (CollectionUtils.isValidIndex(selectedChildIndex, childList) && childBean != null && childBean.equals(childList.get(selectedChildIndex))) {
            EventBus.getDefault().post(new TitleHolder(2, taskBean.getChildId()));
        }
    }

    public final void updateTaskAt(int position, TaskBean taskBean) {
        // An adapter position with no item leaves the list untouched.
        HobbyTaskBean item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // 新建一个任务
        Parcel parcel = Parcel.obtain();
        HobbyTaskBean newTaskBean;
        try {
            // The TaskBean is written to a Parcel and read back through HobbyTaskBean.CREATOR to
            // build a HobbyTaskBean from it. This needs both classes to share a parcel layout, and
            // the parcel is recycled even if reading fails.
            taskBean.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            newTaskBean = HobbyTaskBean.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        // The old item's finishers carry over, a null list becomes an empty one, and the current
        // child is put first.
        newTaskBean.setFinishChildren(item.getFinishChildren());
        if (newTaskBean.getFinishChildren() == null) {
            newTaskBean.setFinishChildren(new ArrayList<>());
        }
        newTaskBean.getFinishChildren().add(0, UserManager.getInstance().getCurrentChild());
        // 已选中的原位替换，否则移到列表末尾
        if (adapter.getItem(position).isSelected()) {
            // A selected item is swapped in place, with a payload of true on the change notice.
            adapter.setItem(position, newTaskBean);
            adapter.notifyItemChanged(position, true);
        } else {
            // An unselected item is taken out and appended. With 4 items and position 1, the new
            // bean ends at index 3, reported as a move from 1 to 3.
            adapter.removeItem(position);
            adapter.addItem(newTaskBean);

            if (position == 0) {
                adapter.notifyItemMoved(position, adapter.getDataCount() - 1);
            } else {
                adapter.notifyItemMoved(position, adapter.getDataCount() - 1);
            }
        }
    }

    /**
     * 显示空布局
     */
    public final void showEmptyView() {
        // Returns early when the empty layout is already shown, so repeated calls add only one
        // such view.
        if (findViewById(R.id.empty_child) != null)
            return;
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.widget_no_content, null);
        // The id lets setPunchCardTask and getDisplayHeight find this view later.
        emptyView.setId(R.id.empty_child);
        emptyView.setBackgroundResource(R.drawable.bg_mask_r12_white);
        addView(emptyView);
        // 空布局铺满控件，隐藏标题、按钮和列表
        ConstraintSet cloneSet = new ConstraintSet();
        cloneSet.clone(this);

        // Width MATCH_CONSTRAINT with all four edges tied to the parent makes the empty layout
        // span the widget; its height wraps its content.
        cloneSet.constrainWidth(R.id.empty_child, ConstraintSet.MATCH_CONSTRAINT);
        cloneSet.constrainHeight(R.id.empty_child, ConstraintSet.WRAP_CONTENT);
        cloneSet.connect(R.id.empty_child, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        cloneSet.connect(R.id.empty_child, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cloneSet.connect(R.id.empty_child, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        cloneSet.connect(R.id.empty_child, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        cloneSet.setVisibility(R.id.tv_name_0, ConstraintSet.GONE);
        cloneSet.setVisibility(R.id.btn_action, ConstraintSet.GONE);
        cloneSet.setVisibility(R.id.recyclerview, ConstraintSet.GONE);
        cloneSet.applyTo(this);
        // 设置显示
        final TextView tvTitle = findViewById(R.id.tv_title);
        final TextView tvMsg = findViewById(R.id.tv_msg);
        final TextView btnSend = findViewById(R.id.btn_send);

        // Since the empty layout is now a child, this widget's findViewById finds its title,
        // message and button. The button reports code 3 through onNoContentClick.
        btnSend.setOnClickListener(this::onNoContentClick);
        tvTitle.setText("打卡任务");
        tvMsg.setText("选择任务，进入兴趣组的人会同步到任务中");
        btnSend.setText("选择任务");

        // 展示当前布局
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    private void onTasksLoaded(ResponseBean<List<HobbyTaskBean>> response) throws Throwable {
        // Only result code 1 shows the returned tasks. Any other code is handled like an empty
        // list, giving the empty layout in manage mode or a hidden card otherwise.
        if (response.getResultCode() == 1) {
            setPunchCardTask(response.getData());
        } else {
            setPunchCardTask(null);
        }
    }

    private void onTaskItemEvent(int type, View view, int position) {
        if (eventListener == null)
            return;
        // The child is null when the selection is out of range, and listeners receive that null.
        HobbyChildBean childBean = selectedChildIndex >= 0 && selectedChildIndex < childList.size() ? childList.get(selectedChildIndex) : null;

        // Type 0 is a member punch and type 1 opens the task menu. Type 2 chooses by the tapped
        // view, where widget_punch_card_member means a punch and anything else the menu. Other
        // types are ignored.
        switch (type) {
            case 0:
                eventListener.onMemberPunch(position, adapter.getItem(position), childBean);
                break;
            case 1:
                eventListener.onTaskMenu(position, view, adapter.getItem(position), childBean);
                break;
            case 2:
                if (view.getId() == R.id.widget_punch_card_member) {
                    eventListener.onMemberPunch(position, adapter.getItem(position), childBean);
                } else {
                    eventListener.onTaskMenu(position, view, adapter.getItem(position), childBean);
                }
                break;
        }
    }

    private void onActionClick(View view) {
        if (eventListener == null) return;
        // Passes the selected child, or null when no valid child is selected.
        if (selectedChildIndex >= 0 && selectedChildIndex < childList.size()) {
            eventListener.onActionClick(childList.get(selectedChildIndex));
        } else {
            eventListener.onActionClick(null);
        }
    }

    private void onChildChanged(int oldPos, ChildBean childBean) {
        // A chooser position outside childList is ignored; otherwise it becomes the selection, the
        // subtitle follows it and tasks reload for that child.
        if (!CollectionUtils.isValidIndex(oldPos, childList)) return;
        selectedChildIndex = oldPos;
        adapter.setSubtitle(childList.get(selectedChildIndex).getChildId());
        loadTasks();
    }

    private void onNoContentClick(View view) {
        if (noContentListener != null)
            noContentListener.onNoContentClick(3);
    }

    public void setOnNoContentClickListener(OnNoContentClickListener noContentListener) {
        this.noContentListener = noContentListener;
    }

    /**
     * Host callbacks for task menu, member punch and action button taps, each given the selected
     * child or null.
     */
    public interface HobbyTaskEventListener {

        void onTaskMenu(int position, View view, TaskBean taskBean, HobbyChildBean childBean);

        /**
         * 成员打卡
         */
        void onMemberPunch(int position, TaskBean taskBean, HobbyChildBean childBean);

        void onActionClick(HobbyChildBean childBean);
    }

    /**
     * Receives upload review outcomes. A draft's summary is parsed back into a TaskBean, and only
     * tasks of the selected child update the list, on the main thread.
     */
    public RequestCallback<ReviewResultBean> reviewResultCallback = new RequestCallback<ReviewResultBean>() {

        // Ignores the result when no child is selected, when the task has no child id or belongs
        // to another child, or when the adapter has no item list.
        public final boolean shouldIgnore(TaskBean taskBean) {
            // 没有选中的孩子时忽略
            if (!CollectionUtils.isValidIndex(selectedChildIndex, childList)) return true;
            String childId = childList.get(selectedChildIndex).getChildId();
            // 只处理当前选中孩子的任务
            return !(taskBean.getChildId() != null && taskBean.getChildId().equals(childId) && adapter.getItems() != null);
        }

        @Override
        public void onSuccess(ContentDraft contentDraft, ReviewResultBean resultBean) {
            // The draft's summary is parsed as a JSON TaskBean, and that bean is used to find the
            // list item.
            TaskBean draftTask = GsonProvider.createGson().fromJson(contentDraft.getSummary(), TaskBean.class);

            if (shouldIgnore(draftTask)) {
                return;
            }

            if (requestDisposable != null) {
                requestDisposable.dispose();
            }
            // The adapter is updated on the main thread, because review results may arrive on
            // another thread.
            requestDisposable = Observable.just(draftTask)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(taskBean -> applyReviewResult(resultBean, taskBean), Throwable::printStackTrace);
        }

        private void applyReviewResult(ReviewResultBean resultBean, TaskBean taskBean) throws Throwable {
            // The item is found with indexOf, so a match depends on TaskBean equality; its
            // position field is then set to -1 and the returned record is stored.
            int position = adapter.getItems().indexOf(taskBean);
            adapter.getItem(position).setPosition(-1);
            adapter.getItem(position).setRecord(resultBean.getRecord());
            adapter.notifyItemChanged(position);
        }

        @Override
        public void onError(ContentDraft contentDraft, Throwable throwable) {
            TaskBean draftTask = GsonProvider.createGson().fromJson(contentDraft.getSummary(), TaskBean.class);

            if (shouldIgnore(draftTask)) {
                return;
            }

            if (requestDisposable != null) {
                requestDisposable.dispose();
            }
            requestDisposable = Observable.just(draftTask)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::markReviewFailed, Throwable::printStackTrace);
        }

        private void markReviewFailed(TaskBean taskBean) throws Throwable {
            int position = adapter.getItems().indexOf(taskBean);
            // On error the matching item's position field is set to 2 and the row is refreshed.
            adapter.getItem(position).setPosition(2);
            adapter.notifyItemChanged(position);
        }

        // Subscription and progress events need no handling here.
        @Override
        public void onSubscribe(Disposable disposable, ContentDraft contentDraft) {

        }

        @Override
        public void onProgress(ContentDraft contentDraft, float v) {

        }
    };
}
