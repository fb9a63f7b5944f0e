/*
 * Shows a paged list of family applications for the child currently selected in an activity-scoped
 * FamilyViewModel. The ViewModel's child and loading LiveData drive reloads, and pull-to-refresh
 * and load-more call loadData with refresh true or false. loadData sends childId and cursor
 * headers and fills the adapter from the response. The emptyView frame is shared by the loading,
 * empty and network-error widgets, and each one replaces whatever the frame held. Tapping a row
 * opens FamilyDetailActivity for a result, and an OK result sets the ViewModel's loading flag so
 * that its observers reload.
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
import app.family.api.ChildInviteListRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.response.ResponseDataBean;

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

import family.FamilyRequestAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.scroll.OffsetController;

public class FamilyApplyFragment extends BaseFragment {
    // 触发详情的请求码
    public static final int REQUEST_APPLY_DETAIL = 2;

    // 当前的孩子
    public ChildDetailBean childBean;
    /**
     * Copied from the ViewModel's getPageNo() value and forwarded to the detail screen as the
     * "super" extra.
     */
    public int superType;

    // 信息列表
    public FamilyRequestAdapter adapter;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyView;
    public RefreshLayout refreshLayout;
    // 分页器游标
    public long cursor;
    // 获取数据模型
    public FamilyViewModel viewModel;

    public static FamilyApplyFragment newInstance() {
        return new FamilyApplyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_family_list;
    }

    @Override
    public String getPageTitle() {
        return "亲友团-申请";
    }

    @Override
    public void loadData() {
        // The adapter is created here because bindEvents attaches it to the RecyclerView and
        // bindData registers listeners on it, so both need it to be non-null.
        adapter = new FamilyRequestAdapter();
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
        // The ViewModel is scoped to the host activity, so fragments in that activity share one
        // instance and see the same child, loading and error-code LiveData. bindData reads
        // viewModel without a check, so an activity must be attached here.
        if (getActivity() != null) {
            FragmentActivity viewModelStoreOwner = getActivity();
            viewModel = new ViewModelProvider(viewModelStoreOwner)
                    .get(FamilyViewModel.class);
        }

        OffsetController headerView = rootView.findViewById(R.id.refresh_header_view);
        // The refresh layout drives the header view and the list, so the pull gesture and the list
        // scroll are coordinated.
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
        // Pull-to-refresh restarts from cursor 0. The adapter's load-more callback continues from
        // the stored cursor.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
        adapter.setLoadMoreListener(this::loadMore);
    }

    // 当前的孩子对象发生了变化
    private void onChildBeanChanged(ChildDetailBean childBean) {
        this.childBean = childBean;
        // Passes the child's name to the adapter before the reload for the new child starts.
        adapter.setRequestRelation(childBean.getName());
        // 加载数据
        loadData(true);
        // loadData(true) only queues the request, so this loading widget stays in emptyView until
        // the callback's onStart removes it.
        showLoading();
    }


    // 刷新事件
    private void onRefreshEvent(Boolean refresh) {
        // The Boolean value is ignored, and any emission, including false, triggers a full reload
        // from cursor 0.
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

    // 请求点击
    private void onItemClick(int viewType, View v, int position) {
        Intent intent = new Intent(context, FamilyDetailActivity.class);
        // The extras carry the tapped item, the current child, type 1, superType and the row
        // position. FamilyMemberFragment sends type 0 and no position.
        intent.putExtra("bean", adapter.getItem(position));
        intent.putExtra("childBean", childBean);
        intent.putExtra("type", 1);
        intent.putExtra("super", superType);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_APPLY_DETAIL);
    }

    // 加载数据
    public final void loadData(boolean refresh) {
        // Nothing is requested until a child has arrived from the ViewModel, so refresh and
        // load-more events before that do nothing.
        if (childBean == null) {
            return;
        }

        if (refresh) {
            // For example, the first load sends cursor "0". If the response returns cursor 20, the
            // next loadMore sends "20", and a later refresh goes back to "0".
            cursor = 0;
        }

        BaseRequest baseRequest = new ChildInviteListRequest(true);
        baseRequest.addHeader("childId", childBean.getChildId());
        baseRequest.addHeader("cursor", String.valueOf(cursor));

        // The request handle is added to the fragment's disposables set.
        disposables.add(
                HttpTool.requestWithCallback(baseRequest,
                        new DialogCallback<ResponseDataBean<FamilyMemberBean>>(refresh) {
                            @Override
                            public void onStart(int requestCode) {
                                // The DialogCallback was built with the refresh flag. When
                                // isCancelable() is true, the old rows are cleared so the response
                                // replaces the list instead of being appended to it.
                                if (isCancelable()) {
                                    adapter.clearItems();
                                }
                                refreshLayout.setRefreshing(false);
                                emptyView.removeAllViews();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // For example, code 500 while getNetworkType returns 0 shows the
                                // network-error widget, whose retry reloads from cursor 0. A 404,
                                // or any code with another network type, shows the empty widget
                                // with the server message.
                                if (code != 404 &&
                                        NetworkUtils.getNetworkType(context) == 0) {
                                    showNetworkError(this::retry);
                                } else {
                                    showEmptyView(message);
                                }
                                adapter.notifyDataSetChanged();
                                // 清空通信码
                                viewModel.getErrorCode().setValue(0);
                            }

                            @Override
                            public void onSuccess(ResponseDataBean<FamilyMemberBean> responseData) {
                                // A null body or null list leaves the adapter, cursor and error
                                // code unchanged.
                                if (responseData == null || responseData.getList() == null) {
                                    return;
                                }
                                // The ViewModel's error-code LiveData receives the response total,
                                // while a failure sets it to 0.
                                viewModel.getErrorCode().setValue(responseData.getTotal());
                                adapter.addAllItems(responseData.getList());
                                adapter.notifyDataSetChanged();
                                // The stored cursor is the one the next loadMore call sends.
                                cursor = responseData.getCursor();
                                adapter.setNoMore(responseData.isHasMore());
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
        // The empty widget is centred in emptyView with wrap-content size, and it replaces any
        // loading or network widget already there.
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams params =
                EmptyContentLayouts.layoutEmptyContent(
                        emptyContentWidget,
                        text,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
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
        // The network widget is centred, but it also gets a 100 dp top margin converted to pixels
        // for this screen's density.
        params.topMargin = DensityUtils.dpToPxInt(context, 100);
        emptyView.removeAllViews();
        emptyView.addView(networkDisableWidget, params);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // 显示加载中
    public final void showLoading() {
        // Placed in emptyView and made visible until onStart of the next request clears it.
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
            case REQUEST_APPLY_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    // The detail result is not handled here. Setting loading to true instead
                    // notifies every observer of that LiveData, including this fragment's
                    // onRefreshEvent and the member list if it shares the activity.
                    viewModel.getLoading().setValue(true);
                }
                break;
            default:
                break;
        }
    }
}
