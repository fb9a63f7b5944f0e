/*
 * Shows a group's home tab: a header widget (bulletin, tutorials, participation tasks) sits as the
 * recycler adapter's header row, with a paged news feed below it. The activity-scoped
 * HobbyViewModel delivers the group to bindHobby and task updates to onTaskUpdated. Feed requests
 * need the group, so reload waits until bindHobby has stored one. Header clicks open other screens
 * for a result, and onActivityResult refreshes the matching header part or writes the change back
 * to the view model. Listeners registered with GroupNewsListAdapter.getInstance() and
 * TeacherReviewList.getInstance() reload the feed after a news post and add new teacher reviews to
 * feed items; bindData swaps them in and onDestroy removes them.
 */
package app.detail;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.rx.SchedulerTransformer;

import app.common.GroupNewsListAdapter;
import app.common.RequestCallback;
import app.common.TeacherReviewList;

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
import com.ixrorel.promise.widgets.hobby.detail.HobbyDetailIndexHeaderWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyTaskWidget;
import com.ixrorel.promise.widgets.hobby.detail.HobbyTutorialsWidget;

import app.recycler.EdgeSpacingDecoration;

import app.bean.ContentDraft;

import java.util.ArrayList;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.response.ResponseBean;

import app.params.BaseRequest;
import app.params.ResponseConsumer;

import app.response.ResponseDataBean;
import app.viewmodel.HobbyViewModel;
import app.group.request.GroupMomentListRequest;

import io.reactivex.rxjava3.core.Observable;
import toast.ToastUtil;
import app.adapter.GroupNewsAdapter;
import app.hobby.ChildrenResult;

/**
 * The header view takes adapter position 0, so the feed item at data index i is shown at adapter
 * position i + 1. The offsets below (position - 1 in the news callbacks, integer + 1 and position
 * + 1 in the results, start = count + 1 when appending) all follow from this.
 */
public class HobbyDetailIndexFragment extends HobbyListFragment {

    /**
     * Request codes routed by onActivityResult, which also handles the literal codes 17 and 18, so
     * another code must not reuse 1, 2, 4, 5, 17 or 18. REQUEST_TASK is shared by openTaskSetting
     * and startTaskList, so both end in a task reload.
     */
    public static final int REQUEST_BULLETIN = 1;
    public static final int REQUEST_TASK = 2;
    public static final int REQUEST_TUTORIALS = 4;
    public static final int REQUEST_SCORE = 5;

    public HobbyDetailIndexHeaderWidget headerWidget;

    public HobbyBean hobby;
    /**
     * Paging cursor sent as the "cursor" header: reset to 0 for a first page, then replaced by
     * getCursor() from each successful response.
     */
    public long cursor;

    /**
     * Kept in fields so that bindData can unregister the previous listeners before adding new
     * ones, and onDestroy can remove them.
     */
    public RequestCallback<GroupNewsBean> newsListener;
    public RequestCallback<TeacherReviewsBean> teacherReviewListener;

    public HobbyViewModel viewModel;

    /**
     * The group id and owner flag travel in the arguments under "id" and "owner".
     */
    public static HobbyDetailIndexFragment newInstance(String hobbyId, boolean owner) {
        HobbyDetailIndexFragment fragment = new HobbyDetailIndexFragment();
        Bundle args = new Bundle();
        args.putString("id", hobbyId);
        args.putBoolean("owner", owner);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Observer of viewModel.getHobby(). It stores the group, pushes it and its announcement into
     * the header, and passes the user's role to the adapter. If reload ran before any group had
     * arrived, it runs again here and, with hobby now set, starts the feed.
     */
    private void bindHobby(HobbyBean hobby) {
        this.hobby = hobby;
        headerWidget.setHobby(hobby, owner);
        headerWidget.getBulletinWidget().bindAnnouncement(hobby.getAnnouncement(), owner, false);
        adapter.setUserRole(hobby.getUserRole());
        if (reloadPending) {
            reload();
        }
    }

    /**
     * Handles the header's empty-state actions: 1 opens bulletin editing, 2 opens the tutorial
     * list with action 1, 3 opens task settings. Any other index does nothing.
     */
    private void onNoContentAction(int index) {
        switch (index) {
            case 1:
                openSetBulletin();
                break;
            case 2:
                openTutorials(1);
                break;
            case 3:
                openTaskSetting();
                break;
        }
    }

    // 查看、设置 公告
    private void onBulletinClick(View view) {
        // Owners go to the bulletin editor screen; everyone else only sees the current
        // announcement in a dialog.
        if (owner) {
            openSetBulletin();
        } else {
            showBulletinEditor();
        }
    }

    // 查看 兴趣组 公告
    public final void showBulletinEditor() {
        BulletinDialog.Builder builder = new BulletinDialog.Builder(context);
        builder.message = hobby.getAnnouncement();
        builder.build()
                .show();
    }

    // 设置 兴趣组 公告
    public final void openSetBulletin() {
        // Sends the group id and current text; the edited text returns under "bulletin" to the
        // REQUEST_BULLETIN branch of onActivityResult.
        Intent intent = new Intent(context, SetBulletinActivity.class);
        intent.putExtra("id", hobby.getGroupId());
        intent.putExtra("bulletin", hobby.getAnnouncement());

        startActivityForResult(
                intent,
                REQUEST_BULLETIN,
                ActivityOptions.makeCustomAnimation(context, com.ixrorel.promise.R.anim.anim_alpha_in, com.ixrorel.promise.R.anim.anim_alpha_out).toBundle()
        );
    }

    // 参与者 申请打卡
    public final void openScoreOrUpload(int position, View view, TaskBean taskBean, HobbyChildBean hobbyChildBean) {
        // The checks run in order: no child bean means the user has not joined, and a null task
        // gets a generic error toast. Both return before any screen opens.
        if (hobbyChildBean == null) {
            ToastUtil.show(context, "还没有加入兴趣组");
            return;
        }
        if (taskBean == null) {
            ToastUtil.show(context, "系统错误，请稍后重试");
            return;
        }
        // A task position of -1 opens the scoring screen for a result, which comes back through
        // REQUEST_SCORE. Any other position opens video upload with no result expected and no
        // extras.
        if (taskBean.getPosition() == -1) {
            Intent intent = new Intent(context, ScoreActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("child_bean", hobbyChildBean);
            intent.putExtra("task_bean", taskBean);
            intent.putExtra("hobby_id", hobby.getGroupId());
            startActivityForResult(
                    intent,
                    REQUEST_SCORE,
                    ActivityOptions.makeCustomAnimation(context, com.ixrorel.promise.R.anim.anim_alpha_in, com.ixrorel.promise.R.anim.anim_alpha_out).toBundle()
            );
        } else {
            startActivity(
                    new Intent(context, VideoUploadActivity.class),
                    ActivityOptions.makeCustomAnimation(context, com.ixrorel.promise.R.anim.anim_alpha_in, com.ixrorel.promise.R.anim.anim_alpha_out).toBundle()
            );
        }
    }

    // 打开 参与状态 设置页面
    public final void openTaskSetting() {
        // A RESULT_OK return reloads the task widget's tasks through REQUEST_TASK.
        Intent intent = new Intent(context, HobbyTaskSettingActivity.class);
        intent.putExtra("hobby", hobby);
        startActivityForResult(intent, REQUEST_TASK);
    }

    // 进入 教程列表
    public final void openTutorials(int action) {
        // action is 1 from the empty-state action and 0 from the tutorial widget's action button.
        // A RESULT_OK return reloads the whole header.
        Intent intent = new Intent(context, TutorialsListActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("owner", owner);
        intent.putExtra("action", action);
        startActivityForResult(intent, REQUEST_TUTORIALS);
    }

    // 进入 参与列表
    public final void startTaskList(HobbyChildBean childBean) {
        // Members go here from the task widget's action button, while owners go to task settings;
        // both use REQUEST_TASK.
        Intent intent = new Intent(context, HobbyTaskListActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("child", childBean);
        startActivityForResult(intent, REQUEST_TASK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 更新公告
            case REQUEST_BULLETIN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The edited text is written onto the shared group, and setHobby re-posts it,
                    // so bindHobby and any other observer of getHobby() redraw the bulletin.
                    hobby.setAnnouncement(data.getStringExtra("bulletin"));
                    HobbyViewModel model = viewModel;
                    if (model != null) {
                        model.setHobby(hobby);
                    }
                }
                break;
            // 更新参与状态
            case REQUEST_TASK:
                if (resultCode == Activity.RESULT_OK) {
                    // Disposables are added to the shared container so the reload is cancelled
                    // along with the fragment's other subscriptions.
                    disposables.add(headerWidget.getTaskWidget().loadTasks());
                }
                break;
            // 刷新教程
            case REQUEST_TUTORIALS:
                if (resultCode == Activity.RESULT_OK) {
                    disposables.add(headerWidget.loadData());
                }
                break;
            // 处理上传结果
            case REQUEST_SCORE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The returned Intent is handed as-is to the task widget, which reads the
                    // scoring result from it.
                    headerWidget.getTaskWidget().handleTaskResult(data);
                }
                break;
            case 17:
                // "position" is read twice: p (-1 if absent) and p + 1, the header-shifted adapter
                // position, are passed together with the returned "content" parcelable. Unlike
                // case 18, a missing position is not filtered out here.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    addComment(
                            data.getIntExtra("position", -1),
                            data.getIntExtra("position", -1) + 1,
                            data.getParcelableExtra("content")
                    );
                }
                break;
            case 18:
                // The result code is not checked here but is passed on to onNewsResult. A missing
                // or negative "position" ends the method. For example, position 3 is passed as 3
                // and 4.
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position < 0) {
                        return;
                    }
                    onNewsResult(position, position + 1, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        // The header is built in code rather than inflated from the layout, and contentContainer
        // is looked up inside it. Because of this, loadNews clears a container that lives in the
        // header.
        headerWidget = new HobbyDetailIndexHeaderWidget(context);
        contentContainer = headerWidget.findViewById(R.id.layout_content_container);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        // The view model is scoped to the activity, so the tabs share one group. With no activity
        // it stays null, and bindData skips its observers under the same check.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity())
                    .get(HobbyViewModel.class);
        }
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headerWidget.setLayoutParams(layoutParams);
        // Making the header an adapter row is what shifts every feed position by one.
        adapter.setHeaderView(headerWidget);

        recyclerView.addItemDecoration(
                new EdgeSpacingDecoration(1, 0, DensityUtils.dpToPxInt(context, 30))
        );

        // The loading view appears only when neither the header nor the feed holds data, so a
        // recreated view that kept its data shows no spinner.
        if (!headerWidget.isDataLoaded() && adapter.getDataCount() == 0) {
            showLoading();
        }
    }

    @Override
    public void bindData(@NonNull View view) {

        // The task widget is added as a lifecycle observer so it receives this fragment's
        // lifecycle events.
        getLifecycle().addObserver(headerWidget.getTaskWidget());

        // Observing with this fragment as owner stops delivery once the fragment is destroyed.
        if (getActivity() != null) {
            viewModel.getHobby().observe(this, this::bindHobby);
            viewModel.getResult().observe(this, this::onTaskUpdated);
            headerWidget.getTaskWidget().setHobbyDetailViewModel(viewModel);
        }

        // 加载数据
        adapter.setOnLoadMoreListener(this::reloadNews);

        // 设置空视图监听
        headerWidget.setOnNoContentClickListener(this::onNoContentAction);

        headerWidget.getBulletinWidget().setOnClickListener(this::onBulletinClick);

        // 教程监听
        headerWidget.getTutorialWidget().setOnEventListener(new HobbyTutorialsWidget.HobbyTutorialsEventListener() {
            @Override
            public void onTutorialClick(int position, TutorialsBean tutorialsBean) {
                // Opens a tutorial's detail with the group; no result is expected, so the header
                // is not refreshed afterwards.
                Intent intent = new Intent(context, TutorialsDetailActivity.class);
                intent.putExtra("hobby", hobby);
                intent.putExtra("tutorials", tutorialsBean);
                startActivity(intent);
            }

            @Override
            public void onActionClick() {
                openTutorials(0);
            }
        });

        // 参与状态监听
        headerWidget.getTaskWidget().setOnEventListener(new HobbyTaskWidget.HobbyTaskEventListener() {
            @Override
            public void onTaskMenu(int position, View view, TaskBean taskBean, HobbyChildBean childBean) {
                openScoreOrUpload(position, view, taskBean, childBean);
            }

            @Override
            public void onActionClick(HobbyChildBean childBean) {
                // Owners edit the task settings; members open the task list for their own child
                // bean.
                if (owner) {
                    openTaskSetting();
                } else {
                    startTaskList(childBean);
                }
            }

            @Override
            public void onMemberPunch(int position, TaskBean taskBean, HobbyChildBean childBean) {
                // The same extras go to either the creator's or the member's task list, depending
                // on owner.
                Intent intent = new Intent(getContext(), owner ? HobbyCreatorTaskListActivity.class : HobbyUserTaskListActivity.class);
                intent.putExtra("childBean", childBean);
                intent.putExtra("hobbyBean", hobby);
                intent.putExtra("taskBean", taskBean);
                startActivity(intent);
            }
        });

        // 动态列表监听
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onMediaClick(int position, View view, int mediaType, int index) {
                // Each callback subtracts 1 to turn the adapter position into a feed data index.
                openMediaDetails(position - 1, view, mediaType, index);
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
            public void onTeacherReviewClick(int position, int resId) {
                openTeacherReviews(position - 1, resId);
            }

            @Override
            public void onNewsClick(int position) {
                openNewsDetail(position - 1);
            }
        });

        // bindData can run again on the same fragment instance when its view is recreated.
        // Removing the old listeners first keeps a single registration, so one post does not
        // trigger several feed reloads.
        if (newsListener != null) {
            GroupNewsListAdapter.getInstance().removeListener(newsListener);
        }
        if (teacherReviewListener != null) {
            TeacherReviewList.getInstance().removeListener(teacherReviewListener);
        }
        GroupNewsListAdapter.getInstance().addListener(newsListener = new RequestCallback<GroupNewsBean>() {
            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d, ContentDraft contentDraft) {
            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {

            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {
            }

            @Override
            public void onSuccess(ContentDraft contentDraft, GroupNewsBean groupNewsBean) {
                // Any successful news post reloads from the first page, which also merges the
                // header again.
                loadNews(true);
            }
        });
        TeacherReviewList.getInstance().addListener(teacherReviewListener = new RequestCallback<TeacherReviewsBean>() {
            @Override
            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d, ContentDraft contentDraft) {
            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {

            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {

            }

            @Override
            public void onSuccess(ContentDraft contentDraft, TeacherReviewsBean entity) {
                // contentDraft.getCount() is read as the feed index of the reviewed item. A null
                // review, or an index outside adapter.getItems(), leaves the list unchanged.
                if (entity == null) {
                    return;
                }
                int position = contentDraft.getCount();
                if (CollectionUtils.isValidIndex(position, adapter.getItems())) {
                    // The review list is created on first use so that add can follow.
                    if (adapter.getItems().get(position).getTeacherCommentList() == null) {
                        adapter.getItems()
                                .get(position)
                                .setTeacherCommentList(
                                        new ArrayList<>()
                                );
                    }
                    // Inserting at 0 puts the newest review first.
                    adapter.getItems()
                            .get(position)
                            .getTeacherCommentList()
                            .add(0, entity);

                    // The refresh is posted through the main-thread scheduler. integer + 1
                    // converts the data index to the adapter row behind the header, and the
                    // Boolean.TRUE payload lets the adapter rebind only part of the row.
                    disposables.add(
                            Observable.just(position)
                                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(integer -> adapter.notifyItemChanged(integer + 1, Boolean.TRUE), Throwable::printStackTrace)
                    );
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        // Unregisters the two listeners set in bindData; without this, the singletons would keep
        // calling into this destroyed fragment.
        GroupNewsListAdapter.getInstance().removeListener(newsListener);
        TeacherReviewList.getInstance().removeListener(teacherReviewListener);
        super.onDestroy();
    }

    // 任务变更回调
    private void onTaskUpdated(ChildrenResult update) {
        // Hands the view model's child list and its load-task flag to the task widget.
        headerWidget.getTaskWidget().setChildList(update.getChildren(), update.isLoadTask());
    }

    /**
     * reload true starts again from cursor 0, merges the header request and clears the list in
     * onStart; false appends the next page after the stored cursor. hobby must be set, because its
     * group id is read right away.
     */
    public final void loadNews(boolean reload) {
        if (reload) {
            cursor = 0;
        }
        BaseRequest<ResponseDataBean<GroupNewsBean>> request = new GroupMomentListRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("cursor", String.valueOf(cursor));
        // The request runs on the scheduler set by applyScheduler, and its results are observed on
        // the main thread because the callbacks touch views.
        Observable<HttpResult<ResponseBean<ResponseDataBean<GroupNewsBean>>>> flowable =
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.applyScheduler(Observable.just(request))
                ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        // 首次加载，获取头部
        if (reload) {
            // On a first page, the header's own request is merged with the news request.
            flowable = headerWidget.mergeNews(flowable, owner || hobby.getChildResponses() != null);
        }

        disposables.add(
                flowable.subscribe(new ResponseConsumer<>(new DialogCallback<ResponseDataBean<GroupNewsBean>>(reload) {
                                    @Override
                                    public void onStart(int tag) {
                                        // The inherited listener is told that data has loaded
                                        // before any items change.
                                        if (listener != null) {
                                            listener.onDataLoaded();
                                        }
                                        // On a full reload the current items are dropped so the
                                        // new first page replaces them instead of being appended.
                                        if (isCancelable()) {
                                            adapter.clearItems();
                                            adapter.notifyDataSetChanged();
                                        }
                                        // A visible empty or error view from an earlier failure is
                                        // hidden and emptied, and the header's feed section is
                                        // hidden.
                                        if (contentContainer.getVisibility() == View.VISIBLE) {
                                            contentContainer.setVisibility(View.GONE);
                                            contentContainer.removeAllViews();
                                            headerWidget.updateDynamicVisibility(false);
                                        }
                                        // Rebinds the header row (position 0) with a payload when
                                        // the feed still holds items.
                                        if (adapter.getDataCount() > 0) {
                                            adapter.notifyItemChanged(0, Boolean.TRUE);
                                        }
                                    }

                                    private void retry(View view) {
                                        loadNews(true);
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // More than 4 items shows the no-more footer. An empty
                                        // feed shows the empty view for a positive code and
                                        // otherwise a network error whose retry calls
                                        // loadNews(true). For example, code 0 with no items gives
                                        // the retry view.
                                        if (adapter.getDataCount() > 4) {
                                            adapter.setShowNoMore(true);
                                        }
                                        if (adapter.getDataCount() == 0) {
                                            headerWidget.updateDynamicVisibility(true);
                                            if (code > 0) {
                                                showEmpty();
                                            } else {
                                                showNetworkError(this::retry);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ResponseDataBean<GroupNewsBean> data) {
                                        // The footer flag uses the count before the new page is
                                        // added. For example, with 3 items and a page of 10 with
                                        // hasMore false: showNoMore is false (3 is not greater
                                        // than 4), start is 4, and rows 4 to 13 are inserted.
                                        adapter.setShowNoMore(!data.isHasMore() && adapter.getDataCount() > 4);
                                        adapter.setHasMore(data.isHasMore());
                                        int start = adapter.getDataCount() + 1;
                                        adapter.addAllItems(data.getList());
                                        adapter.notifyItemRangeInserted(start, data.getList().size());
                                        // The next load-more call sends this cursor.
                                        cursor = data.getCursor();
                                    }
                                })
                        , Throwable::printStackTrace)
        );
    }

    /** The group came before this tab had bound it: the feed loads once it does (bindHobby). */
    public boolean reloadPending;

    @Override
    public void reload() {
        // Without a group, the request is deferred by setting reloadPending; bindHobby calls
        // reload again, and the flag then clears to false.
        reloadPending = hobby == null;
        if (!reloadPending) {
            loadNews(true);
        }
    }

    @Override
    public void onLoadResult(boolean hasData) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_detail_index;
    }

    /**
     * Load-more callback: it keeps the cursor and appends the next page.
     */
    private void reloadNews() {
        loadNews(false);
    }


}
