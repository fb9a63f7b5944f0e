/*
 * Keeps one process-wide list of connection services and keeps at most one per device. init must
 * run before getInstance, which throws otherwise. Services add themselves on connect success and
 * remove themselves on disconnect. Devices are compared by e0() when both have it, else by M()
 * together with C(). The list is a CopyOnWriteArrayList, so loops over it see a snapshot and may
 * remove entries as they go.
 */
package app.zenleren;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.logging.Logger;

/**
 * 用来管理连接信息的类
 */
public class ZenlerenServicePool {
    private static final String TAG = "ZenlerenServicePool";
    private Context context;

    private List<ZenlerenService> services = new CopyOnWriteArrayList<>();
    private static ZenlerenServicePool sInstance;

    private ZenlerenServicePool(Context context) {
        this.context = context;
    }

    /**
     * 配置全局唯一变量
     */
    public static void init(Context context) {
        synchronized (ZenlerenServicePool.class) {
            // Later calls keep the first context.
            if (sInstance == null) {
                sInstance = new ZenlerenServicePool(context);
            }
        }
    }

    /**
     * 获取全局唯一变量
     */
    public synchronized static ZenlerenServicePool getInstance() {
        if (sInstance == null) {
            throw new NullPointerException("must call after init");
        }
        return sInstance;
    }

    public Context getContext() {
        return Objects.requireNonNull(context,"must call after init");
    }

    public ZenlerenService findService(LelinkServiceInfo serviceInfo) {
        if (services != null) {
            // Returns the first match only; a service whose info is null makes the compare fail
            // and is skipped.
            for (ZenlerenService ser : services) {
                if (isSameService(ser.getServiceInfo(), serviceInfo, false))
                    return ser;
            }
        }
        return null;
    }

    /**
     * 添加连接信息，同一设备的旧连接会被断开并替换
     */
    public synchronized void addService(ZenlerenService service) {
        Logger.info(TAG, "setZenlerenService");
        if(service.getServiceInfo()==null){
            return;
        }
        boolean samedevice = false;
        // Example: with A (internet, device X) and B (DLNA, device Y) in the list, adding C
        // (internet, device Z) disconnects and removes A, keeps B and appends C. Adding a DLNA
        // service for device Y instead replaces B.
        if (services.size() > 0) {
            for (ZenlerenService ser : services) {
                if (ser.getServiceInfo() == null || service.getServiceInfo() == null) {
                    continue;
                }
                if (isSameService(ser.getServiceInfo(), service.getServiceInfo(), false)) {
                    samedevice = true;
                    // The base disconnect already calls removeService, which re-enters this lock
                    // on the same thread, so the remove that follows may find nothing.
                    ser.disconnect();
                    services.remove(ser);
                    services.add(service);
                    break;
                } else {
                    // 两个都是互联网连接时，断开旧的连接
                    if (service.getLinkType() == ZenlerenService.LINK_TYPE_INTERNET) {
                        if (ser.getLinkType() == ZenlerenService.LINK_TYPE_INTERNET) {
                            ser.disconnect();
                            services.remove(ser);
                        }
                    }
                }
            }
            if (!samedevice) {
                services.add(service);
            }
        } else {
            services.add(service);
        }
    }

    public boolean isSameService(LelinkServiceInfo s1, LelinkServiceInfo s2,boolean newRet){
        try {
            // Any exception, such as from a null argument, is logged and counts as no match.
            if(s1.e0()!=null&&s2.e0()!=null&&TextUtils.equals(s1.e0(),s2.e0())) {
                return true;
            }
            // TextUtils.equals treats two nulls as equal, so two infos with null M() and C()
            // match.
            return TextUtils.equals(s1.M(),s2.M())&&TextUtils.equals(s1.C(),s2.C());
        }catch (Exception e){
            Logger.error("ZenlerenServicePool",e);
        }
        return false;
    }

    /**
     * 删除连接信息
     */
    public synchronized boolean removeService(ZenlerenService service) {
        if (services != null) {
            for (ZenlerenService ser : services) {
                // Entries match by identity or by a non-null connection id. The id is null until
                // onConnectSuccess assigns one.
                if (ser == service || (service.getConnectionId() != null
                        && TextUtils.equals(ser.getConnectionId(), service.getConnectionId()))) {
                    services.remove(ser);
                    return true;
                }
            }
        }
        return false;
    }
    public synchronized List<ZenlerenService> getServices() {
        // Returns the live list, not a copy.
        return services;
    }
}
