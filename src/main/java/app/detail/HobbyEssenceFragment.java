/*
 * Shows a paged feed for a hobby group or a task, chosen by the isHobby argument, with an optional
 * banner header. loadFeeds builds a group or task relation request and sends id, cursor and page
 * as headers. On success it appends the returned items to feedAdapter and keeps the response
 * cursor for the next page. The lifecycle order matters: onCreate reads isHobby, prepareView finds
 * the overlay container, bindEvents creates feedAdapter, bindData wires refresh and load-more, and
 * onLoadResult loads the banner and the first page. Taps open a university detail, a course link
 * or a video depending on the item type.
 */
package app.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import androidx.annotation.NonNull;
import app.course.player.UniversityFeedAdapter;
import deeplink.DeepLinkRouter;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import api.request.GroupTaskRelationRequest;
import api.request.UniversityTaskRelationRequest;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import com.ixrorel.promise.widgets.TaskDetailBannerWidget;

public class HobbyEssenceFragment extends HobbyListFragment {

    public static final String ARG_IS_HOBBY_KEY = "ARG_PARAM_IS_HOBBY";

    // 分页参数
    public long cursor = 0;
    /**
     * page starts at 1 on refresh and grows by one with each load-more request, even when that
     * request later fails.
     */
    public int page = 1;

    // 是否是兴趣点(群组)
    public boolean isHobby;

    // 适配器
    public UniversityFeedAdapter feedAdapter;


    // 视图控制
    public DiaryChildViewModel viewModel;

    /**
     * Looks up the bean by the third click argument, viewType, and ignores a missing one. Types 0
     * and 1 open the university detail with the bean and its payload, type 2 opens the course
     * scheme unless its close time has passed, type 6 opens the video, and other types do nothing.
     */
    private void openFeedItem(int position, View view, int viewType) {
        final UniversityFeedBean feedBean = feedAdapter.getItem(viewType);
        if (feedBean == null) {
            return;
        }
        if (feedBean.getType() == 0
                || feedBean.getType() == 1) {
            // 打开大学详情
            Intent intent = new Intent(context, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", feedAdapter.getItem(viewType));
            intent.putExtra("content_bean", (Parcelable) feedAdapter.getItem(viewType).getPayload());
            startActivity(intent);
        } else if (feedBean.getType() == 2) {
            // 打开课程
            final CourseBean courseBean = (CourseBean) feedBean.getPayload();
            // Any exception here, such as from a null course or an unparsable scheme, ends in a
            // generic error toast instead of a crash.
            try {
                if (courseBean.getCloseTime() < System.currentTimeMillis()) {
                    ToastUtil.show(context, "已结束");
                } else {
                    new DeepLinkRouter(context).routeUri(Uri.parse(courseBean.getScheme()));
                }
            } catch (Exception e) {
                ToastUtil.show(context, "系统错误");
            }
        } else if (feedBean.getType() == 6) {
            final UniversityFeedVideoBean videoBean = (UniversityFeedVideoBean) feedBean.getPayload();
            // 打开视频
            NewVideoDetailActivity.start(context, videoBean, "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_detail_essence;
    }


    /**
     * 加载数据
     *
     * @param isRefresh 是否刷新
     */
    public final void loadFeeds(boolean isRefresh) {
        // Refresh resets to cursor 0 and page 1; load-more keeps the last cursor and bumps page,
        // so a refresh gives page 1 and two load-mores then give pages 2 and 3.
        if (isRefresh) {
            cursor = 0;
            page = 1;
        } else {
            page++;
        }
        // The loading overlay appears only for a refresh of an empty list, so items already shown
        // are not covered.
        if (isRefresh && feedAdapter.getDataCount() == 0) {
            showLoading();
        }
        BaseRequest request;
        if (isHobby) {
            request = new GroupTaskRelationRequest(isVisible());
        } else {
            request = new UniversityTaskRelationRequest(isVisible());
        }
        if (isHobby) {
            request.addHeader("groupId", id);
        } else {
            request.addHeader("taskId", id);
        }
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("page", String.valueOf(page));
        // The request goes into disposables so it can be disposed together with the fragment's
        // other subscriptions.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(isRefresh) {
            @Override
            public void onStart(int dataCount) {
                DataLoadListener listener = HobbyEssenceFragment.this.listener;
                if (listener != null) {
                    listener.onDataLoaded();
                }
                // When the callback reports isCancelable, old items are cleared here, so the
                // incoming page replaces the list instead of extending it.
                if (isCancelable()) {
                    feedAdapter.clearItems();
                    feedAdapter.notifyDataSetChanged();
                }
                // 关闭加载中视图
                if (contentContainer.getVisibility() == View.VISIBLE) {
                    // Removes the loading, empty or error overlay as soon as a response starts.
                    contentContainer.setVisibility(View.GONE);
                    contentContainer.removeAllViews();
                }
                if (feedAdapter.getDataCount() > 0) {
                    // Rebinds the first row with a payload instead of resetting the whole list.
                    feedAdapter.notifyItemChanged(0, true);
                }
            }

            private void retry(View clickView) {
                loadFeeds(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                // With more than 4 items the adapter's loading flag is turned on. An empty list
                // shows the empty view on 404 and otherwise the network error view, whose retry
                // refreshes from page 1.
                if (feedAdapter.getDataCount() > 4) {
                    feedAdapter.setLoading(true);
                }
                if (feedAdapter.getDataCount() == 0) {
                    if (code == 404) {
                        showEmpty();
                    } else {
                        showNetworkError(this::retry);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> response) {
                // The loading flag is set only when no more pages remain and more than 4 items are
                // shown.
                feedAdapter.setLoading(!response.isHasMore() && feedAdapter.getDataCount() > 4);
                feedAdapter.setNoMore(response.isHasMore());
                // The insert position counts the header row: 10 items plus a header put the first
                // new item at row 11.
                final int position = feedAdapter.getDataCount() + (feedAdapter.headerView != null ? 1 : 0);
                feedAdapter.addAllItems(response.getList());
                feedAdapter.notifyItemRangeInserted(position, response.getList().size());
                // Stored only on success, so a failed load-more reuses the previous cursor while
                // page has already advanced.
                cursor = response.getCursor();
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHobby = getArguments().getBoolean(ARG_IS_HOBBY_KEY);
        }

    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        contentContainer = view.findViewById(R.id.content_container);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);


        if (getActivity() != null) {
            // Scoped to the activity, so fragments of the same activity share one loading
            // LiveData.
            viewModel = new ViewModelProvider(getActivity()).get(DiaryChildViewModel.class);
        }
        // Replaces the adapter set by the superclass; loadFeeds and the banner header need
        // feedAdapter to exist before any load runs.
        feedAdapter = new UniversityFeedAdapter(false);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                1,
                DensityUtils.dpToPxInt(context, 15),
                DensityUtils.dpToPxInt(context, 30)
        ));
        recyclerView.setAdapter(feedAdapter);
    }

    @Override
    public void onLoadResult(boolean isLoading) {
        // The banner is requested before the first page, and its header is attached later, only if
        // the banner loads.
        setupBanner();
        loadFeeds(true);
    }

    @Override
    public void bindData(@NonNull View view) {
        // viewModel is assigned in bindEvents only when getActivity() is non-null, and it is dereferenced
        // here.
        viewModel.getLoading().observe(this, isLoading -> loadFeeds(true));
        // Reaching the end of the list loads the next page with the current cursor.
        feedAdapter.setLoadMoreListener(() -> loadFeeds(false));
        // Item clicks go to openFeedItem.
        feedAdapter.setOnItemClickListener(recyclerView, this::openFeedItem);
    }

    @Override
    public void reload() {
        loadFeeds(true);
    }

    public final void setupBanner() {
        final TaskDetailBannerWidget bannerWidget = new TaskDetailBannerWidget(context);
        bannerWidget.setListener(result -> onBannerLoaded(bannerWidget, result));
        // The cover key is id prefixed with group_to_ for hobbies and with task_ otherwise.
        if (isHobby) {
            bannerWidget.setCoverUrl("group_to_" + id);
        } else {
            bannerWidget.setCoverUrl("task_" + id);
        }
    }

    private void onBannerLoaded(TaskDetailBannerWidget bannerWidget, boolean result) {
        // Only a successful load adds the header, which shifts later insert positions in onSuccess
        // by one.
        if (result) {
            feedAdapter.setHeaderView(bannerWidget);
        }
    }

    private void onRefreshEvent(Boolean aBoolean) {
        loadFeeds(true);
    }

    /**
     * Packs id, owner and the hobby flag into the arguments; onCreate here reads only the hobby
     * flag.
     */
    public static HobbyEssenceFragment newInstance(String id, boolean owner, boolean isHobby) {
        HobbyEssenceFragment fragment = new HobbyEssenceFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("owner", owner);
        args.putBoolean(ARG_IS_HOBBY_KEY, isHobby);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadMore() {
        loadFeeds(false);
    }
}
