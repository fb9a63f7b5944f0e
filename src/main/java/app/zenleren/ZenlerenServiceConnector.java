/*
 * Connects to a receiver through its airplay port and then keeps checking that it stays reachable.
 * start() reads entry 1 of the service info list, takes channel, session id and port from it, and
 * has ConnectionManager open that port. On "success" it sends a DlnaMetaData connect request whose
 * reply reaches resultCallback. A successful reply, run on the main looper through
 * feedbackHandler, builds a ZenlerenPlayerControl session and starts either a StateCheckThread
 * poller or periodic feedback requests, depending on the channel name. Failures go through
 * handleConnectFailed, and disconnect stops the thread, clears the handler, releases session and
 * httpClient, and nulls the shared fields.
 */
package app.zenleren;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.utils.h_2;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import app.picture.DlnaChecker;
import device.DeviceInfo;
import app.logging.Logger;
import app.cast.BaseZenlerenPlayer;
import app.cast.ZenlerenPlayerControl;
import app.callback2.ConnectionManager;
import app.callback2.DlnaMetaData;
import app.callback2.ResultCallback;

/**
 * 连接LELINK协议的类
 */
public class ZenlerenServiceConnector extends ZenlerenService {
    public static final String LOG_TAG = "ZenlerenServiceConnect";

    /**
     * Message id for one feedback round; FeedbackHandler sends one request per message.
     */
    public static final int MSG_FEEDBACK_CHECK = 10;

    public b_2 serviceItem;
    /**
     * disconnect releases and nulls this, and FeedbackHandler skips its round when it is null.
     */
    public ConnectionManager httpClient = new ConnectionManager();
    /**
     * Set true by a successful connect reply or an online check. Cleared by stop,
     * handleConnectFailed, offline checks and failed feedback.
     */
    public boolean connected;
    /**
     * Parsed from the "airplay" entry of d0(). It stays 0 when that entry is missing or not a
     * number, which makes start fail the connect.
     */
    public int airplayPort = 0;
    public BaseZenlerenPlayer session;
    public String sessionId;
    /**
     * Loop flag for StateCheckThread: the thread sets it true, and disconnect sets it false.
     */
    public boolean running;
    public StateCheckThread checkThread;
    public ConnectListener callback;
    public FeedbackHandler feedbackHandler;
    /**
     * startHeartbeat uses this to choose between the polling thread and feedback requests.
     */
    public String channelName;

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        this.callback = listener;
    }

    @Override
    public BaseZenlerenPlayer getEngine() {
        return session;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int getLinkType() {
        // 1 matches the index start reads and the type passed to onConnectSuccess.
        return 1;
    }

    /**
     * Entry 1 of serviceInfo.s() holds the Zenleren data. Without it, start returns without
     * reporting a failure. d0() must not be null here.
     */
    @Override
    public void start() {
        super.start();
        serviceItem = (b_2) serviceInfo.s()
                .get(1);
        if (serviceItem == null) {
            return;
        }
        // Both "channel" and "airplay" come from d0() and are cast to String.
        channelName = (String) serviceItem.d0().get("channel");

        sessionId = serviceItem.G();
        try {
            this.airplayPort = Integer
                    .valueOf((String) serviceItem.d0().get("airplay"));
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
        }

        // Created once and reused until disconnect nulls it. resultCallback posts to it, so it
        // must exist before a connect reply arrives.
        if (feedbackHandler == null) {
            feedbackHandler = new FeedbackHandler(context, this);
        }
        // The condition reduces to port >= 1. A port of 0 or below fails at once through
        // handleConnectFailed.
        if (airplayPort != 0 && airplayPort >= 1) {
            // 连接airplay端口
            httpClient.connect(this.sessionId, airplayPort,
                    new ConnectionManager.ConnectCallback() {
                        @Override
                        public void onResult(String result) {
                            // A result arriving after disconnect is ignored.
                            if (disconnected) {
                                return;
                            }
                            if (TextUtils.equals(result, "success")) {
                                String brandModel = "";
                                String brandName = "";
                                // If the lookup or the encoding throws, model and name stay empty
                                // strings and the request is still sent.
                                try {
                                    brandModel = DeviceInfo.getInstance()
                                            .getModel();
                                    brandName = URLEncoder.encode(
                                            h_2.h());
                                } catch (Exception e) {
                                    Logger.error(LOG_TAG, e);
                                }
                                // The connect request carries mode "0", connect type "1", the
                                // device id, encoded name, app id, uid and session id. Its reply
                                // goes to resultCallback.
                                byte[] body = new DlnaMetaData()
                                        .connectRequest()
                                        .withDefaultHeaders()
                                        .setDeviceId(DeviceInfo.getInstance().getDeviceId())
                                        .setMode("0")
                                        .setDeviceName(brandName)
                                        .setAppId(DeviceInfo.getInstance().appId)
                                        .setConnectType("1")
                                        .setVersion("3.18.80")
                                        .setModel(brandModel)
                                        .setUid(DeviceInfo.getInstance()
                                                .getUid())
                                        .setUserAgent(
                                                "HappyCast3,1")
                                        .setSessionId(getSessionId())
                                        .build(true);
                                Logger.debug(LOG_TAG, "--->" + body);
                                httpClient.send(resultCallback, body);
                            } else {
                                handleConnectFailed();
                            }

                        }
                    });
        } else {
            Logger.info(LOG_TAG, "connect airplay port is unuse");
            handleConnectFailed();
        }
    }

    @Override
    public void stop() {
        // stop clears the flag itself because disconnect does not.
        connected = false;
        disconnect();
    }

    /**
     * 停止连接
     */
    @Override
    public synchronized void disconnect() {
        super.disconnect();
        Logger.debug(LOG_TAG, "stopTask service");
        // Clearing running ends the thread's loop at its next check. The interrupt cuts a sleep
        // short so that check comes sooner.
        running = false;

        if (checkThread != null) {
            checkThread.interrupt();
        }
        if (feedbackHandler != null) {
            feedbackHandler.removeCallbacksAndMessages(null);
            feedbackHandler = null;
        }

        if (session != null) {
            session.release();
            session = null;
        }
        // A null serviceInfo also makes the thread's loop break.
        serviceInfo = null;
        serviceItem = null;
        listener = null;
        if (httpClient != null) {
            httpClient.release();
            httpClient = null;
        }
    }

    public final void startHeartbeat() {
        // Channel names containing "5.0" or "3." use the polling thread, created only if none
        // exists. Other names send the first feedback request after 1 s. Example: "3.2" polls,
        // while "2.1" or an empty name uses feedback.
        if (!TextUtils.isEmpty(channelName) && (
                channelName.contains("5.0") || channelName.contains("3."))) {
            // 长连接
            if (checkThread == null) {
                checkThread = new StateCheckThread();
                checkThread.start();
            }
        } else {
            // 反馈
            feedbackHandler.sendEmptyMessageDelayed(MSG_FEEDBACK_CHECK, 1000);
        }
    }

    /**
     * 状态检测线程类
     */
    public class StateCheckThread extends Thread {
        public DlnaChecker checker;

        public StateCheckThread() {
            this.setName("serviceCheckZenleren");
            checker = new DlnaChecker();
        }

        @Override
        public void run() {
            super.run();
            // The loop exits either when running is false or when serviceInfo is found null.
            running = true;
            while (running) {
                LelinkServiceInfo info = serviceInfo;
                if (info != null) {
                    try {
                        String deviceIp = info.M();
                        // Online: the sleep is checkInterval seconds, and the interval then grows
                        // by one. Example: an interval of 10 sleeps 10 s and becomes 11. At 26 the
                        // sleep is still 26 s, but the interval resets to 10 and then becomes 11.
                        if (DlnaChecker.isOnline(deviceIp, sessionId,
                                airplayPort)) {
                            sleepMillis = 1000 * checkInterval;
                            if (checkInterval > 10 + 15) {
                                checkInterval = 10;
                            }
                            ++checkInterval;
                            connected = true;
                            failureCount = 0;
                            Logger.info(LOG_TAG, "state is online");
                        } else {
                            // An offline result resets the interval, so the next check comes after
                            // 5 s. Once more than 15 checks in a row fail, the device is marked
                            // offline and disconnect() stops this loop.
                            checkInterval = 5;
                            sleepMillis = 1000 * checkInterval;
                            ++failureCount;
                            if (failureCount > 5 + 10) {
                                if (listener != null) {
                                    Logger.info(LOG_TAG, "Zenleren state is offline");
                                    // Marks the service offline before the listener gets
                                    // 212000/212001. With no listener set, only connected = false
                                    // and disconnect run.
                                    serviceInfo.l0(false);

                                    listener.onDisconnect(serviceInfo,
                                            212000,
                                            212001);
                                }
                                connected = false;
                                disconnect();
                            }
                        }
                    } catch (Exception e) {
                        // An exception in a round is logged, and the loop still sleeps and
                        // continues.
                        Logger.error(LOG_TAG, e);
                    }
                    try {
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e) {
                        // An interruption is only logged; the loop then rechecks running and
                        // serviceInfo.
                        Logger.error(LOG_TAG, e);
                    }
                } else {
                    break;
                }
            }
            checker = null;
        }

    }

    /**
     * Hands the connect reply to feedbackHandler's main looper. If feedbackHandler is null, the
     * resulting exception is logged and the reply is dropped.
     */
    public ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onResult(final String result) {
            if (disconnected) {
                return;
            }
            try {
                feedbackHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener == null) {
                            // With no listener, for example after disconnect, the reply is dropped
                            // without success or failure.
                            return;
                        }
                        // Success is either the exact text "success" or a reply whose first line
                        // contains "200".
                        if (TextUtils.equals(result, "success") || (
                                !TextUtils.isEmpty(result)
                                        && result.split("\n")[0].contains("200"))) {

                            connected = true;

                            // The session is built from the current serviceItem and serviceInfo
                            // before onConnectSuccess(1), and the heartbeat starts only after
                            // that.
                            session = new ZenlerenPlayerControl();
                            Logger.debug(LOG_TAG, "ZenlerenSessionid:"
                                    + getSessionId());
                            session.setSubtitle(getSessionId());
                            session.init(context, serviceItem,
                                    serviceInfo);
                            onConnectSuccess(1);
                            Logger.info(LOG_TAG,
                                    "connect result over  success");
                            startHeartbeat();
                        } else {

                            handleConnectFailed();
                        }
                    }
                });
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            }
        }
    };

    /**
     * Entries 3 and 4 of serviceInfo.s() are looked up here, so serviceInfo must not be null. If
     * either entry exists, only the ConnectListener gets 212011. Otherwise the service is marked
     * offline and the disconnect listener gets 212010/212011.
     */
    public final void handleConnectFailed() {
        reportFailure();
        boolean hasIm = false;
        b_2 hudpService = (b_2) serviceInfo
                .s().get(3);
        if ((b_2) serviceInfo.s()
                .get(4) != null
                || hudpService != null) {
            hasIm = true;
        }
        // has im or hudp, let the callback handle the failure
        if (hasIm) {
            if (callback != null) {
                callback.onConnectFailed(
                        212011);
            }
        } else {
            serviceInfo.l0(false);
            if (listener != null) {
                listener.onDisconnect(serviceInfo,
                        212010,
                        212011);
            }
        }

        // connected is cleared in both branches.
        connected = false;
    }

    /**
     * 状态检测处理类
     */
    public class FeedbackHandler extends Handler {
        /**
         * Holds the connector weakly; once the reference is cleared, handleMessage returns without
         * sending.
         */
        public WeakReference<ZenlerenServiceConnector> ownerRef;

        public FeedbackHandler(Context context,
                               ZenlerenServiceConnector connect) {
            super(context.getMainLooper());
            ownerRef = new WeakReference<>(connect);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZenlerenServiceConnector connect = ownerRef.get();
            if (connect == null) {
                return;
            }
            // A null client skips the round without scheduling another, so feedback stops.
            if (connect.httpClient == null) {
                return;
            }
            // The request sends the hex device id prefixed with "0x". It reads getSessionId() and
            // the outer fields of the connector that created this handler, not of connect.
            byte[] check = new DlnaMetaData()
                    .feedbackRequest()
                    .withDefaultHeaders()
                    .setUserAgent(
                            "HappyCast3,1")
                    .setDeviceId("0x" + DeviceInfo.getInstance().getHexDeviceId())
                    .setSessionId(getSessionId())
                    .setMode("0")
                    .build(true);
            connect.httpClient.send(new ResultCallback() {

                @Override
                public void onResult(String result) {
                    try {
                        if (disconnected) {
                            return;
                        }
                        Logger.debug(LOG_TAG, "feedback call back :" + result);
                        // A reply containing "200" resets failureCount and schedules the next
                        // round in 10 s. Pending messages are removed first so only one round
                        // stays queued. A null result throws, is logged, and schedules no further
                        // round.
                        if (result.contains("200")) {
                            failureCount = 0;
                            if (feedbackHandler != null) {
                                feedbackHandler.removeMessages(MSG_FEEDBACK_CHECK);
                                feedbackHandler.sendEmptyMessageDelayed(MSG_FEEDBACK_CHECK, 5
                                        * 1000
                                        * 2);
                            }
                        } else {
                            // The first failure retries in 5 s. A second consecutive failure
                            // (failureCount 2) marks the service offline, sends 212000/212001 to
                            // the listener and disconnects.
                            ++failureCount;
                            connected = false;
                            if (failureCount > 1 && serviceInfo != null) {
                                serviceInfo.l0(false);
                                listener.onDisconnect(serviceInfo,
                                        212000,
                                        212001);
                                if (feedbackHandler != null) {
                                    feedbackHandler.removeMessages(MSG_FEEDBACK_CHECK);
                                }
                                disconnect();
                            } else {
                                if (feedbackHandler != null) {
                                    feedbackHandler.sendEmptyMessageDelayed(MSG_FEEDBACK_CHECK,
                                            1000 * 5);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(LOG_TAG, e);
                    }
                }
            }, check);
        }
    }
}
