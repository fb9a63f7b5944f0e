/*
 * Runs device discovery: it keeps one browse adapter per discovery kind (wifi, DLNA, IM mobile)
 * and gathers what they report into discoveredServices. It publishes the subset whose j0() is
 * true, sorted, to a single BrowseCallback. Adapters report through ServiceListenerImpl, which
 * merges each item into discoveredServices by e0()/c() or by M()/C() against z()/G(), then
 * rebuilds syncedServices and calls onUpdate(1, ...). The shared ZenlerenDeviceManager returns
 * synced devices through SyncListener, which copies data from matching discovered entries and
 * relays every item to the adapter under the matching key. startBrowse needs prior SDK
 * verification and stops scanning by itself after 30 seconds; the stop, reset and network-change
 * methods tear adapters down and clear both lists.
 */
package app.zenleren.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.browse2.DlnaBrowseAdapter;
import app.browse2.BrowseAdapter;
import app.browse2.ImBrowseAdapter;
import app.browse2.ZenlerenBrowseAdapter;
import app.picture.AppInfoHelper;
import app.report.DataReport;
import app.report.ReportStatus;

import app.listener.BrowserListener;

import app.store.AppStore;

import app.logging.Logger;

import app.devicemgr.DeviceManagerApi;

import app.callback.BrowseCallback;
import app.callback.DeviceStateListener;

public class BrowserManager {
    public static final String TAG = "BrowserManager";
    /***
     * wifi 局域网搜索方式
     */
    public static final int BROWSE_TYPE_WIFI = 0x01;
    /***
     * dlna 搜索方式
     */
    public static final int BROWSE_TYPE_DLNA = 0x10;

    /***
     * im mobile 搜索方式
     */
    public static final int BROWSE_TYPE_MOBILE = 0x100;
    /***
     * 投屏协议版本
     */
    public static final String VERSION_ONE = "1";
    /***
     * 投屏协议版本
     */
    public static final String VERSION_TWO = "2";
    public Context context;
    /**
     * Receives onUpdate with code 1 after a change reported by an adapter, -1 when startBrowse is
     * refused, and 2 when the lists are cleared; while it is null, syncedServices is not rebuilt
     * on adapter reports.
     */
    public BrowseCallback listener;
    /**
     * Adapters keyed 1 (ZenlerenBrowseAdapter), 3 (DlnaBrowseAdapter) and 4 (ImBrowseAdapter); at
     * most one per key, because createSessions only fills empty keys.
     */
    public SparseArray<BrowseAdapter> sessions;
    /**
     * Every entry reported so far, one per matched device; copy-on-write, so the loops in the
     * listeners walk a snapshot while entries are added or removed.
     */
    public List<LelinkServiceInfo> discoveredServices;
    /**
     * Rebuilt from discoveredServices on each change with only j0() entries, each once, sorted;
     * getServices returns this same list, so holders see later rebuilds.
     */
    public List<LelinkServiceInfo> syncedServices;

    public ZenlerenDeviceManager deviceManager;
    public SyncListener syncListener;
    public ServiceListenerImpl serviceListener;
    public boolean stopped;
    /**
     * Mode last accepted by startBrowse; DEFAULT_NETWORK_STATE marks idle, which makes
     * onMobileEnabled return early.
     */
    public int networkState = DEFAULT_NETWORK_STATE;
    public final static int AUTO_STOP_DELAY_MS = 30 * 1000;
    /**
     * Cached once true; until then each startBrowse rereads the stored sdk_verify_successful flag.
     */
    public boolean sdkVerified;
    public Handler mainHandler;
    /**
     * When true, startBrowse, stopBrowse and reset leave the device manager alone, and each
     * adapter is built with this flag.
     */
    public boolean useSharedSession;

    public BrowserManager(Context ct) {
        this(ct, false);
    }

    /**
     * The setListener call here reaches the device manager only if its impl already exists,
     * otherwise it just logs; startBrowse sets the listener again after init for that reason.
     */
    public BrowserManager(Context ct, boolean useshareSession) {
        context = ct;
        useSharedSession = useshareSession;
        sessions = new SparseArray<>();
        discoveredServices = new CopyOnWriteArrayList<>();
        syncedServices = new CopyOnWriteArrayList<>();
        serviceListener = new ServiceListenerImpl(this);
        mainHandler = new Handler(context.getMainLooper());
        syncListener = new SyncListener(this);
        deviceManager = ZenlerenDeviceManager.getInstance();
        deviceManager.setListener(syncListener);

    }

    public void onDestroy() {

    }

    public List<LelinkServiceInfo> getServices() {
        return syncedServices;
    }

    public void setListener(BrowseCallback listener) {
        this.listener = listener;
    }

    /**
     * Holds the manager weakly, so the singleton device manager that keeps this listener does not
     * keep the manager reachable; onSync returns early once the manager is gone.
     */
    public static class SyncListener implements DeviceManagerApi.Listener {
        public static final String TAG = "SyncListener";
        public WeakReference<BrowserManager> managerRef;

        public SyncListener(BrowserManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        /**
         * For each synced item, every discovered entry that isSameService matches passes its M()
         * through o0, its C() through m0 and each entry of its s() map through t0. If anything
         * matched, the items with a non-empty e0() go back to the device manager. All items are
         * relayed to the adapters whether or not anything matched; a null list does nothing.
         */
        @Override
        public void onSync(int source, List<LelinkServiceInfo> infos) {
            Logger.info(TAG, "SyncListener onSync:" + infos);
            if (infos == null) {
                Logger.warn(TAG, "SyncListener infos is empty");
                return;
            }
            BrowserManager browserManager = managerRef.get();
            if (null == browserManager) {
                Logger.warn(TAG, "onRead browserManager is empty");
                return;
            }
            boolean isChange = false;
            for (LelinkServiceInfo info : infos) {
                for (LelinkServiceInfo discovered : browserManager.discoveredServices) {
                    if (browserManager.isSameService(info, discovered)) {
                        info.o0(discovered.M());
                        info.m0(discovered.C());
                        Map<Integer, b_2> map = discovered.s();
                        if (map != null && !map.isEmpty()) {
                            for (Integer type : map.keySet()) {
                                b_2 binfo = map.get(type);
                                info.t0(binfo.V(), binfo);
                            }
                        }
                        isChange = true;
                    }
                }
            }
            Logger.info(TAG, "SyncListener isChange:" + isChange);
            if (isChange) {
                List<LelinkServiceInfo> validInfos = filterValidServices(infos);
                browserManager.deviceManager.addDevices(validInfos.toArray(new LelinkServiceInfo[validInfos.size()]));
            }
            browserManager.dispatchServicesToSession(infos);
        }

        /**
         * Keeps items whose e0() is non-empty, in order; items with e0 "x", "" and null yield one.
         */
        public final List<LelinkServiceInfo> filterValidServices(List<LelinkServiceInfo> infos) {
            List<LelinkServiceInfo> validInfos = new CopyOnWriteArrayList<>();
            for (LelinkServiceInfo info : infos) {
                if (!TextUtils.isEmpty(info.e0())) {
                    validInfos.add(info);
                }
            }
            return validInfos;
        }

        @Override
        public void onDeleted(LelinkServiceInfo... infos) {

        }
    }

    /**
     * Callback the adapters get; the add and alive paths merge into discoveredServices, the remove
     * path deletes from it, and each then rebuilds and publishes syncedServices when a listener is
     * set.
     */
    public static class ServiceListenerImpl implements BrowserListener {

        public WeakReference<BrowserManager> managerRef;

        public ServiceListenerImpl(BrowserManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        /**
         * Merges with createIfInvalid false, so a matched entry always takes the item through t0
         * keyed by V().
         */
        @Override
        public void onServiceAdded(b_2 info) {
            if (managerRef == null) {
                Logger.warn(TAG, "serviceAdded imple reference is null");
                return;
            }
            if (info == null) {
                Logger.warn(TAG, "serviceAdded BrowserInfo is null");
                return;
            }
            Logger.debug(TAG, "ZenlerenServiceManagerImpl serviceAdded");
            Logger.debug(TAG, "serviceAdded name:" + info.z() + " type:" + info.P());
            BrowserManager browserManager = managerRef.get();
            if (browserManager == null) return;
            resolveInfo(false, info);
        }

        /**
         * Drops every discovered entry matching the item, not just the first: by e0() against c()
         * when both are non-empty, with no name check if those differ, and otherwise by M()/C()
         * against z()/G().
         */
        @Override
        public void onServiceRemoved(b_2 info) {
            if (managerRef == null) {
                Logger.warn(TAG, "serviceAdded imple reference is null");
                return;
            }
            if (info == null) {
                Logger.warn(TAG, "serviceAdded BrowserInfo is null");
                return;
            }
            BrowserManager manager = managerRef.get();
            if (manager == null) return;
            List<LelinkServiceInfo> discovered = manager.discoveredServices;
            Iterator<LelinkServiceInfo> iterator = discovered.iterator();
            while (iterator.hasNext()) {
                LelinkServiceInfo s = iterator.next();
                // the list is copy-on-write, so entries are removed from the list, not the iterator
                if (!TextUtils.isEmpty(s.e0()) && !TextUtils.isEmpty(info.c())) {
                    if (TextUtils.equals(s.e0(), String.valueOf(info.c()))) {
                        discovered.remove(s);
                    }
                } else if (TextUtils.equals(s.M(), info.z()) && TextUtils.equals(s.C(), info.G())) {
                    discovered.remove(s);
                }
            }
            if (manager.listener != null) {
                collectAliveServices(discovered, manager.syncedServices);
                sortServices(manager.syncedServices);
                manager.listener.onUpdate(1, manager.syncedServices);
            }
        }

        /**
         * Merges with createIfInvalid true, so an entry matched through e0() takes the item
         * through s0 instead of t0.
         */
        @Override
        public void onServiceAlive(b_2 info) {
            Logger.debug(TAG, "serviceAlive uid:" + info.c() + " name:" + info.z() + " type:" + info.P());
            resolveInfo(true, info);
        }


        /**
         * Sorts an array copy by LelinkServiceInfo's natural ordering, then refills the given list
         * with clear and addAll.
         */
        public final synchronized void sortServices(List<LelinkServiceInfo> services) {
            List<LelinkServiceInfo> list = Arrays.asList(services.toArray(new LelinkServiceInfo[0]));
            Collections.sort(list);
            services.clear();
            services.addAll(list);
        }


        /**
         * Clears the target first, then adds each j0() entry once, using equals. When
         * AppInfoHelper.manufacturers is non-empty, each added entry gets the value stored under
         * its N() through n0, or "unknow" when the map has none.
         */
        public final synchronized void collectAliveServices(List<LelinkServiceInfo> discovered, List<LelinkServiceInfo> syncInfos) {
            syncInfos.clear();
            for (LelinkServiceInfo info : discovered) {
                if (info.j0() && !syncInfos.contains(info)) {
                    if (AppInfoHelper.manufacturers.size() > 0) {
                        String mf = AppInfoHelper.manufacturers.get(info.N());
                        if (TextUtils.isEmpty(mf)) mf = "unknow";
                        Logger.info(TAG, "get mf is " + mf);
                        info.n0(mf);
                    }
                    syncInfos.add(info);
                }
            }
        }

        /**
         * Synchronized on this listener, like the sort and collect steps, so callbacks from
         * different adapters never rebuild syncedServices at the same time. When both an entry's
         * e0() and the item's c() are non-empty, they must be equal and no other check is made;
         * otherwise M()/C() must equal z()/G(). An e0() match uses s0 if createIfInvalid is set
         * and t0 if not; an M()/C() match always uses t0. With no match, a new entry is built from
         * V() and the item.
         */
        public final synchronized void resolveInfo(boolean createIfInvalid, b_2 info) {
            if (managerRef == null) {
                Logger.info(TAG, "resolveInfo reference is null");
                return;
            }
            if (info == null) {
                Logger.info(TAG, "resolveInfo BrowserInfo is null");
                return;
            }
            BrowserManager manager = managerRef.get();
            if (manager == null) {
                Logger.info(TAG, "resolveInfo manager is null");
                return;
            }
            List<LelinkServiceInfo> discovered = manager.discoveredServices;
            boolean create = true;
            for (LelinkServiceInfo s : discovered) {
                if (!TextUtils.isEmpty(s.e0())
                        && !TextUtils.isEmpty(info.c())) {
                    if (TextUtils.equals(s.e0(), info.c())) {
                        create = false;
                    } else {
                        continue;
                    }
                    if (createIfInvalid) {
                        s.s0(info);
                    } else {
                        s.t0(info.V(), info);
                    }
                } else if (TextUtils.equals(s.M(), info.z()) && TextUtils.equals(s.C(), info.G())) {
                    create = false;
                    s.t0(info.V(), info);
                }
            }
            if (create) {
                discovered.add(new LelinkServiceInfo(info.V(), info));
            }
            if (manager.listener != null) {
                collectAliveServices(discovered, manager.syncedServices);
                sortServices(manager.syncedServices);
                manager.listener.onUpdate(1, manager.syncedServices);
            }
        }
    }

    /**
     * Idle marker: createSessions maps it to no adapters, and stopBrowse and reset put it back.
     */
    public static final int DEFAULT_NETWORK_STATE = -2500;

    /**
     * Runs only when the SDK is verified and ReportStatus's error code is not 402; otherwise both
     * lists are emptied and the listener gets -1. On success it adds the mode's missing adapters
     * and calls scan on every adapter, existing ones included. It also initialises and syncs the
     * device manager unless useSharedSession is set. Exceptions are logged, not thrown.
     */
    public synchronized void startBrowse(int networkState) {
        try {
            if (!sdkVerified) {
                sdkVerified = AppStore.getInstance().getBoolean("sdk_verify_successful", false);
            }
            if (sdkVerified && ReportStatus.getInstance().errorCode != 402) {
                this.networkState = networkState;
                createSessions(networkState);
                for (int i = 0, size = sessions.size(); i < size; i++) {
                    sessions.valueAt(i).scan();
                }
                if (deviceManager != null && !useSharedSession) {
                    deviceManager.init(context);
                    deviceManager.setListener(syncListener);
                    deviceManager.syncDevices();
                }
                if (mainHandler != null) {
                    // Cancels any pending auto-stop from an earlier call, so each call gets a full
                    // 30 seconds.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The timer stops and drops adapters only; both lists and networkState
                            // stay as they are.
                            if (sessions != null) {
                                Logger.info(TAG, " auto stop browse ");
                                for (int i = 0, size = sessions.size(); i < size; i++) {
                                    BrowseAdapter browseAdapter = sessions.valueAt(i);
                                    if (browseAdapter != null) {
                                        browseAdapter.stop();
                                    }
                                }
                                sessions.clear();
                            }
                        }
                    }, AUTO_STOP_DELAY_MS);
                }
            } else {
                syncedServices.clear();
                discoveredServices.clear();
                if (this.listener != null) {
                    this.listener.onUpdate(-1, this.syncedServices);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Throws on an empty code before parsing. The listener gets 0 with null when parsing yields
     * nothing. Otherwise it gets 1, with the already-synced match from findSameService if there is
     * one, or else with the parsed entry after each of its s() entries has been relayed.
     */
    public void addQRServiceInfo(final String qr, final DeviceStateListener listener) {
        if (TextUtils.isEmpty(qr)) {
            throw new IllegalArgumentException("addQRZenlerenServiceInfo QRCode can't empty");
        }
        DayAnalysisAdapter.parseQRCode(qr, new DayAnalysisAdapter.QRResultCallback() {
            @Override
            public void onResult(LelinkServiceInfo info) {
                if (info == null) {
                    if (null != listener) {
                        listener.onResult(0, info);
                    }
                } else {
                    LelinkServiceInfo savedService = DayAnalysisAdapter.findSameService(info, BrowserManager.this.syncedServices);
                    if (savedService == null) {
                        Logger.debug(TAG, "addQRZenlerenServiceInfo not equals");
                        // With no adapters yet it creates the mode 1 ones (keys 1 and 4) so the
                        // relay has targets; codes containing platform=windows skip this, and
                        // their entries then find no adapter.
                        if (sessions.size() <= 0) {
                            if (!(!TextUtils.isEmpty(qr) && qr.contains("platform=windows"))) {
                                createSessions(1);
                            }
                        }
                        Map<Integer, b_2> map = info.s();
                        if (null != map) {
                            if (map.size() > 0) {
                                for (Integer type : map.keySet()) {
                                    b_2 brInfo = map.get(type);
                                    dispatchBrowserInfoToSession(brInfo);
                                }
                            }
                        }
                    } else {
                        info = savedService;
                    }
                    if (null != listener) {
                        listener.onResult(1, info);
                    }
                }
            }
        });
    }

    /**
     * Routes by P(): the adapter stored under that key gets relay. A key with no adapter is
     * ignored, for example P() 3 when only mode 1 filled keys 1 and 4.
     */
    public final void dispatchBrowserInfoToSession(b_2 brInfo) {
        Logger.info(TAG, "aliveDispatchBrowserInfoToSession info:" + brInfo);
        if (brInfo == null) {
            return;
        }
        if (sessions != null) {
            BrowseAdapter session = sessions.get(brInfo.P());
            if (null != session) session.relay(brInfo);
        }

    }

    /**
     * Relays every s() entry of every item; items with a null or empty map add nothing.
     */
    public final void dispatchServicesToSession(List<LelinkServiceInfo> infos) {
        Logger.info(TAG, "aliveDispatchZenlerenServiceInfoToSession");
        if (infos == null) return;
        for (LelinkServiceInfo info : infos) {
            Map<Integer, b_2> map = info.s();
            if (null != map) {
                if (map.size() > 0) {
                    for (Integer type : map.keySet()) {
                        b_2 binfo = map.get(type);
                        dispatchBrowserInfoToSession(binfo);
                    }
                }
            }
        }
    }

    public void deleteDevices(LelinkServiceInfo... infos) {
        if (deviceManager != null) deviceManager.deleteDevices(infos);
    }

    /**
     * Equal non-null e0() values decide at once; otherwise both M() and C() must match, so entries
     * with different e0() but equal M() and C() still count as the same.
     */
    public final synchronized boolean isSameService(LelinkServiceInfo info, LelinkServiceInfo target) {
        if (info.e0() != null && target.e0() != null && TextUtils.equals(info.e0(), target.e0())) {
            return true;
        }
        return TextUtils.equals(info.M(), target.M()) && TextUtils.equals(info.C(), target.C());
    }

    /**
     * Stops and drops every adapter and clears both lists, so the listener gets 2. It releases the
     * device manager unless useSharedSession is set. networkState goes back to idle, so
     * onMobileEnabled will not restart scanning.
     */
    public void stopBrowse() {
        networkState = DEFAULT_NETWORK_STATE;
        if (sessions != null) {
            for (int i = 0, size = sessions.size(); i < size; i++) {
                BrowseAdapter browseAdapter = sessions.valueAt(i);
                if (browseAdapter != null) {
                    browseAdapter.stop();
                }
            }
            sessions.clear();
        }
        clearServices();
        if (deviceManager != null && !useSharedSession) deviceManager.release();
    }

    /**
     * 清除serviceLists
     */
    public final void clearServices() {
        if (syncedServices != null) syncedServices.clear();
        if (discoveredServices != null) discoveredServices.clear();
        // The listener gets code 2 with the now-empty synced list.
        if (listener != null) {
            listener.onUpdate(2, syncedServices);
        }
    }


    /**
     * Modes for startBrowse and createSessions; any other value except DEFAULT_NETWORK_STATE
     * enables all three adapters.
     */
    public static final int MODE_SEARCH = 1;
    public static final int MODE_DLNA = 3;
    public static final int MODE_MOBILE = 4;

    /**
     * Mode 1 gives mask 0x101, filling keys 1 and 4; mode 3 gives 0x110, keys 3 and 4; mode 4
     * gives key 4 only. Any other value such as 2 falls to 0x111 and fills all three. Existing
     * adapters are kept, so a repeated call never replaces one.
     */
    public final void createSessions(int networkState) {
        int type;
        switch (networkState) {
            case MODE_SEARCH:
                type = BROWSE_TYPE_WIFI | BROWSE_TYPE_MOBILE;
                break;
            case MODE_DLNA:
                type = BROWSE_TYPE_DLNA | BROWSE_TYPE_MOBILE;
                break;
            case MODE_MOBILE:
                type = BROWSE_TYPE_MOBILE;
                break;
            case DEFAULT_NETWORK_STATE:
                type = 0;
                break;
            default:
                type = BROWSE_TYPE_WIFI | BROWSE_TYPE_DLNA | BROWSE_TYPE_MOBILE;
                break;
        }
        // sessions are keyed by the browse info type used in dispatchBrowserInfoToSession
        if ((type & BROWSE_TYPE_WIFI) != 0 && sessions.get(1) == null) {
            sessions.put(1, new ZenlerenBrowseAdapter(context, serviceListener, useSharedSession));
        }
        if ((type & BROWSE_TYPE_DLNA) != 0 && sessions.get(3) == null) {
            sessions.put(3, new DlnaBrowseAdapter(context, serviceListener, useSharedSession));
        }
        if ((type & BROWSE_TYPE_MOBILE) != 0 && sessions.get(4) == null) {
            sessions.put(4, new ImBrowseAdapter(context, serviceListener, useSharedSession));
        }
    }

    /**
     * Same teardown as stopBrowse, except the listener is not told that the lists were emptied.
     */
    public void reset() {
        networkState = DEFAULT_NETWORK_STATE;
        if (sessions != null) {
            for (int i = 0, size = sessions.size(); i < size; i++) {
                BrowseAdapter browseAdapter = sessions.valueAt(i);
                if (browseAdapter != null) {
                    browseAdapter.stop();
                }
            }
        }
        if (syncedServices != null) {
            syncedServices.clear();
        }
        if (discoveredServices != null) {
            discoveredServices.clear();
        }
        if (sessions != null) {
            sessions.clear();
        }
        if (deviceManager != null && !useSharedSession) deviceManager.release();
    }

    /**
     * Marks the device manager as authorised, the precondition for its init to create the impl on
     * the next startBrowse.
     */
    public void suspendSync() {
        stopped = true;
        if (deviceManager != null) deviceManager.setAuthSuccess();
    }

    public synchronized void stopAll() {
        if (sessions != null) {
            stopBrowse();
            sessions.clear();
        }
        clearServices();
    }

    /**
     * Only empties the lists; adapters keep running and scanning is not restarted.
     */
    public void onWifiEnabled() {
        Logger.info(TAG, "enableWifi");
        clearServices();
    }

    /**
     * Calls release rather than stop on each adapter, then drops them all; networkState is kept,
     * so a later onMobileEnabled still restarts scanning.
     */
    public void onWifiDisabled() {
        Logger.info(TAG, "disabledWifi");
        clearServices();
        if (sessions != null && sessions.size() > 0) {
            for (int i = 0, size = sessions.size(); i < size; i++) {
                sessions.valueAt(i).release();
            }
            sessions.clear();
        }
    }

    /**
     * Returns early while idle. Otherwise it starts mobile mode, which adds key 4 if missing and
     * rescans every existing adapter. It then puts the previous mode back, since startBrowse
     * overwrites networkState whenever its checks pass.
     */
    public void onMobileEnabled() {
        Logger.info(TAG, "enableMobile");
        clearServices();
        int state = networkState;
        if (state == DEFAULT_NETWORK_STATE) {
            return;
        }
        startBrowse(BrowserManager.MODE_MOBILE);
        networkState = state;
    }

    /**
     * Tears down every adapter, not only the mobile one, in the same way onWifiDisabled does.
     */
    public void onMobileDisabled() {
        Logger.info(TAG, "disabledMobile");
        clearServices();
        if (sessions != null) {
            for (int i = 0, size = sessions.size(); i < size; i++) {
                sessions.valueAt(i).release();
            }
            sessions.clear();
        }
    }
    /**
     * Does nothing for an empty synced list. Entries with a non-empty e0() go into the first list.
     * Other entries whose s() holds one entry and whose d0() is "DLNA" add the key-3 entry's
     * manufacturer, z() and the current time joined by "|". For example, e0 values "a" and "b"
     * give "a,b".
     */
    public synchronized void reportRelation(){
        if (syncedServices != null && syncedServices.size() >0){
            StringBuilder ulist = new StringBuilder();
            StringBuilder dlist = new StringBuilder();
            for(LelinkServiceInfo zenlerenServiceInfo:syncedServices){
                if (!TextUtils.isEmpty(zenlerenServiceInfo.e0())){
                    ulist.append(zenlerenServiceInfo.e0());
                    ulist.append(",");
                }else{
                    if (zenlerenServiceInfo.s()!= null && zenlerenServiceInfo.s().size() ==1 && zenlerenServiceInfo.d0().equals("DLNA")){
                        b_2 binfo = zenlerenServiceInfo.s().get(3);
                        if (binfo !=null){
                            if (binfo.d0() != null) {
                                dlist.append(binfo.d0().get("manufacturer"));
                                dlist.append("|");
                                dlist.append(binfo.z());
                                dlist.append("|");
                                dlist.append(System.currentTimeMillis());
                                dlist.append(",");
                            }
                        }
                    }
                }
            }
            // Removes the trailing separator the loop leaves; an empty builder is left as is.
            if (!TextUtils.isEmpty(ulist)){
                ulist.deleteCharAt(ulist.toString().length()-1);
            }
            if (!TextUtils.isEmpty(dlist)){
                dlist.deleteCharAt(dlist.toString().length()-1);
            }
            Logger.info(TAG,"start report relation -->  ulist "+ulist.toString()+"  dlist +"+dlist.toString());
            DataReport.getInstance().reportRelation(ulist.toString(),dlist.toString(),200,200, NetworkUtil.m(context));


        }
    }


}
