/*
 * Shows a two-column staggered feed of recommended items (news, hobbies, tasks) below a header
 * widget, with pull-to-refresh and paging driven by a server cursor sent as a request header.
 * Setup is split across prepareView, bindEvents and bindData, and they must run in that order
 * because each step uses views or objects the previous one created. onLoadResult starts the first
 * page, and loadFeed either resets or continues the shared cursor field. Child state observed from
 * the activity-scoped IndexViewModel decides between fetching achievements and a one-time guide
 * dialog. Taps open detail screens or toggle digs, results from the news details screen are
 * written back into the list, and visible videos are precached when scrolling stops.
 */
package app.discover;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.chat.ChatClient;
import app.chat.ChatListener;
import app.common.AchievementLoader;
import app.comment.DigRequest;
import app.comment.UnDigRequest;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.dimen.ThreadPoolManager;
import app.event.ChildHolder;
import app.group.request.MomentRecommendListRequest;
import app.cache.CacheOrNetworkMapper;
import app.cache.CacheReader;
import app.rx.RequestFilter;
import app.hobby.adapter.HobbyFeedAdapter;
import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.params.ResponseConsumer;
import app.request.UpdateShowMedalRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.bean.ChildChoice;
import app.bean.OptionItem;
import app.recycler.GridSpacingDecoration;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.FeedRecommendHobbyBean;
import com.ixrorel.promise.beans.hobby.FeedRecommendTaskBean;
import com.ixrorel.promise.beans.hobby.FindGroupNewsBean;
import com.ixrorel.promise.fragments.index.IndexViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.LocalActivity;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.ui.reward.CreateExchangeActivity;
import com.ixrorel.promise.ui.sign.SignContractActivity;
import com.ixrorel.promise.web.EvaluationWebActivity;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.hobby.IndexHobbyHeaderWidget;
import com.google.android.material.appbar.PullLayout;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import io.reactivex.rxjava3.core.Observable;
import index.IndexTabFragment;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import player.VideoCacheManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 发现页
 */
public class DiscoverFragment extends IndexTabFragment {

    /**
     * Obtained from the hosting activity's ViewModelProvider, so it is shared with other fragments
     * of that activity; it stays null if bindEvents runs with no activity attached.
     */
    public IndexViewModel viewModel;
    public PullLayout pullLayout;
    public RecyclerView recyclerView;
    public LoadingWidget loadingWidget;
    public IndexHobbyHeaderWidget headerWidget;
    /**
     * Created in bindEvents with headerWidget as its header view, so the header is adapter
     * position 0 and feed rows follow it.
     */
    public HobbyFeedAdapter feedAdapter;
    public StaggeredGridLayoutManager layoutManager;
    //itemView水平间距
    public int itemSpacing;
    //分页加载
    public long cursor;

    /**
     * One-shot guard for the guide dialog; cleared by showGuideOnce and set back to true in
     * onDestroyView, so each view lifetime can show the guide at most once.
     */
    public boolean shouldShowGuide = true;
    /**
     * Created in bindEvents and reset in onDestroyView; dialog dismiss handlers and child-state
     * changes ask it to fetch achievements.
     */
    public AchievementLoader presenter;
    /**
     * Last child received from the view model, possibly null; read later by the delayed guide
     * runnable and by onRefreshEvent, so they see the latest value rather than the one current
     * when they were scheduled.
     */
    public ChildDetailBean childBean;
    /**
     * Kept in a field so onDestroyView can unregister the exact lambda instance that bindEvents
     * registered.
     */
    public ChatListener refreshListener;
    /**
     * Request code for GroupNewsDetailsActivity; onActivityResult only handles results carrying
     * this code.
     */
    public static final int REQUEST_CODE_NEWS = 0x2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public String getPageTitle() {
        return "发现";
    }

    @Override
    public void loadData() {
        // Converts 6dp to pixels once; the item decoration added in bindEvents reads this field
        // for every row, so it must be set before rows are laid out.
        itemSpacing = DensityUtils.dpToPxInt(getContext(), 6);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_interest;
    }

    @Override
    public void prepareView(@NonNull View view) {
        pullLayout = view.findViewById(R.id.pull_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        loadingWidget = view.findViewById(R.id.widget_loading);

        // The header is built in code rather than inflated from the layout and starts hidden;
        // bindEvents attaches it to the adapter and the pull layout.
        headerWidget = new IndexHobbyHeaderWidget(context);
        headerWidget.setVisibility(View.GONE);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(IndexViewModel.class);
        }

        // Two vertical spans; getVisibleRange and the spacing decoration both rely on this span
        // count.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        feedAdapter = new HobbyFeedAdapter();
        feedAdapter.setNoMore(false);
        feedAdapter.setHeaderView(headerWidget);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, 2, 0, DensityUtils.dpToPxInt(context, 20)));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Position 0 is the header widget, which spans the width and gets no side spacing.
                if (parent.getChildAdapterPosition(view) == 0) {
                    return;
                }
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int index = params.getSpanIndex();
                // With two spans the index is 0 or 1, so the left column gets left spacing and the
                // right column right spacing, padding the outer edges while the gap between
                // columns comes from the other decoration.
                if (index % 2 == 0) {
                    outRect.left = itemSpacing;
                } else {
                    outRect.right = itemSpacing;
                }
            }
        });
        recyclerView.setAdapter(feedAdapter);

        headerWidget.setPullLayout(pullLayout);
        // The pull header height is set to 1dp and pulling is disabled here; loadFeed turns
        // pulling on after the first page succeeds.
        pullLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(getContext(), 1));
        pullLayout.setScrollable(false);

        presenter = new AchievementLoader(getActivity());
        // onRefreshEvent runs for each dispatch of this action until onDestroyView unregisters it.
        // It does not use the action or params it receives.
        ChatClient.getInstance().getDispatcher().register(300100500, refreshListener = (action, params) -> onRefreshEvent(action, params));
    }

    @Override
    public void bindData(@NonNull View view) {
        // When scrolling comes to rest, pending preloads are dropped and the first video of each
        // visible news item is precached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@org.jetbrains.annotations.NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    int[] itemCount = getVisibleRange();
                    // Turns the end position into a count of visible positions: a range from 4 to
                    // 9 gives 9 - 4 + 1 = 6 items, looked up from the start position onward.
                    itemCount[1] = itemCount[1] - itemCount[0] + 1;

                    // CompositeDisposable.clear disposes preloads started by the previous idle
                    // state but keeps the container usable, so only videos now on screen keep
                    // downloading.
                    preloadDisposables.clear();

                    for (int i = 0; i < itemCount[1]; i++) {
                        OptionItem item = feedAdapter.getItem(itemCount[0] + i);
                        // Only items with code 1 carry news data; null slots and other item kinds
                        // are skipped.
                        if (item == null || item.getCode() != 1) {
                            continue;
                        }
                        GroupNewsBean data = (FindGroupNewsBean) item.getData();
                        if (data.getVideos() == null || data.getVideos().size() <= 0) {
                            continue;
                        }

                        // Only the first video of each news item is precached.
                        preloadVideo(data.getVideos().get(0).getVideo());
                    }
                }
            }
        });
        // Pull-to-refresh restarts from cursor 0, while load-more continues from the cursor stored
        // by the last success.
        pullLayout.setOnRefreshCallback(this::refreshFeed);
        feedAdapter.setLoadMoreListener(this::reloadFeed);
        feedAdapter.setOnItemClickListener(recyclerView, this::onItemClicked);

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed and
        // is attached again by the next bindData.
        viewModel.getNewsState().observe(getViewLifecycleOwner(), this::onChildDetailChanged);
    }


    @Override
    public void onLoadResult(boolean isSuccess) {
        loadFeed(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatClient.getInstance().getDispatcher().unregister(300100500, refreshListener);
        // Resetting the flag lets a recreated view show the guide dialog again.
        shouldShowGuide = true;
        presenter.reset();
    }

    @Override
    public void onPrepare() {
        // At the top of the list the pull layout is expanded at once and shown refreshing;
        // otherwise it expands with animation and the list scrolls back to the first position.
        if (recyclerView.computeVerticalScrollOffset() == 0) {
            pullLayout.setExpanded(true, false);
            pullLayout.setRefresh(true);
        } else {
            pullLayout.setExpanded(true, true);
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private void refreshFeed() {
        loadFeed(true);
    }

    private void reloadFeed() {
        loadFeed(false);
    }

    private void onChildDetailChanged(ChildChoice choice) {
        // Step 4 fetches achievements right away, any other step shows the guide after one second,
        // and a missing child fetches achievements with a null id.
        childBean = choice.getChild();
        if (childBean != null) {
            if (childBean.getProcessStep().getStep() == 4) {
                presenter.fetchAchievements(childBean.getChildId());
            } else {
                // A Handler built this way uses the current thread's looper; LiveData observers
                // run on the main thread, so the guide is posted there.
                new Handler().postDelayed(() -> {
                    showGuideOnce();
                }, 1000);
            }
        } else {
            presenter.fetchAchievements(null);
        }
    }

    private void showGuideOnce() {
        // Several child updates within the delay can each post a runnable; the flag lets only the
        // first one open a dialog.
        if (shouldShowGuide) {
            shouldShowGuide = false;
            showGuideDialog(childBean);
        }
    }

    public final void showGuideDialog(ChildDetailBean childBean) {
        // The step number picks the dialog (1 create task, 2 set rewards, 3 sign contract) and
        // getShowStepMadel() must be 1; any other combination shows nothing.
        if (childBean.getProcessStep().getStep() == 1 && childBean.getShowStepMadel() == 1) {//创建第一个任务
            StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(context);
            alertBuilder.titleText = new StyledText("创建任务");
            alertBuilder.msgText = new StyledText(new StringBuilder("请为")
                    .append(childBean.getName())
                    .append("创建任务清单，帮助孩子培养好的行为习惯").toString()
            );
            alertBuilder.cancelText = new StyledText("暂时不用", true);
            // Each dialog's cancel button fetches achievements for this child, while its ok button
            // opens the matching setup screen.
            alertBuilder.cancelListener = (dialog, which) -> onDismissTaskGuide(childBean, dialog, which);
            alertBuilder.okText = new StyledText("创建任务", true);
            alertBuilder.okListener = (dialog, which) -> onCreateTaskClick(childBean, dialog, which);
            alertBuilder.show();
        } else if (childBean.getProcessStep().getStep() == 2 && childBean.getShowStepMadel() == 1) {//提醒设置奖励
            StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(context);
            alertBuilder.titleText = new StyledText("制定奖励标准");
            alertBuilder.msgText = new StyledText(new StringBuilder("孩子完成任务后，需要对应的奖励哦，请为")
                    .append(childBean.getName())
                    .append("设置奖励")
                    .toString()
            );
            alertBuilder.cancelText = new StyledText("暂时不用", true);
            alertBuilder.cancelListener = (dialog, which) -> onDismissRewardGuide(childBean, dialog, which);
            alertBuilder.okText = new StyledText("设置奖励", true);
            alertBuilder.okListener = (dialog, which) -> onSetRewardClick(childBean, dialog, which);
            alertBuilder.show();
        } else if (childBean.getProcessStep().getStep() == 3 && childBean.getShowStepMadel() == 1) {//提醒签约
            StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(context);
            alertBuilder.titleText = new StyledText("签约提醒");
            alertBuilder.msgText = new StyledText(new StringBuilder("您与")
                    .append(childBean.getName())
                    .append("还未签约，赶紧签约达成小约定吧")
                    .toString()
            );
            alertBuilder.cancelText = new StyledText("稍后再说", true);
            alertBuilder.cancelListener = (dialog, which) -> onDismissSignGuide(childBean, dialog, which);
            alertBuilder.okText = new StyledText("签约", true);
            alertBuilder.okListener = (dialog, which) -> onSignContractClick(childBean, dialog, which);
            alertBuilder.show();
        }

        // Sent whether or not a dialog was shown, with type "1" for this child.
        setChildShowDetailRequest(childBean);
    }

    /**
     * Code 8 opens a task, code 7 opens a hobby, and every other code is treated as a
     * FindGroupNewsBean. A tap on the praise view toggles the dig. Other taps open the details
     * screen, which gets the position so its result can be matched in onActivityResult.
     */
    private void onItemClicked(int viewType, View view, int index) {

        // A missing item or item data stops the tap with an error toast before any cast.
        OptionItem item = feedAdapter.getItem(index);
        if (item == null || item.getData() == null) {
            ToastUtil.showToast(context, "系统错误");
            return;
        }
        if (item.getCode() == 8) {
            FeedRecommendTaskBean feedRecommendTaskBean = (FeedRecommendTaskBean) item.getData();
            Intent intent = new Intent(context, TaskDetailActivity.class);
            // The task screen is started without a result request, so the position extra is not
            // matched back here.
            intent.putExtra("position", index);
            intent.putExtra("task_bean", feedRecommendTaskBean);
            // The child extra is added only when a current child exists; the task bean is always
            // sent.
            if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
                intent.putExtra("child_bean", UserManager.getInstance().getChildManager().getCurrentChild());
            }
            startActivity(intent);

            return;
        } else if (item.getCode() == 7) {
            FeedRecommendHobbyBean interestedHobbyBean = (FeedRecommendHobbyBean) item.getData();
            Intent intent = new Intent(context, HobbyDetailActivity.class);
            intent.putExtra("interest", interestedHobbyBean);
            // The owner flag is false because the hobby was opened from the recommendation feed.
            intent.putExtra("owner", false);
            startActivity(intent);

            return;
        }
        FindGroupNewsBean newsBean = (FindGroupNewsBean) item.getData();
        // A tap on the praise view flips the dig state from its current value instead of opening
        // details.
        if (view.getId() == R.id.tv_praise) {
            if (newsBean.isHasDig()) {
                cancelPraise(newsBean, index);
            } else {
                praiseNews(newsBean, index);
            }
            return;
        }
        Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
        intent.putExtra("position", index);
        intent.putExtra("news", newsBean);
        intent.putExtra("hobby_id", newsBean.getGroupId());
        // Started for a result so the details screen can send back the position and the updated or
        // removed news.
        startActivityForResult(intent, REQUEST_CODE_NEWS);
    }


    /**
     * 获取可视范围
     */
    public final int[] getVisibleRange() {
        int[] itemCount = new int[2];
        //瀑布流的定位查询
        int[] startPositions = new int[layoutManager.getSpanCount()];
        layoutManager.findFirstVisibleItemPositions(startPositions);

        int[] endPositions = new int[layoutManager.getSpanCount()];
        layoutManager.findLastVisibleItemPositions(endPositions);

        // The start array is sorted so its first entry is the smallest visible position. The end array
        // is sorted so its last entry is the largest. For end values {9, 7}, sorting gives {7, 9}
        // and the range ends at 9.
        Arrays.sort(startPositions);
        itemCount[0] = startPositions[0];
        Arrays.sort(endPositions);
        itemCount[1] = endPositions[endPositions.length - 1];
        return itemCount;
    }

    public final void loadFeed(boolean isRefresh) {
        if (isRefresh) {
            // Only a refresh rewinds to cursor 0; load-more keeps the cursor saved by the previous
            // success.
            this.cursor = 0;
        }
        // The request is built with the fragment's current visibility.
        MomentRecommendListRequest request = new MomentRecommendListRequest(isVisible());
        request.addHeader("cursor", String.valueOf(cursor));
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            // The childId header is attached only when a current child exists.
            request.addHeader("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }

        Observable flowable = ExecuteTransformer.executeRequest(SchedulerTransformer.subscribeOnBackground(Observable.just(request)))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());

        if (isRefresh) {
            // On refresh only, the stream is wrapped by the header widget's buildCombinerSource;
            // paging requests skip the header.
            flowable = headerWidget.buildCombinerSource(flowable, false);
        }

        // The callback is built with isRefresh, and the handlers below branch on isCancelable() to
        // decide whether to clear the list or to disable pulling.
        disposables.add(flowable.subscribe(new ResponseConsumer<>(new DialogCallback<ResponseDataBean<OptionItem>>(isRefresh) {
            @Override
            public void onProgress(int progress) {
                // Progress 0 hides the initial loading widget if it is still shown and stops the
                // refresh spinner, so both clear whether the request succeeds or fails.
                if (progress == 0) {
                    if (loadingWidget.getVisibility() == View.VISIBLE) {
                        loadingWidget.setVisibility(View.GONE);
                    }
                    pullLayout.setRefresh(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The footer flag is reset and the list redrawn so the loading row reflects the
                // failure.
                feedAdapter.setNoMore(false);
                feedAdapter.notifyDataSetChanged();

                // A failed refresh with nothing loaded disables pulling again, since there is
                // nothing to refresh from.
                if (isCancelable() && feedAdapter.getDataCount() == 0) {
                    pullLayout.setScrollable(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<OptionItem> data) {

                // A reply with no list changes nothing, leaving the cursor and items as they were.
                if (data == null || data.getList() == null) {
                    return;
                }

                // A refresh clears old rows before appending, so page one replaces the list
                // instead of following it.
                if (isCancelable()) {
                    feedAdapter.clearItems();
                    feedAdapter.notifyDataSetChanged();
                }
                // Pulling stays disabled from bindEvents until the first page succeeds. It is
                // disabled again when a refresh fails while the list is empty.
                pullLayout.setScrollable(true);
                // The server's cursor is stored for the next load-more request.
                cursor = data.getCursor();

                feedAdapter.addAllItems(data.getList());
                feedAdapter.setNoMore(data.isHasMore());
                // The new rows are added and the trailing loading row may go, so the whole list is
                // redrawn.
                feedAdapter.notifyDataSetChanged();
            }
        }), (io.reactivex.rxjava3.functions.Consumer<Throwable>) Throwable::printStackTrace));
    }

    //断开视频Disposable
    public CompositeDisposable preloadDisposables = new CompositeDisposable();

    //预加载视频
    public final void preloadVideo(String uri) {

        // Precaching runs on a background scheduler; each subscription joins preloadDisposables so
        // the scroll listener can cancel it on the next idle state.
        preloadDisposables.add(((Observable<String>) SchedulerTransformer.subscribeOnBackground(Observable.just(uri)))
            .subscribe(s -> VideoCacheManager.getInstance(context).precacheUrl(s), Throwable::printStackTrace));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the news details screen with RESULT_OK and data are applied; a missing
        // position extra defaults to -1 and is ignored.
        if (requestCode == REQUEST_CODE_NEWS && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            GroupNewsBean news = data.getParcelableExtra("news");
            // A result with no news means the news was removed, so its row is dropped at the
            // returned position.
            if (news == null) {
                feedAdapter.removeItem(position);
                feedAdapter.notifyItemRemoved(position);
            } else {
                // The returned GroupNewsBean is written to a Parcel and read back through
                // FindGroupNewsBean.CREATOR to obtain the feed's bean type; the data position must
                // be rewound to 0 before reading, and recycle returns the Parcel to the pool.
                Parcel parcel = Parcel.obtain();
                news.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                FindGroupNewsBean newsBean = FindGroupNewsBean.CREATOR.createFromParcel(parcel);
                parcel.recycle();

                // Only the dig flag and dig count are copied into the existing row; its other
                // fields keep their feed values.
                OptionItem item = feedAdapter.getItem(position);
                FindGroupNewsBean itemData = (FindGroupNewsBean) item.getData();
                itemData.setHasDig(newsBean.isHasDig());
                itemData.setDigCount(newsBean.getDigCount());
                feedAdapter.setItem(position, item);
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 点赞
     *
     * @param position 位置
     */
    public void praiseNews(FindGroupNewsBean newsBean, int position) {
        // Sends a dig for the moment id under the fixed type string, with the author as toUserId
        // and a JSON ext header holding the source, the group moment id and, when present, the
        // current child id.
        DigRequest digRequest = new DigRequest(getContext());
        digRequest.setDigParams("70005", newsBean.getMomentId());
        digRequest.addHeader("toUserId", newsBean.getUserId());
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("source", "group");
        extMap.put("groupId", newsBean.getGroupMomentId());
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            extMap.put("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }
        digRequest.addHeader("ext", GsonProvider.createGson().toJson(extMap));
        disposables.add(HttpTool.requestWithCallback(digRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(String data) {
                // The list can change while the request is in flight. A reply is dropped if its
                // position is past the end or no longer holds the same code 1 news item, so a stale
                // index never edits the wrong entry.
                if (position >= feedAdapter.getItemCount() || feedAdapter.getItem(position).getCode() != 1
                        || feedAdapter.getItem(position).getData() != newsBean) {
                    return;
                }
                OptionItem item = feedAdapter.getItem(position);
                FindGroupNewsBean news = (FindGroupNewsBean) item.getData();
                // The count changes only after the server accepts the dig, so a failed request
                // leaves the row as it was.
                news.setHasDig(true);
                news.setDigCount(news.getDigCount() + 1);
                item.setData(news);
                feedAdapter.getItems().set(position, item);
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failures show the server's message as a toast and leave the row unchanged.
                ToastUtil.showToast(getContext(), errorMessage);
            }
        }));
    }


    /**
     * 取消点赞
     *
     * @param position   位置
     */
    public final void cancelPraise(FindGroupNewsBean newsBean, int position) {
        // Unlike praiseNews, the undig request carries no toUserId or ext header.
        UnDigRequest digRequest = new UnDigRequest(getContext());
        digRequest.setUnDigParams("70005", newsBean.getMomentId());

        disposables.add(HttpTool.requestWithCallback(digRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(String data) {
                if (position >= feedAdapter.getItemCount() || feedAdapter.getItem(position).getCode() != 1
                        || feedAdapter.getItem(position).getData() != newsBean) {
                    return;
                }
                OptionItem item = feedAdapter.getItem(position);
                FindGroupNewsBean news = (FindGroupNewsBean) item.getData();
                news.setHasDig(false);
                news.setDigCount(news.getDigCount() - 1);
                // The count never goes below zero: a row showing 0 digs becomes -1 after the
                // decrement and is reset to 0.
                if(news.getDigCount() < 0) {
                    news.setDigCount(0);
                }
                item.setData(news);
                feedAdapter.getItems().set(position, item);
                feedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtil.showToast(getContext(), errorMessage);
            }
        }));
    }

    public <T> io.reactivex.rxjava3.disposables.Disposable subscribeWithFallback(Context context, BaseRequest<T> localRequest, ResponseCallback<T> callback) {
        // concatArray runs the cache stream first and the network stream only after it completes,
        // so the callback can receive a cached result followed by a fresh one, both on the main
        // thread.
        return Observable.concatArray(
                //缓存数据流
                Observable.just(localRequest)
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                        .map(new CacheReader<>(context))
                        .takeWhile(DiscoverFragment::isCacheValid),
                //网络数据流
                ExecuteTransformer.executeRequest(SchedulerTransformer.subscribeOnBackground(Observable.just(localRequest))
                        .takeWhile(new RequestFilter<>(context)))
                        .map(new CacheOrNetworkMapper<>(context)))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<>(callback), (io.reactivex.rxjava3.functions.Consumer<Throwable>) Throwable::printStackTrace);
    }

    private void onRefreshEvent(int code, com.google.gson.JsonElement params) {
        // A ChildHolder with code 4 is always posted; a second one with code 0 and the child
        // follows only once a child has been observed.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(4));

        if(childBean != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(0, childBean));
        }
    }

    /**
     * This and the other dismiss handlers close the dialog and fetch achievements for the child;
     * the click handlers close it and open a setup screen with isStep set.
     */
    private void onDismissSignGuide(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.fetchAchievements(childBean.getChildId());
    }
    private void onSignContractClick(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(context, SignContractActivity.class);
        intent.putExtra("child", childBean);
        intent.putExtra("isStep", true);
        startActivity(intent);
    }
    private void onDismissRewardGuide(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.fetchAchievements(childBean.getChildId());
    }
    private void onSetRewardClick(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(context, CreateExchangeActivity.class);
        intent.putExtra("isStep", true);
        intent.putExtra("child", childBean);
        startActivity(intent);
    }
    private void onDismissTaskGuide(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.fetchAchievements(childBean.getChildId());
    }
    private void onCreateTaskClick(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent intent = new Intent(context, CreateTaskActivity.class);
        intent.putExtra("isStep", true);
        intent.putExtra("child", childBean);
        // Only the task-creation screen also gets is_init_create.
        intent.putExtra("is_init_create", true);

        startActivity(intent);
    }
    /**
     * The request's result is ignored: success and failure do nothing here, so a failed update is
     * not retried.
     */
    private void setChildShowDetailRequest(ChildDetailBean childBean) {
        BaseRequest childShowDetailRequest  = new UpdateShowMedalRequest();
        childShowDetailRequest.addHeader("childId", childBean.getChildId());
        childShowDetailRequest.addHeader("type", "1");
        disposables.add(HttpTool.requestWithCallback(childShowDetailRequest, new ResponseCallback<Void>() {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        }));
    }

    private void onDismissChild(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.fetchAchievements(childBean.getChildId());
    }

    private void onEvaluationClick(ChildDetailBean childBean, DialogInterface dialog, int which) {
        dialog.dismiss();

        // User type 1 opens the web evaluation with its URL; other users open LocalActivity with
        // the status and child but no URL.
        if(UserManager.getInstance().getUser().getAuth().getUserType() == 1) {
            Intent intent = new Intent(context, EvaluationWebActivity.class);
            intent.putExtra("url", childBean.getEvaluation().getUrl());
            intent.putExtra("status", childBean.getEvaluation().getStatus());
            intent.putExtra("childBean", childBean);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, LocalActivity.class);
            intent.putExtra("status", childBean.getEvaluation().getStatus());
            intent.putExtra("childBean", childBean);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
        HashMap<String, String> value = new HashMap<>();
        value.put("childId", childBean.getChildId());

        // Records an analytics event keyed by the child id after either screen is started.
        MobclickAgent.onEvent(context, "evaluation_click_event", value);
    }

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * A cached result is valid only when its data is present, its result code is 1 and the current
     * time in milliseconds is at or before its expire time; an entry expiring 5000 ms from now
     * passes, and one that expired 1 ms ago fails.
     */
    public static boolean isCacheValid(HttpResult result) throws Throwable {
        return result.getData() != null && ((ResponseBean) result.getData()).getResultCode() == 1
                && System.currentTimeMillis() <= ((ResponseBean) result.getData()).getExpireTime();
    }

}
