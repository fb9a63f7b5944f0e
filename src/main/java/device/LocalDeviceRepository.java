/*
 * Implements the device store by passing each call to a LocalDeviceHandler that runs on its own
 * background thread, created in the constructor. After release clears the handler, getDevices
 * returns null, and sync and start return without doing anything.
 */
package device;

import android.content.Context;
import android.os.HandlerThread;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

import browse.DeviceEvents;
import local.LocalDeviceHandler;
import app.logging.Logger;

/**
 * 设备来源本地管理
 */
public class LocalDeviceRepository implements DeviceRepository {
    public static final String TAG = "LocalDeviceRepository";
    public Context context;
    public LocalDeviceHandler handler;

    public LocalDeviceRepository(Context context) {
        this.context = context;
        initHandler();
    }

    /**
     * 获取设备
     */
    public List<LelinkServiceInfo> getDevices() {
        if (handler != null) {
            return handler.getDevices();
        }
        return null;
    }

    /**
     * 同步设备
     */
    public void sync() {
        Logger.log(TAG, "syncDevices LocalDeviceHandler:" + handler);
        if (handler == null) {
            return;
        }

        handler.syncDevices(false);
    }

    @Override
    public void removeDevices(LelinkServiceInfo... devices) {

    }

    public void addDevices(LelinkServiceInfo... devices) {
        // Unlike sync and start, this does not check handler for null, so the repository must not
        // have been released yet.
        for (LelinkServiceInfo zenlerenServiceInfo : devices) {
            handler.addDevice(zenlerenServiceInfo);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (handler != null) {
            handler.release();
            // Clearing the field turns later getDevices, sync and start calls into no-ops, so they
            // never reach a released handler.
            handler = null;
        }
    }

    public final void initHandler() {
        HandlerThread handlerThread = new HandlerThread("LocalDeviceHandler");
        handlerThread.start();
        // The handler is bound to the new thread's looper, so the messages it handles run on that
        // thread and not on the caller's. The thread has to be started first so getLooper has a
        // looper to return.
        handler = new LocalDeviceHandler(handlerThread.getLooper());
    }

    public void addListener(DeviceEvents.Listener listener) {
        // Like addDevices, this needs a repository that has not been released.
        handler.addListener(listener);
    }

    public void start() {
        if (handler == null) {
            return;
        }

        handler.start();
    }
}
