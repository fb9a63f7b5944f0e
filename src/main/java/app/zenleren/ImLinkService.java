/*
 * Connects to a receiver by sending a connect request over an IM channel, then acts on the
 * receiver's state replies. start() reads entry 4 of the service info list and registers
 * playStateListener with AdManager. After CONNECT_DELAY (1.5 s) it sends the connect request, and
 * a reply containing "200" arms a 5 s timeout. A later state reply either builds an AirPlayPlayer
 * session with a DanmakuController heartbeat, arms a 15 s wait, or picks an error code.
 * timeoutHandler is shared by all these paths, and each failure seen after the request is sent
 * ends in reportError, which notifies the ConnectListener.
 */
package app.zenleren;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.utils.h_2;
import com.hpplay.sdk.source.messaging.g_2;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import java.util.UUID;

import org.json.JSONObject;

import app.report.ApiConfig;
import http.HttpCallback;
import http.HttpRequest;
import app.store.AppStore;
import app.verify.AdManager;
import app.logging.Logger;
import app.cast.AirPlayPlayer;
import app.cast.BaseZenlerenPlayer;
import app.callback2.DanmakuController;

/**
 * IM连接类
 */
public class ImLinkService extends ZenlerenService {
    public static final String TAG = "IMLinkService";
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_FAILED = 3;
    public static final int DETAIL_NONE = 0;
    public static final int DETAIL_TIMEOUT = 1;
    public static final int DETAIL_SEND_FAILED = 2;
    public static final int DETAIL_FORMAT = 3;
    /**
     * timeoutHandler acts only on this message id. It is armed with CONNECT_TIMEOUT after a
     * successful send, or with WAIT_TIMEOUT after an st 1 reply.
     */
    public static final int MSG_CONNECT_TIMEOUT = 501;
    public static final int WAIT_TIMEOUT = 15000;
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int CONNECT_DELAY = 1500;
    public static final String CONNECT_PATH = "/Connect";

    /**
     * 记录连接状态
     */
    public boolean connecting = false;

    /**
     * 连接结果的回调
     */
    public ConnectListener callback;

    /**
     * 播放引擎
     */
    public BaseZenlerenPlayer session;

    /**
     * IM连接信息
     */
    public b_2 serviceItem;

    /**
     * 监听IM消息返回的播放状态
     */
    public g_2 playStateListener = new g_2() {
        // Any IM reply first clears every pending message and runnable on timeoutHandler. That
        // includes the delayed connect runnable from start if it has not run yet.
        @Override
        public void a(long sendTime, String result) {
            Logger.debug("IMLinkService", "msg call play state" + result);
            if (timeoutHandler == null) {
                return;
            }
            timeoutHandler.removeCallbacksAndMessages(null);
            try {
                // The reply is JSON: "fe" holds the support flags, "st" the receiver state, and
                // "std" a detail read only when st is neither 1 nor 2.
                JSONObject object = new JSONObject(result);
                try {
                    String supportStr = object.getString("fe");
                    applySupportFlags(supportStr);
                } catch (Exception e) {
                    // A missing or non-string "fe" turns both support flags off, but processing of
                    // st still continues.
                    AppStore.getInstance()
                            .putBoolean("key_support_audio", false);
                    AppStore.getInstance()
                            .putBoolean("key_support_pic", false);
                    Logger.error("IMLinkService", e);
                }
                // optInt yields 0 for a missing key. A reply with no "st" and no "std" therefore
                // falls into the last branch and reports 212013.
                int state = object.optInt("st");
                int type = object.optInt("std");

                if (state == 2) {
                    if (timeoutHandler != null) {
                        timeoutHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                    }
                    // The session must exist before sendPlayRequest, because sendPlayRequest
                    // attaches the new heartbeat to it through session.setListener.
                    startSession();
                    sendPlayRequest();
                } else if (state == 1) {
                    // The receiver is still waiting. The disconnect listener gets 212010/212012
                    // and a 15 s timeout is armed. The next reply clears that timeout; without a
                    // reply, TimeoutHandler reports 212014.
                    if (listener != null) {
                        listener.onDisconnect(serviceInfo,
                                212010,
                                212012);
                    }
                    if (timeoutHandler != null) {
                        timeoutHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, WAIT_TIMEOUT);
                    }
                } else {
                    if (timeoutHandler != null) {
                        timeoutHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                    }
                    // std 1 maps to 212014, the same code a timeout reports. std 3 maps to 212015,
                    // and any other value to 212013.
                    if (type == 1) {
                        reportError(212014);
                    } else if (type == 3) {
                        reportError(212015);
                    } else {
                        reportError(212013);
                    }
                }
            } catch (Exception e) {
                Logger.error("IMLinkService", e);
                // Unparseable JSON reports 212011.
                reportError(212011);
            }
        }
    };

    /**
     * Created in start on the main looper and nulled in disconnect. The listener and the HTTP
     * callback both check it for null, so a reply arriving after disconnect is dropped.
     */
    public TimeoutHandler timeoutHandler;

    /**
     * 检查IM协议等待开始连接的超时情况的handler
     */
    public class TimeoutHandler extends Handler {
        public TimeoutHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper and handles only MSG_CONNECT_TIMEOUT, which is reported as
            // 212014.
            if (MSG_CONNECT_TIMEOUT == msg.what) {
                reportError(212014);
            }
        }
    }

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
        // Returns the connecting flag, which is true from startSession until reportError or stop.
        return connecting;
    }

    @Override
    public int getLinkType() {
        // 4 is the same index start reads from serviceInfo.s() and the type passed to
        // onConnectSuccess.
        return 4;
    }

    /**
     * 开始发送IM消息
     */
    @Override
    public void start() {
        super.start();
        Logger.debug("IMLinkService", "start connect IM");
        timeoutHandler = new TimeoutHandler(context.getMainLooper());
        // If entry 4 is missing, has no d0() map, or has an empty c(), start returns without
        // sending anything and without reporting a failure.
        serviceItem = (b_2) serviceInfo.s()
                .get(4);
        if (serviceItem != null && serviceItem.d0() != null
                && !TextUtils.isEmpty(serviceItem.c())) {
            // The listener is registered before the request is posted, so it is in place for any
            // reply.
            AdManager.getInstance()
                    .setMessageListener(playStateListener);
            // Runs 1.5 s later on the main looper. disconnect removes the runnable if it has not
            // run yet.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final String callUrl = ApiConfig.IM_URL
                            + "/Connect";
                    // A fresh random UUID is generated for each connect request.
                    final String requestId = UUID.randomUUID()
                            .toString();

                    AdManager.getInstance()
                            .sendMessage(callUrl, h_2.h(),
                                    null, serviceItem.c(),
                                    requestId, new HttpCallback() {
                                        @Override
                                        public void onRequestResult(HttpRequest response) {
                                            Logger.debug("IMLinkService",
                                                    "start connect im IP "
                                                            + response.response.result);
                                            // IM指令发送成功后等待连接结果
                                            if (timeoutHandler != null) {
                                                String result = response.response.result;
                                                // Any reply text that contains "200" counts as sent
                                                // and arms the 5 s timeout. An empty reply or any
                                                // other text reports 212011.
                                                if (!TextUtils.isEmpty(result)
                                                        && result.contains(
                                                        "200")) {
                                                    timeoutHandler
                                                            .sendEmptyMessageDelayed(
                                                                    MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                                                } else {
                                                    reportError(
                                                            212011);
                                                }
                                            }
                                        }
                                    });
                }
            }, CONNECT_DELAY);
        }
    }

    @Override
    public void stop() {
        // stop clears the flag itself because disconnect leaves connecting unchanged.
        connecting = false;
        disconnect();
    }

    /**
     * 停止连接
     */
    @Override
    public synchronized void disconnect() {
        super.disconnect();

        // Nulling serviceItem makes a later sendPlayRequest return early.
        serviceItem = null;
        serviceInfo = null;
        if (timeoutHandler != null) {
            // Removes the pending timeout and the delayed connect runnable before the handler is
            // dropped.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        // 还原监听
        listener = null;
        if (session != null) {
            // The session is released and dropped, so a later startSession builds a new one.
            session.release();
            session = null;
        }
    }

    public final void startSession() {
        Logger.info("IMLinkService", "sendSingleMsg success");
        // A repeated st 2 reply keeps the existing session instead of building another.
        if (connecting && session != null) {
            return;
        }
        connecting = true;
        session = new AirPlayPlayer();
        session.setSubtitle(getSessionId());
        // Needs serviceItem and serviceInfo, so this must run before disconnect nulls them.
        session.init(context, serviceItem, serviceInfo);
        onConnectSuccess(4);
    }

    public final void sendPlayRequest() {
        // Returns once disconnect has cleared serviceItem or disconnected is set. Otherwise
        // session is expected to exist, as it does right after startSession.
        if (serviceItem == null || disconnected) {
            return;
        }
        // Each call builds a new DanmakuController from the session id and the "u" entry of d0().
        heartbeat = new DanmakuController();
        heartbeat.setContext(context);
        heartbeat.setSdkListener(sdkListener);
        heartbeat.start(getSessionId(),
                (String) serviceItem.d0().get("u"));
        session.setListener(heartbeat);
    }

    public final void applySupportFlags(String supportStr) {
        // Only the first two characters count, and '1' means supported. Example: "10" stores audio
        // true and pic false. "1" stores audio only and leaves pic as it was. An empty string
        // leaves both flags unchanged.
        if (!TextUtils.isEmpty(supportStr)) {
            char[] supportChars = supportStr.toCharArray();
            for (int i = 0; i < supportChars.length; i++) {
                boolean support = supportChars[i] == '1';
                if (i == 0) {
                    AppStore.getInstance()
                            .putBoolean("key_support_audio", support);
                } else if (i == 1) {
                    AppStore.getInstance()
                            .putBoolean("key_support_pic", support);
                    // 只处理前两位
                    break;
                }
            }
        }
    }

    public final void reportError(int errorType) {
        // Clears connecting, calls the base reportFailure, then passes errorType to the
        // ConnectListener if one is set.
        connecting = false;
        Logger.info("IMLinkService", "sendSingleMsg failed type:" + errorType);
        reportFailure();

        if (callback != null) {
            callback.onConnectFailed(errorType);
        }
    }

}
