/*
 * Shows a paged, pull-to-refresh list of AdvertBean items fetched with the "classroom_list" code,
 * and opens each tapped item's URL through DeepLinkRouter. prepareView finds the views, bindEvents
 * builds the adapter, and bindData wires refresh, load-more and item clicks to loadData(boolean).
 * onLoadResult shows a loading widget and then starts the first refresh. loadData sends a cursor
 * header, and its callback updates the shared adapter, the cursor field and the emptyContainer
 * overlay on the main thread. Whenever the fragment resumes while UserManager has no user, a
 * dialog offers to create a child file or to close the host activity.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClassRoomAdapter;
import app.bean.AdvertBean;
import app.binding.EmptyContentLayouts;
import deeplink.DeepLinkRouter;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.http2.SchedulerTransformer;
import app.params.ResponseConsumer;
import app.request.AdvertListByCodeRequest;
import app.response.ResponseDataBean;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.google.android.material.appbar.PullLayout;

import org.jetbrains.annotations.NotNull;

/**
 * 课堂列表
 */
public class ClassRoomFragment extends BaseFragment {

    public PullLayout pullLayout;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyContainer;

    /**
     * Created in bindEvents, then used by bindData and by every load callback, so bindEvents must
     * run before them.
     */
    public ClassRoomAdapter adapter;

    /**
     * Starts at 0; a refresh requests from 0, and each non-empty success replaces it with the
     * server cursor.
     */
    public long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class_room;
    }

    /**
     * Left empty; the first request comes from onLoadResult instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void prepareView(@NonNull @NotNull View parentView) {
        pullLayout = parentView.findViewById(R.id.pull_layout);
        recyclerView = parentView.findViewById(R.id.recycler_view);
        emptyContainer = parentView.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull @NotNull View parentView) {

        // RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        adapter = new ClassRoomAdapter();
        adapter.setNoMore(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // PullLayout
        pullLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(getContext(), 1));
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        showLoading();
        loadData(true);
    }

    @Override
    public void bindData(@NonNull @NotNull View parentView) {
        // refresh and loadMore differ only in the flag they pass to loadData, which picks cursor 0
        // or the stored cursor.
        pullLayout.setOnRefreshCallback(this::refresh);
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, (viewType, view, position) -> onItemClick(viewType, view, position));
    }


    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so while no user exists the dialog returns each time the
        // fragment comes back to the foreground, for example after leaving CreateChildFileActivity
        // without creating a file.
        if (UserManager.getInstance().getUser() == null) {

            StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
            builder.msgText = new StyledText("是否要创建孩子档案？");
            builder.titleText = new StyledText("还没有孩子档案");
            builder.cancelText = new StyledText("取消", true);
            builder.cancelListener = (dialog, which) -> onCancelClick(dialog, which);
            builder.okText = new StyledText("创建", true);
            builder.okListener = (dialog, which) -> onCreateClick(dialog, which);
            builder.show();
        }
    }

    private void refresh() {
        loadData(true);
    }

    private void loadMore() {
        loadData(false);
    }

    private void onItemClick(int viewType, View itemView, int position) {
        AdvertBean advertBean = adapter.getItem(position);
        // A null item is ignored; otherwise the item's URL string is parsed into a Uri and routed
        // with the host activity.
        if (advertBean != null) {
            DeepLinkRouter linkRouter = new DeepLinkRouter(getActivity());
            linkRouter.routeUri(Uri.parse(advertBean.getUrl()));
        }
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cancelling closes the whole host activity, not only the dialog.
        getActivity().finish();
    }

    private void onCreateClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        context.startActivity(new Intent(context, CreateChildFileActivity.class));
    }

    public void loadData(boolean isRefresh) {
        // Example: after a success that returned cursor 20, loadMore sends "20" while refresh
        // sends "0"; the field itself is not changed here and is updated only in onSuccess.
        long requestCursor = cursor;
        if (isRefresh) {
            requestCursor = 0;
        }

        AdvertListByCodeRequest request = new AdvertListByCodeRequest(true);
        request.addHeader("code", "classroom_list");
        request.addHeader("cursor", String.valueOf(requestCursor));

        // The request is wrapped in a one-item Observable, subscribed on a background scheduler,
        // executed through ExecuteTransformer and observed on the main thread so the callbacks can
        // touch views. The Disposable is added to disposables, and an error that reaches the
        // second consumer is only printed.
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.subscribeOnBackground(
                                io.reactivex.rxjava3.core.Observable.just(request)
                        )
                ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                new ResponseConsumer<>(new DialogCallback<ResponseDataBean<AdvertBean>>() {
                                    @Override
                                    public void onStart(int startState) {
                                        // Keeps the start state on the callback, hides the overlay
                                        // (which also hides a loading widget placed by
                                        // showLoading) and ends the pull-refresh indicator.
                                        this.state = startState;
                                        emptyContainer.setVisibility(View.GONE);
                                        pullLayout.setRefresh(false);
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // The empty view appears only when the adapter holds no
                                        // items, so a failed load-more keeps the items already
                                        // listed.
                                        if (adapter.getDataCount() == 0) {
                                            showEmpty(message);
                                        }
                                        adapter.updateNoMore(false, true);
                                    }

                                    @Override
                                    public void onSuccess(ResponseDataBean<AdvertBean> data) {
                                        // A null or empty list ends paging; on a refresh the old
                                        // items are cleared, and an empty list shows the empty view.
                                        if (data == null || data.getList() == null || data.getList().isEmpty()) {
                                            // The cursor is left unchanged on an empty response,
                                            // so a later load-more sends the same cursor again.
                                            adapter.setNoMore(false);
                                            if (isRefresh) {
                                                adapter.clearItems();
                                            }
                                            adapter.notifyDataSetChanged();
                                            if (adapter.getDataCount() == 0) {
                                                showEmpty("暂无内容");
                                            }
                                            return;
                                        }

                                        // A refresh that returns items clears the old ones first,
                                        // so the list is replaced rather than appended to.
                                        if (isRefresh) {
                                            adapter.clearItems();
                                            adapter.notifyDataSetChanged();
                                        }
                                        // Stores the server cursor for the next loadMore; for
                                        // example, a page that returns cursor 30 makes the next
                                        // loadMore send "30".
                                        cursor = data.getCursor();
                                        adapter.addAllItems(data.getList());
                                        adapter.notifyDataSetChanged();
                                        // Only a non-empty page reaches this call, so an empty
                                        // response leaves the pull layout's scrollable setting as
                                        // it was.
                                        pullLayout.setScrollable(true);

                                        // setNoMore receives the server's hasMore flag unchanged.
                                        adapter.setNoMore(data.isHasMore());
                                    }
                                }), throwable -> ((Throwable) throwable).printStackTrace()));
    }

    /**
     * Replaces whatever the overlay holds with a centred EmptyContentWidget showing message, sized
     * to wrap its content by EmptyContentLayouts, and makes the overlay visible.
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
     * Does the same replacement as showEmpty, but with a LoadingWidget, which stays until onStart
     * of a request hides the overlay.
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
