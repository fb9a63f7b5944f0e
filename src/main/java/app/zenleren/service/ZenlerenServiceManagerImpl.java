/*
 * Runs device discovery and authentication for a casting client. The constructor keeps the
 * application context, builds a BrowserManager and registers a network receiver and a minute-tick
 * receiver. initialize validates the setting, fills DeviceInfo and starts authentication through
 * AuthManager. AuthCallback records the outcome in the shared fields authSuccess, authErrorCode,
 * firstBoot, authSuccessTime and expireTime, and browse, the network receiver and the tick
 * receiver read those fields to decide whether to authenticate again. Most public calls forward to
 * browserManager, the PIN-code handler or background BrowseThread instances, and setOption sends
 * numeric opcodes to small setters that mostly return 1 when the argument is accepted and 0 when
 * not.
 */
package app.zenleren.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.common.utils.ThreadUtil;
import com.hpplay.common.utils.e_2;
import com.hpplay.common.utils.m_2;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import api.AuthListener;
import app.callback.BrowseCallback;
import api.DeviceStateListener;
import api.LelinkServiceManager;
import api.LelinkSetting;
import api.PinCodeListener;
import api.ThreadCallback;
import browse.BrowseThread;
import app.report.ApiConfig;
import cloud.AuthManager;
import app.report.DataReport;
import config.ConfigManager;
import device.DeviceInfo;
import option.OptionNames;
import pincode.PinCodeHandler;
import pincode.PinCodeInfo;
import user.Profile;
import util.IdGenerator;
import app.logging.Logger;
import util.StateUtil;

public class ZenlerenServiceManagerImpl implements LelinkServiceManager {

    public static final String TAG = "ZenlerenServiceManagerImpl";
    public static final String HAPPYCAST_PACKAGE = "com.hpplay.happycast";
    public LelinkServiceInfo serviceInfo;

    /**
     * Read from data.expire_time of a successful auth response. TimeTickReceiver multiplies it by
     * 1,800,000 to get its re-auth threshold in milliseconds. It stays 0 until a success, which
     * makes that threshold 0.
     */
    public int expireTime;
    /**
     * Stays true until the first auth result, success or failure. The network receiver only
     * retries authentication after that, so network events that arrive before the first result
     * never start a second auth.
     */
    public boolean firstBoot = true;
    public int buildOption;
    public AuthListener authListener;
    /**
     * Holds -100 until a failure is reported. After a failure with code 402, browse skips its
     * retry and the network receiver ignores every event. A later success doesn't reset this
     * value.
     */
    public int authErrorCode = -100;

    public BrowserManager browserManager;
    public Context context;
    public boolean authSuccess;
    public BrowseThread searchThread;

    public BrowseThread interactThread;
    public boolean browsing = false;
    public RelationHandler relationHandler;
    public PinCodeHandler pinCodeHandler;
    public PinCodeListener pinCodeListener;
    /**
     * Wall-clock milliseconds of the last success. It is 0 before any success, so the elapsed time
     * computed in TimeTickReceiver is then the whole current epoch time.
     */
    public long authSuccessTime;
    /**
     * Created with the object, so initAuth and authWithRetry can set its relation flag before any
     * auth result arrives.
     */
    public AuthCallback authCallback = new AuthCallback();
    public NetworkAndTimeChangeReceiver networkReceiver;
    public TimeTickReceiver timeTickReceiver;

    /**
     * Keeps the application context and never the passed Activity or Service, because the
     * receivers and the handler thread created here can outlive the caller. The receivers are
     * registered in this constructor, so release or opcode 65543 is what unregisters them.
     */
    public ZenlerenServiceManagerImpl(Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        // buildOption is only read by the startup log in initSdk.
        buildOption = 1;
        initBrowser();

        registerReceivers();
    }

    @Override
    public void setBrowseListener(BrowseCallback callback) {
        if (browserManager != null) {
            browserManager.setListener(callback);
        }
    }

    @Override
    public List<LelinkServiceInfo> getLocalServiceInfos() {
        if (browserManager == null) {
            return null;
        }
        return browserManager.getServices();
    }

    @Override
    public Object getOption(int key, Object... values) {
        Logger.info(TAG, "getOption option: " + OptionNames.nameOf(key));
        return null;
    }

    @Override
    public Object getOptionValue(int key, Object... values) {
        switch (key) {
            case 393217:
                return deleteLocalServiceInfo(values);

            default:
                break;
        }
        return null;
    }

    @Override
    public void addDevice(LelinkServiceInfo info) {

    }

    @Override
    public void addPinCodeServiceInfo(String pinCode, DeviceStateListener listener) {
        // When StateUtil.check accepts authSuccess, the listener is set on the shared PIN-code
        // handler before the code is queued. Otherwise nothing is queued, and a non-null listener
        // gets state 3 with a null device.
        if (StateUtil.check(authSuccess)) {
            getPinCodeHandler().setDeviceStateListener(listener);
            getPinCodeHandler().addInfo(new PinCodeInfo(pinCode));
        } else {
            if (listener != null) {
                listener.onStateChanged(3, null);
            }
            Logger.info(TAG, "addPinCodeServiceInfo auth failed");
        }
    }

    @Override
    public void connectDevice(String deviceInfo, DeviceStateListener listener) {
        if (browserManager != null) {
            browserManager.addQRServiceInfo(deviceInfo, listener);
        }
    }

    @Override
    public void deleteDevices(LelinkServiceInfo... serviceInfos) {
        if (browserManager != null) {
            browserManager.deleteDevices(serviceInfos);
        }
    }

    @Override
    public void setDebugMode(boolean enabled) {
        if (enabled) {
            m_2.p();
        } else {
            m_2.q(true);
        }
    }

    @Override
    public void initialize(LelinkSetting setting) {
        checkSetting(setting);
        initSdk(setting);

    }

    /**
     * Order matters here. ConfigManager and DeviceInfo are initialized before
     * DeviceInfo.getInstance is used. The credentials are stored in DeviceInfo before initAuth,
     * because browse, reInitAuth and TimeTickReceiver later read appKey, appSecret and appId back
     * from DeviceInfo rather than from the setting.
     */
    public final void initSdk(LelinkSetting setting) {
        Logger.info(TAG, "SourceSDK appkey:" + setting.getAppKey()
                + " version:" + "3.18.80"
                + " commitId:" + "0aa6b89"
                + " buildOption:" + buildOption);
        Logger.info(TAG, "DeviceInfo: model:" + Build.MODEL
                + " androidVersion:" + Build.VERSION.RELEASE);
        ConfigManager.init(context);
        DeviceInfo.init(context);
        //初始化appkey appSecrete
        DeviceInfo.getInstance().appKey = setting.getAppKey();
        DeviceInfo.getInstance().appSecret = setting.getAppSecret();
        DeviceInfo.getInstance().appId = setting.getAppId();

        // An empty tUid leaves whatever tUid DeviceInfo already holds.
        if (TextUtils.isEmpty(setting.getTUid())) {
            Logger.debug(TAG, "tUid is empty");
        } else {
            DeviceInfo.getInstance().tUid = setting.getTUid();
        }
        DataReport.initDataReport(context);
        // Only this first auth passes true for relation. The retries from browse and from the
        // network receiver pass false, so only this call's result can start the relation handler.
        initAuth(setting.getAppKey(), setting.getAppSecret(), setting.getAppId(), true);

        // The relation handler is only created here when an IMEI is known. Otherwise it waits for
        // the network receiver, which creates it on a connect while auth has not yet succeeded
        // after a first result.
        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getImei())) {
            Logger.info(TAG, "initDatas has imei");
            createRelationHandler();
        }
    }

    public final void initBrowser() {
        // Only the constructor calls this. Once release or opcode 65543 sets browserManager to
        // null, nothing rebuilds it, and every forwarding method then does nothing.
        browserManager = new BrowserManager(context, false);
    }

    public final boolean isDebugBuild() {
        // Because this is constant, the package-name check in browse is the only thing that
        // decides whether the marker file is consulted.
        return true;
    }

    @Override
    public void stopBrowse() {
        // The flag is cleared even when browserManager is already null.
        browsing = false;
        if (browserManager != null) {
            browserManager.stopBrowse();
        }

    }

    @Override
    public void cancelBrowse() {
        // Calls onDestroy but keeps the reference, unlike release, which calls stopAll and drops
        // browserManager.
        if (browserManager != null) {
            browserManager.onDestroy();
        }
    }

    @Override
    public void release() {
        Logger.debug(TAG, "release");
        if (browserManager != null) {
            browserManager.stopAll();
            browserManager = null;
        }

        if (interactThread != null) {
            interactThread.cancel();
        }

        if (searchThread != null) {
            searchThread.cancel();
        }

        releaseZenlerenRelationHandler();

        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        // reportStartup runs on every release call.
        DataReport.getInstance().reportStartup();

        if (timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    @Override
    public Object setOption(int opcode, Object... args) {
        Logger.info(TAG, "setOption option: " + OptionNames.nameOf(opcode));
        // Null or empty args return 0 before dispatch, which is why each setter below can read
        // args[0] without checking the length. Opcodes that aren't listed, and 65543, return null.
        if (args == null || args.length <= 0) {
            Logger.warn(TAG, "setOption invalid values");
            return 0;
        }
        switch (opcode) {
            case 1048615:
                return setLoginInfo(args);
            case 1048594:
                return setStaffInfo(args);
            case 1048593:
                return setConferenceServerUrl(args);
            case 65539:
                return setInteractListener(args);
            case 65540:
                return setAuthListener(args);
            case 65543: {
                // Tears down the browser, the interact thread and the network receiver the same
                // way release does. It leaves the search thread, the relation handler and the
                // time-tick receiver running.
                if (browserManager != null) {
                    browserManager.stopAll();
                    browserManager = null;
                }

                if (interactThread != null) {
                    interactThread.cancel();
                }
                if (networkReceiver != null) {
                    context.unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                }
                break;
            }
            case 65541: {
                return setFilterTv501Ver(args);
            }
            case 1048611:
                return setPinCodeListener(args);
            case 1048612:
                return addPinCodeInfo(args);
            default:
                break;
        }
        return null;
    }

    /**
     * Lazily creates one handler and keeps it for this manager's lifetime. The setters that assign
     * its result back to pinCodeHandler store the same object.
     */
    public final PinCodeHandler getPinCodeHandler() {
        if (pinCodeHandler == null) {
            pinCodeHandler = new PinCodeHandler(context);
        }
        return pinCodeHandler;
    }

    /**
     * Null is accepted and returns 1 without changing DeviceInfo. Only a Boolean is stored, and
     * any other type returns 0.
     */
    public final int setFilterTv501Ver(Object[] args) {
        Logger.info(TAG, "setFilterTv501Ver: " + args[0]);
        if (args[0] == null) {
            return 1;
        }
        if (args[0] instanceof Boolean) {
            DeviceInfo.getInstance().filterTv501Ver = ((Boolean) args[0]);
            return 1;
        } else {
            Logger.warn(TAG, "setFilterTv501Ver values is Invalid");
            return 0;
        }
    }

    /**
     * Null returns 1 and keeps the previous listener. authListener only reaches AuthManager inside
     * initAuth, so in this class a listener set after initialize is not handed to AuthManager.
     */
    public final int setAuthListener(Object[] args) {
        Logger.info(TAG, "setAuthListener: " + args[0]);
        if (args[0] == null) {
            return 1;
        }
        if (args[0] instanceof AuthListener) {
            authListener = (AuthListener) args[0];
            return 1;
        } else {
            Logger.warn(TAG, "setAuthListener values is Invalid");
            return 0;
        }
    }

    public final int setInteractListener(Object[] args) {
        // args[0] must be a ThreadCallback and args[1] a list. A wrong type or a missing second
        // argument throws, is caught, and ends in 0. A still-running interact thread also gives 0,
        // so this method never starts a second thread while one is active.
        try {
            ThreadCallback cb = (ThreadCallback) args[0];
            // Unchecked cast: the list's element type isn't verified here.
            List<LelinkServiceInfo> serviceInfos = (List<LelinkServiceInfo>) args[1];
            if (cb != null && serviceInfos != null) {
                if (interactThread == null || interactThread.isStopped()) {
                    interactThread = new BrowseThread(cb, serviceInfos);
                    interactThread.start();
                    return 1;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        Logger.warn(TAG, "setInteractListener values is Invalid");
        return 0;
    }

    public final int setConferenceServerUrl(Object[] args) {
        Logger.info(TAG, "setConferenceServerUrl: " + args[0]);
        if (args.length < 1) {
            Logger.info(TAG, "setConferenceServerUrl need more parameter");
            return 0;
        }
        // Only a String starting with "http" is accepted. Cutting at the last slash removes just
        // one trailing slash, so a value ending in two slashes keeps one. ApiConfig.reload runs
        // after the field changes.
        if (args[0] instanceof String) {
            String str = args[0].toString();
            if (str.startsWith("http")) {
                if (str.endsWith("/")) {
                    ApiConfig.conferenceServerUrl = str.substring(0, str.lastIndexOf("/"));
                } else {
                    ApiConfig.conferenceServerUrl = str;
                }
                ApiConfig.reload();
                return 1;
            }
        }
        Logger.warn(TAG, "setConferenceServerUrl values is Invalid");
        return 0;
    }

    public final int setStaffInfo(Object[] args) {
        if (args.length < 2) {
            Logger.info(TAG, "setStaffInfo need more parameter");
            return 0;
        }
        Object value0 = args[0];
        Object value1 = args[1];
        Logger.info(TAG, "setStaffInfo value0:" + value0 + " value1:" + value1);
        // Both values are stored only when both are Strings. Every path returns 0, including the
        // one that stores them.
        if (value0 instanceof String && value1 instanceof String) {
            DeviceInfo.getInstance().staffId = (String) value0;
            DeviceInfo.getInstance().staffName = (String) value1;
        }
        return 0;
    }

    public final Object setLoginInfo(Object[] value) {

        Logger.info(TAG, "LEBO_OPTION_27 value: " + value[0]);
        // A Profile goes to DeviceInfo.setProfile and returns 1; null or any other type returns 0.
        if (value[0] == null) {
            return 0;
        }
        if (value[0] instanceof Profile) {
            DeviceInfo.getInstance().setProfile((Profile) value[0]);
            return 1;
        }

        return 0;
    }

    public void authWithRetry(String appKey, String tuid, String uid, boolean isRelation) {
        // The relation flag is set before the idle check. When an auth is already in progress, its
        // pending result is therefore judged with this new flag even though no retry starts.
        authCallback.setRelationEnabled(isRelation);
        if (AuthManager.getInstance().isIdle()) {
            Logger.info(TAG, "authRetry  start");
            AuthManager.getInstance().retryAuth(appKey, tuid, uid);
        } else {
            Logger.info(TAG, "auth in use");
        }
    }

    @Override
    public void updateAuthInfo() {
        // Only reports a freshly generated id together with appId; no authentication happens here.
        DataReport.getInstance().reportCode(IdGenerator.generate(), DeviceInfo.getInstance().appId);
    }

    @Override
    public void browse(int type) {
        int tmpType = type;
        // outside the happycast app, browsing falls back to type 0 unless the debug marker file exists
        if (!HAPPYCAST_PACKAGE.equalsIgnoreCase(context.getPackageName())) {
            if (isDebugBuild()) {
                if (!new File(e_2.d(DeviceInfo.getInstance().storage.getString("sdcard_hpplay"), "lebo_debug")).exists()) {
                    tmpType = 0;
                }
            }
        }
        // Set before the auth check and even when browserManager is null.
        browsing = true;

        Logger.info(TAG, "browse isAuthSuccess:" + authSuccess);
        if (!authSuccess) {
            // Browsing is not held back until auth finishes. The retry runs with relation disabled
            // and only when the last failure wasn't 402, then browsing starts at once.
            if (authErrorCode != 402) {
                Logger.info(TAG, "retry initAuth");
                authWithRetry(DeviceInfo.getInstance().appKey, DeviceInfo.getInstance().appSecret, DeviceInfo.getInstance().appId, false);
            }
        }

        if (browserManager != null) {
            browserManager.startBrowse(tmpType);
        } else {
            Logger.warn(TAG, "browse BrowserManager is null");
        }
    }

    /**
     * An inner, non-static class so it can write the outer manager's shared auth fields.
     * relationEnabled decides whether a result may start the relation handler.
     */
    public class AuthCallback implements AuthListener {

        public boolean relationEnabled;

        @Override
        public void onAuthFailed(int errorCode) {
            Logger.debug(TAG, "initAuth onAuthFailed");
            firstBoot = false;
            authSuccess = false;
            authErrorCode = errorCode;
            if (errorCode != 402) {
                String tid = DeviceInfo.getInstance().tid;
                String token = DeviceInfo.getInstance().token;
                Logger.debug(TAG, "onAuthFailed tid:" + tid + " hasToken:" + !TextUtils.isEmpty(token));
                if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(token)) {
                    if (browserManager != null) {
                        browserManager.suspendSync();
                    }
                    if (relationHandler != null && relationEnabled) {
                        relationHandler.start();
                    } else {
                        releaseZenlerenRelationHandler();
                    }
                }
            }

        }

        @Override
        public void onAuthSuccess(String tid, String result) {
            Logger.info(TAG, "initAuth onAuthSuccess");
            authSuccess = true;
            firstBoot = false;
            if (browserManager != null) {
                browserManager.suspendSync();
            }

            if (relationHandler != null && relationEnabled) {
                relationHandler.start();
            }

            // The time is recorded before parsing, so a malformed result still restarts the tick
            // timer and keeps the previous expireTime. A result whose data object has expire_time
            // 24 sets expireTime to 24.
            authSuccessTime = System.currentTimeMillis();
            try {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                expireTime = jsonObject.getInt("expire_time");
                Logger.info(TAG, "onAuthSuccess: expireTime =" + expireTime);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        public void setRelationEnabled(boolean v) {
            relationEnabled = v;
        }
    }

    /**
     * args[1] and args[2] are used as screen width and height only when there are at least three
     * args and both are Integers; otherwise the code-only constructor is used. Every info queued
     * here gets autoConnect true. Unlike addPinCodeServiceInfo, there is no auth check.
     */
    public final int addPinCodeInfo(Object[] args) {
        Logger.info(TAG, "LEBO_OPTION_24 value: " + args[0]);
        Object value = args[0];
        Object screenWidth = null;
        Object screenHeight = null;
        if (args.length >= 3) {
            screenWidth = args[1];
            screenHeight = args[2];
        }
        if (value == null) {
            return 0;
        }
        if (value instanceof String) {
            pinCodeHandler = getPinCodeHandler();
            PinCodeInfo info;
            if (screenWidth instanceof Integer && screenHeight instanceof Integer) {
                info = new PinCodeInfo((String) value, (Integer) screenWidth, (Integer) screenHeight);

            } else {
                info = new PinCodeInfo((String) value);
            }
            info.autoConnect = true;
            pinCodeHandler.addInfo(info);
            return 1;
        }
        return 0;
    }

    public final int deleteLocalServiceInfo(Object[] args) {
        Logger.debug(TAG, "deleteLocalServiceInfo");
        // Returns 0 when the first argument is missing, null or not a LelinkServiceInfo, and 1
        // otherwise.
        if (args == null || args.length < 1) {
            Logger.warn(TAG, "deleteLocalServiceInfo invalid values");
            return 0;
        }
        Object value = args[0];
        if (value == null || !(value instanceof LelinkServiceInfo)) {
            Logger.warn(TAG, "deleteLocalServiceInfo invalid values");
            return 0;
        }
        LelinkServiceInfo info = (LelinkServiceInfo) value;
        return 1;
    }

    public final int setPinCodeListener(Object[] args) {
        Logger.info(TAG, "LEBO_OPTION_23 value: " + args[0]);
        Object value = args[0];
        pinCodeHandler = getPinCodeHandler();
        // Null clears the listener and still returns 1; any type other than PinCodeListener
        // returns 0.
        if (value == null) {
            pinCodeHandler.setListener(null);
            return 1;
        } else if (value instanceof PinCodeListener) {
            pinCodeHandler.setListener((PinCodeListener) value);
            return 1;
        }

        return 0;
    }

    public final void startSearchThread(final List<LelinkServiceInfo> serviceInfos, final DeviceStateListener listener) {
        try {
            // The callback ignores its code and object and reports state 1 with the first list
            // element. The thread only starts when the list is non-empty, so get(0) always has an
            // element when this runs.
            ThreadCallback cb = new ThreadCallback() {
                @Override
                public void onResult(int code, Object o) {
                    listener.onStateChanged(1, serviceInfos.get(0));
                }
            };
            if (serviceInfos != null && serviceInfos.size() > 0) {
                // No new thread starts while a previous search thread is still running; the call
                // returns without notice.
                if (searchThread == null || searchThread.isStopped()) {
                    searchThread = new BrowseThread(cb, serviceInfos);
                    searchThread.start();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public final void checkSetting(LelinkSetting setting) {
        // appId and tUid are not checked, so either may be empty after initialize.
        if (setting == null) {
            throw new IllegalArgumentException("LelinkSetting can't be null");
        }
        if (TextUtils.isEmpty(setting.getAppKey())) {
            throw new IllegalArgumentException("Appkey can't be empty");
        }
        if (TextUtils.isEmpty(setting.getAppSecret())) {
            throw new IllegalArgumentException("AppSecret can't be empty");
        }
    }

    /**
     * 认证
     */
    public final void initAuth(String appKey, String tuid, String uid, boolean isRelation) {
        // AuthManager.init runs before the listener is registered and auth is called. The relation
        // flag is set before the call so the result is judged with it.
        AuthManager.getInstance().init(context);
        AuthManager.getInstance().setAuthListener(authListener);
        authCallback.setRelationEnabled(isRelation);
        AuthManager.getInstance().setAuthListener(authCallback);
        AuthManager.getInstance().auth(appKey, tuid, uid);
    }

    /**
     * 创建关联性Handler
     */
    public final void createRelationHandler() {
        Logger.debug(TAG, "initZenlerenRelationHandler");
        // Returns early when a handler exists, so repeated calls from the network receiver don't
        // start extra threads.
        if (relationHandler != null) {
            Logger.debug(TAG, "zenlerenRelationHandler is initiate");
            return;
        }
        HandlerThread thread = new HandlerThread("ZenlerenRelationHandler");
        // The thread must be started before getLooper, since a HandlerThread only has a looper
        // once it runs.
        thread.start();
        relationHandler = new RelationHandler(context, thread.getLooper());
    }

    /**
     * 释放关联性Handler
     */
    public final void releaseZenlerenRelationHandler() {
        Logger.debug(TAG, "releaseZenlerenRelationHandler");
        if (relationHandler != null) {
            // The field is nulled after release so a later createRelationHandler builds a fresh
            // handler.
            relationHandler.release();
            relationHandler = null;
        }
    }

    public final void registerReceivers() {

        // The null checks make a repeated call harmless. Both receivers hold this manager only
        // weakly.
        if (networkReceiver == null) {
            networkReceiver = new NetworkAndTimeChangeReceiver(this);
            IntentFilter networkChangeFilter = new IntentFilter();
            networkChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, networkChangeFilter);
        }

        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(this);
            IntentFilter timeTickFilter = new IntentFilter();
            // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in
            // code, as this one is.
            timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
            context.registerReceiver(timeTickReceiver, timeTickFilter);
        }
    }

    /**
     * 网络改变广播接收
     */
    public static class NetworkAndTimeChangeReceiver extends BroadcastReceiver {
        /**
         * Set on a wifi connect. A disconnect is only acted on after a connect has been seen, so
         * disconnects that come first are ignored.
         */
        public boolean isWifiConnect = false; // wifi网络连接
        /**
         * The first event that reaches a first-change check only clears this flag and returns,
         * without notifying the browser.
         */
        public boolean firstNetworkChange = true;
        /**
         * A weak reference, so a registered receiver doesn't keep the manager alive; onReceive
         * returns once the manager is collected.
         */
        public WeakReference<ZenlerenServiceManagerImpl> managerRef;
        public int retryCount = 0;

        public NetworkAndTimeChangeReceiver(ZenlerenServiceManagerImpl browseManager) {
            managerRef = new WeakReference<ZenlerenServiceManagerImpl>(browseManager);
        }

        public final void reInitAuth(final ZenlerenServiceManagerImpl manager) {
            // Runs only while unauthenticated. It passes ThreadUtil.N a task whose d method calls
            // authWithRetry with relation disabled, together with 1 and TimeUnit.SECONDS;
            // authWithRetry itself does nothing while AuthManager is busy.
            if (!manager.authSuccess) {
                Logger.debug(TAG, "reInitAuth run");
                ThreadUtil.N(new ThreadUtil.e_2<Void>() {
                    @Override
                    public Void d() {
                        Logger.debug(TAG, "reInitAuth run");
                        manager.authWithRetry(DeviceInfo.getInstance().appKey, DeviceInfo.getInstance().appSecret, DeviceInfo.getInstance().appId, false);
                        return null;
                    }

                    @Override
                    public void g(Void aVoid) {

                    }
                }, 1L, TimeUnit.SECONDS);
            }
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (managerRef == null) {
                Logger.debug(TAG, "NetworkAndTimeChangeReceiver ZenlerenServiceManagerImpl reference is null");
                return;
            }
            if (managerRef.get() == null) {
                Logger.debug(TAG, "NetworkAndTimeChangeReceiver ZenlerenServiceManagerImpl is null");
                return;
            }
            final ZenlerenServiceManagerImpl manager = managerRef.get();
            // After a 402 failure, every network event is ignored.
            if (manager.authErrorCode == 402) {
                return;
            }
            String action = intent.getAction();
            try {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                    if (info != null) {
                        boolean isConnected = info.isConnected();
                        NetworkInfo.State state = info.getState();

                        if (state == NetworkInfo.State.CONNECTED) {
                            Logger.debug(TAG, "wifi connect  " + isConnected);
                            if (isConnected) {
                                isWifiConnect = true;
                                Logger.debug(TAG, "isFirstBoot:" + manager.firstBoot);
                                // The auth retry and relation-handler creation come before the
                                // first-change check, so even the very first connect after
                                // registration can retry auth; only the browser notification is
                                // skipped.
                                if (!manager.firstBoot) {
                                    if (!manager.authSuccess) {
                                        reInitAuth(manager);
                                        manager.createRelationHandler();
                                    }
                                }
                                if (firstNetworkChange) {
                                    Logger.debug(TAG, "firstNetworkChange in NetworkAndTimeChangeReceiver");
                                    firstNetworkChange = false;
                                    return;
                                }
                                Logger.debug(TAG, "wifi connected");

                                if (manager.browserManager != null) {
                                    manager.browserManager.onWifiEnabled();
                                }
                                Logger.debug(TAG, "firstNetworkChange in NetworkAndTimeChangeReceiver");
                            }
                            // The ImServer entry is current milliseconds, then "@", then the
                            // address. It is written for a CONNECTED state that wasn't swallowed
                            // as the first change, including the case where isConnected is false.
                            if (null != manager.context) {
                                if (!TextUtils.isEmpty(ApiConfig.imServerAddress)) {
                                    ConfigManager.getInstance().put("ImServer", System.currentTimeMillis() + "@" + ApiConfig.imServerAddress);
                                }
                            }
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            // Handled only when a connect was seen earlier and the info reports
                            // not connected. Releasing the relation handler lets a later connect
                            // recreate it.
                            if (isWifiConnect) {
                                if (!isConnected) {
                                    isWifiConnect = false;
                                    if (firstNetworkChange) {
                                        Logger.debug(TAG, "firstNetworkChange in NetworkAndTimeChangeReceiver");
                                        firstNetworkChange = false;
                                        return;
                                    }
                                    Logger.info(TAG, "wifi disconnected");
                                    if (manager.browserManager != null) {
                                        manager.browserManager.onWifiDisabled();
                                    }
                                    manager.releaseZenlerenRelationHandler();
                                }
                            }

                        }
                    }
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                    NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(context);
                    Logger.info(TAG, "networkType:" + networkType);
                    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // Only mobile-type connectivity changes are handled; other types fall through
                    // with no effect.
                    if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                            if (!manager.firstBoot) {
                                if (!manager.authSuccess) {
                                    reInitAuth(manager);
                                    manager.createRelationHandler();
                                }
                            }
                            if (firstNetworkChange) {
                                Logger.debug(TAG, "firstNetworkChange in NetworkAndTimeChangeReceiver");
                                firstNetworkChange = false;
                                return;
                            }
                            Logger.info(TAG, "mobile is open");
                            if (manager.browserManager != null) {
                                manager.browserManager.onMobileEnabled();
                            }
                            if (null != manager.context) {

                                if (!TextUtils.isEmpty(ApiConfig.imServerAddress)) {
                                    ConfigManager.getInstance().put("ImServer", System.currentTimeMillis() + "@" + ApiConfig.imServerAddress);
                                }
                            }
                        } else {
                            // onMobileDisabled is skipped when the current network type is wifi,
                            // so moving from mobile to wifi doesn't report mobile as off.
                            if (!NetworkUtil.NetworkType.NETWORK_WIFI.equals(networkType)) {
                                if (firstNetworkChange) {
                                    Logger.debug(TAG, "firstNetworkChange in NetworkAndTimeChangeReceiver");
                                    firstNetworkChange = false;
                                    return;
                                }
                                Logger.info(TAG, "mobile is close");
                                if (manager.browserManager != null) {
                                    manager.browserManager.onMobileDisabled();
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static class TimeTickReceiver extends BroadcastReceiver {
        public WeakReference<ZenlerenServiceManagerImpl> managerRef;

        public TimeTickReceiver(ZenlerenServiceManagerImpl browseManager) {
            managerRef = new WeakReference<ZenlerenServiceManagerImpl>(browseManager);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                if (managerRef == null) {
                    Logger.debug(TAG, "TimeTickReceiver ZenlerenServiceManagerImpl reference is null");
                    return;
                }
                if (managerRef.get() == null) {
                    Logger.debug(TAG, "TimeTickReceiver ZenlerenServiceManagerImpl is null");
                    return;
                }
                final ZenlerenServiceManagerImpl manager = managerRef.get();
                long currentTime = System.currentTimeMillis();
                Logger.info(TAG, "TimeTickReceiver start auth again " + (currentTime - manager.authSuccessTime) + " authSuccessTime " + manager.authSuccessTime);
                // Re-auth runs when the token is empty or the elapsed time reaches expireTime
                // times 1,800,000 ms. With expireTime 24 the threshold is 43,200,000 ms, twelve
                // hours. With expireTime 0, as before any success, every minute tick calls auth.
                if ((currentTime - manager.authSuccessTime >= manager.expireTime * 60 * 60 * 500) || TextUtils.isEmpty(DeviceInfo.getInstance().token)) {
                    Logger.debug(TAG, "TimeTickReceiver start auth again");
                    AuthManager.getInstance().auth(DeviceInfo.getInstance().appKey, DeviceInfo.getInstance().appSecret, DeviceInfo.getInstance().appId);
                }

            }
        }
    }

}
