/*
 * Drives the task tab of the index screen: a pull-to-refresh layout, a header widget that loads a
 * child's tasks, a message widget for load states, and a RecyclerView of TaskBean rows. Child
 * choices arrive through the activity-scoped IndexViewModel's news state, observed from onResume,
 * and applyIndexData passes them to the header. The header reports back through its event and date
 * listeners, which fill or clear the list and show messages. bindData uses the adapter built in
 * bindEvents, so bindEvents must run first. Review results from the shared ReviewResultList, and
 * results returned from the detail or score screens, patch single rows in place.
 */
package app.index.task;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.LayoutAnimationHelper;
import app.bean.ChildChoice;
import app.bean.ContentDraft;
import app.common.AchievementLoader;
import app.common.RequestCallback;
import app.common.ReviewResultList;
import app.dimen.DensityUtils;
import app.event.ModeHolder;
import app.guide.GuideHelper;
import app.index.task2.TaskListAdapter;
import app.logging.Logger;
import app.http2.SchedulerTransformer;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.rx.ItemCounter;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.fragments.index.IndexViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.ixrorel.promise.ui.score.ScoreActivity;
import com.ixrorel.promise.widgets.task.IndexTaskHeaderWidget;
import com.ixrorel.promise.widgets.task.IndexTaskMsgWidget;
import com.ixrorel.promise.widgets.task.IndexTopNavigationWidget;
import com.google.android.material.appbar.PullLayout;
import com.umeng.analytics.MobclickAgent;

import deeplink.DeepLinkRouter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import index.IndexTabFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class IndexTaskFragment extends IndexTabFragment {
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_CREATE_TASK
     * and REQUEST_TASK_DETAIL.
     */
    public final static int REQUEST_CREATE_CHILD = 0X01;
    public final static int REQUEST_CREATE_TASK = 0X03;
    public final static int REQUEST_TASK_DETAIL = 0X04;

    /**
     * Obtained with the host activity as ViewModelProvider owner, so fragments of that activity
     * share one instance and its child and loading state.
     */
    public IndexViewModel viewModel;

    public ViewGroup rootLayout;
    public PullLayout pullLayout;
    public IndexTopNavigationWidget topNavigationWidget;
    public RecyclerView recyclerView;
    public IndexTaskHeaderWidget taskHeaderWidget;
    public IndexTaskMsgWidget taskMsgWidget;

    /**
     * Passed to the adapter's constructor; the rest of the fragment reads and changes rows through
     * taskAdapter, not this list.
     */
    public final List<TaskBean> tasks = new ArrayList<>();
    public TaskListAdapter taskAdapter;
    public AchievementLoader indexCache;
    /**
     * Child shown on the page, set in applyIndexData; sent as an extra to the create-task, detail
     * and score screens and given new integral data after a detail result.
     */
    public ChildDetailBean childDetail;

    /**
     * Kept in a field so onDestroy can remove the same instance that bindData added to
     * ReviewResultList.
     */
    public RequestCallback<ReviewResultBean> reviewListener;

    /**
     * One observer instance for every resume; LiveData ignores a second observe of the same
     * observer with the same owner, so applyIndexData is not registered twice.
     */
    private final Observer<ChildChoice> newsStateObserver = this::applyIndexData;

    public static IndexTaskFragment newInstance() {
        return new IndexTaskFragment();
    }

    @Override
    public String getPageTitle() {
        return "任务";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销事件监听
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Removes the listener instance bindData registered, so ReviewResultList stops calling
        // into this destroyed fragment.
        ReviewResultList.getInstance().removeListener(reviewListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_task;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void prepareView(@NonNull View view) {
        rootLayout = view.findViewById(R.id.root);
        pullLayout = view.findViewById(R.id.task_pull_layout);
        topNavigationWidget = view.findViewById(R.id.widgets_top_bar);
        recyclerView = view.findViewById(R.id.task_recycler_view);

        taskMsgWidget = view.findViewById(R.id.msg_widget);
        taskHeaderWidget = view.findViewById(R.id.widgets_index_task_header);
        // Registering both widgets as lifecycle observers makes them follow this fragment's
        // lifecycle events, so they must be looked up before this point.
        getLifecycle().addObserver(taskHeaderWidget);
        getLifecycle().addObserver(topNavigationWidget);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 任务积分
    public final void loadTodayIntegral() {
        // Copies the adapter items on the main thread, so the background step sums a snapshot
        // instead of a list the UI may be changing.
        final List<TaskBean> taskList = new ArrayList<>(taskAdapter.getItems());
        // The seed value 0 is ignored; the map runs on SchedulerTransformer's background scheduler
        // and the total is delivered on the main thread.
        disposables.add(((Observable<Integer>) SchedulerTransformer.subscribeOnBackground(Observable.just(0)))
                .map(v -> {
                    // Only selected tasks with a record count, each adding score times use count:
                    // a score of 5 used 3 times adds 15, while an unselected task adds nothing.
                    int integal = 0;
                    for (TaskBean taskBean : taskList) {
                        if (taskBean.isSelected() && taskBean.getRecord() != null) {
                            integal += taskBean.getRecord().getScore() * taskBean.getUseCount();
                        }
                    }
                    return integal;
                })
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::showIntegralOfTheDay,
                        this::onLoadError));
    }

    private void showIntegralOfTheDay(Integer integral) throws Throwable {
        taskHeaderWidget.setIntegralOfTheDay(integral);
    }

    private void onLoadError(Throwable throwable) throws Throwable {
        // A failure in the sum is only logged with the fragment tag, and the header keeps its
        // previous value.
        Logger.warnThrowable(tag, throwable);
    }

    /**
     * 创建重新加载的点击监听器
     *
     * @return 重新加载数据的点击监听器
     */
    public final View.OnClickListener createNoChildListener() {
        // The returned listener runs onNoChildClick, which reloads the children when ItemCounter
        // reports zero and otherwise refreshes the header and child detail.
        return this::onNoChildClick;
    }

    /**
     * 创建添加任务的点击监听事件
     *
     * @return 用于添加任务的点击监听事件
     */
    public final View.OnClickListener createCreateTaskListener() {
        return this::onCreateTaskClick;
    }


    @Override
    public void bindEvents(@NonNull View view) {
        // Registered here and unregistered in onDestroy, so onUpdateIndex receives ModeHolder
        // events on the main thread in between.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // 处理ViewModel的数据操作
        if (getActivity() != null) {
            // viewModel stays null without an attached activity, yet onResume, refreshIndex,
            // onNoChildClick and onActivityResult use it unchecked.
            viewModel = new ViewModelProvider(getActivity()).get(IndexViewModel.class);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        taskAdapter = new TaskListAdapter(tasks, this);
        recyclerView.setLayoutManager(layoutManager);
        // The decorations get pixel values converted from 10dp and 20dp; at a density of 3.0 these
        // become 30 and 60 pixels.
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, 0, DensityUtils.dpToPxInt(context, 20)));
        recyclerView.setAdapter(taskAdapter);
        // The navigation bar follows the pull layout's offset changes, and the header gets the
        // same pull layout to work with.
        pullLayout.addOnOffsetChangedListener(topNavigationWidget);
        taskHeaderWidget.setPullLayout(pullLayout);
        // onDataLoaded calls scheduleLayoutAnimation after each load, which plays the
        // RecyclerView's layout animation again.
        LayoutAnimationHelper.apply(recyclerView);

        // applyIndexData, onDestroyView and cacheChildDetail use indexCache, so it must exist before they
        // run.
        indexCache = new AchievementLoader(getActivity());
    }

    @Override
    public void bindData(@NonNull View view) {

        // A pull runs refreshIndex, which reloads the children when no current child exists and
        // otherwise reloads the header.
        pullLayout.setOnRefreshCallback(
                () -> refreshIndex());

        taskHeaderWidget.setOnClickListener(
                new IndexTaskHeaderWidget.HeaderClickListener() {
                    @Override
                    public void onNameplateClick() {
                        // The result comes back under REQUEST_CREATE_CHILD; the analytics event
                        // records the click under the index_click key.
                        startActivityForResult(new Intent(getChildFileContext(IndexTaskFragment.this), CreateChildFileActivity.class), REQUEST_CREATE_CHILD);
                        MobclickAgent.onEvent(context.getApplicationContext(), "index_click", "创建儿童");
                    }

                    @Override
                    public void onNameplateLongClick() {
                        // A long press acts like the create-task button; the listener gets a null
                        // view, which onCreateTaskClick never reads.
                        getCreateTaskClickListener(IndexTaskFragment.this).onClick(null);
                    }

                    @Override
                    public void onManageTaskClick() {
                        Intent intent = new Intent(getCreateTaskContext(IndexTaskFragment.this), CreateTaskActivity.class);
                        // Unlike onCreateTaskClick, this path sends no is_init_create extra, only
                        // the child.
                        intent.putExtra("child", childDetail);
                        startActivityForResult(intent, REQUEST_CREATE_TASK);
                        MobclickAgent.onEvent(context.getApplicationContext(), "index_click", "管理任务");
                    }
                });
        taskHeaderWidget.setOnEventListener(
                new IndexTaskHeaderWidget.EventListener() {
                    @Override
                    public void onLoadStart() {
                        // 加载数据
                        getTaskMsgWidget(IndexTaskFragment.this).showLoading();
                    }

                    @Override
                    public void onLoadError(int code, String msg) {
                        // The code picks the message: 404 shows a create-task prompt, 300100204
                        // shows empty content, a negative code shows a network error whose retry
                        // runs onNoChildClick, and any other code hides the message.
                        if (code == 404) {
                            getTaskMsgWidget(IndexTaskFragment.this).showNoContentTask(createCreateTaskListener());
                        } else if (code == 300100204) {
                            // 该儿童无对应的任务
                            getTaskMsgWidget(IndexTaskFragment.this).showEmptyContent();
                        } else if (code < 0) {
                            getTaskMsgWidget(IndexTaskFragment.this).showNetworkError(code, createNoChildListener());
                        } else {
                            getTaskMsgWidget(IndexTaskFragment.this).hide();
                        }
                        // Pulling is turned off for every error except 300100204, so the
                        // empty-content state can still be pulled to reload.
                        if (code != 300100204) {
                            getPullLayout(IndexTaskFragment.this).setScrollable(false);
                        }
                    }

                    @Override
                    public void onLoadSuccess() {
                        getTaskMsgWidget(IndexTaskFragment.this).hide();
                        // Turns pulling back on after onLoadError or applyIndexData may have
                        // disabled it.
                        pullLayout.setScrollable(true);
                    }
                });
        taskHeaderWidget.setOnDateChangedListener(
                new IndexTaskHeaderWidget.DateChangedListener() {
                    @Override
                    public void onLoadStateChanged(boolean isLoading) {
                        // Drops the rows of the previous load as soon as the loading state
                        // changes; every row goes at once, hence notifyDataSetChanged.
                        if (getTaskAdapter(IndexTaskFragment.this).getDataCount() > 0) {
                            taskAdapter.clearItems();
                            taskAdapter.notifyDataSetChanged();
                        }
                        // When a load starts, any running pull-to-refresh indicator is stopped.
                        if (isLoading) {
                            pullLayout.setRefresh(false);
                        }
                    }

                    @Override
                    public void onDataLoaded(boolean isLimitTask, List<TaskBean> taskList) {
                        // Clearing again here keeps rows of two loads from mixing when no state
                        // change came before this callback.
                        if (getTaskAdapter(IndexTaskFragment.this).getDataCount() > 0) {
                            taskAdapter.clearItems();
                            taskAdapter.notifyDataSetChanged();
                        }
                        // An empty result still reaches the insert below with a count of 0; the
                        // empty message type is 1 for a limited task list and 2 otherwise.
                        if (taskList.size() == 0) {
                            taskMsgWidget.showEmptyTask(isLimitTask ? 1 : 2);
                        }
                        taskAdapter.addAllItems(taskList);
                        // Inserting from index 0 relies on the adapter being empty after the clear
                        // above; 4 tasks notify positions 0 to 3.
                        taskAdapter.notifyItemRangeInserted(0, taskList.size());
                        // 重新加载动画
                        recyclerView.scheduleLayoutAnimation();
                        pullLayout.setRefresh(false);
                        // 开启引导
                        scheduleRankingCheck();
                    }
                });
        // Row clicks reach onTaskItemClick with the click type, the clicked view and the adapter
        // position.
        taskAdapter.setOnItemClickListener(recyclerView, this::onTaskItemClick);

        // Only onSuccess acts; progress, subscribe and error callbacks do nothing.
        reviewListener = new RequestCallback<ReviewResultBean>() {
            @Override
            public void onProgress(ContentDraft draft, float progress) {

            }

            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d, ContentDraft result) {

            }

            @Override
            public void onError(ContentDraft draft, Throwable throwable) {

            }

            @Override
            public void onSuccess(ContentDraft draft, ReviewResultBean result) {
                if (shouldSkip(result)) {
                    return;
                }
                // 选择上
                result.setSelected(true);
                // Moving the row update to the main thread keeps adapter changes there whatever
                // thread calls onSuccess; the disposable belongs to the fragment's set.
                getDisposables(IndexTaskFragment.this).add(Observable.just(result)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                this::updateReviewResult,
                                this::logError));

            }

            // True when there is no current child, when the result has no child id or one that
            // differs from the current child's, or when the adapter has no item list.
            public final boolean shouldSkip(TaskBean result) {
                if (UserManager.getInstance().getCurrentChild() == null) {
                    return true;
                }

                if (result.getChildId() == null
                        || !result.getChildId().equals(UserManager.getInstance().getCurrentChild().getChildId())
                        || getTaskAdapter(IndexTaskFragment.this).getItems() == null) {
                    return true;
                }

                return false;
            }

            private void updateReviewResult(ReviewResultBean reviewResult) throws Throwable {
                // indexOf depends on the item type's equals; -1 means the task is not shown and
                // nothing changes.
                int position = getTaskAdapter(IndexTaskFragment.this).getItems().indexOf(reviewResult);
                if (position < 0) {
                    return;
                }
                // A selected row is replaced and redrawn with a true payload; an unselected row is
                // removed.
                if (taskAdapter.getItem(position).isSelected()) {
                    // 选中状态
                    taskAdapter.setItem(position, reviewResult);
                    taskAdapter.notifyItemChanged(position, true);
                } else {
                    // 非选中状态
                    taskAdapter.removeItem(position);
                    taskAdapter.notifyItemRemoved(position);
                }
            }

            private void logError(Throwable throwable) throws Throwable {
                Logger.warnThrowable(getLogTag(IndexTaskFragment.this), throwable);
            }
        };
        // 注册监听器
        ReviewResultList.getInstance()
                .addListener(reviewListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With this fragment as owner, updates stop when it is destroyed; the first observe
        // delivers the value already held, so the page fills even if the child was chosen earlier.
        viewModel.getNewsState().observe(
                this,
                newsStateObserver
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the achievement loader with the view; bindEvents creates a new one for the next
        // view.
        indexCache.reset();
    }

    /**
     * 应用到首页中
     *
     * @param childChoice 选择的儿童信息
     */
    private void applyIndexData(ChildChoice childChoice) {
        // A choice with id -10000 is ignored entirely, keeping the current child, header and list
        // as they are.
        if (childChoice.getId() == -10000)
            return;
        childDetail = childChoice.getChild();
        topNavigationWidget.setChildBean(childDetail);
        // 获取任务信息
        taskHeaderWidget.setChild(childChoice.getChild(), childChoice.getId());

        // With no child the adapter extra is cleared, pulling is disabled and the no-child message
        // shown; otherwise childDetail must be non-null, as its id becomes the adapter extra.
        if (childChoice.hasNoChild()) {
            // 处理无孩子(空)的情况,禁止下拉刷新
            taskAdapter.setExtra(null);
            pullLayout.setScrollable(false);
            pullLayout.setRefresh(false);
            taskMsgWidget.showNoChild();
        } else {
            taskAdapter.setExtra(childDetail.getChildId());
        }
        // 加载儿童成就
        indexCache.fetchAchievements(childDetail != null ? childDetail.getChildId() : null);
    }

    /**
     * 刷新首页
     */
    private void refreshIndex() {
        // 先判断当前儿童状态
        if (UserManager.getInstance().getCurrentChild() == null) {
            // 当前儿童为空,重新加载儿童
            viewModel.reloadChildren(context);
        } else {
            // With a current child the header reloads its tasks first and then the child detail.
            taskHeaderWidget.refresh();
            taskHeaderWidget.loadChildDetail();
        }
    }

    private void onNoChildClick(View view) {
        // A count of zero reloads the children through the view model, as refreshIndex does
        // without a current child; any other count refreshes the header.
        if (ItemCounter.count() == 0) {
            viewModel.reloadChildren(context);
        } else {
            taskHeaderWidget.refresh();
            taskHeaderWidget.loadChildDetail();
        }
    }

    /**
     * 任务列表点击事件
     *
     * @param type     点击的类型
     * @param view     被点击的view
     * @param position 当前点击item的索引
     */
    private void onTaskItemClick(int type, View view, int position) {
        TaskBean taskBean = taskAdapter.getItem(position);
        // A position with no item ends the click.
        if (taskBean == null) {
            return;
        }

        // Checks run in order: a type-2 click on a task with an activity schema opens the deep
        // link, then a task whose position is not -1 opens video upload, and only then is the
        // detail or score screen chosen.
        if (type == 2 && taskBean.getActivity() != null && !TextUtils.isEmpty(taskBean.getActivity().getSchema())) {
            // 跳转活动链接
            new DeepLinkRouter(context)
                    .routeUri(Uri.parse(taskBean.getActivity().getSchema()));
            return;
        }

        if (taskBean.getPosition() != -1) {
            // 打开视频上传页
            startActivity(
                    new Intent(context, VideoUploadActivity.class),
                    ActivityOptions.makeCustomAnimation(
                            context,
                            R.anim.anim_alpha_in,
                            R.anim.anim_alpha_out)
                            .toBundle()
            );
            return;
        }
        // The detail screen opens only for a click on layout_detail when getTaskTime is 0; every
        // other click opens the score screen, with the same extras and request code.
        if (view.getId() == R.id.layout_detail && taskBean.getTaskTime() == 0) {
            // 打开任务详情
            Intent intent = new Intent(context, TaskDetailActivity.class);
            // The adapter position travels as an extra so onActivityResult can find the row to
            // update.
            intent.putExtra("position", position);
            intent.putExtra("child_bean", childDetail);
            intent.putExtra("task_bean", taskBean);
            startActivityForResult(intent, REQUEST_TASK_DETAIL);
        } else {
            // The score screen is started only while the fragment is attached to an activity.
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(context, ScoreActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("child_bean", childDetail);
            intent.putExtra("task_bean", taskBean);
            startActivityForResult(
                    intent,
                    REQUEST_TASK_DETAIL,
                    ActivityOptions.makeCustomAnimation(
                            context,
                            R.anim.anim_alpha_in,
                            R.anim.anim_alpha_out)
                            .toBundle()
            );
        }
    }


    /**
     * 创建任务
     *
     * @param view 被点击的view
     */
    private void onCreateTaskClick(View view) {
        Intent intent;
        intent = new Intent(context, CreateTaskActivity.class);
        intent.putExtra("child", childDetail);
        // is_init_create is true here and absent on the header's manage-task path.
        intent.putExtra("is_init_create", true);
        startActivityForResult(intent, IndexTaskFragment.REQUEST_CREATE_TASK);
        MobclickAgent.onEvent(context.getApplicationContext(), "index_click", "创建任务");
    }

    private void showLevelRankingTip(Long second) throws Throwable {
        // Looks at the first child the layout manager holds; the guide is shown only when that row
        // contains tv_level_ranking.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View itemView = linearLayoutManager.getChildAt(0);
        if (itemView.findViewById(R.id.tv_level_ranking) != null) {
            // 开启引导显示
            GuideHelper.showGuide(rootLayout, itemView, context);
        }
    }

    /**
     * 执行引导显示
     */
    public final void scheduleRankingCheck() {
        // The check runs on the main thread 400 ms after onDataLoaded inserted the rows, once they
        // have been laid out; the disposable is held in the fragment's set.
        disposables.add(Observable.timer(400, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::showLevelRankingTip,
                        Throwable::printStackTrace));
    }

    @Override
    public void onLoadResult(boolean hasData) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CREATE_TASK:
                // After creating or managing tasks the header reloads its task list.
                taskHeaderWidget.refresh();
                break;
            case REQUEST_TASK_DETAIL:
                // 通知重新加载
                viewModel.getLoading().setValue(true);

                // position defaults to -1 when missing, which skips the row update below.
                int position = data.getIntExtra("position", -1);
                TaskBean taskBean = data.getParcelableExtra("task_bean");
                IntegralDetailBean integralDetail = data.getParcelableExtra("integral_detail");

                // 更新儿童积分
                childDetail.setChildIntegralData(integralDetail);
                UserManager.getInstance().setCurrentChild(childDetail);
                viewModel.setCurrentChild(childDetail);


                // 是否要处理该数据
                if (position > -1 && taskBean != null) {
                    // Same rule as the review listener: the row's current selection decides
                    // between removing it and replacing it with the returned task, and then the
                    // day's total is recomputed.
                    if (!taskAdapter.getItem(position).isSelected()) {
                        taskAdapter.removeItem(position);
                        taskAdapter.notifyItemRemoved(position);
                    } else {
                        taskAdapter.setItem(position, taskBean);
                        taskAdapter.notifyItemChanged(position, true);
                    }
                    // 重新加载总积分
                    loadTodayIntegral();
                }

                // Reads the child just stored above; after a 2 ms delay on RxJava's computation
                // scheduler, its achievements are fetched again on the main thread.
                ChildDetailBean tempDetail = UserManager.getInstance().getCurrentChild();
                if (tempDetail != null) {
                    disposables.add(Observable.just(tempDetail)
                            .delay(2, TimeUnit.MILLISECONDS)
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::cacheChildDetail,
                                    this::onChildDetailError)
                    );
                }
                break;
        }
    }

    private void cacheChildDetail(ChildDetailBean childDetailBean) throws Throwable {
        indexCache.fetchAchievements(childDetailBean.getChildId());
    }

    private void onChildDetailError(Throwable throwable) throws Throwable {
        Logger.warnThrowable(tag, throwable);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateIndex(ModeHolder modeHolder) {
        // Only mode 0 refreshes the header, and only after a child has been applied.
        if (modeHolder.getMode() == 0) {
            if (childDetail != null) {
                taskHeaderWidget.refresh();
            }
        }
    }

    /**
     * Static accessors let the anonymous listeners above reach fields and listener factories by
     * passing the fragment explicitly; several return the same context field under different
     * names.
     */
    public static TaskListAdapter getTaskAdapter(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.taskAdapter;
    }

    public static View.OnClickListener getNoChildClickListener(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.createNoChildListener();
    }

    public static PullLayout getPullLayout(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.pullLayout;
    }

    public static IndexTaskMsgWidget getTaskMsgWidget(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.taskMsgWidget;
    }

    public static Context getChildFileContext(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.context;
    }

    public static Context getHostContext(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.context;
    }

    public static RecyclerView getRecyclerView(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.recyclerView;
    }

    public static void triggerRankingCheck(IndexTaskFragment indexTaskFragment) {
        indexTaskFragment.scheduleRankingCheck();
    }

    public static io.reactivex.rxjava3.disposables.CompositeDisposable getDisposables(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.disposables;
    }

    public static String getLogTag(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.tag;
    }

    public static View.OnClickListener getCreateTaskClickListener(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.createCreateTaskListener();
    }

    public static Context getCreateTaskContext(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.context;
    }

    public static ChildDetailBean getChildDetail(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.childDetail;
    }

    public static Context getTaskContext(IndexTaskFragment indexTaskFragment) {
        return indexTaskFragment.context;
    }
}
