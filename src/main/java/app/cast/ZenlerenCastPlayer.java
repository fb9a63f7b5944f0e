/*
 * Acts as a casting player that sends each playback command to one bound engine (basePlayer) or,
 * when none is bound, to the engines of the connected services in the shared ZenlerenServicePool.
 * setPlayerInfo picks the target by the source's f0(). It either binds basePlayer and
 * currentDevice to a ready pooled service, or disconnects the pool and opens a new
 * LinkServiceController connection whose onConnect binds the newest pooled service and calls
 * start(). start() then drives the bound engine, or starts every connected engine and leaves
 * mPlayerCallback attached to a single engine. connect3 clears the binding and connects without
 * starting playback, and the capability queries look up a pooled service with findDevice and test
 * its engine's class.
 */
package app.cast;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DanmakuPropertyBean;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cm.AdManager;
import app.zenleren.ZenlerenService;
import app.zenleren.ZenlerenServicePool;
import app.zenleren.LinkServiceController;
import gl.MediaCache;
import app.report.DataReport;
import app.store.AppStore;
import device.DeviceInfo;
import ll.IdGenerator;
import app.logging.Logger;
import tk.AdCallback;
import tk.CastPlayerApi;
import cast.ConnectListener;
import tk.OptionCallback;
import cast.PlayerCallback;
import app.callback2.DanmakuController;

/**
 * 投屏播放器实现，将操作分发给已连接设备的播放器
 */
public class ZenlerenCastPlayer extends BaseZenlerenPlayer implements CastPlayerApi {

    public static final String TAG = "ZenlerenCastPlayer";
    private Context mContext;
    private ZenlerenServicePool deviceManager;
    /**
     * Set together with basePlayer: currentDevice is the pooled service that owns the bound
     * engine. start() reads its link type and service info for reports inside a try block, so a
     * null value there is only logged.
     */
    private ZenlerenService currentDevice;
    private ConnectListener mConnectListener;
    private OptionCallback mOptionCallback;
    private AdCallback mAdCallback;
    /**
     * connect3 sets this flag and resetConnection clears it. While it is true, the next
     * resetConnection starts the media cache even if the cache is already running.
     */
    private boolean isConneted1;
    private PlayerCallback mPlayerCallback;
    /**
     * When non-null, every control command goes only to this engine instead of to the pool. It is
     * cleared by connect3 and on the not-ready path of setPlayerInfo.
     */
    private BaseZenlerenPlayer basePlayer;
    /**
     * The last source given to setPlayerInfo. start() throws while it is still null, and the
     * onConnect wrapper hands it to the newly bound engine.
     */
    private LelinkPlayerInfo mPlayerInfo = null;

    /**
     * Keeps the application context even when given an Activity, then initialises the pool, ad
     * manager and media cache singletons. Every later method reads deviceManager, so the pool must
     * be ready here.
     */
    public ZenlerenCastPlayer(Context mContext) {
        if (mContext instanceof Application) {
            this.mContext = mContext;
        } else {
            this.mContext = mContext.getApplicationContext();
        }
        ZenlerenServicePool.init(this.mContext);
        deviceManager = ZenlerenServicePool.getInstance();
        AdManager.init(this.mContext);
        MediaCache.getInstance().init(this.mContext);
    }

    @Override
    public void start() {
        // Runs before the null check, so a missing source skips the sink id update and then fails
        // with the exception below.
        resolveDataSourceUrl();
        if (mPlayerInfo == null) {
            throw new IllegalArgumentException("LelinkPlayerInfo can't be null");
        }
        Logger.info(TAG, "ZenlerenPlayerImpl start");
        // Type 2 goes only to the first pool service matching f0(). A fresh URI is generated for
        // every start. An engine that is not a Zenleren control gets the URI but is not started, and
        // onError(211000, 211004) is raised.
        if (mPlayerInfo != null && mPlayerInfo.getType() == 2) {
            String uri = IdGenerator.createUri();
            List<ZenlerenService> deviceList = deviceManager.getServices();
            for (ZenlerenService zenlerenService : deviceList) {
                if (deviceManager.isSameService(mPlayerInfo.f0(), zenlerenService.getServiceInfo(), false)) {
                    BaseZenlerenPlayer player = zenlerenService.getEngine();
                    if (player != null) {
                        // The URI is set before the engine type check, so an unsupported engine
                        // still receives the same URI that the failure report below carries.
                        player.setMediaUrl(uri);
                        if (isSupportedPlayer(player)) {
                            player.setPlayerCallback(mPlayerCallback);
                            player.setPlayerInfo(mPlayerInfo);
                            try {
                                player.start();
                            } catch (Exception e) {
                                Logger.error(TAG, e);
                            }
                            // Sent even when start() threw, because that exception is only logged.
                            DataReport.getInstance().reportUriEvent(player.sessionId, uri, 1);
                        } else {
                            DataReport.getInstance().reportUri(player.sessionId, uri, 1, 0, String.valueOf(211004), null);
                            if (mPlayerCallback != null) {
                                mPlayerCallback.onError(211000, 211004);
                            }
                        }

                    }
                    // The loop stops at the first matching service, even when its engine is null;
                    // in that case nothing starts and no error callback fires.
                    break;
                }
            }
        } else {
            List<ZenlerenService> devList = deviceManager.getServices();
            if (mPlayerInfo != null) {
                // The bound path needs both a target f0() and a bound engine.
                if (mPlayerInfo.f0() != null && basePlayer != null) {
                    // Callbacks are detached from every pooled engine first, so that after the
                    // next step only basePlayer reports to mPlayerCallback.
                    if (devList != null) {
                        for (int i = 0; i < devList.size(); i++) {
                            if (devList.get(i).getEngine() != null) {
                                devList.get(i).getEngine().setPlayerCallback(null);
                            }
                        }
                    }
                    basePlayer.setPlayerCallback(mPlayerCallback);
                    try {
                        basePlayer.start();
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    Logger.debug(TAG, "sessionId:" + this.sessionId);
                    try {
                        // reportStart returns true when it has already sent a remote report for a
                        // DLNA engine; otherwise the clip detail report is sent instead.
                        if (!reportStart(basePlayer)) {
                            DataReport.getInstance().reportClipDetail(basePlayer.sessionId, currentDevice.getLinkType(), mPlayerInfo.getType());
                        }
                        // Failures here, including a null currentDevice, are logged and do not
                        // stop the ad request report or the return.
                        setThirdMonitor(mPlayerInfo, currentDevice.getServiceInfo().e0(), currentDevice.getLinkType(), basePlayer.sessionId);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    if (mAdCallback != null) {
                        Logger.debug(TAG, "start report Interactive Ad");
                        DataReport.getInstance().reportAdRequest(basePlayer.sessionId);
                    }
                    return;
                } else {
                    // A target with no bound engine yet means setPlayerInfo's connection is still
                    // pending, so this call does nothing; its onConnect calls start() again once
                    // basePlayer is set.
                    if (mPlayerInfo.f0() != null) {
                        return;
                    }
                    // With no target device, the binding is cleared and playback goes to every
                    // connected pooled engine.
                    basePlayer = null;
                }
                boolean reported = false;
                if (devList != null && !devList.isEmpty()) {
                    int count = devList.size();
                    for (int i = 0; i < count; i++) {
                        ZenlerenService service = devList.get(i);
                        BaseZenlerenPlayer player = service.getEngine();
                        // An engine is started only if it exists, its service reports connected,
                        // and the service's disconnected flag is false.
                        if (player != null && service.isConnected()) {
                            if (!service.disconnected) {
                                try {
                                    player.start();
                                } catch (Exception e) {
                                    Logger.error(TAG, e);
                                }
                                if (!reportStart(player)) {
                                    DataReport.getInstance().reportClipDetail(player.sessionId, service.getLinkType(), mPlayerInfo.getType());
                                }
                                setThirdMonitor(mPlayerInfo, service.getServiceInfo().e0(), service.getLinkType(), player.sessionId);
                                if (mAdCallback != null) {
                                    Logger.debug(TAG, "start report Interactive 2");
                                    DataReport.getInstance().reportAdRequest(player.sessionId);
                                }

                                // Each started engine's callback is cleared, and only the engine
                                // at the last list index gets mPlayerCallback. With three
                                // connected services, engines 0 and 1 end with no callback and
                                // engine 2 reports. If the last service is skipped, reported stays
                                // false and the loop below picks a reporter.
                                player.setPlayerCallback(null);
                                if (i == devList.size() - 1) {
                                    reported = true;
                                    player.setPlayerCallback(mPlayerCallback);
                                }
                            }

                        }
                    }
                    if (reported) {
                        return;
                    }
                } else {
                    Logger.warn(TAG, "start device list is empty");
                    return;
                }
                // Attaches mPlayerCallback to the first engine whose service reports connected.
                // This check does not test the disconnected flag used above.
                for (int i = 0; i < devList.size(); i++) {
                    ZenlerenService temConnectedService = devList.get(i);
                    if (temConnectedService.getEngine() != null && devList.get(i).isConnected()) {
                        temConnectedService.getEngine().setPlayerCallback(mPlayerCallback);
                        break;
                    }
                }

            } else {
                Logger.warn(TAG, "start mDataSource is null");
                return;
            }

        }
    }

    /**
     * Hands the source to the device monitor manager with the service's e0() value, link type and
     * session id. This happens only when k0() is non-null and non-empty; otherwise it just logs.
     */
    private void setThirdMonitor(LelinkPlayerInfo mDataSource, String hid, int connectType, String sessionId) {
        if (mDataSource.k0() != null && mDataSource.k0().size() > 0) {
            DeviceInfo.getInstance().getMonitorManager().set3rdMonitor(mDataSource, hid, connectType, sessionId);
        } else {
            Logger.info(TAG, "set3rdMonitor monitors is empty");
        }
    }

    /**
     * Stops only the bound engine when one exists; otherwise every connected engine. This
     * broadcast checks isConnected() alone, not the service's disconnected flag.
     */
    @Override
    public void stop() {
        if (basePlayer != null) {
            basePlayer.stop();
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                devList.get(i).getEngine().stop();
            }
        }
    }

    /**
     * Stops the bound engine, releases the ad and media cache singletons, then disconnects every
     * non-null pooled service. basePlayer and currentDevice keep their values afterwards.
     */
    @Override
    public void release() {
        if (basePlayer != null) {
            basePlayer.stop();
        }
        AdManager.getInstance().release();
        MediaCache.getInstance().release();

        List<ZenlerenService> list = deviceManager.getServices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.get(i).disconnect();
            }
        }
    }

    @Override
    public void invoke(int what, Object... extra) {
        // Code 1048617 with a Boolean first argument is stored under "is_system_app" and is not
        // forwarded. invoke(1048617, true) stores true, while invoke(1048617, "x") fails the
        // Boolean test and is forwarded like any other code.
        if (what == 1048617 && extra.length > 0 && extra[0] instanceof Boolean) {
            AppStore.getInstance().putBoolean("is_system_app", (Boolean) extra[0]);
        } else {
            // Other codes go to the bound engine only, or else to every connected pooled engine
            // with the same arguments.
            if (basePlayer != null) {
                basePlayer.invoke(what, extra);
                return;
            }
            List<ZenlerenService> devList = deviceManager.getServices();
            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                    devList.get(i).getEngine().invoke(what, extra);
                }
            }
        }

    }

    @Override
    public void setPlayerInfo(LelinkPlayerInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("LelinkPlayerInfo can't be null");
        }
        mPlayerInfo = info;
        // A non-empty getLocalPath() with an empty getUrl() is served through the local media cache.
        // resetConnection() must run first so the cache is running before getProxyUrl() is asked
        // for a URL.
        if (!TextUtils.isEmpty(mPlayerInfo.getLocalPath()) && TextUtils.isEmpty(mPlayerInfo.getUrl())) {
            resetConnection();
            mPlayerInfo.setUrl(MediaCache.getInstance().getProxyUrl(mPlayerInfo.getLocalPath()));
        } else if (mPlayerInfo.getLocalUri() != null) {
            resetConnection();
            String realPath = mPlayerInfo.getLocalUri().toString();
            if (!TextUtils.isEmpty(realPath)) {
                mPlayerInfo.setLocalPath(realPath);
                Logger.info(TAG, " uri convert to path :" + realPath);
                mPlayerInfo.setUrl(MediaCache.getInstance().getProxyUrl(mPlayerInfo.getLocalPath()));
            } else {
                Logger.info(TAG, " uri convert to path failed ");
            }
        }

        Logger.info(TAG, "player url ---> " + mPlayerInfo.getUrl());

        if (mPlayerInfo.f0() != null) {
            // Fast path: the bound engine already serves a connected device matching f0() and the
            // type is allowed. The info then falls through to the loop at the end, so the bound
            // engine receives it twice.
            if (basePlayer != null && currentDevice != null && currentDevice.isConnected() && deviceManager.isSameService(mPlayerInfo.f0(), currentDevice.getServiceInfo(), false) && isTypeAllowed(mPlayerInfo.getType())) {
                if (basePlayer != null) {
                    basePlayer.setPlayerInfo(info);
                }
            } else {
                // Rebinds to whichever pooled service matches f0(). When that service has a
                // connected engine and the type is allowed, the method again continues to the loop
                // at the end.
                currentDevice = deviceManager.findService(mPlayerInfo.f0());
                boolean ready = false;
                if (currentDevice != null && currentDevice.getEngine() != null && currentDevice.isConnected()) {
                    basePlayer = currentDevice.getEngine();
                    if (basePlayer != null && isTypeAllowed(mPlayerInfo.getType())) {
                        basePlayer.setPlayerInfo(info);
                        ready = true;
                    }
                }
                // Not ready means no connected engine for f0(), or a type-2 source on an engine
                // that is not a Zenleren control. The found device and every other pooled device are
                // then disconnected and a fresh connection is opened. The return skips the
                // broadcast below; playback starts from onConnect.
                if (!ready) {
                    if (currentDevice != null) {
                        currentDevice.disconnect();
                    }
                    basePlayer = null;
                    // Failures while disconnecting the other pooled services are logged, and the
                    // new connection attempt still goes ahead.
                    try {
                        if (deviceManager.getServices().size() > 0) {
                            Logger.info(TAG, "disconnect other devs");
                            for (int i = 0; i < deviceManager.getServices().size(); i++) {
                                disconnectDevice(deviceManager.getServices().get(i).getServiceInfo());
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    // Unlike connect3, this controller gets no sdkListener. Its callback wraps the
                    // caller's ConnectListener so that connection success leads straight to
                    // playback.
                    final LinkServiceController serviceController = new LinkServiceController(mContext);
                    serviceController.serviceInfo = mPlayerInfo.f0();
                    serviceController.callback = new ConnectListener() {
                        @Override
                        public void onConnect(final LelinkServiceInfo serviceInfo, int cid) {
                            Logger.info(TAG, "-----> connect imm dev");

                            if (mConnectListener != null) {
                                mConnectListener.onConnect(serviceInfo, cid);
                            }
                            if (deviceManager.getServices().size() > 0) {
                                currentDevice = deviceManager.getServices().get(deviceManager.getServices().size() - 1);
                                basePlayer = currentDevice.getEngine();
                                Logger.info(TAG, "connectType-->" + currentDevice.getLinkType());
                                if (basePlayer != null) {
                                    basePlayer.setPlayerInfo(mPlayerInfo);
                                    start();
                                }

                            }
                        }

                        @Override
                        public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
                            if (mConnectListener != null) {
                                mConnectListener.onDisconnect(info, what, extra);
                            }
                            if (currentDevice != null) {
                                Logger.info(TAG, "connect failed --> " + currentDevice.getLinkType());
                                DataReport.getInstance().reportClip(currentDevice.getSessionId(), 1, 0, String.valueOf(210013), null);
                            }
                            if (mPlayerCallback != null) {
                                mPlayerCallback.onError(210010, 210013);
                            }
                        }
                    };
                    serviceController.init();
                    return;
                }
            }
        }
        // Reached when there is no target f0() or when an engine was bound. Every pooled engine,
        // connected or not, receives the info.
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null) {
                devList.get(i).getEngine().setPlayerInfo(info);
            }
        }


    }

    /**
     * Only stored; start() attaches it to engines. A callback set after start() reaches an engine
     * only on the next start() or connection.
     */
    @Override
    public void setPlayerCallback(PlayerCallback callback) {
        this.mPlayerCallback = callback;
    }

    @Override
    public void prepare() {
        if (basePlayer != null) {
            basePlayer.prepare();
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                devList.get(i).getEngine().prepare();
            }
        }
    }

    @Override
    public void pause() {
        if (basePlayer != null) {
            basePlayer.pause();
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                devList.get(i).getEngine().pause();
            }
        }
    }

    @Override
    public void seek(int position) {
        if (basePlayer != null) {
            basePlayer.seek(position);
            return;
        }

        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                devList.get(i).getEngine().seek(position);
            }
        }

    }

    @Override
    public void setVolume(int i) {

        if (basePlayer != null) {
            basePlayer.setVolume(i);
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int num = 0; num < devList.size(); num++) {
            if (devList.get(num).getEngine() != null && devList.get(num).isConnected()) {
                devList.get(num).getEngine().setVolume(i);
            }
        }
    }

    @Override
    public void mute() {

        if (basePlayer != null) {
            basePlayer.mute();
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                devList.get(i).getEngine().mute();
            }
        }
    }

    @Override
    public void skip() {
        if (basePlayer != null) {
            basePlayer.skip();
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (int i = 0; i < devList.size(); i++) {
            if (devList.get(i).getEngine() != null && devList.get(i).isConnected()) {
                devList.get(i).getEngine().skip();
            }
        }
    }

    @Override
    public void setDanmakuProperty(DanmakuPropertyBean danmakuProperty) {
        if (danmakuProperty == null) {
            throw new IllegalArgumentException("DanmakuBean can't not be null");
        }
        // Only NewZenlerenPlayerControl engines take danmaku properties. A bound engine of another
        // type does not stop the broadcast to every NewZenlerenPlayerControl engine in the pool, connected or not.
        if (basePlayer != null && basePlayer instanceof NewZenlerenPlayerControl) {
            basePlayer.setDanmakuProperty(danmakuProperty);
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (ZenlerenService service : devList) {
            if (service.getEngine() != null && service.getEngine() instanceof NewZenlerenPlayerControl) {
                service.getEngine().setDanmakuProperty(danmakuProperty);
            }
        }
    }

    @Override
    public void setExtra(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("DanmakuBean can't not be null");
        }
        if (basePlayer != null && (basePlayer instanceof NewZenlerenPlayerControl)) {
            basePlayer.setExtra(obj);
            return;
        }
        List<ZenlerenService> devList = deviceManager.getServices();
        for (ZenlerenService service : devList) {
            if (service.getEngine() != null && service.getEngine() instanceof NewZenlerenPlayerControl) {
                service.getEngine().setExtra(obj);
            }
        }
    }

    @Override
    public void notifyEvent(int what, Object... extra) {
        List<ZenlerenService> devList = deviceManager.getServices();
        if (devList != null) {
            for (ZenlerenService mDevice : devList) {
                DanmakuController controller = mDevice.heartbeat;
                if (controller != null) {
                    controller.notifyEvent(what, extra);
                }
            }

        }

    }

    @Override
    public void setConnectListener(ConnectListener connectCallback) {
        this.mConnectListener = connectCallback;
    }

    @Override
    public boolean connect(LelinkServiceInfo zenlerenServiceInfo) {
        // Makes no connection; it only reports whether a pooled service has a DLNA or Zenleren
        // control engine.
        return isPlayableDevice(zenlerenServiceInfo);
    }

    @Override
    public boolean disconnectDevice(LelinkServiceInfo ldi) {
        if (ldi == null)
            return false;
        try {
            List<ZenlerenService> devList = deviceManager.getServices();
            if (devList != null && devList.size() > 0) {
                for (int i = 0; i < devList.size(); i++) {
                    if (deviceManager.isSameService(devList.get(i).getServiceInfo(), ldi, false)) {
                        devList.get(i).stop();
                        ldi.l0(false);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return false;
    }

    @Override
    public void onAdShow(AdInfo adInfo, int adShowTime) {
        if (adInfo != null) {
            AdInfo extraInfo = adInfo.i0();
            int type = 0;
            if (extraInfo != null) {
                type = extraInfo.o();
            }
            DataReport.getInstance().reportInteractiveAdEvent(100, adInfo.o(), type, adInfo.g(), 0, adShowTime, "10");
        } else {
            Logger.warn(TAG, "onAdShow adinfo is null");
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo, int adShowTime, int acttime) {
        if (adInfo != null) {
            AdInfo extraInfo = adInfo.i0();
            int type = 0;
            if (extraInfo != null) {
                type = extraInfo.o();
            }
            DataReport.getInstance().reportInteractiveAdEvent(102, adInfo.o(), type, adInfo.g(), adShowTime, acttime, "10");
        } else {
            Logger.warn(TAG, "onAdClosed adinfo is null");
        }
    }

    private void resetConnection() {
        // Returns early only when the cache is running and no connect3 has happened since the last
        // reset. After connect3, the cache is started again even if it is running, and the flag is
        // cleared.
        if (!isConneted1 && MediaCache.getInstance().isRunning()) {
            return;
        }
        isConneted1 = false;
        MediaCache.getInstance().start();
    }

    @Override
    public void setAdListener(AdCallback callback) {
        this.mAdCallback = callback;
        AdManager.getInstance().setAdCallback(callback);
    }

    @Override
    public void setOutputListener(OptionCallback serviceListener) {
        this.mOptionCallback = serviceListener;
    }

    @Override
    public synchronized List<LelinkServiceInfo> getServiceList() {
        List<ZenlerenService> serviceList = deviceManager.getServices();
        CopyOnWriteArrayList<LelinkServiceInfo> list = new CopyOnWriteArrayList<>();
        if (serviceList != null) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (null != serviceList.get(i))
                    list.add(serviceList.get(i).snapshotInfo);
            }
        }
        return list;
    }

    /**
     * 播放url地址和缓存投屏需要更新sink entity id
     */
    public void resolveDataSourceUrl() {
        // The URL is preferred and the local path used only when the URL is empty. The digest of
        // that value becomes the device's sink entity id, and a null source leaves the id
        // untouched.
        if (null != mPlayerInfo) {
            String path = mPlayerInfo.getUrl();
            if (TextUtils.isEmpty(path)) {
                path = mPlayerInfo.getLocalPath();
            }
            String sinkEntity = IdGenerator.digest(path);
            DeviceInfo.getInstance().setSinkEntityId(sinkEntity);
        }
    }

    @Override
    public boolean isAvailable(LelinkServiceInfo info) {
        if (info != null) {
            ZenlerenService service = findDevice(info);
            // DLNA engines do not count here, only Zenleren control engines.
            if (service != null && service.getEngine() != null && isSupportedPlayer(service.getEngine())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only DLNA players whose browser has an empty c() are reported. Returning true tells the
     * caller to skip the clip-detail report. mediaType stays 0 unless mPlayerInfo's
     * getType() is 101, 102 or 103. The manufacturer may be null.
     */
    private boolean reportStart(BaseZenlerenPlayer player) {
        if (player instanceof DlnaPlayerControl) {
            if (player.browser != null && TextUtils.isEmpty(player.browser.c())) {
                int mediaType = 0;
                LelinkPlayerInfo source = mPlayerInfo;
                if (source != null) {
                    switch (source.getType()) {
                        case 101:
                            mediaType = 101;
                            break;
                        case 102:
                            mediaType = 102;
                            break;
                        case 103:
                            mediaType = 103;
                            break;
                    }
                }
                String serviceType = "";
                if (player.browser.d0() != null) {
                    serviceType = (String) player.browser.d0().get("manufacturer");
                }
                String modelName = player.browser.z();
                DataReport.getInstance().reportRemote(player.sessionId, 1, modelName, serviceType, mediaType);
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean isReady(LelinkServiceInfo info) {
        return isPlayableDevice(info);
    }

    @Override
    public boolean checkAvailable(LelinkServiceInfo info) {
        return isSupportedWithFlag(info, true);
    }

    @Override
    public boolean isSelected(LelinkServiceInfo info) {
        return isPlayableDevice(info);
    }

    /**
     * With alwaysSupported true, any pooled service with an engine passes. With false, the engine
     * must be a Zenleren control or DLNA, which is the same as isPlayableDevice().
     */
    private boolean isSupportedWithFlag(LelinkServiceInfo info, boolean alwaysSupported) {
        if (info != null) {
            ZenlerenService service = findDevice(info);
            if (service != null && service.getEngine() != null) {
                if (alwaysSupported) {
                    return true;
                } else if (isSupportedPlayer(service.getEngine()) || service.getEngine() instanceof DlnaPlayerControl) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPlayableDevice(LelinkServiceInfo info) {
        // Finds the pooled service for info and accepts its engine only if it is DLNA or one of
        // the Zenleren control classes.
        if (info != null) {
            ZenlerenService service = findDevice(info);
            if (service != null && service.getEngine() != null && (service.getEngine() instanceof DlnaPlayerControl || isSupportedPlayer(service.getEngine()))) {
                return true;
            }
        }
        return false;
    }

    private boolean isSupportedPlayer(BaseZenlerenPlayer player) {
        // True for both Zenleren control classes; null and every other engine class give false.
        return player instanceof ZenlerenPlayerControl || player instanceof NewZenlerenPlayerControl;
    }

    @Override
    public boolean add(LelinkServiceInfo info) {
        boolean support = AppStore.getInstance().getBoolean("key_support_pic", false);
        return isSupportedWithFlag(info, support);
    }

    @Override
    public boolean remove(LelinkServiceInfo info) {
        boolean aBoolean = AppStore.getInstance().getBoolean("key_support_audio", false);
        return isSupportedWithFlag(info, aBoolean);
    }

    @Override
    public void connect3(LelinkServiceInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("LelinkServiceInfo can't be null");
        }
        Logger.info(TAG, "connect service info:" + info);
        AdManager.getInstance().reset();

        basePlayer = null;
        currentDevice = null;
        Map<Integer, com.hpplay.sdk.source.browse.b.b_2> serviceData = info.s();
        // When info.s() is null or empty, a single entry is built from C() and W() and stored
        // under key 1. Both port values in its map use W().
        if (serviceData == null || serviceData.isEmpty()) {
            Logger.info(TAG, "connect ZenlerenMultiServiceInfo :" + info.C() + " port:" + info.W());
            com.hpplay.sdk.source.browse.b.b_2 browserInfo = new com.hpplay.sdk.source.browse.b.b_2(1, 6);
            Map<String, String> map = new HashMap<>();
            map.put("vv", "2");
            map.put("lelinkport", "" + info.W());
            map.put("airplay", String.valueOf(info.W()));
            browserInfo.i = map;
            browserInfo.c = info.C();
            browserInfo.f = info.W();
            info.t0(1, browserInfo);
        }
        LinkServiceController connectController = new LinkServiceController(mContext);
        connectController.serviceInfo = info;
        connectController.sdkListener = mOptionCallback;
        connectController.callback = mConnectListener;
        connectController.init();
        // Set after the controller is initialised, so the next local source in setPlayerInfo
        // restarts the media cache.
        isConneted1 = true;
    }

    public ZenlerenService findDevice(LelinkServiceInfo info) {
        // Linear scan that returns the first pooled service whose non-null info matches with the
        // flag true. Exceptions are logged and give null.
        try {
            List<ZenlerenService> devList = deviceManager.getServices();

            for (int i = 0; i < devList.size(); i++) {
                if (devList.get(i).getServiceInfo() != null) {
                    if (deviceManager.isSameService(info, devList.get(i).getServiceInfo(), true)) {

                        Logger.debug(TAG, info.toString() + " devList : " + devList.get(i).getServiceInfo().toString());
                        return devList.get(i);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    /**
     * Type 2 needs basePlayer to be a Zenleren control. A null basePlayer fails, since instanceof is
     * false for null. Every other type passes.
     */
    public boolean isTypeAllowed(int type) {
        if (type == 2) {
            if (isSupportedPlayer(basePlayer)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isDelegateActive() {
        if (basePlayer != null && (basePlayer instanceof ZenlerenPlayerControl || basePlayer instanceof AirPlayPlayer)) {
            return true;
        }
        if (deviceManager.getServices() != null && deviceManager.getServices().size() > 0) {
            for (int i = 0; i < deviceManager.getServices().size(); i++) {
                BaseZenlerenPlayer engine = deviceManager.getServices().get(i).getEngine();
                if (engine instanceof ZenlerenPlayerControl || engine instanceof AirPlayPlayer) {
                    return true;
                }
            }
        }
        return false;
    }
}
