/*
 * Holds the state and steps shared by the connection types. start resets the disconnected flag,
 * records the start time and makes a new logId. A subclass calls onConnectSuccess when its link is
 * up; it snapshots the service info, gives the connection a new id, reports the result, registers
 * the device and adds itself to ZenlerenServicePool before telling the listener. disconnect marks
 * the instance disconnected and removes it from the pool, and onConnectSuccess does nothing once
 * that flag is set. Package-private fields, such as the health-check counters, are shared with
 * subclasses.
 */
package app.zenleren;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.Set;
import java.util.UUID;

import app.callback2.DanmakuController;
import app.cast.BaseZenlerenPlayer;
import app.zenleren.service.ZenlerenDeviceManager;
import app.report.DataReport;
import cast.ConnectListener;
import listeners.OptionCallback;
import util.IdGenerator;
import app.logging.Logger;

/**
 * Description: 连接服务抽象类
 */
public abstract class ZenlerenService {

    private static final String TAG = "IZenlerenService";
    /**
     * Set by start; connect times in reports are measured from it.
     */
    private long startTime;
    /**
     * New on each start and returned as the session id.
     */
    private String logId;
    /**
     * connectionId is null until onConnectSuccess, and ZenlerenServicePool removes entries by this
     * id.
     */
    private String connectionId; //标识这次连接的唯一id
    ConnectListener listener;
    LelinkServiceInfo serviceInfo;
    LelinkServiceInfo snapshotInfo;//用于记录连接成功时的snapshot

    DanmakuController heartbeat;
    boolean disconnected;
    /**
     * failureCount, checkInterval (seconds) and sleepMillis drive subclass health-check loops;
     * DlnaLinkService multiplies checkInterval by 1000 to get sleepMillis.
     */
    int failureCount = 0;
    int checkInterval = 10;
    int sleepMillis;
    Context context;
    OptionCallback sdkListener;


    /**
     * The values 1, 3 and 4 match the map keys the controller reads for these types. SDK2 has no
     * key of its own and is chosen through key 1.
     */
    public static final int LINK_TYPE_SDK2 = 5;

    public static final int LINK_TYPE_ZENLEREN = 1;
    public static final int LINK_TYPE_DLNA = 3;
    public static final int LINK_TYPE_INTERNET = 4;

    public static final int ZENLEREN_SERVICE_CHECK_TYPE_DLNA = 3;



    public interface FailureListener{
        void onConnectFailed(int errorCode);
    }

    public abstract void stop();

    /**
     * Subclasses call this first, so a restarted instance is no longer treated as disconnected.
     */
    public void start(){
        disconnected = false;
        startTime = System.currentTimeMillis();
        logId = IdGenerator.newId();
    }

    public abstract LelinkServiceInfo getServiceInfo();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public abstract void setConnectListener(FailureListener listener);

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public abstract BaseZenlerenPlayer getEngine();

    public  void setSdkListener(OptionCallback sdkListener){
        this.sdkListener=sdkListener;
    }


    public abstract boolean isConnected();

    public String getSessionId(){
        return logId;
    }

    public String getConnectionId(){
        return connectionId;
    }

    public abstract int getLinkType();

    public void reportFailure() {
        reportResult(0, null, 6);
    }

    private void reportResult(int status, String msg, int errorCode) {
        // If start never ran, startTime is 0 and the time is measured from the epoch.
        long connectTime = System.currentTimeMillis() - startTime;
        int linkType = getLinkType();
        int connectType;
        // ZENLEREN reports (3,1), DLNA reports (3,3), and every other type, SDK2 included, reports
        // (4,4). For example, a DLNA failure after 1200 ms sends connectType 3, linkType 3,
        // errorCode 6 and time 1200.
        if (linkType == LINK_TYPE_ZENLEREN) {
            connectType = 3;
            linkType = 1;
        } else if (linkType == LINK_TYPE_DLNA) {
            connectType = 3;
            linkType = 3;
        } else {
            connectType = 4;
            linkType = 4;
        }
        Logger.info(TAG, "connect complete status " + status +
                " protocl " + linkType + " connect time -- > " + connectTime);
        // No report is sent without serviceInfo, which also supplies the device fields.
        if (serviceInfo != null) {
             DataReport.getInstance().reportConnect(connectType,linkType, errorCode, connectTime, logId,
                    serviceInfo.C(), serviceInfo.e0(), status, msg);
        }
    }



    public void onConnectSuccess(int type) {
        if (serviceInfo == null) {
            return;
        }

        if (disconnected) {
            return;
        }
        snapshot();
        // ZenlerenServicePool.removeService can match this instance by this id, and a repeated
        // success replaces it.
        connectionId = UUID.randomUUID().toString();
        // Success is status 1; error code 6 is the same one reportFailure sends.
        reportResult(1, null, 6);
        if (getServiceInfo() == null || TextUtils.isEmpty(getServiceInfo().e0())) {
            Logger.info(TAG, "connectSuccess not upload to clod,becase uid is null");

        } else {
            ZenlerenDeviceManager.getInstance().addDevices(getServiceInfo());
        }
        // addService may disconnect and remove an older service for the same device, or another
        // internet one, before this one is added.
        ZenlerenServicePool.getInstance().addService(this);
        if (getServiceInfo() != null) {
            if (listener != null) {
                // An exception thrown by the listener is logged and not passed on.
                try {
                    getServiceInfo().l0(true);
                    listener.onConnect(getServiceInfo(), type);
                } catch (Exception e) {
                    Logger.error(TAG,e);
                }
            }
        }
    }

    public void disconnect() {
        disconnected = true;
        ZenlerenServicePool.getInstance().removeService(this);
    }

    protected void snapshot(){
        try {
            if (serviceInfo != null) {
                // A separate object filled field by field; an exception part-way leaves it partly
                // filled.
                snapshotInfo = new LelinkServiceInfo();
                snapshotInfo.o0(serviceInfo.M());
                snapshotInfo.m0(serviceInfo.C());
                snapshotInfo.q0(serviceInfo.W());
                snapshotInfo.n0(serviceInfo.G());
                snapshotInfo.l0(serviceInfo.h0());
                snapshotInfo.r0(serviceInfo.e0());
                if (serviceInfo.s() != null) {
                    Set<Integer> keySet = serviceInfo.s().keySet();
                    for (Integer i : keySet) {
                        // Entries are stored under each entry's own type field, not the original
                        // map key.
                        snapshotInfo.t0(serviceInfo.s().get(i).type, serviceInfo.s().get(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG,e);
        }
    }
}
