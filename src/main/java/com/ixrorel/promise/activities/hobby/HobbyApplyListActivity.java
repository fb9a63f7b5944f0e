/*
 * Shows a paged list of group join requests and lets the user approve or refuse each one. The
 * "type" extra chooses a list request by group (0) or by user (anything else). When a "hobbyBean"
 * extra is present, its group id is added to the list request and to every decision.
 * requestApplies handles the first load, pull-to-refresh, retry and load-more with a shared
 * cursor. submitInvite sends one decision and updates that row locally, and any successful
 * decision sets hasChanged so finish reports RESULT_OK. The three show methods put a single
 * centered widget into the overlay for the loading, empty and network-error states.
 */
package com.ixrorel.promise.activities.hobby;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.NetworkUtils;
import app.group.request.GroupInviteListByUserRequest;
import app.group.request.GroupInviteListRequest;
import app.group.request.PassGroupInviteRequest;
import app.hobby.ApplyAdapter;
import app.bean.HobbyApplyBean;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import ui.scroll.OffsetController;
import toast.ToastUtil;

public class HobbyApplyListActivity extends BaseActivity {

    /**
     * Paging cursor: 0 on refresh, otherwise the cursor from the last successful response.
     */
    public long cursor;
    public ApplyAdapter adapter;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public AutoClearAnimationFrameLayout autoClearLayout;
    public HobbyBean hobby;
    /**
     * Set after any successful approve or refuse, and read by finish to decide the result code.
     */
    public boolean hasChanged;
    public int type = 0; //（0 根据群查询 1根据用户查询）

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_apply_list;
    }

    @Override
    public void initViews() {
        autoClearLayout = findViewById(R.id.auto_clear_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public boolean shouldInitData() {
        // May be null. In that case the list request has no groupId header, and each decision uses
        // the group id stored on its own apply item.
        hobby = getIntent().getParcelableExtra("hobbyBean");
        type = getIntent().getIntExtra("type", 0);
        return true;
    }

    @Override
    public void initData() {
        OffsetController offsetController = findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);
        adapter = new ApplyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onDelayedInit() {
        showLoading();
        requestApplies(true);
    }

    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(() -> requestApplies(false));
        // Clicks are routed by the id of the tapped child view; only the agree and refuse buttons
        // act.
        adapter.setOnItemClickListener(recyclerView, (type, view, position) -> {
            onItemChildClick(type, view, position);
        });
        refreshLayout.setOnRefreshListener(() -> requestApplies(true));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void onItemChildClick(int type, View view, int position) {
        if (adapter.getItem(position) == null) {
            return;
        }
        // The tapped view is cast to SubmitButton, so both button ids must be SubmitButton views
        // in the item layout.
        switch (view.getId()) {
            case R.id.btn_agree: {
                submitInvite((SubmitButton) view, adapter.getItem(position), 2, position);
                break;
            }
            case R.id.btn_refuse: {
                submitInvite((SubmitButton) view, adapter.getItem(position), 0, position);
                break;
            }

        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only if at least one decision succeeded; otherwise no result is set
        // here before finishing.
        if (hasChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /***
     * 同意或拒绝
     * @param type 0：拒绝 2：通过
     */
    public final void submitInvite(SubmitButton submitButton, HobbyApplyBean hobbyApplyBean, int type, int position) {
        BaseRequest request = new PassGroupInviteRequest(isVisible());
        request.addHeader("groupInviteId", hobbyApplyBean.getGroupInviteId());
        request.addHeader("inviteStatus", String.valueOf(type));
        // The group from the intent wins over the one on the apply item.
        if (hobby != null){
            request.addHeader("groupId", hobby.getGroupId());
        }else {
            request.addHeader("groupId", hobbyApplyBean.getGroupId());
        }
        request.addHeader("childId", hobbyApplyBean.getChildId());
        // The button shows loading until the request's onStart runs, which stops it.
        submitButton.startLoading();
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int loadType) {
                submitButton.stopLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object data) {
                // The submitted item is updated in place with the sent status; the list is not
                // fetched again.
                hobbyApplyBean.setStatus(type);
                adapter.notifyDataSetChanged();
                hasChanged = true;
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(activity, message);
            }
        }));
    }

    /**
     * 获得申请列表
     */
    public final void requestApplies(boolean isRefresh) {

        BaseRequest request;
        if (type == 0) {
            request = new GroupInviteListRequest(isVisible());
        } else {
            request = new GroupInviteListByUserRequest(isVisible());
        }
        // Resetting before the header is added makes a refresh always ask for cursor "0".
        if (isRefresh) {
            cursor = 0;
        }
        if (hobby != null) {
            request.addHeader("groupId", hobby.getGroupId());
        }
        request.addHeader("cursor", String.valueOf(cursor));

        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyApplyBean>>(isRefresh) {

            @Override
            public void onStart(int loadType) {
                // On a cancelable (refresh) request the rows are cleared as soon as it starts. If
                // the request then fails, the data count is 0 and the overlay shows the empty or
                // error state.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // The empty view appears for a 404 or whenever NetworkUtils.getNetworkType returns
                // nonzero; only a zero value leads to the network-error view with retry.
                if (code == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                    showEmpty(message);
                } else {
                    // 网络错误
                    showNetworkError(view -> retry(view));
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyApplyBean> data) {
                // Every successful page, including a load-more, clears MessageManager's double
                // values and sets its user bus count to 0.
                MessageManager.getInstance().getDoubleValues().clear();
                MessageManager.getInstance().getUserBus().setCount(0);
                cursor = data.getCursor();
                // A null list is passed to onFailure with code -1000, so the 404 branch does not
                // match and the shown state depends on the network type. The cursor has already
                // been updated at this point.
                if (data.getList() == null) {
                    onFailure(-1000, "类别内容为空");
                    return;
                }
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.setNoMore(data.isHasMore());
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
                // Hiding the overlay also removes the loading widget shown by onDelayedInit.
                autoClearLayout.setVisibility(View.GONE);
            }

            private void retry(View view) {
                requestApplies(true);
            }
        }));
    }

    /**
     * 显示空布局
     */
    public final void showEmpty(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        // The widget wraps its content in both directions and is centered in the overlay.
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Removing the old children keeps exactly one state widget in the overlay. Visibility is
        // restored afterwards because onSuccess hides the layout.
        autoClearLayout.removeAllViews();
        autoClearLayout.addView(emptyContentWidget, layoutParams);
        if (autoClearLayout.getVisibility() != View.VISIBLE) {
            autoClearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示无网络
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        // The retry listener is passed to the layout helper, which attaches it to the
        // network-error widget.
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        autoClearLayout.removeAllViews();
        autoClearLayout.addView(networkDisableWidget, layoutParams);
        if (autoClearLayout.getVisibility() != View.VISIBLE) {
            autoClearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        // The loading widget uses plain wrap-content params without a helper, centered like the
        // other two states.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        autoClearLayout.removeAllViews();
        autoClearLayout.addView(loadingWidget, layoutParams);
        if (autoClearLayout.getVisibility() != View.VISIBLE) {
            autoClearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "兴趣组加入申请列表";
    }
}
