/*
 * Lets the user choose between the Alipay and WeChat options and performs the payment through the
 * BeeCloud SDK. Available channels are fetched from the server for the course price, which enables
 * and preselects the options; taps then switch the selection. The host calls pay with a created
 * order, and the selected option decides which SDK request is sent, each with a freshly generated
 * bill number. The SDK result is moved to the main thread and passed to the host as a ResultCode.
 * The host must implement PayCallback because onAttach casts its context.
 */
package com.ixrorel.promise.ui.course.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.api.PayWayRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.logging.Logger;
import app.params.BaseRequest;

import cn.beecloud.entity.BCReqParams;

import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseDetailBean;
import com.ixrorel.promise.beans.course.OrderBean;
import app.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import app.core.BuildInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.UUID;

import cn.beecloud.entity.BCPayResult;

import toast.ToastUtil;

import user.UserManager;

import wallet.account.WalletAccounts;

import app.config.ShareKeys;

public class PayFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "pay";

    /**
     * The course is optional; without it, onCreate leaves courseDetail null.
     */
    public static PayFragment newInstance(CourseDetailBean course) {
        PayFragment fragment = new PayFragment();
        Bundle bundle = new Bundle();
        if (course != null) {
            bundle.putParcelable("bean", course);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The two option views act as a radio pair through their selected state, and pay reads that
     * state to choose the channel.
     */
    public ViewGroup aliOption, wxOption;

    public CourseDetailBean courseDetail;

    public PayCallback callback;

    /**
     * Written only by setSelectedChannel; pay does not read it.
     */
    public int selectedChannel;

    public interface PayCallback {
        void onPayFinished(int payWay, int code, OrderBean orderBean, String billId);

        void onPayInfoUpdated();
    }

    /**
     * Outcome codes passed as the code argument of onPayFinished; the host goes on to verification
     * only for RESULT_OK.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCode {
        int RESULT_OK = 1;
        int RESULT_FAILED = -1;
        int RESULT_CANCEL = 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestCode {
        int PAY = 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_pay;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement PayCallback.
        callback = (PayCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseDetail = getArguments().getParcelable("bean");
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        aliOption = view.findViewById(R.id.rg_select_pay_ali);
        wxOption = view.findViewById(R.id.rg_select_pay_wx);
    }

    @Override
    public void onDestroy() {
        // Releases the SDK's WeChat binding and its stored state when the fragment is destroyed.
        cn.beecloud.BCPay.detachWechat();
        cn.beecloud.BCPay.clear();
        super.onDestroy();
    }

    @Override
    public void bindData(@NonNull View view) {
        aliOption.setOnClickListener(this);
        wxOption.setOnClickListener(this);
    }

    @Override
    public void bindEvents(@NonNull View view) {
    }

    @Override
    public void onDetach() {
        // Once the callback is null, late SDK or network results are dropped, because every use of
        // the callback is null-checked.
        callback = null;
        super.onDetach();
    }

    @Override
    public void onLoadResult(boolean isEmpty) {
        // Channels are requested only when the load result is reported as empty.
        if (isEmpty) {
            loadPayChannels();
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * Needs courseDetail to be set. The price is sent so the server can report which channels are
     * available for that amount.
     */
    public final void loadPayChannels() {
        BaseRequest request = new PayWayRequest();
        request.addHeader("money", String.valueOf(courseDetail.getDisplayPrice()));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<WalletAccounts>() {

            @Override
            public void onStart(int totalLength) {
            }

            @Override
            public void onProgress(int totalProgress) {
            }

            @Override
            public void onSuccess(WalletAccounts walletAccounts) {
                WalletAccounts.AccountInfo alipayInfo = walletAccounts.getAlipayAccount();
                // Alipay is selected whenever it is available, and WeChat only when Alipay is not.
                // With both available, Alipay is selected; with only WeChat, WeChat is selected;
                // with neither, nothing is selected and pay does nothing.
                boolean enabledAli = alipayInfo != null
                        && alipayInfo.isAvailable();
                aliOption.setEnabled(enabledAli);
                aliOption.setSelected(enabledAli);

                boolean enabledWx = walletAccounts.getWeixinAccount() != null
                        && walletAccounts.getWeixinAccount().isAvailable();
                wxOption.setEnabled(enabledWx);
                wxOption.setSelected(!enabledAli && enabledWx);

                if (callback != null) {
                    callback.onPayInfoUpdated();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure, Alipay is enabled and WeChat disabled, but the selected states stay
                // as they were.
                aliOption.setEnabled(true);
                wxOption.setEnabled(false);

                if (callback != null) {
                    callback.onPayInfoUpdated();
                }
            }
        }));
    }

    /**
     * Stores the channel. For a positive value it also selects the first visible option, Alipay
     * before WeChat, without clearing the other one.
     */
    public void setSelectedChannel(int channel) {
        selectedChannel = channel;
        if (channel <= 0) {
            return;
        }
        if (aliOption.getVisibility() == View.VISIBLE) {
            aliOption.setSelected(true);
        } else if (wxOption.getVisibility() == View.VISIBLE) {
            wxOption.setSelected(true);
        }
    }

    /**
     * Alipay wins when both options are selected. If neither is selected, no SDK call is made and
     * the host's callback is never invoked.
     */
    public void pay(OrderBean orderInfoBean) {
        if (aliOption.isSelected()) {
            payByAlipay(orderInfoBean);
            MobclickAgent.onEvent(context, "PayPage", "支付宝");
        } else if (wxOption.isSelected()) {
            payByWechat(orderInfoBean);
            MobclickAgent.onEvent(context, "PayPage", "微信");
        }
    }

    /**
     * Configures BeeCloud for sandbox or live mode from the user config, then sends an
     * asynchronous ALI_APP payment. The bill number is the MD5 of a random UUID, so each attempt
     * gets a new one. The callback also keeps it so the host can verify that bill. The optional
     * map carries the order id, the platform and the app version.
     */
    public final void payByAlipay(OrderBean orderBean) {
        if (UserManager.getInstance().getConfig().isPaySandbox()) {
            cn.beecloud.BeeCloud.setAppIdAndSecret("BEECLOUD_APP_ID", "BEECLOUD_TEST_SECRET");
            cn.beecloud.BeeCloud.setSandbox(true);
        } else {
            cn.beecloud.BeeCloud.setAppIdAndSecret("BEECLOUD_APP_ID", "BEECLOUD_APP_SECRET");
        }
        cn.beecloud.BCPay.PayParams payParam = new cn.beecloud.BCPay.PayParams();
        payParam.channelType = BCReqParams.BCChannelTypes.ALI_APP;
        payParam.billNum = MD5.encode(UUID.randomUUID().toString());
        payParam.billTitle = orderBean.getTitle(); // 支付标题
        payParam.optional = new HashMap<>();
        payParam.optional.put("orderId", orderBean.getOrderId());
        payParam.optional.put("st", "android");
        payParam.optional.put("av", BuildInfo.versionName);
        // The amount comes from the created order, not from the course's display price.
        payParam.billTotalFee = orderBean.getPayPrice();
        cn.beecloud.BCPay.getInstance(getContext()).reqPaymentAsync(payParam, new BeeCloudPayCallback(orderBean, payParam.billNum));
    }

    public final void payByWechat(OrderBean orderBean) {
        if (UserManager.getInstance().getConfig().isPaySandbox()) {
            cn.beecloud.BeeCloud.setAppIdAndSecret("BEECLOUD_APP_ID", "BEECLOUD_TEST_SECRET");
            cn.beecloud.BeeCloud.setSandbox(true);
        } else {
            cn.beecloud.BeeCloud.setAppIdAndSecret("BEECLOUD_APP_ID", "BEECLOUD_APP_SECRET");
        }

        // A non-null return from initWechatPay is shown as an initialization error, but execution
        // still continues to the install check.
        if (cn.beecloud.BCPay.initWechatPay(context, ShareKeys.wechatAppId) != null) {
            ToastUtil.show(context, "微信初始化失败!");
        }

        // Returns without any callback when WeChat is missing or cannot pay, so the host receives
        // no result.
        if (!cn.beecloud.BCPay.isWXAppInstalledAndSupported() || !cn.beecloud.BCPay.isWXPaySupported()) {
            ToastUtil.show(context, "您尚未安装微信或者安装的微信版本不支持");
            return;
        }

        cn.beecloud.BCPay.PayParams payParam = new cn.beecloud.BCPay.PayParams();
        payParam.channelType = BCReqParams.BCChannelTypes.WX_APP;
        payParam.billNum = MD5.encode(UUID.randomUUID().toString());
        payParam.billTitle = orderBean.getTitle(); // 支付标题
        payParam.optional = new HashMap<>();
        payParam.optional.put("orderId", orderBean.getOrderId());
        payParam.optional.put("st", "android");
        payParam.optional.put("av", BuildInfo.versionName);
        payParam.billTotalFee = orderBean.getPayPrice();
        cn.beecloud.BCPay.getInstance(context).reqPaymentAsync(payParam, new BeeCloudPayCallback(orderBean, payParam.billNum));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rg_select_pay_ali:
                aliOption.setSelected(true);
                wxOption.setSelected(false);
                break;
            case R.id.rg_select_pay_wx:
                aliOption.setSelected(false);
                wxOption.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Carries the order and bill number of one payment request so the result can be reported with
     * them.
     */
    public class BeeCloudPayCallback implements cn.beecloud.async.BCCallback {

        public OrderBean order;
        public String billNo;

        public BeeCloudPayCallback(OrderBean bean, String billNo) {
            order = bean;
            this.billNo = billNo;
        }

        /**
         * The SDK delivers the result here; it is re-emitted on the main thread before the host is
         * called.
         */
        @Override
        public void done(cn.beecloud.async.BCResult result) {
            // handle the result on the main thread
            disposables.add(Observable.just(result)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::handleResult, Throwable::printStackTrace)
            );
        }

        private void handleResult(cn.beecloud.async.BCResult baseResult) throws Throwable {
            // The cast expects a payment request to produce a BCPayResult.
            BCPayResult payResult = (BCPayResult) baseResult;
            switch (payResult.getResult()) {
                // Every branch reports payWay 1. SUCCESS returns at once, so the bill id log at
                // the end runs only for the other outcomes.
                case "SUCCESS": // 支付成功
                    if (callback != null) {
                        callback.onPayFinished(1, ResultCode.RESULT_OK, order, billNo);
                    }
                    return;
                case "CANCEL": // 支付取消
                    if (callback != null) {
                        callback.onPayFinished(1, ResultCode.RESULT_CANCEL, order, billNo);
                    }
                    break;
                case "FAIL": // 支付失败
                    Logger.warn(TAG, "支付失败, 原因: " + payResult.getErrCode() + " # "
                            + payResult.getErrMsg() + " # " + payResult.getDetailInfo());
                    // The extra log applies only when the error message is PAY_FACTOR_NOT_SET and
                    // the detail starts with the Alipay-parameter prefix.
                    if (payResult.getErrMsg().equals("PAY_FACTOR_NOT_SET") && payResult.getDetailInfo().startsWith("支付宝参数")) {
                        Logger.warn(TAG, "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解");
                    }
                    if (callback != null) {
                        callback.onPayFinished(1, ResultCode.RESULT_FAILED, order, billNo);
                    }
                    break;
                // UNKNOWN and any unrecognized result are reported as RESULT_FAILED, the same as
                // FAIL.
                case "UNKNOWN": // 未知错误
                    Logger.warn(TAG, "支付失败, 原因:未知错误信息");
                    if (callback != null) {
                        callback.onPayFinished(1, ResultCode.RESULT_FAILED, order, billNo);
                    }
                    break;
                default:
                    Logger.warn(TAG, "支付失败, 原因:未知错误信息2");
                    if (callback != null) {
                        callback.onPayFinished(1, ResultCode.RESULT_FAILED, order, billNo);
                    }
                    break;
            }

            if (payResult.getId() != null) {
                Logger.warn(TAG, "bill id retrieved : " + payResult.getId());
            }
        }
    }

}
