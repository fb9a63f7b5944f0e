/*
 * Shows a child's homework records filtered by a correction status and optionally narrowed by
 * groupId, with pull-to-refresh, cursor paging and sticky-header decoration. newInstance packs
 * type, child and groupId into arguments. loadData() unpacks them and creates the adapter, and
 * bindEvents and bindData then attach that adapter to the list and to the refresh and click
 * listeners. loadData(boolean) sends the filters and cursor, and its callback appends the returned
 * page. Tapping an item opens HomeworkDetailActivity for a result, and an OK result reloads the
 * list from the start.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.api.HomeworkRecordListByChildRequest;
import app.binding.EmptyContentLayouts;
import app.dimen.DensityUtils;
import app.course.adapter.HomeworkAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.recycler.decoration.StickyHeaderDecoration;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.HomeworkBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.ui.course.homework.HomeworkDetailActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;

import ui.scroll.OffsetController;

public class HomeworkListFragment extends BaseFragment {

    /**
     * Request code for opening HomeworkDetailActivity.
     */
    public static final int REQUEST_DETAIL = 1;

    public long cursor = 0;

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyContainer;

    public HomeworkAdapter adapter;
    public int type;//0,1,2
    public ChildBean child;
    public String groupId;

    /**
     * Arguments survive recreation of the fragment, and loadData() reads them back under the same
     * keys.
     */
    public static HomeworkListFragment newInstance(int type, ChildBean child, String groupId) {

        Bundle args = new Bundle();

        HomeworkListFragment fragment = new HomeworkListFragment();
        args.putInt("type", type);
        args.putParcelable("child", child);
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_item;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            child = getArguments().getParcelable("child");
            groupId = getArguments().getString("groupId");
        }
        // The adapter is created here rather than in bindEvents, so this method must run before
        // bindEvents and bindData, which both use it.
        adapter = new HomeworkAdapter();
    }

    @Override
    public void prepareView(@NonNull View parentView) {
        refreshLayout = parentView.findViewById(R.id.refresh);
        recyclerView = parentView.findViewById(R.id.recycler_view);
        emptyContainer = parentView.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull View parentView) {
        OffsetController offsetController = parentView.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
        ));
        // Three decorations stack: start spacing of 10 dp, edge spacing with values of 6 dp and 30
        // dp, and sticky headers built from the context.
        recyclerView.addItemDecoration(new StartSpacingDecoration(
                RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(context, 10)
        ));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(context, 6),
                DensityUtils.dpToPxInt(context, 30)
        ));
        recyclerView.addItemDecoration(new StickyHeaderDecoration(
                new StickyHeaderDecoration.StickyHeaderBuilder(context)
        ));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        showLoading();
        loadData(true);
    }

    @Override
    public void bindData(@NonNull View parentView) {
        refreshLayout.setOnRefreshListener(this::refresh);
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, (viewType, view, position) -> onItemClick(viewType, view, position));
    }

    private void refresh() {
        loadData(true);
    }

    private void loadMore() {
        loadData(false);
    }

    private void onItemClick(int viewType, View itemView, int position) {
        // A tap does nothing when the item or the child is null; otherwise both are sent to the
        // detail screen under REQUEST_DETAIL.
        if (adapter.getItem(position) == null) {
            return;
        }

        if (child == null) {
            return;
        }

        Intent intent = new Intent(getContext(), HomeworkDetailActivity.class);
        intent.putExtra("homework", adapter.getItem(position));
        intent.putExtra("child", child);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result triggers a full reload; the request code is not compared, so other OK
        // results delivered to this fragment do the same.
        if (resultCode == Activity.RESULT_OK) {
            loadData(true);
        }
    }

    public final void loadData(boolean isRefresh) {
        // A refresh empties the adapter before the request is sent, and the cleared list is
        // redrawn only when a callback calls notifyDataSetChanged.
        if (isRefresh) {
            adapter.clearItems();
            cursor = 0;
        }

        HomeworkRecordListByChildRequest request = new HomeworkRecordListByChildRequest(true);
        // child must be non-null here, because getChildId is called on it for the childId header.
        request.addHeader("childId", child.getChildId());

        // A null groupId leaves the groupId header out of the request.
        if (groupId != null) {
            request.addHeader("groupId", groupId);
        }

        // type selects the correctStatus header: 0 sends "0,2", 1 sends "1", 2 sends "3", and any
        // other value sends no correctStatus header.
        switch (type) {
            case 0:
                request.addHeader("correctStatus", "0,2");
                break;
            case 1:
                request.addHeader("correctStatus", "1");
                break;
            case 2:
                request.addHeader("correctStatus", "3");
                break;
        }

        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<HomeworkBean>>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onStart(int startState) {
                // Ends the refresh indicator and hides the overlay, which hides the loading widget
                // shown by onLoadResult.
                refreshLayout.setRefreshing(false);
                emptyContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String message) {

                // If items are already shown, for example after a failed load-more, the list stays
                // and no empty view appears.
                if (adapter.getDataCount() == 0) {
                    showEmpty(message);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ResponseDataBean<HomeworkBean> data) {
                // setNoMore receives the server's hasMore flag. The page is always appended, so a
                // refresh replaces the old items only because loadData cleared them before
                // sending.
                adapter.setNoMore(data.isHasMore());

                // Example: a page that returns cursor 40 makes the next loadMore send "40", until
                // a refresh resets the cursor to 0.
                cursor = data.getCursor();
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Replaces the overlay's contents with a centred EmptyContentWidget showing message and makes
     * the overlay visible.
     */
    public final void showEmpty(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget, message,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyContentWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a centred LoadingWidget in the overlay; onStart of the next request hides it.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
