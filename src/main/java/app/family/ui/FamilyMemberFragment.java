/*
 * Shows the family members of the child selected in an activity-scoped FamilyViewModel. The
 * ViewModel's child and loading LiveData trigger reloads, and its selected-member LiveData opens a
 * member's detail. loadData requests up to 1000 members starting at the stored cursor, then fills
 * the adapter and publishes the list and total back to the ViewModel for other observers. Loading,
 * empty and network-error widgets take turns in emptyView. A detail screen returning OK reloads
 * this list directly.
 */
package app.family.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.family.api.ChildFamilyListRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import app.rx.ItemCounter;

import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.family.FamilyDetailActivity;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.fragments.family.FamilyViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import family.FamilyMemberAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.scroll.OffsetController;

public class FamilyMemberFragment extends BaseFragment {
    // 触发详情的请求码
    public static final int REQUEST_DETAIL = 1;

    // 当前的孩子
    public ChildDetailBean childBean;
    // 服务权限
    public int superType;

    // 信息列表
    public FamilyMemberAdapter adapter;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyView;
    public RefreshLayout refreshLayout;
    // 分页器游标
    public long cursor;
    // 获取数据模型
    public FamilyViewModel viewModel;

    public static FamilyMemberFragment newInstance() {
        return new FamilyMemberFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_list;
    }

    @Override
    public String getPageTitle() {
        return "亲友团-成员";
    }

    @Override
    public void loadData() {
        // The adapter is created here because bindEvents attaches it to the RecyclerView and
        // bindData registers listeners on it.
        adapter = new FamilyMemberAdapter();
    }

    @Override
    public void onLoadResult(boolean isFailed) {

    }

    @Override
    public void prepareView(@NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.view_list);
        refreshLayout = rootView.findViewById(R.id.refresh);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        // The activity-scoped ViewModel is shared with fragments of the same activity. bindData
        // uses viewModel without a check, so an activity must be attached here.
        if (getActivity() != null) {
            FragmentActivity viewModelStoreOwner = getActivity();
            viewModel = new ViewModelProvider(viewModelStoreOwner)
                    .get(FamilyViewModel.class);
        }

        OffsetController headerView = rootView.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // 监听孩子对象的变化
        viewModel.getChildDetail().observe(this, this::onChildBeanChanged);
        // 刷新事件
        viewModel.getLoading().observe(this, this::onRefreshEvent);
        // 服务权限
        viewModel.getPageNo().observe(this, this::setSuperType);
        // 点击列表
        viewModel.getSelectedMember().observe(this, this::openDetail);
        // Besides row taps, a member set on getSelectedMember from elsewhere also goes through
        // openDetail, so both paths build the same intent.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
        adapter.setLoadMoreListener(this::loadMore);
    }

    // 当前的孩子对象发生了变化
    private void onChildBeanChanged(ChildDetailBean childBean) {
        this.childBean = childBean;
        // 加载数据
        loadData(true);
        // The loading widget stays in emptyView until the request's onStart removes it.
        showLoading();
    }


    // 刷新事件
    private void onRefreshEvent(Boolean refresh) {
        // The Boolean value is ignored, and any emission triggers a reload from cursor 0.
        loadData(true);
    }

    // 设置权限
    private void setSuperType(Integer superType) {
        this.superType = superType;
    }

    // 下拉刷新
    private void onRefresh() {
        loadData(true);
    }

    // 上拉加载更多
    private void loadMore() {
        loadData(false);
    }

    // 成员点击
    private void onItemClick(int viewType, View v, int position) {
        // The tapped row is resolved through the adapter and then sent through the same openDetail
        // path that the ViewModel selection uses.
        openDetail(adapter.getItem(position));
    }

    // 打开详情
    public final void openDetail(FamilyMemberBean memberBean) {
        Intent intent = new Intent(context, FamilyDetailActivity.class);
        intent.putExtra("bean", memberBean);
        intent.putExtra("childBean", childBean);
        // Type 0 marks a member detail, while FamilyApplyFragment sends type 1 and also a
        // position. The result comes back to onActivityResult under REQUEST_DETAIL.
        intent.putExtra("type", 0);
        intent.putExtra("super", superType);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    // 加载数据
    public final void loadData(boolean refresh) {
        // Refresh, load-more and retry events that arrive before a child is set do nothing.
        if (childBean == null) {
            return;
        }

        if (refresh) {
            // For example, a refresh sends cursor "0" with limit "1000". If the response returns
            // cursor 1000, a loadMore sends "1000".
            cursor = 0;
        }

        BaseRequest baseRequest = new ChildFamilyListRequest(true);
        baseRequest.addHeader("childId", childBean.getChildId());
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        baseRequest.addHeader("limit", String.valueOf(1000));

        disposables.add(
                HttpTool.requestWithCallback(baseRequest,
                        new DialogCallback<ResponseDataBean<FamilyMemberBean>>(refresh) {
                            @Override
                            public void onStart(int requestCode) {
                                // When the refresh-built callback reports isCancelable(), the old
                                // members are cleared so the response replaces the list instead of
                                // being appended.
                                if (isCancelable()) {
                                    adapter.clearItems();
                                }
                                emptyView.removeAllViews();
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // Code 500 while getNetworkType returns 0 shows the network widget
                                // with a retry that reloads from cursor 0. A 404, or any other
                                // network type, goes to showEmptyView with the server message.
                                if (code != 404 &&
                                        NetworkUtils.getNetworkType(context) == 0) {
                                    showNetworkError(this::retry);
                                } else {
                                    showEmptyView(message);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(ResponseDataBean<FamilyMemberBean> responseData) {
                                // The response total goes to getLoadState, while the apply list
                                // writes its total to getErrorCode.
                                viewModel.getLoadState().setValue(responseData.getTotal());

                                adapter.addAllItems(responseData.getList());
                                adapter.notifyDataSetChanged();
                                cursor = responseData.getCursor();
                                // Only this page's list is published to getMembers, not the
                                // adapter's accumulated items.
                                viewModel.getMembers().setValue(responseData.getList());
                            }

                            // 重试
                            private void retry(View view) {
                                loadData(true);
                            }
                        }
                )
        );
    }

    // 显示空异常
    public final void showEmptyView(String text) {
        // When ItemCounter.count() is zero, the method returns, so emptyView keeps whatever it
        // already holds.
        if (ItemCounter.count() == 0) {
            return;
        }
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, text, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(emptyContentWidget, params);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // 显示网络异常
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The network widget is centred and offset down by 100 dp, converted to pixels for the
        // screen density.
        params.topMargin = DensityUtils.dpToPxInt(context, 100);
        emptyView.removeAllViews();
        emptyView.addView(networkDisableWidget, params);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // 显示加载中
    public final void showLoading() {
        // The loading widget is centred in emptyView and replaces any earlier widget until the
        // next onStart clears it.
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(loadingWidget, params);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    // Unlike the apply list, this reloads only this fragment and does not touch
                    // the shared loading LiveData.
                    loadData(true);
                }
                break;
            default:
                break;
        }
    }
}
