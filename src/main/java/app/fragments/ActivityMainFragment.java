/*
 * Runs an activity's main page: a header widget sits above a paged list of group moments, and the
 * header holds child selection, leaderboard, daily task card and clock-in sections. loadData reads
 * the activity id and the activity-scoped HobbyDetailViewModel. bindEvents creates the header only
 * when an id exists, and bindData wires the listeners and waits for the first ActiveBean from the
 * view model. That first bean starts loadAll, which runs requests one after another: children
 * first, then leaderboard, task card and clock-in as the module config enables them, always ending
 * with a reset load of moments. Each stage moves on to the next enabled stage from both its
 * success and failure callbacks, so one failed request does not stop the page from filling in.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupNewsAdapter;
import app.datepicker.PopupDialog;
import app.detail.HobbyListFragment;
import app.dimen.CollectionUtils;
import app.event.ChildHolder;
import app.group.request.GroupChildByUserRequest;
import app.group.request.GroupEssenceMomentRequest;
import app.group.request.GroupMomentListRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request.ReceiveCurrencyRequest;
import app.request.RankListRequest;
import app.request.TaskByIdRequest;
import app.request3.TodayTaskRequest;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import user.UserManager;
import app.viewmodel.HobbyDetailViewModel;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.LeaderBoardActivity;
import com.ixrorel.promise.activities.ThemeActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.activities.hobby.HobbyTaskListActivity;
import com.ixrorel.promise.activities.hobby.HobbyUserTaskListActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.DailyTaskBean;
import com.ixrorel.promise.beans.LeaderBoardBean;
import com.ixrorel.promise.beans.ReceiveCurrencyBean;
import com.ixrorel.promise.beans.TaskCardBean;
import com.ixrorel.promise.beans.active.ActiveBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.score.ScoreActivity;
import com.ixrorel.promise.widgets.LeaderBoardWidget;
import com.ixrorel.promise.widgets.TaskCardWidget;
import com.ixrorel.promise.widgets.ThemeActivityHeaderWidget;

import deeplink.DeepLinkRouter;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityMainFragment extends HobbyListFragment {

    /**
     * Stores the same id under both "activityId" and "id"; within this class only "activityId" is
     * read, by loadData.
     */
    public static ActivityMainFragment newInstance(String activityId) {
        ActivityMainFragment fragment = new ActivityMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activityId", activityId);
        bundle.putString("id", activityId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request code for the task list screen; a RESULT_OK reply reruns the full load chain.
     */
    public static final int REQUEST_HOBBY_TASK_LIST = 2;
    /**
     * Request code for ScoreActivity; an OK result with data goes to the clock-in widget before
     * the page reloads.
     */
    public static final int REQUEST_SCORE = 5;

    public ThemeActivityHeaderWidget headerWidget;
    /**
     * When true, moments come from the essence moment request instead of the full moment list; the
     * header checkbox toggles it.
     */
    public boolean showGroupNews;
    /**
     * Makes sure only the first ActiveBean emission starts loadAll; later emissions only replace
     * activeBean.
     */
    public boolean firstActiveLoad = true;

    public HobbyDetailViewModel viewModel;
    public ActiveBean activeBean;
    public String activityId;
    /**
     * Paging cursor sent with each moments request; it is set to 0 for a fresh load and replaced
     * by the cursor each successful page returns.
     */
    public long nextCursor;
    /**
     * Holds the reward popup while it is shown; its dismiss listener sets it back to null.
     */
    public PopupDialog popupDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activity_main_page;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (getArguments() != null) {
            // activityId is set only when arguments exist; a null id leaves headerWidget unset in
            // bindEvents, which makes bindData return early.
            activityId = getArguments().getString("activityId");
        }
        if (getActivity() != null) {
            // Scoped to the host activity, so the same view model instance is returned to anything
            // else that asks with this activity as owner.
            viewModel = new ViewModelProvider(getActivity())
                    .get(HobbyDetailViewModel.class);
        }
    }

    @Override
    public void onLoadResult(boolean isSuccess) {

    }

    @Override
    public void bindEvents(@NonNull View parent) {
        super.bindEvents(parent);
        contentContainer = parent.findViewById(R.id.fl_container);
        // Without an activity id no header is created, and bindData relies on that null header to
        // skip all wiring.
        if (activityId == null) {
            return;
        }
        headerWidget = new ThemeActivityHeaderWidget(context);
        // RecyclerView layout params because the widget becomes the adapter's header row, which is
        // why the list callbacks below subtract one from positions.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headerWidget.setLayoutParams(layoutParams);
        adapter.setHeaderView(headerWidget);
    }

    @Override
    public void bindData(@NonNull View parent) {
        // Without the header widget there is nothing to bind or load for this activity.
        if (headerWidget == null) {
            return;
        }
        // Loading does not start on its own here; it waits for the view model to deliver an
        // ActiveBean, observed for the life of this fragment.
        viewModel.getActiveLiveData().observe(this, this::onActiveLoaded);
        // Load-more appends the next page from nextCursor without clearing the list.
        adapter.setOnLoadMoreListener(this::reloadGroupNews);
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onMediaClick(int position, View view, int index, int type) {
                // Adapter positions count the header row, so one is subtracted to get the index
                // into the moments list; the same applies to every callback in this listener.
                openMediaDetails(position - 1, view, index, type);
            }

            @Override
            public void onCommentClick(int position, @Nullable CommentBean commentBean) {
                openCommentSubmit(position - 1, commentBean);
            }

            @Override
            public void onVideoClick(int position, View view, int index) {
                openVideos(position - 1, view, index);
            }

            @Override
            public void onImageClick(int position, View view, int index) {
                openImages(position - 1, view, index);
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {
                openTeacherReviews(position - 1, viewType);
            }

            @Override
            public void onNewsClick(int position) {
                openNewsDetail(position - 1);
            }
        });

        headerWidget.setOnEventListener(new ThemeActivityHeaderWidget.OnEventListener() {
            @Override
            public void onPunchCardClick(int position, TaskBean taskBean, HobbyChildBean currentChild) {
                Intent intent = new Intent(getContext(), HobbyUserTaskListActivity.class);
                intent.putExtra("childBean", currentChild);
                // The activity bean is attached only when the host is ThemeActivity, and in that
                // case a missing bean cancels the navigation silently.
                if (getActivity() instanceof ThemeActivity) {
                    if (activeBean == null) {
                        return;
                    }
                    intent.putExtra("hobbyBean", activeBean);
                }
                intent.putExtra("taskBean", taskBean);
                startActivity(intent);
            }

            @Override
            public void onTaskButtonClick(HobbyChildBean currentChild) {
                openHobbyTaskList(currentChild);
            }

            @Override
            public void onTaskItemClick(int position, View view, TaskBean taskBean, HobbyChildBean choiceChild) {
                openTaskScore(position, taskBean, choiceChild);
            }

            @Override
            public void onChildSelected(HobbyChildBean child) {
                // Choosing another child reruns the full chain so every header section reflects
                // that child.
                loadAll();
            }
        });

        headerWidget.getTaskCardWidget().setOnEventClickListener(new TaskCardWidget.OnTaskClickListener() {
            @Override
            public void onTaskClick(int from, View view, int adapterPosition, DailyTaskBean dailyTaskBean) {
                // A task with status 1 whose reward is not auto-given (isAutoGive 0) is claimed
                // through receiveCurrency; otherwise a non-empty scheme URL decides where to go.
                if (dailyTaskBean.getStatus() == 1 && dailyTaskBean.getIsAutoGive() == 0) {
                    receiveCurrency(dailyTaskBean);
                } else if (!TextUtils.isEmpty(dailyTaskBean.getSchemeUrl())) {
                    // A scheme URL whose path is "/g" opens the group recommendation list, started
                    // from the host activity with request code 19; any other URL goes through
                    // DeepLinkRouter and the host activity is then finished.
                    if ("/g".equals(Uri.parse(dailyTaskBean.getSchemeUrl()).getPath())) {
                        Intent intent = new Intent(context, HobbyGroupListRecommendActivity.class);
                        intent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                        if (getActivity() != null) {
                            getActivity().startActivityForResult(intent, 19);
                        }
                    } else {
                        new DeepLinkRouter(getActivity()).routeUri(Uri.parse(dailyTaskBean.getSchemeUrl()));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            }
        });

        headerWidget.getLeaderBoardWidget().setOnEventClickListener(new LeaderBoardWidget.OnEventClickListener() {
            @Override
            public void onRankClick(LeaderBoardBean rankBean) {
                // The ranking screen needs a selected child, because that child's id is passed to
                // LeaderBoardActivity.
                if (headerWidget.getChildChoiceWidget().getChild() == null) {
                    ToastUtil.show(context, "还没有参加活动");
                } else {
                    Intent intent = new Intent(context, LeaderBoardActivity.class);
                    intent.putExtra("activityId", activityId);
                    intent.putExtra("childId", headerWidget.getChildChoiceWidget().getChild().getChildId());
                    intent.putExtra("leaderBoardBean", rankBean);
                    context.startActivity(intent);
                }
            }
        });
        headerWidget.getPerfectWorksCb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between essence and full moments restarts paging from the first page.
                showGroupNews = isChecked;
                loadGroupNews(true);
            }
        });

    }

    private void onActiveLoaded(ActiveBean bean) {
        // The bean is kept on every call so later stages read the latest module config; only the
        // first call shows loading and starts the chain.
        activeBean = bean;
        if (firstActiveLoad) {
            showLoading();
            firstActiveLoad = false;
            loadAll();
        }
    }

    /**
     * 加载所有数据
     */

    public void loadAll() {
        // A full reload always starts with the children request; the other header sections and the
        // list follow from its callbacks.
        loadChildren();
    }

    public final void loadClockIn() {
        // Clock-in is the last header stage; both of its callbacks end with a reset moments load.
        BaseRequest request = new TodayTaskRequest(getContext());
        request.addHeader("groupId", activityId);
        // The childId header is added only when a child is chosen in the header; otherwise the
        // request carries the group id alone.
        if (headerWidget.getChildChoiceWidget().getChild() != null) {
            request.addHeader("childId", headerWidget.getChildChoiceWidget().getChild().getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<HobbyTaskBean>>() {
            @Override
            public void onStart(int index) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<HobbyTaskBean> data) {
                // A null or empty task list hides the clock-in section and leaves the tasks stored
                // in the view model unchanged.
                if (data == null || data.size() == 0) {
                    headerWidget.getClockInWidget().setVisibility(View.GONE);
                } else {
                    headerWidget.getClockInWidget().setVisibility(View.VISIBLE);
                    headerWidget.getClockInWidget().setPunchCardTask(data);
                    viewModel.setHobbyTasks(data);
                }
                loadGroupNews(true);
            }

            @Override
            public void onFailure(int code, String error) {
                headerWidget.getClockInWidget().setVisibility(View.GONE);
                loadGroupNews(true);
            }
        }));
    }

    public final void loadChildren() {
        // The childId sent is the first of the user's children, not the child chosen in the
        // header.
        BaseRequest request = new GroupChildByUserRequest(isVisible());
        request.addHeader("groupId", activityId);
        if (CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) > 0) {
            request.addHeader("childId", UserManager.getInstance().getChildren().get(0).getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<HobbyChildBean>>() {
            @Override
            public void onStart(int index) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<HobbyChildBean> data) {
                // Only children with member status 2 are kept for the selector; openHobbyTaskList
                // and openTaskScore require the same status before they proceed.
                List<HobbyChildBean> children = new ArrayList();
                for (int i = 0; i < data.size(); i++) {
                    HobbyChildBean hobbyChildBean = data.get(i);
                    if (hobbyChildBean.getMemberStatus() == 2) {
                        children.add(hobbyChildBean);
                    }
                }

                if (!CollectionUtils.isEmpty(children) && UserManager.getInstance().getCurrentChild() != null) {
                    // indexOf matches by equals. Example: kept children [A, B, C] with current
                    // child C gives index 2, and the list becomes [C, A, B]; an index of 0 or -1
                    // leaves the order unchanged.
                    int currentPosition = UserManager.getInstance().getCurrentChild() == null ? -1 : children.indexOf(UserManager.getInstance().getCurrentChild());
                    // 将当前选中的孩子放到第一个
                    if (currentPosition > 0) {
                        HobbyChildBean child = children.get(currentPosition);
                        children.remove(currentPosition);
                        children.add(0, child);
                    }
                }
                if (children.size() == 0) {
                    headerWidget.getChildSelectLl().setVisibility(View.GONE);
                } else {
                    headerWidget.setChildren(children);
                    // The selector row is shown only when there is more than one child to choose
                    // from.
                    if (children.size() > 1) {
                        headerWidget.getChildSelectLl().setVisibility(View.VISIBLE);
                    } else {
                        headerWidget.getChildSelectLl().setVisibility(View.GONE);
                    }
                    // The view model's current child follows whichever child the header's choice
                    // widget holds after setChildren.
                    viewModel.setCurrentHobbyChild((HobbyChildBean) headerWidget.getChildChoiceWidget().getChild());
                }
                // The full response, including children dropped by the status filter, is stored on
                // the bean before the bean is pushed back to the view model.
                activeBean.setChildResponses(data);
                viewModel.setActive(activeBean);

                // The first enabled module decides the next stage, checked in the order rank, task
                // card, clock-in, otherwise moments directly; each later stage repeats this check
                // for the modules that come after it.
                if (activeBean.getModuleConfig().isRankSwitch()) {
                    headerWidget.getLeaderBoardWidget().setVisibility(View.VISIBLE);
                    loadLeaderBoard();
                } else if (activeBean.getModuleConfig().isTaskCardSwitch()) {
                    loadTaskCard();
                } else if (activeBean.getModuleConfig().isTaskSwitch()) {
                    loadClockIn();
                } else {
                    loadGroupNews(true);
                }
            }

            @Override
            public void onFailure(int code, String error) {

                // On failure the selector is hidden, but the chain still continues in the same
                // module order.
                headerWidget.getChildSelectLl().setVisibility(View.GONE);
                if (activeBean.getModuleConfig().isRankSwitch()) {
                    headerWidget.getLeaderBoardWidget().setVisibility(View.VISIBLE);
                    loadLeaderBoard();
                } else if (activeBean.getModuleConfig().isTaskCardSwitch()) {
                    loadTaskCard();
                } else if (activeBean.getModuleConfig().isTaskSwitch()) {
                    loadClockIn();
                } else {
                    loadGroupNews(true);
                }
            }
        }));
    }


    public final void loadLeaderBoard() {
        BaseRequest request = new RankListRequest();
        request.addHeader("groupId", activityId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<LeaderBoardBean>() {
            @Override
            public void onStart(int index) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(LeaderBoardBean data) {
                headerWidget.getLeaderBoardWidget().setLeaderData(data);
                // After the leaderboard the rank switch is not checked again; the chain goes on to
                // task card, clock-in or moments.
                if (activeBean.getModuleConfig().isTaskCardSwitch()) {
                    loadTaskCard();
                } else if (activeBean.getModuleConfig().isTaskSwitch()) {
                    loadClockIn();
                } else {
                    loadGroupNews(true);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // On failure an empty LeaderBoardBean carrying only the activity's type is shown,
                // so the widget, already made visible, still has data to render.
                LeaderBoardBean data = new LeaderBoardBean();
                data.rankType = activeBean.getType();
                headerWidget.getLeaderBoardWidget().setLeaderData(data);
                if (activeBean.getModuleConfig().isTaskCardSwitch()) {
                    loadTaskCard();
                } else if (activeBean.getModuleConfig().isTaskSwitch()) {
                    loadClockIn();
                } else {
                    loadGroupNews(true);
                }
            }
        }));
    }

    public final void loadTaskCard() {
        BaseRequest request = new TaskByIdRequest();
        // taskUserId is the chosen child's id when there is one; the activity id goes in as "id".
        if (headerWidget.getChildChoiceWidget().getChild() != null) {
            request.addHeader("taskUserId", headerWidget.getChildChoiceWidget().getChild().getChildId());
        }
        request.addHeader("id", activityId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<TaskCardBean>() {
            @Override
            public void onStart(int index) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(TaskCardBean data) {
                // A null response, a null task list or an empty task list hides the task card.
                if (data == null || data.getDailyTasks() == null || data.getDailyTasks().size() == 0) {
                    headerWidget.getTaskCardWidget().setVisibility(View.GONE);
                } else {
                    headerWidget.getTaskCardWidget().setVisibility(View.VISIBLE);
                    headerWidget.getTaskCardWidget().setTaskCard(data);
                }
                // Only clock-in or moments can follow the task card stage.
                if (activeBean.getModuleConfig().isTaskSwitch()) {
                    loadClockIn();
                } else {
                    loadGroupNews(true);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                headerWidget.getTaskCardWidget().setVisibility(View.GONE);
                if (activeBean.getModuleConfig().isTaskSwitch()) {
                    loadClockIn();
                } else {
                    loadGroupNews(true);
                }
            }
        }));
    }


    public final void openHobbyTaskList(HobbyChildBean currentChild) {
        // Only a child with member status 2 may open the task list; anyone else gets a toast
        // instead.
        if (currentChild != null && currentChild.getMemberStatus() == 2) {
            Intent intent = new Intent(context, HobbyTaskListActivity.class);
            // Same ThemeActivity rule as punch-card clicks: the bean is attached, and a missing
            // bean aborts without feedback.
            if (getActivity() instanceof ThemeActivity) {
                if (activeBean == null) {
                    return;
                }
                intent.putExtra("hobby", activeBean);
            }
            intent.putExtra("child", currentChild);
            startActivityForResult(intent, REQUEST_HOBBY_TASK_LIST);
        } else {
            ToastUtil.show(context, "还没有参加活动");
        }
    }

    public final void openTaskScore(int i, TaskBean taskBean, HobbyChildBean choiceChild) {
        // Checks run in order, membership first and then the task itself; each failure shows a
        // toast and stops.
        if (choiceChild == null || choiceChild.getMemberStatus() != 2) {
            ToastUtil.show(context, "还没有参加活动");
            return;
        }
        if (taskBean == null) {
            ToastUtil.show(context, "系统错误，请稍后重试");
            return;
        }
        // A task position other than -1 opens VideoUploadActivity with no extras and no result; -1
        // opens ScoreActivity for REQUEST_SCORE with the list position, child, task and activity
        // id.
        if (taskBean.getPosition() != -1) {
            Intent intent = new Intent(context, VideoUploadActivity.class);
            ActivityOptions options =
                    ActivityOptions.makeCustomAnimation(context,
                            R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            startActivity(intent, options.toBundle());
        } else {

            Intent intent = new Intent(context, ScoreActivity.class);
            intent.putExtra("position", i);
            intent.putExtra("child_bean", choiceChild);
            intent.putExtra("task_bean", taskBean);
            intent.putExtra("hobby_id", activityId);
            ActivityOptions options =
                    ActivityOptions.makeCustomAnimation(context,
                            R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            startActivityForResult(intent, REQUEST_SCORE, options.toBundle());

        }
    }

    public final void receiveCurrency(DailyTaskBean dailyTaskBean) {
        BaseRequest request = new ReceiveCurrencyRequest();
        // recordId identifies the daily task record whose reward is being claimed.
        request.addHeader("recordId", String.valueOf(dailyTaskBean.getRecordId()));
        if (headerWidget.getChildChoiceWidget().getChild() != null) {
            request.addHeader("taskUserId", headerWidget.getChildChoiceWidget().getChild().getChildId());
        }

        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ReceiveCurrencyBean>() {
            @Override
            public void onStart(int index) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ReceiveCurrencyBean data) {
                // With no current child nothing is updated, and neither the popup nor the reload
                // happens.
                ChildDetailBean childDetailBean = UserManager.getInstance().getCurrentChild();
                if (childDetailBean == null) {
                    return;
                }
                // The returned total replaces the child's available amount; the updated child is
                // then stored back and posted on the EventBus as a ChildHolder event.
                childDetailBean.getChildIntegralData().setAvailableAmount(data.getTotalCurrency());
                UserManager.getInstance().setCurrentChild(childDetailBean);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(0, childDetailBean));
                // The popup shows the task's own give value, not the returned total.
                showReceiveCurrencyPopup(dailyTaskBean.getGiveValue());
                loadAll();
            }

            @Override
            public void onFailure(int code, String error) {
                ToastUtil.show(context, error);
            }
        }));
    }

    public final void loadGroupNews(boolean reset) {
        // A reset starts from cursor 0; otherwise the cursor from the last successful page is
        // sent.
        if (reset) {
            nextCursor = 0;
        }
        BaseRequest request;
        if (showGroupNews) {
            request = new GroupEssenceMomentRequest(isVisible());
        } else {
            request = new GroupMomentListRequest(isVisible());
        }
        request.addHeader("groupId", activityId);
        request.addHeader("cursor", String.valueOf(nextCursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<GroupNewsBean>>() {
            @Override
            public void onStart(int index) {
                // The list is cleared in onStart, so after a reset it stays empty even if the
                // request then fails.
                if (reset) {
                    adapter.clearItems();
                }
                if (listener != null) {
                    listener.onDataLoaded();
                }
                // The content container and the empty-state text are hidden before each page;
                // onFailure may show the empty text again.
                contentContainer.setVisibility(View.GONE);
                headerWidget.getEmptyContentWidget().setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> data) {
                // This check runs before addAllItems, so getDataCount() is the size before this page is
                // added. A reset request cleared the adapter in onStart, so its first page always
                // gets false here.
                adapter.setShowNoMore(!data.isHasMore() && adapter.getDataCount() > 4);
                adapter.setHasMore(data.isHasMore());
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
                // The next load-more request sends this cursor.
                nextCursor = data.getCursor();
            }

            @Override
            public void onFailure(int code, String error) {
                // The same more-than-four threshold as on success decides whether an end marker is
                // shown; load-more is switched off after any failure.
                if (adapter.getDataCount() > 4) {
                    adapter.setShowNoMore(true);
                }
                adapter.setHasMore(false);
                // In both branches the error text appears in the header's empty widget only when
                // the list holds no moments, whether or not any header section is visible.
                if (headerWidget.getLeaderBoardWidget().getVisibility() == View.VISIBLE
                        || headerWidget.getClockInWidget().getVisibility() == View.VISIBLE
                        || headerWidget.getTaskCardWidget().getVisibility() == View.VISIBLE) {
                    if (adapter.getDataCount() == 0) {
                        adapter.notifyDataSetChanged();
                        headerWidget.getEmptyContentWidget().setVisibility(View.VISIBLE);
                        headerWidget.getEmptyContentWidget().setText(error);
                    }
                } else if (adapter.getDataCount() == 0) {
                    headerWidget.getEmptyContentWidget().setVisibility(View.VISIBLE);
                    headerWidget.getEmptyContentWidget().setText(error);
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    @SuppressLint("InflateParams")
    public final void showReceiveCurrencyPopup(int giveNum) {
        View view = LayoutInflater.from(context).inflate(R.layout.receive_currency_pop_layout, null);
        TextView textView = view.findViewById(R.id.tv_give_num);
        // The count is written with a leading x, for example 5 becomes "x5"; a fixed locale keeps
        // the digit formatting the same on every device.
        textView.setText(String.format(Locale.CHINA, "x%d", giveNum));
        view.findViewById(R.id.bt_sure).setOnClickListener(this::onPopupConfirm);

        // popupDialog is assigned here and cleared by the dismiss listener; the confirm button
        // dismisses it through onPopupConfirm.
        popupDialog = new PopupDialog.Builder(context)
                .setContentView(view)
                .setCancelable(false)
                .setOutsideTouchable(true)
                .setOnDismissListener(this::clearPopup)
                .setDimAmount(0.7f)
                .build();
        popupDialog.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    @Override
    public void reload() {
        // Reloading reruns the whole chain, starting with the children request.
        loadAll();
    }

    private void reloadGroupNews() {
        // Loading more continues from nextCursor without clearing the list.
        loadGroupNews(false);
    }

    private void onPopupConfirm(View view) {
        // Dismissing triggers clearPopup through the dismiss listener set in
        // showReceiveCurrencyPopup.
        popupDialog.dismiss();
    }

    private void clearPopup() {
        popupDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_HOBBY_TASK_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    loadAll();
                }
                break;
            // Request 17 returns a comment; position is the index in the moments list and position
            // + 1 is the adapter position that includes the header.
            case 17:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int position = data.getIntExtra("position", -1);
                    addComment(position, position + 1, data.getParcelableExtra("content"));
                }
                break;
            // Request 18 passes any result code on to onNewsResult, but only when there is data
            // and a non-negative position.
            case 18:
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position < 0) {
                        return;
                    }
                    onNewsResult(position, position + 1, resultCode, data);
                }
                break;
            case REQUEST_SCORE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The clock-in widget updates from the returned data before the full reload.
                    headerWidget.getClockInWidget().onTaskResult(data);
                    loadAll();
                }
                break;
            // Request 19 follows the group recommendation list opened from the task card and
            // reloads regardless of the result code.
            case 19:
                loadAll();
                break;
           default:
           break;
        }
    }
}
