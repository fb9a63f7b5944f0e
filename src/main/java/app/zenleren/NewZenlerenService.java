/*
 * Connects to a receiver device described by a LelinkServiceInfo and keeps that session alive.
 * start() reads the address from entry 1 of serviceInfo.s(). If a positive lelinkport is known, it
 * opens a socket and sends a JSON connect request. If not, it connects on the remote port, fetches
 * TXT data over HTTP in fetchLocalInfo, stores the ports and runs start() again. The handshake
 * reply reaches resultCallback, which builds the player control, starts StateCheckThread and,
 * after 300 ms, a heartbeat connection. Failures go through onConnectFailed, and disconnect()
 * releases the channel, check thread, handler and socket, then nulls the shared fields.
 */
package app.zenleren;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.utils.h_2;
import com.hpplay.common.utils.s_2;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.callback2.ConnectionManager;
import app.callback2.DanmakuController;
import app.callback2.RequestBuilder;
import app.callback2.ResultCallback;
import app.cast.BaseZenlerenPlayer;
import app.cast.NewZenlerenPlayerControl;
import app.picture.AppInfoHelper;
import app.picture.DlnaChecker;
import device.DeviceInfo;
import app.logging.Logger;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import cast.ConnectListener;

public class NewZenlerenService extends ZenlerenService {
    public static final String TAG = "NewZenlerenService";
    /**
     * Appended after the device IP and the remote port to form the HTTP address that
     * fetchLocalInfo queries.
     */
    public static final String DNS_TXT_PATH = "/www.hpplay.com.cn/tv/app/DnsTxtInfo";
    /**
     * Socket connection to the device, used for the connect handshake; released and set to null by
     * disconnect().
     */
    public ConnectionManager connectionManager = new ConnectionManager();
    public String ip;
    /**
     * Port of the device; stays 0 until it is parsed from the lelinkport or remote entry.
     */
    public int port = 0;
    public BaseZenlerenPlayer channel;
    public b_2 deviceInfo;
    public MainHandler handler;
    public static final int MSG_TIMEOUT = 111;
    /**
     * Its current value is sent as the Sequence header of the connect request.
     */
    public int sequence = 0;
    /**
     * Volatile because disconnect() and the check thread write it while the check loop reads it on
     * another thread.
     */
    public volatile boolean running;
    public String macAddress;
    public StateCheckThread checker;
    public ZenlerenService.StatusListener statusListener;
    /**
     * Set true by a successful handshake or a passing health check; set false by onConnectFailed,
     * stop() and the offline path of the check thread.
     */
    public boolean connected;

    /**
     * Synchronized with the null test so that concurrent callers create and start at most one
     * check thread, with running set before the thread begins looping.
     */
    public synchronized void startCheckThread() {
        try {
            if (checker == null) {
                checker = new StateCheckThread();
                running = true;
                checker.start();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void start() {
        super.start();
        // A new handler bound to the main looper is made on every pass, including the second pass
        // that fetchLocalInfo triggers.
        handler = new NewZenlerenService.MainHandler(context);
        this.deviceInfo = (b_2) this.serviceInfo.s().get(1);
        if (this.deviceInfo != null) {
            this.ip = this.deviceInfo.G();
            try {
                // Integer.valueOf throws on a missing (null) or non-numeric entry; the exception
                // is logged and port keeps its previous value.
                this.port = Integer.valueOf((String) this.deviceInfo.d0().get("lelinkport"));
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            // Only a positive lelinkport takes the direct socket path; otherwise the device is
            // first asked for its TXT data.
            if (this.port != 0 && this.port >= 1) {
                connectionManager.connect(this.ip, this.port, new ConnectionManager.ConnectListener() {  //建立tv，设备socket（电视）连接
                    @Override
                    public void onResult(String result) {
                        // Set once the session has been torn down; late socket results are then
                        // ignored.
                        if (disconnected) return;
                        if (TextUtils.equals(result, "success")) {
                            String request = null;

                            try {
                                // name starts empty, so the encoded value always comes from
                                // h_2.h().
                                String name = "";
                                try {
                                    if (TextUtils.isEmpty(name)) {
                                        name = URLEncoder.encode(h_2.h());
                                    } else {
                                        name = URLEncoder.encode(name);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                }

                                String uuid = DeviceInfo.getInstance().getUuid();
                                JSONObject params = new JSONObject();
                                // s_2.c returns a two-element array whose values are sent as
                                // sWidth and sHeight.
                                int[] sw_sh = s_2.c(context);
                                params.put("zenlerenVer", "HappyCast5,0/500.0");
                                params.put("sdkVer", "3.18.80");
                                params.put("name", name);
                                params.put("cu", DeviceInfo.getInstance().getCuid());
                                params.put("hid", DeviceInfo.getInstance().getHid());
                                params.put("appID", DeviceInfo.getInstance().appId);
                                params.put("sWidth", sw_sh[0]);
                                params.put("sHeight", sw_sh[1]);

                                try {
                                    params.put("uuid", uuid);
                                    params.put("mac", DeviceInfo.getInstance().getMac());
                                    params.put("appVer", AppInfoHelper.getAppVersion(context));
                                    // macAddress is only updated if the calls earlier in this try
                                    // block succeed.
                                    macAddress = "0x" + DeviceInfo.getInstance().getMac();
                                } catch (Exception e) {
                                    Logger.e(TAG, e);
                                }

                                params.put("OSVer", Build.VERSION.SDK_INT);
                                params.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                                params.put("platform", "100");
                                // Content-Length is the UTF-8 byte count of the JSON text. The body
                                // is appended right after the built header.
                                request = new RequestBuilder().post().connectAction().setUserAgent("HappyCast5,0/500.0").setContentType("application/json").setSessionId(getSessionId()).setClientUid(DeviceInfo.getInstance().getCuid()).setSequence("" + sequence).setContentLength("" + params.toString().getBytes("UTF-8").length).build(true);
                                // The header already ends in the separator that build(true)
                                // produced, so the JSON body is concatenated directly after it.
                                request = request + params.toString();
                            } catch (Exception e) {
                                Logger.e(TAG, e);
                            }

                            // request stays null if building the header or body threw, and in that
                            // case nothing is sent.
                            if (!TextUtils.isEmpty(request)) {
                                Logger.i(TAG, "--->" + request);
                                // The reply is delivered to resultCallback. getBytes() uses the
                                // Android default charset, UTF-8, which matches the byte count
                                // used for Content-Length.
                                connectionManager.send(resultCallback, new byte[][]{request.getBytes()});
                            }
                        } else {
                            onConnectFailed();
                        }
                    }
                });

            } else {
                try {
                    // Fallback: the remote port is used for the bootstrap connection and for the
                    // HTTP query in fetchLocalInfo.
                    this.port = Integer.valueOf((String) this.deviceInfo.d0().get("remote"));
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
                connectionManager.connect(ip, port, new ConnectionManager.ConnectListener() {
                    @Override
                    public void onResult(final String result) {
                        if (disconnected) return;
                        if (TextUtils.equals(result, "success")) {
                            // This socket connection is only a reachability check; on success the
                            // TXT data is fetched over HTTP on the same port.
                            fetchLocalInfo();
                        } else {
                            onConnectFailed();
                        }
                    }
                });
            }

        }
    }

    /**
     * 获取dns信息
     */
    public final void fetchLocalInfo() {
        String url = "http://" + deviceInfo.G() + ":" + port + DNS_TXT_PATH;
        HttpRequest request = new HttpRequest(url, null, 3);
        HttpClient.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest httpRequest) {
                HttpRequest.HttpResponse response = httpRequest.response;
                // Only resultType 0 is parsed; any other type is logged and reported through
                // onConnectFailed.
                if (response.resultType == 0) {
                    String result = response.result;
                    if (!TextUtils.isEmpty(result)) {
                        Logger.i(TAG, "get local info success  " + result);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            // The ports are nested under the zenleRenTxt object, not at the top
                            // level of the reply.
                            json = json.getJSONObject("zenleRenTxt");
                            String zenlerenPort = json.getString("lelinkport");
                            String airplay = json.getString("airplay");
                            String rap = json.getString("raop");
                            // Each value is written back into the map of entry 1, the same map
                            // that start() reads lelinkport from.
                            if (NewZenlerenService.this.serviceInfo.s() != null && NewZenlerenService.this.serviceInfo.s().get(1) != null) {
                                b_2 browseInfo = (b_2) NewZenlerenService.this.serviceInfo.s().get(1);
                                browseInfo.d0().put("airplay", airplay);
                            }

                            if (NewZenlerenService.this.serviceInfo.s() != null && NewZenlerenService.this.serviceInfo.s().get(1) != null) {
                                b_2 browseInfo = (b_2) NewZenlerenService.this.serviceInfo.s().get(1);
                                browseInfo.d0().put("lelinkport", zenlerenPort);
                            }

                            if (NewZenlerenService.this.serviceInfo.s() != null && NewZenlerenService.this.serviceInfo.s().get(1) != null) {
                                b_2 browseInfo = (b_2) NewZenlerenService.this.serviceInfo.s().get(1);
                                browseInfo.d0().put("raop", rap);
                            }
                            // Running start() again after lelinkport is stored lets the second
                            // pass take the direct socket path. If any of the three keys is
                            // missing, getString throws, nothing is stored, start() is not rerun
                            // and the failure is reported.
                            NewZenlerenService.this.start();
                        } catch (Exception e) {
                            Logger.e(TAG, e);
                            if (!disconnected) onConnectFailed();
                        }
                    } else {
                        if (!disconnected) onConnectFailed();
                    }
                } else {
                    Logger.i(TAG, "get local info failed");
                    onConnectFailed();
                }
            }
        });
    }

    /**
     * Receives the reply to the connect request on a connection thread and moves all handling onto
     * the main-looper handler.
     */
    public ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(String result) {
            // Checked before handler is used, because disconnect() sets handler to null.
            if (disconnected) return;
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener the reply is dropped: there is no success setup and no
                        // failure report.
                        if (listener != null) {
                            // Either the literal "success" or any non-empty reply whose first line
                            // contains "200" counts as a successful handshake.
                            if (TextUtils.equals(result, "success") || (!TextUtils.isEmpty(result) && result.split("\n")[0].contains("200"))) {
                                connected = true;
                                channel = new NewZenlerenPlayerControl();
                                Logger.i(TAG, "ZenlerenSessionid:" + getSessionId());
                                // The session id is passed to the new channel through setSubtitle
                                // before init runs.
                                channel.setSubtitle(getSessionId());
                                channel.init(context, deviceInfo, serviceInfo);
                                Logger.w("ZenlerenPassthroughChannel", "connect result over  success");
                                startCheckThread();
                                if (handler != null) {
                                    // The 300 ms delay is cancelled by removeCallbacksAndMessages
                                    // in disconnect(), so a session torn down within that window
                                    // never creates the heartbeat.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            heartbeat = new DanmakuController();
                                            heartbeat.setContext(context);
                                            heartbeat.setSdkListener(sdkListener);
                                            // Both the connect and disconnect callbacks of the
                                            // heartbeat lead to notifyConnected.
                                            heartbeat.connect(ip, port, getSessionId(), new ConnectListener() {
                                                @Override
                                                public void onDisconnect(LelinkServiceInfo info, int extra, int extra2) {
                                                    NewZenlerenService.this.notifyConnected();
                                                }

                                                @Override
                                                public void onConnect(LelinkServiceInfo info, int what) {
                                                    NewZenlerenService.this.notifyConnected();
                                                }
                                            });
                                            // The heartbeat is set as the channel's listener only
                                            // after its connect call has been issued.
                                            channel.setListener(heartbeat);
                                        }
                                    }, 300);
                                }
                            } else {
                                onConnectFailed();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    };

    /**
     * Posts to the main looper so notifyStatus(5) runs on the main thread whichever thread the
     * heartbeat calls back from; it does nothing once handler is null.
     */
    public final void notifyConnected() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyStatus(5);
                }
            });
        }
    }

    /**
     * When entry 3 or entry 4 of serviceInfo.s() exists, only statusListener is told and
     * serviceInfo is left as is. Otherwise serviceInfo.l0(false) is called and listener gets
     * onDisconnect. In both cases connected ends false.
     */
    public final void onConnectFailed() {
        reportFailure();
        b_2 cast = (b_2) serviceInfo.s().get(3);
        b_2 mirror = (b_2) serviceInfo.s().get(4);
        if (mirror != null || cast != null) {
            if (statusListener != null) {
                statusListener.onConnectFailed(212011);
            }
        } else {
            serviceInfo.l0(false);
            if (listener != null) {
                listener.onDisconnect(serviceInfo, 212010, 212011);
            }
        }
        connected = false;
    }

    @Override
    public void stop() {
        connected = false;
        disconnect();
    }

    /**
     * Synchronized with startCheckThread. The channel is released first, then running is cleared
     * and the thread interrupted, pending handler work is dropped, and the socket and heartbeat
     * are released. Last, the shared references are set to null.
     */
    @Override
    public synchronized void disconnect() {
        super.disconnect();
        if (null != channel) {
            channel.setListener(null);
            channel.release();
            channel = null;
        }

        running = false;

        if (checker != null) {
            // Interrupting wakes the thread from its 3 second sleep, so it re-reads running at
            // once instead of after the full wait.
            checker.interrupt();
        }

        if (handler != null) {
            // A null token removes every pending runnable and message, including the delayed
            // heartbeat setup and any queued status posts.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (connectionManager != null) {
            connectionManager.release();
            connectionManager = null;
        }

        if (heartbeat != null) {
            heartbeat.release();
        }
        // With serviceInfo null, the check loop skips its health check.
        serviceInfo = null;
        deviceInfo = null;
        listener = null;
    }

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public void setConnectListener(ZenlerenService.StatusListener connectListener) {
        this.statusListener = connectListener;
    }

    @Override
    public BaseZenlerenPlayer getEngine() {
        return channel;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int getLinkType() {
        return 1;
    }

    /**
     * Polls the device every 3 seconds with DlnaChecker.check, using the uuid from serviceInfo and
     * the current ip and port, until running is cleared.
     */
    public class StateCheckThread extends Thread {
        public DlnaChecker dlnaChecker;

        public StateCheckThread() {
            this.setName("serviceCheckZenleren");
            dlnaChecker = new DlnaChecker();
        }

        @Override
        public void run() {
            super.run();

            // The loop runs until disconnect() sets running to false. Going offline in this
            // thread also ends it.
            while (running) {
                if (serviceInfo != null) {
                    try {
                        String uuid = serviceInfo.M();
                        // A passing check also marks the session connected again and clears the
                        // failure count.
                        if (DlnaChecker.check(uuid, ip, port)) {
                            connected = true;
                            failureCount = 0;
                            Logger.w(TAG, "state is online");
                        } else {
                            // failureCount grows on every failed check and is reset on success
                            // here, so the service is declared offline only once three failures
                            // in a row have been counted.
                            if (failureCount > 2) {   //检查连接健康状态
                                // Clearing running ends the loop once this iteration's sleep
                                // returns.
                                running = false;
                                if (listener != null) {
                                    Logger.w(TAG, "Zenleren state is offline");
                                    serviceInfo.l0(false);
                                    // Posted because listener callbacks are delivered on the main
                                    // looper.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                listener.onDisconnect(serviceInfo, 212000, 212001);
                                            } catch (Exception e) {
                                                Logger.e(TAG, e);
                                            }
                                            disconnect();
                                        }
                                    });
                                } else {
                                    // With no listener, disconnect() runs directly on the check
                                    // thread.
                                    disconnect();
                                }
                                // After a success resets the count to 0, three failures raise it
                                // to 3, and the next failed check is the one that takes the branch
                                // above.
                                connected = false;
                                // Called from the check thread, so the listener notice above is
                                // posted to the handler, and disconnect() follows it there.
                            }
                            failureCount++;
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Logger.e(TAG, e);
                    }
                }
            }
            dlnaChecker = null;
        }
    }

    /**
     * Drops any queued MSG_TIMEOUT message. Synchronized with disconnect(), so handler is not
     * nulled between the null test and the call.
     */
    public synchronized void cancelTimeout() {
        try {
            if (null != handler) {
                handler.removeMessages(MSG_TIMEOUT);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Bound to the main looper, so every runnable posted through it runs on the main thread.
     */
    public class MainHandler extends Handler {
        public MainHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
