/*
 * Shows a group's albums as a paged list and publishes the loaded list to AlbumLiveDataHolder.
 * loadData creates the adapter, prepareView finds the views, bindEvents attaches the layout
 * manager, spacing and adapter, and bindData wires paging and item clicks. loadAlbums requests one
 * page at the current cursor, merges a date group that is split across pages, and swaps
 * errorLayout between loading, empty and network-error widgets. reload(), onLoadResult and the
 * retry button restart at cursor 0, and onDestroy clears the shared list.
 */
package app.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AlbumDetailActivity;
import com.ixrorel.promise.beans.album.AlbumBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.adapter.AlbumAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.detail.IdentifiedFragment;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.GroupAlbumRequest;
import app.response.ResponseDataBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class UserAlbumFragment extends IdentifiedFragment {

    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout errorLayout;
    public AlbumAdapter adapter;
    /**
     * Paging position sent as the cursor header. A value of 0 requests the first page, and each
     * successful response replaces it with the server's cursor.
     */
    public long cursor = 0;

    /**
     * Packs the group id under "id" and the owner flag under "owner" into the fragment arguments.
     */
    public static UserAlbumFragment newInstance(String id, boolean me) {
        UserAlbumFragment fragment = new UserAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("owner", me);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void prepareView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        errorLayout = view.findViewById(R.id.layout_error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting null on the shared LiveData makes observers receive null rather than keep this
        // fragment's items after it is destroyed.
        AlbumLiveDataHolder.getInstance().getAlbums().setValue(null);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // adapter is created only in loadData, so loadData must run before this method and before
        // bindData.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1,
                DensityUtils.dpToPxInt(context, 6),
                DensityUtils.dpToPxInt(context, 30)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(@NonNull View view) {
        // The load-more callback continues from the stored cursor instead of restarting.
        adapter.setLoadMoreListener(() -> loadAlbums(false));
        adapter.setOnItemClickListener(recyclerView, this::openAlbumDetail);
    }

    /**
     * 加载相册列表
     *
     * @param isReload 是否从头加载
     */
    public final void loadAlbums(boolean isReload) {
        // Without a group id, no request is made; the list is emptied and an error message takes
        // its place.
        if (id == null) {
            showEmptyView("网络异常,请检查网络");
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            return;
        }
        // 重置请求参数
        if (isReload) {
            cursor = 0;
        }
        // The loading widget appears only while the adapter is empty, so loading a later page does
        // not cover the items already shown.
        if (adapter.getDataCount() == 0) {
            showLoadingView();
        }
        BaseRequest request = new GroupAlbumRequest(true);
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("groupId", id);

        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<AlbumBean>>(isReload) {
            @Override
            public void onStart(int state) {
                // onStart notifies the listener, clears existing items when isCancelable() is
                // true, and hides whatever errorLayout is showing.
                if (listener != null) {
                    listener.onDataLoaded();
                }
                if (isCancelable()) {
                    adapter.clearItems();
                }
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseDataBean<AlbumBean> response) {
                // 重置分页信息
                cursor = response.getCursor();
                // 过滤数据
                List<AlbumBean> albums = adapter.getItems();
                // When the last listed group and the first new group share a date time, the new
                // group's data is appended to the old group and the new group is dropped from the
                // page, so one date is not split into two groups. For example, a last group with 3
                // entries and a first new group of the same date with 2 entries leave one group of
                // 5, and the page then adds its remaining groups.
                if (albums != null && response.getList() != null && adapter.getItems().size() > 0 && response.getList().size() > 0 && adapter.getItem(adapter.getDataCount() - 1).getDateTime() == response.getList().get(0).getDateTime()) {
                    adapter.getItem(adapter.getDataCount() - 1).getData().addAll(response.getList().get(0).getData());
                    response.getList().remove(0);
                }
                // The no-more flag comes from hasMore combined with a non-zero cursor, so a
                // returned cursor of 0 always sets it to false.
                adapter.setNoMore(response.isHasMore() && cursor != 0);
                // 添加数据
                adapter.addAllItems(response.getList());
                if (!response.isHasMore()) {
                    adapter.setLoading(true);
                }
                if (!response.isHasMore()) {
                    adapter.setLoading(true);
                }
                // 更新数据
                adapter.notifyDataSetChanged();
                // The whole adapter list, including earlier pages and merged groups, is published
                // to the shared holder after each successful page.
                AlbumLiveDataHolder.getInstance().getAlbums().setValue(adapter.getItems());
            }

            @Override
            public void onFailure(int code, String message) {
                // The network-error view with retry appears only for non-404 failures while
                // NetworkUtils reports type 0. Otherwise the server message fills the list area,
                // but only when no items are listed, so a failed later page keeps what is already
                // shown.
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkErrorView(this::onRetryClick);
                } else {
                    if (adapter.getDataCount() == 0) {
                        // 更新错误信息
                        showEmptyView(message);
                    }
                }
                // On any failure, the no-more flag is cleared before the list is refreshed.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
            }

            private void onRetryClick(View view) {
                // Retry restarts from the first page because a reload resets the cursor.
                loadAlbums(true);
            }
        }));
    }

    /**
     * 展示空内容界面
     *
     * @param message 消息
     */
    public final void showEmptyView(String message) {
        // Each show method replaces errorLayout's contents with a single widget, centered
        // horizontally 20dp below the top, and makes the layout visible. Only onStart hides it
        // again.
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);

        errorLayout.removeAllViews();
        errorLayout.addView(emptyContentWidget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示网络异常界面
     *
     * @param onClickListener 事件
     */
    public final void showNetworkErrorView(View.OnClickListener onClickListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, onClickListener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);

        errorLayout.removeAllViews();
        errorLayout.addView(networkDisableWidget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示加载动画
     */
    public final void showLoadingView() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);

        errorLayout.removeAllViews();
        errorLayout.addView(loadingWidget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadData() {
        adapter = new AlbumAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_center_dynamic;
    }

    @Override
    public void onLoadResult(boolean success) {
        // The success flag is not checked, so any result reloads from the first page.
        loadAlbums(true);
    }

    @Override
    public void reload() {
        loadAlbums(true);
    }

    /**
     * 打开相册详情
     *
     * @param position 位置
     * @param view     视图
     */
    private void openAlbumDetail(int position, View view, int viewType) {
        // A null or empty tag means there is nothing to open, so the click is ignored. Otherwise
        // the tag's text becomes the "current" extra for the detail screen.
        if (view.getTag() == null || TextUtils.isEmpty(view.getTag().toString())) {
            return;
        }
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("current", view.getTag().toString());
        startActivity(intent);
    }
}
