/*
 * Shows a child's protocol currency screen, which the host fills through refreshCurrency with a
 * ProtocolCurrencyBean. That bean supplies the balance, check-in days, the check-in widget data,
 * and the daily and high-level task lists. Tapping a task whose reward is waiting and not
 * auto-given sends a claim request. A successful claim updates the child's cached balance, posts a
 * ChildHolder, asks a ProtocolCurrencyActivity host to reload, and shows a reward popup. Other
 * tapped tasks with a scheme URL either open the group recommendation screen or route the link and
 * close the host. The popupWindow field tracks the single reward popup: it is replaced on each
 * show, nulled on dismiss, and dismissed when the view is destroyed.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyDetailActivity;
import com.ixrorel.promise.activities.protocol.ProtocolMallActivity;
import app.adapter.DailyTaskAdapter;
import app.event.ChildHolder;
import app.params.BaseRequest;
import app.request.ReceiveCurrencyRequest;
import user.UserManager;
import com.ixrorel.promise.beans.DailyTaskBean;
import com.ixrorel.promise.beans.ProtocolCurrencyBean;
import com.ixrorel.promise.beans.ReceiveCurrencyBean;
import deeplink.DeepLinkRouter;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.ixrorel.promise.view.NumberTextView;
import com.ixrorel.promise.widgets.CheckInWidget;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import toast.ToastUtil;
import app.datepicker.PopupDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

public class ProtocolCurrencyFragment extends BaseFragment {
    public TextView checkCurrencyButton;
    public NumberTextView checkInDaysView;
    public NumberTextView currencyNumberView;
    public CheckInWidget checkInWidget;
    public LinearLayout highLimitLayout;
    public RecyclerView highLimitList;
    public DailyTaskAdapter highLimitAdapter;
    public RecyclerView dailyTaskList;
    public DailyTaskAdapter dailyTaskAdapter;
    public ChildDetailBean childBean;
    public TextView protocolMallButton;
    /**
     * Holds the reward popup currently shown, or null once its dismiss listener has run.
     */
    public PopupDialog popupWindow;

    @Override
    public void loadData() {
        // Both lists use the same adapter type; the rows differ only in which bean list feeds
        // them.
        highLimitAdapter = new DailyTaskAdapter(context);
        dailyTaskAdapter = new DailyTaskAdapter(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_protocol_currency;
    }

    @Override
    public void onLoadResult(boolean isFirst) {

    }

    @Override
    public void prepareView(@NonNull View findView) {
        checkCurrencyButton = findView.findViewById(R.id.tv_check_currency_detail);
        protocolMallButton = findView.findViewById(R.id.protocol_mall_tv);
        currencyNumberView = findView.findViewById(R.id.tv_currency_number);
        checkInDaysView = findView.findViewById(R.id.tv_con_check_in_day);
        checkInWidget = findView.findViewById(R.id.widget_check_in);
        highLimitLayout = findView.findViewById(R.id.ll_high_limit);
        highLimitList = findView.findViewById(R.id.high_limit_list_view);
        dailyTaskList = findView.findViewById(R.id.daily_task_list_view);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from staying on screen after the fragment's views are
        // gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void bindEvents(@NonNull View findView) {
        if (getArguments() != null) {
            // refreshCurrency and receiveTaskReward use childBean, so the fragment must be created
            // with a child through newInstance.
            childBean = getArguments().getParcelable("childBean");
        }
        highLimitList.setLayoutManager(new LinearLayoutManager(context));
        dailyTaskList.setLayoutManager(new LinearLayoutManager(context));
        highLimitList.setAdapter(highLimitAdapter);
        dailyTaskList.setAdapter(dailyTaskAdapter);
    }

    @Override
    public void bindData(@NonNull View findView) {
        checkCurrencyButton.setOnClickListener(this::onCheckCurrencyClick);
        protocolMallButton.setOnClickListener(this::onProtocolMallClick);
    }

    /**
     * 跳转协议币详情
     */
    private void onCheckCurrencyClick(View view) {
        Intent intent = new Intent(context, ProtocolCurrencyDetailActivity.class);
        // Passes a fixed type value to the detail screen; no other state goes with it.
        intent.putExtra("type", 0x1002);
        startActivity(intent);
    }

    private void onProtocolMallClick(View view) {
        startActivity(new Intent(context, ProtocolMallActivity.class));
    }

    /**
     * 领取协议币
     */
    public final void receiveTaskReward(final DailyTaskBean taskBean) {
        BaseRequest request = new ReceiveCurrencyRequest();
        request.addHeader("recordId", String.valueOf(taskBean.getRecordId()));
        // The reward is claimed for the child this fragment was created with, not for
        // UserManager's current child.
        request.addHeader("taskUserId", childBean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ReceiveCurrencyBean>() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onSuccess(ReceiveCurrencyBean receiveCurrencyBean) {
                // 修改孩子本地数据
                ChildDetailBean detailBean = childBean;
                // With no child, the cache update, the activity reload and the popup are
                // all skipped.
                if (detailBean == null) return;
                // The balance is changed on the fragment's own child bean, and the same object is
                // then passed to UserManager and to the posted ChildHolder.
                IntegralDetailBean integralDetailBean = detailBean.getChildIntegralData();
                integralDetailBean.setYdbCount(receiveCurrencyBean.getTotalCurrency());
                UserManager.getInstance().updateChild(detailBean);
                ChildHolder holder = new ChildHolder(0, detailBean);
                EventBus.getDefault().post(holder);
                // 通知Activity
                if (getActivity() instanceof ProtocolCurrencyActivity) {
                    ((ProtocolCurrencyActivity) getActivity()).loadCurrency();
                }
                // 显示弹窗
                showReceivePopup(taskBean.getGiveValue());
            }

            @Override
            public void onFailure(int requestId, String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }
        }));
    }

    /**
     * 点击每日任务事件
     */
    private void onDailyTaskClick(List<DailyTaskBean> item, int itemType, View view, int position) {
        // Status 1 with isAutoGive 0 means the reward must be claimed by tapping; any other task
        // is handled only if it has a scheme URL, and otherwise the tap does nothing.
        if (item.get(position).getStatus() == 1 && item.get(position).getIsAutoGive() == 0) {
            receiveTaskReward(item.get(position));
        } else if (!TextUtils.isEmpty(item.get(position).getSchemeUrl())) {
            // Only the URI path is compared, so any scheme or host whose path is exactly "/g"
            // opens the group list.
            if ("/g".equals(Uri.parse(item.get(position).getSchemeUrl()).getPath())) {
                // 跳转加入兴趣小组
                Intent intent = new Intent(context, HobbyGroupListRecommendActivity.class);
                intent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                if (getActivity() != null) {
                    // Started from the host activity, so result code 18 is delivered to the
                    // activity's onActivityResult and not to this fragment.
                    getActivity().startActivityForResult(intent, 18);
                }
            } else {
                new DeepLinkRouter(getActivity())
                        .routeUri(Uri.parse(item.get(position).getSchemeUrl()));
                if (getActivity() != null) {
                    // The host closes right after routing, so the linked screen replaces it.
                    getActivity().finish();
                }
            }
        }
    }

    private void onHighLimitClick(List<DailyTaskBean> item, int itemType, View view, int position) {
        // Same rules as onDailyTaskClick, applied to the high-level task list.
        if (item.get(position).getStatus() == 1 && item.get(position).getIsAutoGive() == 0) {
            receiveTaskReward(item.get(position));
        } else if (!TextUtils.isEmpty(item.get(position).getSchemeUrl())) {
            if ("/g".equals(Uri.parse(item.get(position).getSchemeUrl()).getPath())) {
                Intent intent = new Intent(context, HobbyGroupListRecommendActivity.class);
                intent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                if (getActivity() != null) {
                    getActivity().startActivityForResult(intent, 18);
                }
            } else {
                new DeepLinkRouter(getActivity())
                        .routeUri(Uri.parse(item.get(position).getSchemeUrl()));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * 弹窗提示框
     */
    @SuppressLint("InflateParams")
    public final void showReceivePopup(int giveValue) {
        View popupContentView = LayoutInflater.from(context)
                .inflate(R.layout.receive_currency_pop_layout, null);
        // 设置数据
        TextView textView = popupContentView.findViewById(R.id.tv_give_num);
        // Example: a giveValue of 5 is shown as "x5"; the fixed locale keeps the digit format the
        // same on every device.
        textView.setText(String.format(Locale.CHINA, "x%d", giveValue));
        popupContentView.findViewById(R.id.bt_sure).setOnClickListener(this::onReceiveClick);

        // An earlier popup is dismissed before the new one is assigned, so at most one is tracked
        // at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupDialog.Builder(context)
                .setContentView(popupContentView)
                .setCancelable(false)
                .setOutsideTouchable(true)
                .setOnDismissListener(this::clearPopup)
                .setDimAmount(0.7f)
                .build();
        // Shown anchored to its own content view with no offset at the top gravity.
        popupWindow.showAtLocation(popupContentView, Gravity.TOP, 0, 0);
    }

    /**
     * 刷新协议币
     */
    public void refreshCurrency(ProtocolCurrencyBean protocolCurrencyBean) {
        if (protocolCurrencyBean == null) {
            return;
        }
        // 设置协议币数据
        if (protocolCurrencyBean.getTotalCurrency() != 0) {
            currencyNumberView.setText(String.valueOf(protocolCurrencyBean.getTotalCurrency()));
        } else {
            currencyNumberView.setText("0");
        }
        // 更新孩子本地协议币数量
        IntegralDetailBean integralDetailBean = childBean.getChildIntegralData();
        integralDetailBean.setYdbCount(protocolCurrencyBean.getTotalCurrency());
        childBean.setChildIntegralData(integralDetailBean);
        UserManager.getInstance().updateChild(childBean);
        // 设置签到天数
        checkInDaysView.setText(String.valueOf(protocolCurrencyBean.getSignInDay()));
        // 设置签到信息
        checkInWidget.setData(protocolCurrencyBean);
        // 设置合集数据
        List<DailyTaskBean> taskList = protocolCurrencyBean.getDailyTaskList();
        List<DailyTaskBean> limitList = protocolCurrencyBean.getHighLevelTaskList();
        // An empty or missing daily list leaves the previous rows and click handler in place.
        if (taskList != null && taskList.size() != 0) {
            dailyTaskAdapter.clearItems();
            dailyTaskAdapter.addAllItems(taskList);
            dailyTaskAdapter.notifyDataSetChanged();
            // The listener is rebound on every refresh and indexes the list captured here, so taps
            // always read the latest task list.
            dailyTaskAdapter.setOnItemClickListener(dailyTaskList, (itemType, view, position) -> onDailyTaskClick(taskList, itemType, view, position));
        }
        // The high-level section is hidden whenever that list is empty, unlike the daily list.
        if (limitList != null && limitList.size() != 0) {
            highLimitLayout.setVisibility(View.VISIBLE);
            highLimitAdapter.clearItems();
            highLimitAdapter.addAllItems(limitList);
            highLimitAdapter.notifyDataSetChanged();
            highLimitAdapter.setOnItemClickListener(highLimitList, (itemType, view, position) -> onHighLimitClick(limitList, itemType, view, position));
        } else {
            highLimitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only the displayed balance; unlike refreshCurrency, it does not touch the cached
     * child data.
     */
    public void setCurrencyNumber(long number) {
        if (number != 0) {
            currencyNumberView.setText(String.valueOf(number));
        } else {
            currencyNumberView.setText("0");
        }
    }

    public static ProtocolCurrencyFragment newInstance(ChildDetailBean childDetailBean) {
        ProtocolCurrencyFragment currencyFragment = new ProtocolCurrencyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("childBean", childDetailBean);
        currencyFragment.setArguments(bundle);
        return currencyFragment;
    }

    private void onReceiveClick(View view) {
        // Reached only from the popup's own button, so popupWindow is set here; dismissing it
        // triggers clearPopup through the dismiss listener.
        popupWindow.dismiss();
    }

    private void clearPopup() {
        popupWindow = null;
    }

}
