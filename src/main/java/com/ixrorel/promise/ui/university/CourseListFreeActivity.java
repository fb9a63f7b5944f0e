/*
 * Shows a paged list of course feed items for one course tag, which is read from the launching
 * intent. Pull-to-refresh and the adapter's load-more trigger both go through loadData, with
 * refresh restarting from cursor 0 and load-more continuing from the cursor the server last
 * returned. Each response either replaces the list or appends to it, depending on the callback's
 * isCancelable(). The same callback also updates the adapter's footer state and the empty view.
 * Tapping a course item routes its scheme through DeepLinkRouter.
 */
package com.ixrorel.promise.ui.university;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.course.player.UniversityCourseAdapter;

import app.http.CourseGroupListRequest;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.google.android.material.appbar.PullLayout;

import user.UserManager;

import app.dimen.DensityUtils;

import toast.ToastUtil;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import app.params.BaseRequest;

import app.response.ResponseDataBean;

import deeplink.DeepLinkRouter;

public class CourseListFreeActivity extends BaseActivity {

    public AutoClearAnimationFrameLayout emptyView;

    // 分类id
    public String courseTag;
    /**
     * Paging position sent as the "cursor" header. It is 0 for the first page and is replaced by
     * the server's cursor after every successful response.
     */
    public long cursor;


    public PullLayout refreshLayout;
    public RecyclerView recyclerView;
    public UniversityCourseAdapter adapter;
    public static final String SORT_KEY = "sort";

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_list_free;
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        emptyView = findViewById(R.id.view_empty);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        // Every later request sends this value as the "courseTag" header. If the extra is absent
        // it stays null.
        courseTag = getIntent().getStringExtra("sore_name");
        return true;
    }

    @Override
    public void initData() {
        adapter = new UniversityCourseAdapter(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The value is converted from 1 dp to pixels, so the head height scales with screen
        // density.
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(activity, 1));
    }

    @Override
    public void initListeners() {
        // The load-more listener appends to the list, while the refresh callback below restarts it
        // from cursor 0.
        adapter.setLoadMoreListener(
                this::loadMore
        );
        refreshLayout.setOnRefreshCallback(this::refresh);

        adapter.setOnItemClickListener(
                recyclerView,
                this::onItemClick
        );
    }

    @Override
    public void onDelayedInit() {
        // In this class only refresh() and loadMore() call loadData. The first page therefore
        // depends on this refresh state reaching the callback registered in initListeners. The
        // refresh only reaches it once the list is laid out, so it is posted to the view.
        refreshLayout.post(() -> refreshLayout.setRefresh(true));
    }

    @Override
    public void onClick(View view) {

    }

    private void loadMore() {
        loadData(false);
    }

    private void refresh() {
        loadData(true);
    }

    public final void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Only a refresh rewinds the cursor. Load-more keeps the last server cursor, so the
            // next page follows the previous one.
            cursor = 0;
        }

        BaseRequest request = new CourseGroupListRequest(true);
        request.addHeader("courseTag", courseTag);
        request.addHeader("courseType", "2");
        // A childId header is added only when a current child is selected. Otherwise the request
        // goes out without it.
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(isRefresh) {
            @Override
            public void onStart(int requestCode) {
                // The pull-to-refresh indicator set in onDelayedInit is cleared as soon as the
                // request starts, not when it finishes.
                refreshLayout.setRefresh(false);
            }

            @Override
            public void onFailure(int requestCode, String message) {
                // The footer is kept only when more than 4 data items exist. For example, 3 items
                // give false and the footer slot is removed, while 10 items give true and it is
                // redrawn.
                boolean isLoading = adapter.getDataCount() > 4;
                adapter.setLoading(isLoading);
                adapter.setNoMore(false);
                if (isCancelable()) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (isLoading) {
                        // Position getDataCount() is the slot just after the last data item, where
                        // the footer sits. With 10 items that is index 10.
                        adapter.notifyItemChanged(adapter.getDataCount());
                    } else {
                        adapter.notifyItemRemoved(adapter.getDataCount());
                    }
                }
                // The empty view is filled only when the list has no data and the view is not
                // already showing, so an earlier message is not replaced.
                if (adapter.getDataCount() == 0 && emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.showEmpty(message);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> responseBean) {
                // The cursor is stored before the null check, so a response without a list still
                // moves the next load-more forward.
                cursor = responseBean.getCursor();
                if (responseBean.getList() == null) {
                    return;
                }
                // This is captured before items are added, so it marks where the new items start
                // in the range-insert notification below.
                int startPosition = adapter.getItemCount();
                // 获取加载状态
                boolean isLoading = adapter.getDataCount() > 4;
                if (isCancelable()) {
                    adapter.clearItems();
                }
                // 更新数据
                adapter.addAllItems(responseBean.getList());
                // 更新没有更多数据的状态
                adapter.setNoMore(responseBean.isHasMore());
                // 更新加载状态
                adapter.setLoading(isLoading);
                // 通知刷新
                if (isCancelable()) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(startPosition, responseBean.getList().size());
                    // 显示或隐藏加载更多
                    if (isLoading) {
                        adapter.notifyItemChanged(adapter.getDataCount());
                    } else {
                        adapter.notifyItemRemoved(adapter.getDataCount());
                    }
                }
                // Once any data exists, the empty view is cleared and hidden again.
                if (adapter.getDataCount() > 0 && emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.removeAllViews();
                    emptyView.setVisibility(View.GONE);
                }
            }
        }));
    }


    /**
     * Only feed type 2 is handled: its payload is cast to CourseBean and its non-empty scheme is
     * opened as a deep link. An empty scheme does nothing. A parse or routing exception shows an
     * error toast, and any other type shows a type-error toast.
     */
    private void onItemClick(int clickType, View view, int position) {
        UniversityFeedBean universityFeedBean = adapter.getItem(position);
        if (universityFeedBean == null) {
            return;
        }
        switch (universityFeedBean.getType()) {
            case 2:
                CourseBean courseBean = (CourseBean) universityFeedBean.getPayload();
                try {
                    if (!TextUtils.isEmpty(courseBean.getScheme())) {
                        new DeepLinkRouter(activity).routeUri(Uri.parse(courseBean.getScheme()));
                    }
                } catch (Exception e) {
                    ToastUtil.show(activity, "系统错误");
                }
                break;
            default:
                ToastUtil.show(activity, "类型错误");
        }
    }
}
