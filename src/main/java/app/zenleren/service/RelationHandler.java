package app.zenleren.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.report.DataReport;
import device.DeviceInfo;
import app.logging.Logger;
import zk.BrowseCallback;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RelationHandler extends Handler {
    public static final String TAG = "ZenlerenRelationHandler";
    public static final int INIT_MESSAGE = 0;
    public static final int REPORT_MESSAGE = 1;
    public Context context;
    public ReportCallback callback;
    public BrowseResultListener listener;
    public BrowserManager browser;
    public ServiceInfoSource source;
    public List<LelinkServiceInfo> services;
    public boolean stopped;

    public RelationHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }

    public void start() {
        Logger.info(TAG, "start");
        removeCallbacksAndMessages(null);
        // The report is queued ten seconds after the browse so the browse has that long to collect
        // devices.
        sendEmptyMessageDelayed(INIT_MESSAGE, TimeUnit.SECONDS.toMillis(10L));
        sendEmptyMessageDelayed(REPORT_MESSAGE, TimeUnit.SECONDS.toMillis(20L));
    }

    public final void reportWithDefaults() {
        reportRelation(200.0, 200.0);
    }

    public final void reportRelation(double latitude, double longitude) {
        // Either a browse listener has been created or a service list has arrived; with neither,
        // nothing is reported or rescheduled.
        if (listener != null || services != null) {
            NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(context);
            boolean isMobile = false;
            Logger.info(TAG, "reportRelation netWorkType:" + type);
            if (type == NetworkUtil.NetworkType.NETWORK_2G || type == NetworkUtil.NetworkType.NETWORK_3G
                    || type == NetworkUtil.NetworkType.NETWORK_4G) {
                Logger.debug(TAG, "reportRelation type is mobile");
                isMobile = true;
            }

            StringBuilder builder = new StringBuilder();

            // Collect a comma separated list of the addresses found on the local network
            if (services != null && !services.isEmpty() && !isMobile) {
                Logger.info(TAG, "reportRelation:size  : " + services.size() + "\r\n" + services);
                Iterator<LelinkServiceInfo> iter = services.iterator();

                while (iter.hasNext()) {
                    Map<Integer, com.hpplay.sdk.source.browse.b.b_2> browseInfos = iter.next().s();
                    if (browseInfos == null || browseInfos.isEmpty()) {
                        continue;
                    }

                    Iterator<Map.Entry<Integer, com.hpplay.sdk.source.browse.b.b_2>> entries =
                            browseInfos.entrySet().iterator();

                    while (entries.hasNext()) {
                        com.hpplay.sdk.source.browse.b.b_2 scanResult = entries.next().getValue();
                        String scanResultIP = scanResult.c();
                        if (!TextUtils.isEmpty(scanResultIP) && scanResult.c0()) {
                            // A comma is added only when an earlier address is already in the list.
                            if (builder.length() > 0) {
                                builder.append(",");
                            }
                            builder.append(scanResultIP);
                        }
                    }
                }
            }

            String[] region = null;

            // A failed region lookup is logged and the report is still sent with a null region.
            try {
                region = NetworkUtil.m(context);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }

            DataReport.getInstance().reportRelation(builder.toString(), null, latitude, longitude, region);
            if (callback != null) {
                callback.onReport();
            }

            // Each report cycle ends the current browse; the next INIT_MESSAGE starts a fresh one.
            stopBrowse();
            // Browse again ten minutes before the next report
            sendEmptyMessageDelayed(INIT_MESSAGE, TimeUnit.MINUTES.toMillis(
                    DeviceInfo.getInstance().getRelationInterval() - 10L));
            sendEmptyMessageDelayed(REPORT_MESSAGE, TimeUnit.MINUTES.toMillis(
                                                         DeviceInfo.getInstance().getRelationInterval()));
        } else {
            Logger.warn(TAG, "IBrowseListenerImpl is null or info is null");
        }
    }

    public final synchronized void init(Context context) {
        Logger.info(TAG, "init");
        this.listener = new BrowseResultListener(this);
        this.browser = new BrowserManager(context, true);
        this.browser.suspendSync();
        this.browser.setListener(listener);
        this.browser.startBrowse(1);
    }

    public void scheduleReport(ServiceInfoSource localServices) {
        // Once the first report has run this is ignored; otherwise it drops all pending messages,
        // including any queued browse.
        if (!stopped) {
            removeCallbacksAndMessages(null);
            source = localServices;
            sendEmptyMessageDelayed(REPORT_MESSAGE, TimeUnit.SECONDS.toMillis(10L));
        }
    }

    public void stop() {
        // After the first report has run, stop does nothing.
        if (stopped) {
            return;
        }
        Logger.info(TAG, "stop relation");
        removeCallbacksAndMessages(null);
        stopBrowse();
    }

    public synchronized void release() {
        Logger.info(TAG, "release");
        removeCallbacksAndMessages(null);
        // Pending messages are removed first, so quitSafely only lets an already running message
        // finish.
        getLooper().quitSafely();
        stopBrowse();
        listener = null;
        source = null;
        services = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case INIT_MESSAGE:
                init(context);
                break;
            case REPORT_MESSAGE:
                // Browse results take priority; the source is asked only when no browse callback
                // has supplied a list yet.
                if (source != null && services == null) {
                    services = source.getLocalServiceInfos();
                }
                // Set before reporting so that later scheduleReport and stop calls do nothing
                // after the first report.
                stopped = true;
                reportWithDefaults();
        }
    }

    public final void stopBrowse() {
        Logger.info(TAG, "stopBrowse");
        if (browser != null) {
            browser.reset();
        }
        // Cleared even when already null, so repeated calls are harmless.
        browser = null;
    }

    public static List<LelinkServiceInfo> setServices(RelationHandler handler, List<LelinkServiceInfo> services) {
        handler.services = services;
        return services;
    }

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    public static class BrowseResultListener implements BrowseCallback {
        /**
         * Weak so the browser holding this listener does not keep the handler alive.
         */
        public WeakReference<RelationHandler> handlerRef;

        public BrowseResultListener(RelationHandler deviceService) {
            handlerRef = new WeakReference<>(deviceService);
        }

        @Override
        public void onSuccess(int resultCode, List<LelinkServiceInfo> services) {
            Logger.debug(TAG, "onSuccess resultCode:" + resultCode + "size:" + (services == null ? 0 : services.size()));
            if (handlerRef != null && handlerRef.get() != null) {
                setServices(handlerRef.get(), services);
            }
        }
    }

    public interface ReportCallback {
        void onReport();
    }

}
