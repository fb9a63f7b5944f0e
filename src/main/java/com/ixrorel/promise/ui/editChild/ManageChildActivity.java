/*
 * Lists the children tied to the signed-in account. From here the user can open a child, add a new
 * one, or stop guarding one after a confirmation dialog. loadChildren fetches the list through
 * HttpTool and fills adapter. stateContainer lies over the list and holds a loading, empty or
 * network-error widget, and the request's start hides it. deleteChild removes a child on the
 * server, then from UserManager and from the adapter. Both requests are added to disposables.
 * adapter and stateContainer must already be set by initData and initViews before any load or
 * click arrives.
 */
package com.ixrorel.promise.ui.editChild;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChildListAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.family.api.ChildAllByUserIdRequest;
import app.family.api.OutFamilyRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.StartSpacingDecoration;
import user.UserManager;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

public class ManageChildActivity extends BaseActivity implements View.OnClickListener {

    /*-------------------- ui widget ----------------------*/
    /**
     * 列表
     */
    public RecyclerView recyclerView;
    /**
     * 状态容器
     */
    public AutoClearAnimationFrameLayout stateContainer;
    /*-------------------- declare ------------------------*/
    /**
     * 适配器
     */
    public ChildListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_child;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view2);
        stateContainer = findViewById(R.id.empty_view);
    }

    @Override
    public void initData() {
        adapter = new ChildListAdapter(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // item间距
        int space = DensityUtils.dpToPxInt(activity, 20);
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, space));
    }

    @Override
    public void onDelayedInit() {
        // The loading view is shown before the request starts; the request's onStart hides
        // stateContainer again. The views are touched on the main thread.
        runOnUiThread(() -> {
            showLoading();
            loadChildren();
        });
    }

    @Override
    public void initListeners() {
        // adapter is created in initData, so this needs initData to have run first. A click on any
        // view inside a row arrives at onItemClick with that row's index.
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    @Override
    public void onClick(View v) {
        // Every other view routed here, not only an add button, opens the child-creation screen
        // with "isStep" set to true.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // 添加小孩
            Intent intent = new Intent(activity, CreateChildFileActivity.class);
            intent.putExtra("isStep", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example after creating a child, reloads the list so new
        // or changed children appear. No loading widget is shown for this reload.
        loadChildren();
    }

    /**
     * item点击事件
     *
     * @param viewType 类型
     * @param view     视图
     * @param index    下标
     */
    private void onItemClick(int viewType, View view, int index) {
        // getItem may give null for an index that no longer maps to a row; such a click is
        // ignored.
        ChildDetailBean bean = adapter.getItem(index);
        if (bean == null) {
            return;
        }
        // The quit button asks for confirmation and puts the child's name in the message. Any
        // other view in the row opens the child's dynamic page with the bean as an extra and
        // records an "edit-child" analytics event.
        if (view.getId() == R.id.btn_quit) {
            StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
            builder.msgText = new StyledText(String.format(Locale.CHINA, "确定不再守护%s吗？", bean.getName()), true, 20.0F, Color.BLACK);
            builder.cancelText = new StyledText("取消", true);
            builder.okText = new StyledText("确定", true);
            // The dialog is dismissed before the request.
            builder.okListener = (dialog, which) -> {
                dialog.dismiss();
                deleteChild(bean);
            };
            builder.show();
        } else {
            Intent intent = new Intent(activity, ChildDynamicActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
            MobclickAgent.onEvent(getApplicationContext(), "edit-child");
        }
    }

    /**
     * 加载孩子
     */
    public final void loadChildren() {
        BaseRequest request = new ChildAllByUserIdRequest(true);
        // The account's user id goes out as the userId header, so UserManager.getInstance() and
        // its user must be non-null when loading.
        request.addHeader("userId", UserManager.getInstance().getUser().getUserId());
        request.addHeader("type", "2,3,4");
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ChildDetailBean>>() {
            @Override
            public void onStart(int accessId) {
                stateContainer.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int accessId) {

            }

            @Override
            public void onSuccess(List<ChildDetailBean> data) {
                // The list is replaced, not merged, so a reload drops children the server no
                // longer returns.
                adapter.clearItems();
                adapter.addAllItems(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A 404 is read as "no children" and shows the server's message in the empty view.
                // Every other code shows the network-error widget, whose tap calls loadChildren
                // again; that request's onStart then hides the widget.
                if (errorCode != 404) {
                    showNetworkError(v -> loadChildren());
                } else {
                    showEmptyView(message);
                }
            }
        }));
    }

    /**
     * 删除家庭里面的孩子
     *
     * @param bean 孩子
     */
    public final void deleteChild(final ChildDetailBean bean) {
        BaseRequest request = new OutFamilyRequest(true);
        request.addHeader("childId", bean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int accessId) {

            }

            @Override
            public void onProgress(int accessId) {

            }

            @Override
            public void onSuccess(Object data) {
                // UserManager's record of the child is dropped first, then the list row.
                UserManager.getInstance().removeChild(bean.getChildId());
                // Removed by child id (ChildBean.equals), not by the position at click time,
                // which may be stale after another removal or a reload.
                adapter.removeObject(bean);
                adapter.notifyDataSetChanged();
                // When the last child is removed, the empty view with a fixed message replaces the
                // list.
                if (adapter.getDataCount() == 0) {
                    showEmptyView("空空如也");
                }

            }

            @Override
            public void onFailure(int errorCode, String message) {
                // On failure the row stays in place and only the server message is shown.
                ToastUtil.show(activity, message);
            }
        }));
    }

    /**
     * 空
     *
     * @param content 提示语
     */
    public final void showEmptyView(String content) {
        // The empty, network and loading helpers share one pattern. Each builds a widget, clears
        // stateContainer so it holds one state view at a time, adds the widget centred and makes
        // the container visible.
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, content, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, params);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 网络错误
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                listener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        // Besides being centred, the error widget is pushed down by 100 dp.
        params.topMargin = DensityUtils.dpToPxInt(activity, 100);
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, params);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载中
     */
    public final void showLoading() {
        // The loading widget uses plain wrap-content params rather than a layout helper.
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, params);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }
}
