/*
 * Connects to a device over DLNA and keeps checking that it stays reachable. start reads the key-3
 * entry of the service info and takes host and port from its dlna_location extra. It then asks
 * ConnectionManager to connect. A "success" result builds a DlnaPlayerControl engine off the main
 * thread, reports success and starts OnlineCheckThread. Any other result reports failure through
 * connectListener and disconnects. The check thread and disconnect share the checking, connected
 * and serviceInfo fields, and disconnect clears them to end the loop.
 */
package app.zenleren;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.util.concurrent.Executors;

import app.callback2.ConnectionManager;
import app.cast.BaseZenlerenPlayer;
import app.cast.DlnaPlayerControl;
import app.picture.AppInfoHelper;
import app.picture.DlnaChecker;
import app.logging.Logger;

public class DlnaLinkService extends ZenlerenService {
    private static final String TAG = "DlnaLinkService";
    /**
     * Null until DlnaConnectTask builds it; released and set back to null by disconnect.
     */
    private BaseZenlerenPlayer dlnaEngine;
    private OnlineCheckThread checkThread;
    /**
     * volatile because the check thread reads it in its loop while disconnect clears it from
     * another thread.
     */
    private volatile boolean checking;
    private boolean connected;
    private FailureListener connectListener;
    private ConnectionManager dlnaClient = new ConnectionManager();
    private BrowserInfo connection;
    private String location;
    private int port;

    @Override
    public void setConnectListener(FailureListener connectListener) {
        this.connectListener = connectListener;
    }

    public void startCheckThread() {
        // Only the first call creates and starts a thread; later calls on the same instance do
        // nothing.
        if (checkThread == null) {
            checkThread = new OnlineCheckThread();
            checkThread.start();
        }
    }


    @Override
    public void start() {
        super.start();
        // The controller picks this service for the same key 3 of the map returned by s().
        connection = serviceInfo.s().get(3);
        if (connection != null) {
            String dlnaLocation = connection.extras.get("dlna_location");
            // With no key-3 entry or no dlna_location, start reports 212011 to
            // connectListener, so the controller's fallback can run.
            if (TextUtils.isEmpty(dlnaLocation)) {
                if (connectListener != null) {
                    connectListener.onConnectFailed(212011);
                }
                return;
            }
            // location and port are kept for the check thread, which passes them to
            // DlnaChecker.checkAlive on every round.
            location = AppInfoHelper.getHost(dlnaLocation);
            port = AppInfoHelper.getPort(dlnaLocation);
            dlnaClient.connect(location, port, new ConnectionManager.ConnectListener() {
                @Override
                public void onResult(String result) {
                    Logger.debug("DlnaLinkService", "result--->" + result);
                    Logger.debug("DlnaLinkService", "connect result over --> ");
                    // A result that arrives after disconnect() is ignored, because the base
                    // disconnect sets this flag.
                    if (disconnected) {
                        return;
                    }
                    // With no listener set, the result is dropped and no state changes.
                    if (listener != null) {
                        if (TextUtils.equals(result, "success")) {
                            //执行创建dlnaengine初始化
                            connected = true;
                            // A new cached pool is made for this task, so engine init runs on its
                            // own thread. The ConnectionManager is closed as soon as the task is
                            // queued.
                            new DlnaConnectTask().executeOnExecutor(Executors.newCachedThreadPool());
                            dlnaClient.close();
                        } else {
                            reportFailure();
                            if (connectListener != null) {
                                connectListener.onConnectFailed(212011);
                            }
                            // onDisconnect is sent here only when no key-4 entry exists; with one,
                            // the controller's listener goes on to try that entry.
                            if (serviceInfo.s().get(4) == null) {
                                serviceInfo.l0(false);
                                listener.onDisconnect(serviceInfo, 212010, 212011);
                            }
                            connected = false;
                            disconnect();
                        }
                    }
                }
            });
        } else if (connectListener != null) {
            connectListener.onConnectFailed(212011);
        }
    }

    @Override
    public void stop() {
        connected = false;
        disconnect();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // The listener is cleared and checking is set false before the interrupt, so a woken check
        // thread leaves its loop instead of reporting again. Setting serviceInfo to null also
        // makes the loop break on its next round.
        listener = null;
        checking = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }
        connected = false;
        connection = null;
        serviceInfo = null;
        if (dlnaEngine != null) {
            dlnaEngine.release();
            dlnaEngine = null;
        }
        if (dlnaClient != null) {
            dlnaClient.close();
            dlnaClient = null;
        }
    }

    @Override
    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    @Override
    public BaseZenlerenPlayer getEngine() {
        return dlnaEngine;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int getLinkType() {
        return LINK_TYPE_DLNA;
    }


    /**
     * Builds the engine on a pool thread, then reports success from onPostExecute on the main
     * thread, so the check thread starts only after the engine exists.
     */
    private class DlnaConnectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            dlnaEngine = new DlnaPlayerControl();
            // The session id is the logId created in start.
            String sessionId = getSessionId();
            dlnaEngine.setSubtitle(sessionId);
            dlnaEngine.init(context, connection, serviceInfo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onConnectSuccess(ZENLEREN_SERVICE_CHECK_TYPE_DLNA);
            startCheckThread();
        }
    }

    private class OnlineCheckThread extends Thread {

        DlnaChecker checker;

        public OnlineCheckThread() {
            this.setName("serviceCheckDLNA");
            checker = new DlnaChecker();
        }

        @Override
        public void run() {
            super.run();
            checking = true;
            while (checking) {
                // Read once per round into a local, since disconnect may null the field from
                // another thread mid-round.
                LelinkServiceInfo info = serviceInfo;
                if (info != null) {
                    String uid = info.M();
                    boolean flag = DlnaChecker.checkAlive(uid, location, port);
                    if (flag) {              //接口调到
                        // The sleep uses the interval before it grows. From the base value 10,
                        // sleeps run 10, 11, ... 26 seconds; after the 26-second round the
                        // interval resets to 10 and then increments to 11.
                        sleepMillis = checkInterval * 1000;
                        if (checkInterval > 25) {
                            checkInterval = 10;
                        }
                        checkInterval++;
                        connected = true;
                        failureCount = 0;
                        Logger.info("DlnaLinkService", "state is online");
                    } else {
                        //恢复为原始状态
                        checkInterval = 5;
                        // After any failed check the next round waits 5 seconds, and following
                        // successes sleep 5, 6, 7 ... seconds as the interval climbs again.
                        sleepMillis = checkInterval * 1000;
                        // failureCount is reset by a successful check, so the 16th failed check
                        // in a row disconnects.
                        if (++failureCount > 15) {
                            if (listener != null) {
                                Logger.info("DlnaLinkService", "DLNA state is offline");
                                info.l0(false);
                                listener.onDisconnect(
                                        info,
                                        212000,
                                        212001);
                            }
                            connected = false;
                            disconnect();
                        }
                    }
                    try {
                        // disconnect interrupts this sleep; the exception is logged and the loop
                        // condition then sees checking false.
                        sleep(sleepMillis);
                    } catch (InterruptedException e) {
                        Logger.error("DlnaLinkService", e);
                    }
                } else {
                    break;
                }
            }
            checker = null;
        }
    }

}
