/*
 * Shows one course tag's feed as a paged list, with a header widget of free lessons and a button
 * that opens the full free-lesson list. refresh() reloads from cursor 0 and also passes the first
 * page's stream through the header widget, while loadMore() continues from the cursor the last
 * response returned. Each response drives one callback, which fills or extends listAdapter,
 * toggles the empty view and moves the load-more footer. Clicks from either adapter go to
 * onItemClick, which routes ads and courses by their deep-link scheme.
 */
package app.university;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import app.course.player.UniversityCourseAdapter;
import app.dimen.DensityUtils;
import app.http.CourseGroupListRequest;
import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.params.BaseRequest;
import app.params.ResponseConsumer;
import app.response.ResponseDataBean;
import app.rx.SchedulerTransformer;
import app.http2.HttpResult;
import app.response.ResponseBean;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.course.CourseSortBean;
import com.ixrorel.promise.beans.university.UniversityAdBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.ui.university.CourseListFreeActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.university.CourseListHeaderWidget;
import com.google.android.material.appbar.PullLayout;

import deeplink.DeepLinkRouter;

public class CourseListFragment extends BaseFragment {

    public static final String SORT_KEY = "sort";

    /**
     * The sort bean goes under SORT_KEY, which onCreate reads back as "sort".
     */
    public static CourseListFragment newInstance(CourseSortBean courseSortBean) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putParcelable(SORT_KEY, courseSortBean);
        fragment.setArguments(args);
        return fragment;
    }

    public PullLayout refreshLayout;

    /**
     * Shown with an empty message while neither adapter has data, and hidden again once either one
     * does.
     */
    public AutoClearAnimationFrameLayout emptyView;

    public RecyclerView recyclerView;
    public CourseListHeaderWidget headerWidget;

    /**
     * listAdapter holds the paged feed and carries headerWidget as its header view; headerAdapter
     * feeds the free-lesson list inside that widget.
     */
    public UniversityCourseAdapter listAdapter;
    public UniversityCourseAdapter headerAdapter;

    /**
     * Its name is sent as the courseTag header and passed to the free-lesson screen, so it must be
     * set before any load or click.
     */
    public CourseSortBean courseSort;

    /**
     * Paging position from the last response; 0 means the first page.
     */
    public long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseSort = getArguments().getParcelable("sort");
        }
    }

    @Override
    public void loadData() {
        // bindEvents and bindData both use these adapters, so this method must run before either
        // of them.
        listAdapter = new UniversityCourseAdapter(false);
        headerAdapter = new UniversityCourseAdapter(false);
    }

    @Override
    public void prepareView(@NonNull View root) {
        refreshLayout = root.findViewById(R.id.refresh_layout);
        emptyView = root.findViewById(R.id.layout_empty);
        recyclerView = root.findViewById(R.id.recycler_view);
        headerWidget = new CourseListHeaderWidget(root.getContext());
    }

    @Override
    public void bindEvents(@NonNull View root) {
        headerWidget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerWidget.setAdapter(headerAdapter);
        // The free-lesson widget is added as the list adapter's header view, not as a separate
        // list.
        listAdapter.setHeaderView(headerWidget);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(listAdapter);
        // Shows the header's tags only when the list already holds items; otherwise the load
        // callbacks set their visibility.
        if (listAdapter.getDataCount() > 0) {
            headerWidget.setTagsVisible(true);
        }
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 1));
    }

    @Override
    public void onLoadResult(boolean isLoadSuccess) {
        // Starts a refresh on success, or on failure when neither list has anything to show. The
        // refresh only reaches the callback once the list is laid out, so it is posted to the view.
        if (isLoadSuccess || (listAdapter.getDataCount() == 0 && headerAdapter.getDataCount() == 0)) {
            refreshLayout.post(() -> refreshLayout.setRefresh(true));
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the refresh callback, the adapters and the click listeners drops their
        // references to this fragment's methods and views before the view hierarchy goes away;
        // super.onDestroyView() runs last.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshCallback(null);
            refreshLayout = null;
        }
        context = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (listAdapter != null) {
            listAdapter.setOnItemClickListener(null, null);
        }
        if (headerWidget.getListView() != null) {
            headerWidget.getListView().setAdapter(null);
        }
        if (headerAdapter != null) {
            headerAdapter.setOnItemClickListener(null, null);
        }
        emptyView.removeAllViews();
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void bindData(@NonNull View root) {
        // A load-more continues from cursor, while a pull refresh restarts from 0.
        listAdapter.setLoadMoreListener(this::loadMore);
        refreshLayout.setOnRefreshCallback(this::refresh);
        listAdapter.setOnItemClickListener(recyclerView, this::onListItemClick);
        // Header clicks are looked up in headerAdapter and list clicks in listAdapter, so each
        // position indexes its own adapter.
        headerAdapter.setOnItemClickListener(headerWidget.getListView(), this::onHeaderItemClick);
        // 全部免费课
        headerWidget.findViewById(R.id.btn_more_free_lesson).setOnClickListener(this::onMoreFreeLessonClick);
    }

    private void loadMore() {
        loadData(false);
    }

    public void refresh() {
        loadData(true);
    }

    private void onListItemClick(int itemId, View itemView, int position) {
        onItemClick(listAdapter.getItem(position), position);
    }

    private void onHeaderItemClick(int itemId, View itemView, int position) {
        onItemClick(headerAdapter.getItem(position), position);
    }

    private void onMoreFreeLessonClick(View view) {
        Intent intent = new Intent(context, CourseListFreeActivity.class);
        intent.putExtra("sore_name", courseSort.getName());
        startActivity(intent);
    }

    public final void loadData(boolean reset) {
        // Only a refresh rewinds to the first page; a load-more reuses the cursor saved by the
        // previous onSuccess.
        if (reset) {
            cursor = 0;
        }
        BaseRequest<ResponseDataBean<UniversityFeedBean>> request = new CourseGroupListRequest(true);
        request.addHeader("courseTag", courseSort.getName());
        request.addHeader("courseType", "1");
        // childId is sent only when a child is selected; otherwise the request goes out without
        // it.
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        request.addHeader("cursor", String.valueOf(cursor));
        // Results are observed on the main thread because every callback below touches views and
        // adapters.
        Observable<HttpResult<ResponseBean<ResponseDataBean<UniversityFeedBean>>>> freeLessons = ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(request)))
                .observeOn(AndroidSchedulers.mainThread());
        // On a refresh, the header widget wraps the stream together with the tag name, and the
        // wrapped stream is the one that gets subscribed. Load-more pages skip the header.
        if (reset) {
            freeLessons = headerWidget.attachFreeLessons(freeLessons, courseSort.getName());
        }
        // Stream errors go to the second subscribe argument and are only printed; they do not
        // reach onFailure.
        disposables.add(freeLessons
            .subscribe(new ResponseConsumer<>(new DialogCallback<ResponseDataBean<UniversityFeedBean>>(reset) {
                @Override
                public void onProgress(int currentLength) {
                    // The empty view is shown when both adapters are empty and it is not yet
                    // visible. It is cleared and hidden when either adapter has data while it is
                    // visible. The other two combinations leave it as it is.
                    if (!((listAdapter.getDataCount() > 0 || headerAdapter.getDataCount() > 0) && emptyView.getVisibility() == View.VISIBLE)) {
                        if (listAdapter.getDataCount() == 0 && headerAdapter.getDataCount() == 0 && emptyView.getVisibility() != View.VISIBLE) {
                            emptyView.showEmpty("空空如也");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.removeAllViews();
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // With more than 4 items the footer stays in its loading state. With 4 or
                    // fewer the footer row is removed instead; for example, 3 items gives
                    // notifyItemRemoved(3).
                    boolean useLoadMore = listAdapter.getDataCount() > 4;
                    listAdapter.setLoading(useLoadMore);
                    listAdapter.setNoMore(false);
                    if (isCancelable()) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        if (useLoadMore) {
                            listAdapter.notifyItemChanged(listAdapter.getDataCount());
                        } else {
                            listAdapter.notifyItemRemoved(listAdapter.getDataCount());
                        }
                    }
                    headerWidget.setTagsVisible(listAdapter.getDataCount() > 0);
                }

                @Override
                public void onSuccess(ResponseDataBean<UniversityFeedBean> responseDataBean) {
                    // The cursor is stored before the null check, so a response without a list
                    // still moves paging forward.
                    cursor = responseDataBean.getCursor();
                    if (responseDataBean.getList() == null) {
                        return;
                    }
                    // Both values are read before the list changes. oldCount is where the new page
                    // is inserted, and useLoadMore reflects the count before this page: a page
                    // that starts from 0 items sets loading to false even if 20 arrive.
                    int oldCount = listAdapter.getItemCount();
                    boolean useLoadMore = listAdapter.getDataCount() > 4;
                    if (isCancelable()) {
                        listAdapter.clearItems();
                    }
                    listAdapter.addAllItems(responseDataBean.getList());
                    listAdapter.setNoMore(responseDataBean.isHasMore());
                    listAdapter.setLoading(useLoadMore);
                    if (isCancelable()) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // Only the appended rows are announced, starting at the previous item
                        // count, and then the footer row at getDataCount() is updated or removed.
                        listAdapter.notifyItemRangeInserted(oldCount, responseDataBean.getList().size());
                        if (useLoadMore) {
                            listAdapter.notifyItemChanged(listAdapter.getDataCount());
                        } else {
                            listAdapter.notifyItemRemoved(listAdapter.getDataCount());
                        }
                    }
                    headerWidget.setTagsVisible(listAdapter.getDataCount() > 0);
                }

                @Override
                public void onStart(int newCount) {
                    // This is the only place in the class that turns the refresh indicator off, so
                    // each load must reach onStart for the pull to end.
                    refreshLayout.setRefresh(false);
                }
            }), Throwable::printStackTrace));

    }

    public final void onItemClick(UniversityFeedBean itemBean, int position) {
        if (itemBean == null) {
            return;
        }

        // 1: 广告, 2: 课程
        if (itemBean.getType() == 1) {
            // The payload is cast by type code, so a type-1 item must carry a UniversityAdBean and
            // a type-2 item a CourseBean. Ads route through the activity, courses through context.
            UniversityAdBean adBean = (UniversityAdBean) itemBean.getPayload();
            if (!TextUtils.isEmpty(adBean.getScheme())) {
                new DeepLinkRouter(getActivity()).routeUri(Uri.parse(adBean.getScheme()));
            }
        } else if (itemBean.getType() == 2) {
            CourseBean courseBean = (CourseBean) itemBean.getPayload();
            // Any exception while parsing or routing a course scheme is caught and shown as a
            // toast; ad routing has no such guard.
            try {
                if (!TextUtils.isEmpty(courseBean.getScheme())) {
                    new DeepLinkRouter(context).routeUri(Uri.parse(courseBean.getScheme()));
                }
            } catch (Exception ignored) {
                ToastUtil.show(context, "系统错误");
            }
        } else {
            ToastUtil.show(context, "类型错误");
        }
    }
}
