/*
 * Chooses the link type used to connect a device and falls back to the next one when a connection
 * fails. init reads the entry map from the service info and calls selectConnection, which picks a
 * type by key preference. connectByType then builds a fresh service of that kind. Each service's
 * FailureListener moves on to the next key, and notifyFailure reports to callback once no entry is
 * left. A main-looper Handler retries selection 3 seconds after init when key 1 was missing.
 * setServiceInfo must run before init, and callback and sdkListener should be set before it too,
 * because each new service takes them when built.
 */
package app.zenleren;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import java.util.Map;

import cast.ConnectListener;
import listeners.OptionCallback;
import app.logging.Logger;

public class LinkServiceController {
    private static final String TAG = "LinkServiceController";
    private Context context;
    private static final int MSG_RETRY = 10;
    private LelinkServiceInfo serviceInfo;
    /**
     * The entry being connected. connectByType logs its z() value, so it must be set for every
     * type except SDK2.
     */
    private b_2 currentConnection;
    private Map<Integer, b_2> connectionMap;
    private ConnectListener callback;
    /**
     * Starts at 0, which matches no LINK_TYPE constant, so connectByType does nothing until a
     * selection sets it.
     */
    private int linkType;
    private Handler handler;
    private OptionCallback sdkListener;

    public LinkServiceController(final Context context) {
        this.context = context;
        // Runs on the main thread. The retry reselects only when connectionMap holds a key-1 entry
        // by then, and it starts a new service of the chosen type.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (connectionMap != null && connectionMap.get(1) != null) {
                    selectConnection();
                }
                super.handleMessage(msg);
            }
        };
    }

    public void init() {
        // Throws NullPointerException if setServiceInfo was not called first.
        connectionMap = serviceInfo.s();
        if (connectionMap != null) {
            currentConnection = connectionMap.get(1);
            // Clears a retry left by an earlier init, so at most one is pending.
            handler.removeMessages(MSG_RETRY);
            if (currentConnection == null) {
                //3s以后再做选择
                handler.sendEmptyMessageDelayed(MSG_RETRY, 3000);
            }
            // Runs at once even when key 1 is absent, so a key-3 or key-4 connection can start now
            // and the retry may start another from key 1 three seconds later.
            selectConnection();
        }
    }

    /**
     * Nothing is reported when callback is null. 212010 is passed as the outer code, with the
     * failing attempt's code as the inner one.
     */
    private void notifyFailure(int errorCode) {
        if (callback != null) {
            serviceInfo.l0(false);
            callback.onDisconnect(serviceInfo, 212010, errorCode);
        }
    }

    public void selectConnection() {
        // When connectionMap is null, selection is skipped, but connectByType still runs with the
        // previous linkType.
        if (connectionMap != null) {
            // Preference order is key 1 first: SDK2 when its d0() "vv" is "2", else ZENLEREN. Then
            // key 3 for DLNA, then key 4 for INTERNET. If none exists, linkType keeps its previous
            // value and nothing is started.
            currentConnection = connectionMap.get(1);
            if (currentConnection != null) {
                // For example, vv "2" selects SDK2, while vv "1" or a missing vv selects ZENLEREN.
                Map exParams = currentConnection.d0();
                String versionCode = (String) exParams.get("vv");
                if (!TextUtils.isEmpty(versionCode) && TextUtils.equals(versionCode, "2")) {
                    linkType = ZenlerenService.LINK_TYPE_SDK2;
                } else {
                    linkType = ZenlerenService.LINK_TYPE_ZENLEREN;
                }
            } else {
                currentConnection = connectionMap.get(3);
                if (currentConnection != null) {
                    linkType = ZenlerenService.LINK_TYPE_DLNA;
                } else {
                    currentConnection = connectionMap.get(4);
                    if (currentConnection != null) {
                        linkType = ZenlerenService.LINK_TYPE_INTERNET;
                    } else {
                        return;
                    }
                }
            }
        }
        connectByType();
    }

    public void connectByType() {
        if (linkType == ZenlerenService.LINK_TYPE_ZENLEREN) {
            Logger.info(TAG, "connect name:" + currentConnection.z()
                    + "type:LINK_TYPE_ZENLEREN");
            connectZenleren();
        } else if (linkType == ZenlerenService.LINK_TYPE_DLNA) {
            Logger.info(TAG, "connect name:" + currentConnection.z()
                    + "type:LINK_TYPE_DLNA");
            connectDlna();
        } else if (linkType == ZenlerenService.LINK_TYPE_INTERNET) {
            Logger.info(TAG, "connect name:" + currentConnection.z()
                    + "type:LINK_TYPE_INTERNET");
            connectIm();
        } else if (linkType == ZenlerenService.LINK_TYPE_SDK2) {
            // This branch does not log, so currentConnection is not read on the SDK2 path.
            connectViaZenlerenSdk();
        }
    }

    private void connectViaZenlerenSdk() {
        NewZenlerenService nls = new NewZenlerenService();
        nls.setServiceInfo(serviceInfo);
        nls.setContext(context);
        nls.setListener(callback);
        nls.setSdkListener(sdkListener);
        // A failed SDK2 attempt does not retry as ZENLEREN. The next try is key 3, then key 4,
        // then notifyFailure with this error code.
        nls.setConnectListener(new ZenlerenService.FailureListener() {
            @Override
            public void onConnectFailed(int errorCode) {
                currentConnection = connectionMap.get(3);
                if (currentConnection != null) {
                    linkType = ZenlerenService.LINK_TYPE_DLNA;
                    connectByType();
                } else {
                    currentConnection = connectionMap.get(4);
                    if (currentConnection != null) {
                        linkType = ZenlerenService.LINK_TYPE_INTERNET;
                        connectByType();
                    } else {
                        notifyFailure(errorCode);
                    }
                }
            }
        });
        nls.start();
    }

    private void connectZenleren(){
        ZenlerenServiceConnector lsc = new ZenlerenServiceConnector();
        lsc.setServiceInfo(serviceInfo);
        lsc.setContext(context);
        lsc.setListener(callback);
        // Same chain as SDK2: key 3, then key 4, then notifyFailure.
        lsc.setConnectListener(new ZenlerenService.FailureListener() {
            @Override
            public void onConnectFailed(int errorCode) {
                currentConnection = connectionMap.get(3);
                if (currentConnection != null) {
                    linkType = ZenlerenService.LINK_TYPE_DLNA;
                    connectByType();
                } else {
                    currentConnection = connectionMap.get(4);
                    if (currentConnection != null) {
                        linkType = ZenlerenService.LINK_TYPE_INTERNET;
                        connectByType();
                    } else {
                        notifyFailure(errorCode);
                    }
                }
            }
        });
        lsc.start();
    }

    private void connectDlna() {
        DlnaLinkService linkService = new DlnaLinkService();
        linkService.setContext(context);
        linkService.setServiceInfo(serviceInfo);
        // DLNA falls back only to key 4, reusing connectByType with the INTERNET type.
        linkService.setConnectListener(new ZenlerenService.FailureListener() {
            @Override
            public void onConnectFailed(int errorCode) {
                currentConnection = connectionMap.get(4);
                if (currentConnection != null) {
                    linkType = ZenlerenService.LINK_TYPE_INTERNET;
                    connectByType();
                } else {
                    Logger.info(TAG, "dlna onConnectFailed im connect failed");
                    notifyFailure(errorCode);
                }
            }
        });

        linkService.setListener(callback);
        linkService.start();
    }

    private void connectIm() {
        ImLinkService linkService = new ImLinkService();
        linkService.setServiceInfo(serviceInfo);
        linkService.setContext(context);
        linkService.setSdkListener(sdkListener);
        // Last type in the chain, so a failure goes straight to notifyFailure.
        linkService.setConnectListener(new ZenlerenService.FailureListener() {
            @Override
            public void onConnectFailed(int errorCode) {
                Logger.info(TAG, "im onConnectFailed im connect failed ");
                notifyFailure(errorCode);
            }
        });
        linkService.setListener(callback);
        linkService.start();
    }

    public void setServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setCallback(ConnectListener callback) {
        this.callback = callback;
    }

    public void setSdkListener(OptionCallback sdkListener) {
        this.sdkListener = sdkListener;
    }
}
