/*
 * Shows a hobby group's detail page: a header widget (bulletin, tutorials, tasks, homework) sits
 * above a paged list of group news posts. The hobby arrives through an activity-scoped
 * HobbyViewModel, both observed in bindData and read directly in onLoadResult, and each value
 * rebinds the header and the adapter's user role. loadGroupNews fetches news pages by cursor and,
 * on refresh, merges the header's own loads into the same stream. Child screens are opened with
 * request codes, and onActivityResult routes their results back into the header widgets or the
 * list. Callbacks registered in bindData with the GroupNewsListAdapter and TeacherReviewList
 * instances are removed again in onDestroy.
 */
package hobby.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupNewsAdapter;

import app.bean.ContentDraft;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.activities.hobby.HobbyCreatorTaskListActivity;
import com.ixrorel.promise.activities.hobby.HobbyTaskListActivity;
import com.ixrorel.promise.activities.hobby.HobbyTaskSettingActivity;
import com.ixrorel.promise.activities.hobby.HobbyUserTaskListActivity;
import com.ixrorel.promise.activities.hobby.SetBulletinActivity;
import com.ixrorel.promise.activities.hobby.TutorialsDetailActivity;
import com.ixrorel.promise.activities.hobby.TutorialsListActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.ui.score.ScoreActivity;
import com.ixrorel.promise.widgets.course.detail.ClassDetailIndexHeaderWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyTaskWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyTutorialsWidget;

import app.common.GroupNewsListAdapter;
import app.common.RequestCallback;
import app.common.TeacherReviewList;

import app.detail.BulletinDialog;
import app.detail.HobbyListFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.response.ResponseBean;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

import app.params.BaseRequest;
import app.params.ResponseConsumer;

import app.recycler.EdgeSpacingDecoration;

import app.group.request.GroupMomentListRequest;

import app.response.ResponseDataBean;

import app.hobby.ChildrenResult;

import toast.ToastUtil;

import app.rx.SchedulerTransformer;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.viewmodel.HobbyViewModel;

/**
 * @describe : 兴趣组详情主页
 */
public class HobbyDetailFragment extends HobbyListFragment {

    /**
     * 页面请求码
     */
    public static final int REQUEST_BULLETIN = 1;
    /**
     * Each code is passed to startActivityForResult by an open method and matched in
     * onActivityResult. Codes 17 and 18 are matched there as literals, so new codes must not reuse
     * those values.
     */
    public static final int REQUEST_TASK = 2;
    public static final int REQUEST_TUTORIALS = 4;
    public static final int REQUEST_SCORE = 5;


    // 兴趣组信息ViewModel共享
    public HobbyViewModel hobbyDetailViewModel;

    // 头部
    public ClassDetailIndexHeaderWidget headerWidget;

    // 兴趣组基础信息
    public HobbyBean hobby;

    /**
     * Paging position sent as the cursor header. It is reset to 0 on refresh and replaced by the
     * server's cursor after each successful page.
     */
    public long cursor;

    /**
     * Kept as a field so onDestroy can remove the same instance that bindData added to
     * GroupNewsListAdapter.
     */
    public RequestCallback<GroupNewsBean> groupNewsListener;

    /**
     * Kept as a field so onDestroy can remove the same instance that bindData added to
     * TeacherReviewList.
     */
    public RequestCallback<TeacherReviewsBean> teacherReviewListener;

    /**
     * Stores the group id under "id" and the owner flag under "owner" in the fragment arguments.
     */
    public static HobbyDetailFragment newInstance(String id, boolean isOwner) {
        HobbyDetailFragment fragment = new HobbyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("owner", isOwner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BULLETIN: // 兴趣组公告
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Writes the edited text into the current hobby and republishes it through the
                    // shared view model. This makes showHobby rebind the bulletin widget, and
                    // other observers of the model see the change too.
                    hobby.setAnnouncement(data.getStringExtra("bulletin"));
                    if (hobbyDetailViewModel != null) {
                        hobbyDetailViewModel.setHobby(hobby);
                    }
                }
                break;

            case REQUEST_TASK: // 兴趣组任务列表
                if (resultCode == Activity.RESULT_OK) {
                    // The reload's subscription goes into disposables, so it is cleared together
                    // with the fragment's other work.
                    disposables.add(headerWidget.getTaskWidget().loadTasks());
                }
                break;

            case REQUEST_TUTORIALS: // 兴趣组课程
                if (resultCode == Activity.RESULT_OK) {
                    disposables.add(headerWidget.subscribeTutorials());
                }
                break;

            case REQUEST_SCORE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The score screen's result data is handed unchanged to the task widget, which
                    // applies it to its own list.
                    headerWidget.getTaskWidget().handleTaskResult(data);
                }
                break;

            // 动态结果
            case 18:
                // News detail result. Unlike the other cases, it is applied whatever the
                // resultCode is, and onNewsResult receives that code. A missing position reads as
                // -1 and stops here. The pair index, index + 1 is the data index and the adapter
                // row, because the header takes row 0: data index 2 is row 3.
                if (data != null) {
                    int index = data.getIntExtra("position", -1);
                    if (index < 0) {
                        return;
                    }
                    onNewsResult(index, index + 1, resultCode, data);
                }
                break;

            // 评论
            case 17:
                // Comment result. The position defaults to -1 when absent, and addComment receives
                // the data index together with the adapter row one past it.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int index = data.getIntExtra("position", -1);
                    addComment(index, index + 1, data.getParcelableExtra("content"));
                }
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_detail_index;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        super.prepareView(rootView);
        // The header is built here so that bindEvents can install it as the adapter header.
        // contentContainer is looked up inside the header, so it lives in the list's first row.
        headerWidget = new ClassDetailIndexHeaderWidget(context);
        contentContainer = headerWidget.findViewById(R.id.fl_content_container);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        if (getActivity() != null) {
            // The activity's provider gives the same HobbyViewModel instance to every fragment of
            // that activity. Without an activity the field stays null.
            hobbyDetailViewModel = new ViewModelProvider(getActivity()).get(HobbyViewModel.class);
        }
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        // The header is a RecyclerView row, so it needs RecyclerView.LayoutParams: full width,
        // with height taken from its content.
        headerWidget.setLayoutParams(params);
        adapter.setHeaderView(headerWidget);
        // The spacing value is 30 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, 0, DensityUtils.dpToPxInt(context, 30)));
        // The loader is shown only when neither the header nor the list has content yet, so a view
        // that is already filled is not covered by it.
        if (!headerWidget.hasContent() && adapter.getDataCount() == 0) {
            showLoading();
        }
    }

    @Override
    public void onDestroy() {
        // This drops the shared lists' references to callbacks that capture this fragment and its
        // adapter.
        GroupNewsListAdapter.getInstance().removeListener(groupNewsListener);
        TeacherReviewList.getInstance().removeListener(teacherReviewListener);
        super.onDestroy();
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // 加入生命周期监听
        getLifecycle().addObserver(headerWidget.getHomeworkWidget());
        // Both widgets observe this fragment's lifecycle, so they receive its lifecycle events
        // directly.
        getLifecycle().addObserver(headerWidget.getTaskWidget());

        // These observers use the fragment as LifecycleOwner. LiveData therefore delivers values
        // only while the fragment is started and removes the observers on destroy.
        if (getActivity() != null) {
            // 兴趣组详情观察
            hobbyDetailViewModel.getHobby().observe(this, this::showHobby);

            // 任务状态观察
            hobbyDetailViewModel.getResult().observe(this, this::showTaskStatus);

            // 任务列表可使用共享数据
            headerWidget.getTaskWidget().setHobbyDetailViewModel(hobbyDetailViewModel);

        }


        // Load-more calls loadGroupNews(false), which keeps the current cursor and appends the
        // next page.
        adapter.setOnLoadMoreListener(this::reloadNews);

        // The header reports which empty section was tapped as an int code, which
        // handleNoContentAction maps to an editor.
        headerWidget.setOnNoContentClickListener(this::handleNoContentAction);

        headerWidget.getBulletinWidget().setOnClickListener(this::onBulletinClick);

        // 课程Widget
        headerWidget.getTutorialWidget().setOnEventListener(new HobbyTutorialsWidget.HobbyTutorialsEventListener() {
            @Override
            public void onTutorialClick(int position, TutorialsBean tutorials) {
                Intent intent = new Intent(context, TutorialsDetailActivity.class);
                intent.putExtra("hobby", hobby);
                intent.putExtra("tutorials", tutorials);
                startActivity(intent);
            }

            @Override
            public void onActionClick() {
                // Action 0 marks a plain open from the tutorials widget. The empty-header path
                // passes 1 instead.
                openTutorials(0);
            }
        });

        // 任务Widget
        headerWidget.getTaskWidget().setOnEventListener(new HobbyTaskWidget.HobbyTaskEventListener() {
            @Override
            public void onActionClick(HobbyChildBean child) {
                // The owner edits task settings; other users see the task list for their own
                // child.
                if (owner) {
                    openTaskSetting();
                } else {
                    openTaskList(child);
                }
            }

            @Override
            public void onMemberPunch(int position, TaskBean task, HobbyChildBean child) {
                // The same extras go to a different screen depending on whether the user is the
                // owner.
                Intent intent = new Intent(getContext(), owner ? HobbyCreatorTaskListActivity.class : HobbyUserTaskListActivity.class);
                intent.putExtra("childBean", child);
                intent.putExtra("hobbyBean", hobby);
                intent.putExtra("taskBean", task);
                startActivity(intent);
            }

            @Override
            public void onTaskMenu(int position, View view, TaskBean task, HobbyChildBean child) {
                handleTaskClick(position, view, task, child);
            }
        });

        // 动态
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {

            @Override
            public void onMediaClick(int position, View view, int id, int parentId) {
                // Adapter positions count the header as row 0, so each callback subtracts 1 to get
                // the news data index. A tap on row 1 opens item 0.
                openMediaDetails(position - 1, view, id, parentId);
            }

            @Override
            public void onCommentClick(int position, @Nullable CommentBean bean) {
                openCommentSubmit(position - 1, bean);
            }

            @Override
            public void onVideoClick(int position, View view, int id) {
                openVideos(position - 1, view, id);
            }

            @Override
            public void onImageClick(int position, View view, int action) {
                openImages(position - 1, view, action);
            }

            @Override
            public void onTeacherReviewClick(int where, int what) {
                openTeacherReviews(where - 1, what);

            }

            @Override
            public void onNewsClick(int position) {
                openNewsDetail(position - 1);
            }

        });

        // 监听添加回复
        groupNewsListener = new RequestCallback<GroupNewsBean>() {
            @Override
            public void onSuccess(ContentDraft draft, GroupNewsBean data) {
                // Every successful news post, whichever draft it came from, triggers a full
                // refresh from cursor 0 instead of an insert of the new item.
                loadGroupNews(true);
            }

            @Override
            public void onError(ContentDraft draft, Throwable error) {

            }

            @Override
            public void onProgress(ContentDraft draft, float progress) {

            }

            @Override
            public void onSubscribe(Disposable disposable, ContentDraft draft) {

            }
        };
        GroupNewsListAdapter.getInstance().addListener(groupNewsListener);

        // 监听添加老师点评
        teacherReviewListener = new RequestCallback<TeacherReviewsBean>() {

            @Override
            public void onSuccess(ContentDraft draft, TeacherReviewsBean data) {
                // A null review leaves the list unchanged.
                if (data == null) {
                    return;
                }
                // The draft's count is used as the news item's data index. It is checked against
                // the adapter's items, so an index outside the list is ignored.
                int index = draft.getCount();
                if (CollectionUtils.isValidIndex(index, adapter.getItems())) {
                    // The review list is created on first use so the insert below has a target.
                    if (adapter.getItems().get(index).getTeacherCommentList() == null) {
                        adapter.getItems().get(index).setTeacherCommentList(new ArrayList<>());
                    }
                    // The new review goes first, ahead of the existing reviews.
                    adapter.getItems().get(index).getTeacherCommentList().add(0, data);
                    // The notification is moved to the Android main thread, where RecyclerView
                    // changes must run. The row is index + 1 because of the header, and true is
                    // passed as the change payload.
                    disposables.add(Observable.just(index)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(position -> adapter.notifyItemChanged(position + 1, true), Throwable::printStackTrace));

                }
            }

            @Override
            public void onError(ContentDraft draft, Throwable error) {

            }

            @Override
            public void onProgress(ContentDraft draft, float progress) {

            }

            @Override
            public void onSubscribe(Disposable disposable, ContentDraft draft) {

            }
        };
        TeacherReviewList.getInstance().addListener(teacherReviewListener);

    }

    /**
     * 显示兴趣组信息
     *
     * @param hobby 数据
     */
    private void showHobby(HobbyBean hobby) {
        // The stored hobby is what every open method and loadGroupNews read afterwards.
        this.hobby = hobby;
        headerWidget.bindHobby(hobby, owner);
        headerWidget.getBulletinWidget().bindAnnouncement(this.hobby.getAnnouncement(), owner, false);
        // The adapter receives the user's role from the hobby, so news rows can be bound according
        // to it.
        adapter.setUserRole(this.hobby.getUserRole());
    }

    /**
     * 显示任务状态
     *
     * @param status 状态集
     */
    private void showTaskStatus(ChildrenResult status) {
        // Both widgets receive the same children and the same load-task flag from one
        // ChildrenResult.
        headerWidget.getTaskWidget().setChildList(status.getChildren(), status.isLoadTask());
        headerWidget.getHomeworkWidget().setChildren(status.getChildren(), status.isLoadTask());
    }

    /**
     * 处理无内容的点击动作
     *
     * @param action 动作
     */
    private void handleNoContentAction(int action) {
        // Codes 1, 2 and 3 mean bulletin, tutorials and tasks. Any other code does nothing.
        switch (action) {
            case 1: // 公告
                openBulletinEditor();
                break;

            case 2: // 课程
                openTutorials(1);
                break;

            case 3: // 任务
                openTaskSetting();
                break;
        }
    }

    /**
     * 点击公告
     *
     * @param view View
     */
    private void onBulletinClick(View view) {
        // Owners open the editor; everyone else gets the bulletin in a dialog.
        if (owner) {
            openBulletinEditor();
        } else {
            showBulletinEditDialog();
        }
    }

    /**
     * 显示兴趣组公告
     */
    public final void showBulletinEditDialog() {
        BulletinDialog.Builder builder = new BulletinDialog.Builder(context);
        builder.message = hobby.getAnnouncement();
        builder.build().show();
    }

    /**
     * 打开课程列表
     */
    public final void openTutorials(int action) {
        Intent intent = new Intent(context, TutorialsListActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("owner", owner);
        // The action extra tells the list screen how it was opened: 0 from the widget's action
        // button, 1 from the empty-header action.
        intent.putExtra("action", action);
        startActivityForResult(intent, REQUEST_TUTORIALS);
    }

    /**
     * 打开任务列表
     */
    public final void openTaskList(HobbyChildBean child) {
        Intent intent = new Intent(context, HobbyTaskListActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("child", child);
        startActivityForResult(intent, REQUEST_TASK);
    }

    /**
     * 打开编辑公告
     */
    public final void openBulletinEditor() {
        Intent intent = new Intent(context, SetBulletinActivity.class);
        // The editor receives the group id and the current text. Its result comes back as
        // REQUEST_BULLETIN with the new text under "bulletin".
        intent.putExtra("id", hobby.getGroupId());
        intent.putExtra("bulletin", hobby.getAnnouncement());
        // A fade-in and fade-out animation pair replaces the default screen transition.
        startActivityForResult(intent, REQUEST_BULLETIN, ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_alpha_in,
                R.anim.anim_alpha_out).toBundle());
    }

    /**
     * 作者打开任务设置
     */
    public final void openTaskSetting() {
        Intent intent = new Intent(context, HobbyTaskSettingActivity.class);
        intent.putExtra("hobby", hobby);
        startActivityForResult(intent, REQUEST_TASK);
    }

    /**
     * 处理Task点击事件
     *
     * @param view  view
     * @param child 孩子
     * @param task  任务
     */
    public final void handleTaskClick(int position, View view, TaskBean task, HobbyChildBean child) {
        // The child is checked first, so a user who has not joined sees the join message even when
        // the task is also null.
        if (child == null) {
            ToastUtil.show(context, "还没有加入兴趣组");
            return;
        }
        if (task == null) {
            ToastUtil.show(context, "系统错误，请稍后重试");
            return;
        }
        // A task whose getPosition() is not -1 opens the video upload screen with no extras and no
        // result. Only -1 leads to ScoreActivity, whose result returns as REQUEST_SCORE.
        if (task.getPosition() != -1) {
            startActivity(new Intent(context, VideoUploadActivity.class), ActivityOptions.makeCustomAnimation(
                    context,
                    R.anim.anim_alpha_in,
                    R.anim.anim_alpha_out).toBundle());
        } else {
            Intent intent = new Intent(context, ScoreActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("child_bean", child);
            intent.putExtra("task_bean", task);
            intent.putExtra("hobby_id", hobby.getGroupId());
            startActivityForResult(intent, REQUEST_SCORE, ActivityOptions.makeCustomAnimation(context,
                    R.anim.anim_alpha_in,
                    R.anim.anim_alpha_out).toBundle());
        }
    }

    /**
     * 加载动态
     *
     * @param refresh 是否刷新
     */
    public final void loadGroupNews(boolean refresh) {
        // Without a hobby there is no group id to query, so the method only signals that loading
        // finished and returns.
        if (hobby == null) {
            if (listener != null) {
                listener.onDataLoaded();
            }
            return;
        }

        if (refresh) {
            // 刷新操作
            cursor = 0;
        }
        BaseRequest<ResponseDataBean<GroupNewsBean>> request = new GroupMomentListRequest(isVisible());
        // The group id and cursor are sent as request headers, and cursor 0 asks for the first
        // page.
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("cursor", String.valueOf(cursor));
        // The request runs through the scheduler transformer and executor. Results are then
        // observed on the main thread so the callbacks can touch views.
        Observable<HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>> load = ExecuteTransformer.executeRequest(
                SchedulerTransformer.applyScheduler(Observable.just(request))
        ).observeOn(AndroidSchedulers.mainThread());
        if (refresh) {
            // Only a refresh merges the header's own loads into this stream. The flag is true for
            // the owner or when the hobby has child responses.
            load = headerWidget.combineSources(load, owner || hobby.getChildResponses() != null);
        }
        disposables.add(load.subscribe(new ResponseConsumer<>(new DialogCallback<ResponseDataBean<GroupNewsBean>>(refresh) {

            @Override
            public void onStart(int id) {
                if (listener != null) {
                    listener.onDataLoaded();
                }
                // When isCancelable() is true the old items are cleared here, so the page that
                // onSuccess appends becomes the whole list.
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                // Any empty or error view left in the header's container is removed, and the news
                // section is shown again before new data arrives.
                if (contentContainer.getVisibility() == View.VISIBLE) {
                    contentContainer.setVisibility(View.GONE);
                    contentContainer.removeAllViews();
                    headerWidget.updateDynamicVisibility(false);
                }
                // Row 0 is the header; the payload rebinds it without a full redraw.
                if (adapter.getDataCount() > 0) {
                    adapter.notifyItemChanged(0, true);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> result) {
                // The no-more footer shows only when the server has no further pages and more than
                // four items are already listed, counted before this page is added. For example, 3
                // existing items and a last page show no footer.
                adapter.setShowNoMore(!result.isHasMore() && adapter.getDataCount() > 4);
                adapter.setHasMore(result.isHasMore());
                // Insertion starts one past the old data count because the header occupies row 0.
                // With 10 items shown, a page of 5 is reported as rows 11 to 15.
                int updateIndex = adapter.getDataCount() + 1;
                adapter.addAllItems(result.getList());

                adapter.notifyItemRangeInserted(updateIndex, result.getList().size());

                // The next load-more sends this cursor, so a failed page leaves the old cursor in
                // place for a retry.
                cursor = result.getCursor();
            }

            @Override
            public void onFailure(int code, String message) {
                if (adapter.getDataCount() > 4) {
                    adapter.setShowNoMore(true);
                }
                // Only an empty list gets a full-page state. A positive code shows the empty view;
                // zero or below shows the network error, whose retry refreshes from the start.
                if (adapter.getDataCount() == 0) {
                    headerWidget.updateDynamicVisibility(true);
                    if (code > 0) {
                        showEmpty();
                    } else {
                        showNetworkError(this::onRetry);
                    }
                }

            }

            private void onRetry(View view) {
                loadGroupNews(true);
            }

        }), Throwable::printStackTrace));
    }

    /**
     * 加载更多动态
     */
    private void reloadNews() {
        loadGroupNews(false);
    }

    @Override
    public void onLoadResult(boolean refresh) {
        // The class is bound here as its observer first runs at onStart, after this. Before the
        // class comes nothing is asked; the activity's onHobbyLoaded then reloads the shown page.
        HobbyBean bean = hobbyDetailViewModel.getHobby().getValue();
        // A null value leaves the header as it was. If hobby is still null, loadGroupNews then
        // only reports completion.
        if (bean != null) {
            showHobby(bean);
        }
        loadGroupNews(true);
    }

    @Override
    public void reload() {
        // A reload always starts from the first page and also reloads the header sources.
        loadGroupNews(true);
    }


}
