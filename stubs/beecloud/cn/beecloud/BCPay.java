// Stand-in for the BeeCloud payment SDK (not served by any registry): no payment service exists, every payment ends unpaid.
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import java.util.Map;

public class BCPay {

    /** errCode of a payment that could not be made here. */
    private static final int APP_INNER_FAIL_NUM = -12;
    private static final String PAY_CHANNEL_UNAVAILABLE = "PAY_CHANNEL_UNAVAILABLE";

    private static BCPay instance;

    public static class PayParams {
        public BCReqParams.BCChannelTypes channelType;
        public String billTitle;
        /** In cents. */
        public Integer billTotalFee;
        public String billNum;
        public Map<String, String> optional;
    }

    private BCPay() {
    }

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    /**
     * @return null when WeChat pay is ready, else why it is not
     */
    public static String initWechatPay(Context context, String wechatAppId) {
        return "WeChat pay is not available in this build";
    }

    public static boolean isWXAppInstalledAndSupported() {
        return false;
    }

    public static boolean isWXPaySupported() {
        return false;
    }

    public static void detachWechat() {
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Answers on a worker thread, as the SDK does, that the payment failed: nothing was paid.
     */
    public void reqPaymentAsync(final PayParams params, final BCCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channel = params == null || params.channelType == null ? "unknown" : params.channelType.name();
                callback.done(new BCPayResult(BCPayResult.RESULT_FAIL, APP_INNER_FAIL_NUM, PAY_CHANNEL_UNAVAILABLE,
                        "payment channel " + channel + " is not available in this build", null));
            }
        }, "BCPay").start();
    }
}
