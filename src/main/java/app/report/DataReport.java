/*
 * Builds analytics reports from device, network and app fields and sends them to fixed endpoints
 * in ApiConfig, through one shared instance. initDataReport must run first: it initialises
 * SdkDispatcher and creates the instance, and only then does getInstance return it. All report
 * methods except reportCrash and reportRelation work the same way: they take buildBaseParams,
 * append their own fragment that starts with a separator, wrap the text in an HttpRequest inside a
 * PackageReportRequest, and pass it to sendRequest. reportCrash merges the base fields into a map
 * and enqueues it directly on HttpClient. reportRelation builds its own map and never calls
 * buildBaseParams. The login report stores its last device fragment and a timestamp in AppStore,
 * and these decide whether the full field set is sent again.
 */
package app.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceIdUtil;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.picture.AppInfoHelper;
import app.store.AppStore;
import device.DeviceInfo;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import app.logging.Logger;
import packagereport.PackageReportRequest;
import packagereport.SdkDispatcher;

public class DataReport {

    /**
     * Every Logger call in this class uses this tag.
     */
    public static final String TAG = "SourceDataReport";
    // 获取源数据上传报告的实例
    public static DataReport instance = null;

    // 参数与值之间的连接符号
    private static final String PARAM_LINK = "=";
    // 参数中多个参数之间的分隔符号
    private static final String PARAM_SEPARATOR = "&";
    /**
     * buildBaseParams appends this as a value, and sendRequest sets the same "2.1" as a literal
     * label on each dispatched request.
     */
    private static final String HTTP_VERSION = "2.1";
    public static final String VERSION_FLAG = "1";
    /**
     * The constructor builds this default header map. sendRequest assigns it by reference to any
     * request that has no headers, so a change to one of those requests' headers changes this map
     * and every later request that shares it.
     */
    public Map<String, String> headers;
    public static final String PLATFORM_ID = "2004";
    public static final String CLIENT_TYPE = "5";
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_WIRED = 1;
    public static final int EVENT_TYPE_CONNECT = 3;
    public static final int EVENT_TYPE_SHOW = 4;
    public static final int EVENT_TYPE_CLICK = 5;
    public static final int AD_ID_BASE = 1001;
    public static final int AD_ID_ALT = 1103;
    /**
     * reportRelation compares lng and lat to this value with exact double equality and leaves out
     * a coordinate that equals it.
     */
    public static final double INVALID_COORD = 200;
    public Context context;
    /**
     * initInstance sets this once to the creation time in milliseconds. It then stays the same for
     * the life of the instance and goes into every base parameter string.
     */
    public String sessionId = "";
    /**
     * This is the DeviceInfo singleton captured at construction. buildBaseParams reads deviceHash
     * and appId from it, while the token and app key are fetched fresh from
     * DeviceInfo.getInstance() on each call.
     */
    public DeviceInfo config;


    /**
     * The interactive-ad, ad-request and sub-ad fragments send this as their first field, whatever
     * adType the caller passes.
     */
    public final static int AD_TYPE_BANNER = 100;
    /**
     * This is the only adType value for which reportInteractiveAdEvent appends the resolution.
     */
    public final static int AD_TYPE_INTERACTIVE = 102;

    /**
     * 获得DataReport对象的实例
     */
    public static DataReport getInstance() {
        // Nothing is created lazily here: a call before initDataReport/initInstance throws
        // NullPointerException instead of returning null.
        if (instance != null) {
            return instance;
        } else {
            throw new NullPointerException("must call after initDataReport");
        }
    }


    /**
     * Maps NetworkUtil's type to a report code. 2G, 3G and 4G all give 5. Wi-Fi with subtype 0
     * gives NET_TYPE_WIFI (1), and Wi-Fi with any other subtype gives 2. Every other type falls to
     * the default and gives NET_TYPE_NONE (0). For example, Wi-Fi with subtype 3 returns 2.
     */
    public static int getNetworkType(Context context) {
        int networkType = NET_TYPE_NONE;
        NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(context);
        switch (type) {
            case NETWORK_2G:
            case NETWORK_3G:
            case NETWORK_4G:
                networkType = 5;
                break;
            case NETWORK_WIFI:
                int subType = NetworkUtil.getWifiSubType(context);
                if (subType == 0) {
                    networkType = NET_TYPE_WIFI;
                } else {
                    networkType = 2;
                }
                break;
            default:
                break;
        }
        return networkType;
    }

    /**
     * SdkDispatcher is initialised before the instance exists. Both receive the application
     * context rather than the passed one, so the long-lived instance keeps no reference to a
     * short-lived context such as an Activity.
     */
    public static void initDataReport(Context context) {
        Logger.info(TAG, "initDataReport");
        SdkDispatcher.init(context.getApplicationContext(), "");
        initInstance(context.getApplicationContext());
    }

    /**
     * 初始化dataReport的一个实例，系统中应只存在一个DataReport的实例。
     *
     * @param context 上下文
     */

    public static void initInstance(Context context) {
        synchronized (DataReport.class) {
            synchronized (DataReport.class) {
                // The null check runs under the class lock, so only the first call creates the
                // instance. Later calls, even with another context, leave the existing instance
                // and its sessionId unchanged.
                if (instance == null) {
                    instance = new DataReport(context);
                    // The session id is the decimal string of System.currentTimeMillis() at
                    // creation, and it is set only here.
                    instance.sessionId = String.valueOf(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * constructor of DataReport
     * 构造函数
     */
    public DataReport(Context context) {
        this.context = context;
        this.config = DeviceInfo.getInstance();
        headers = new HashMap<String, String>();
        // Any request that arrives at sendRequest without its own headers gets Connection: close
        // from this map.
        headers.put("Connection", "close");
    }

    public final void sendRequest(PackageReportRequest request) {
        HttpRequest.RequestParams requestParams = request.request.params;
        Map<String, String> headers = requestParams.headers;
        if (headers == null) {
            requestParams.headers = this.headers;
        } else {
            headers.put("Connection", "close");
        }
        request.label = "2.1";
        SdkDispatcher.send(request);
    }

    /**
     * 上传异常信息
     *
     * @param errorInfo 异常信息
     */
    public void reportCrash(Map<String, String> errorInfo) {
        // The caller's errorInfo map is changed in place. Any base field whose key already exists
        // in errorInfo overwrites the caller's value.
        String baseParams = buildBaseParams();
        if (!TextUtils.isEmpty(baseParams)) {
            String[] datas = baseParams.split("&");
            for (int i = 0; i < datas.length; i++) {
                String data = datas[i];
                if (!TextUtils.isEmpty(data)) {
                    if (data.contains("=")) {
                        // A fragment such as "k=v" splits into two parts and is kept. A value that
                        // holds another "=" gives three parts, and a fragment with nothing after
                        // "=" gives one part, because String.split drops trailing empty strings.
                        // Both of those are skipped without error.
                        String[] cc = data.split("=");
                        if (cc != null && cc.length == 2) {
                            String k = cc[0];
                            String v = cc[1];
                            errorInfo.put(k, v);
                        }
                    }
                }
            }
        }
        // The crash report skips sendRequest and SdkDispatcher, so the default headers and the
        // "2.1" label are not applied. The merged map is serialised with
        // AppInfoHelper.toQueryString and sent to CRASH_URL.
        HttpRequest request = new HttpRequest(ApiConfig.CRASH_URL, AppInfoHelper.toQueryString(errorInfo), 3);
        // Connect and read timeouts are each 5 × 1000 = 5000 ms, and retryCount allows one retry.
        request.params.connectTimeout = 1000 * 5;
        request.params.readTimeout = 1000 * 5;
        request.params.retryCount = 1;
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest httpRequest) {
                // The response is only logged. A failed crash upload is not stored or retried
                // beyond the request's own retryCount.
                Logger.info(TAG, "crash onRequestResult = " + httpRequest.response.result);
            }
        };
        HttpClient.getInstance().enqueue(request, callback);
    }

    /**
     * 获取post params
     *
     * @return params
     */
    public final String buildBaseParams() {
        // Each field is followed by PARAM_SEPARATOR except the last (the Bluetooth name), so the
        // string has no trailing separator. That is why every caller's fragment starts with "&".
        // Values are appended exactly as the helpers return them, without URL encoding.
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(PARAM_LINK);
        sb.append(config.deviceHash);
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        sb.append(DeviceIdUtil.getDeviceId(context));
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        // The token is read from the DeviceInfo singleton on each call, so a token refreshed after
        // construction shows up in the next report.
        sb.append(DeviceInfo.getInstance().getToken());
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        sb.append(HTTP_VERSION);
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        sb.append(PLATFORM_ID);
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        // Every report built after initInstance carries this same session id.
        sb.append(sessionId);
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        sb.append(config.appId);
        sb.append(PARAM_SEPARATOR);
        sb.append("");
        sb.append(PARAM_LINK);
        sb.append(DeviceInfo.getInstance().getAppKey());
        sb.append(PARAM_SEPARATOR);
        sb.append("");
        sb.append(AppInfoHelper.getAppTag(context));
        sb.append(PARAM_SEPARATOR);

        sb.append("");
        sb.append(PARAM_LINK);
        // This fixed version literal also appears after "&csv=" in reportLogin; if one changes,
        // the other needs changing too.
        sb.append("3.18.80");
        sb.append(PARAM_SEPARATOR);
        // The MAC here comes from DeviceUtil, while the login, ad and relation reports use
        // DeviceInfo.getMac().
        String address = DeviceUtil.getMacAddress(context);
        sb.append("");
        sb.append(address);
        sb.append(PARAM_SEPARATOR);
        //os version
        sb.append("");
        sb.append(Build.VERSION.SDK_INT);
        sb.append(PARAM_SEPARATOR);
        sb.append("");
        sb.append(DeviceUtil.getBluetoothName());
        return sb.toString();
    }

    /**
     * 上传登录信息
     */
    public void reportLogin(String did) {
        // In both branches below, this uppercased MAC is appended directly after the base params.
        String mac = "" + DeviceInfo.getInstance().getMac().toUpperCase();
        String cpuid = null;
        // The first did lookup is guarded. If it throws, cpuid stays null and StringBuilder.append
        // writes the text "null" into the fragment.
        try {
            cpuid = DeviceInfo.getInstance().getDid();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        String deviceInfo = DeviceUtil.getCpuSerial();
        // This identity fragment (deviceSb) is sent only on the full path. It is never persisted
        // or compared, so changes to the fields in it alone do not trigger a full upload.
        StringBuilder deviceInfoSb = new StringBuilder();

        deviceInfoSb.append("");
        deviceInfoSb.append(cpuid);
        deviceInfoSb.append("");
        deviceInfoSb.append(Build.MODEL);
        deviceInfoSb.append("");
        deviceInfoSb.append("1");
        deviceInfoSb.append("");
        deviceInfoSb.append(context.getPackageName());
        deviceInfoSb.append("&cpuid=");
        deviceInfoSb.append(deviceInfo);
        deviceInfoSb.append("&did=");
        deviceInfoSb.append(DeviceInfo.getInstance().getDid());
        deviceInfoSb.append("");
        deviceInfoSb.append(Build.MANUFACTURER);
        String deviceSb = deviceInfoSb.toString();
        StringBuilder deviceSb1 = new StringBuilder();
        deviceSb1.append(DeviceUtil.getBluetoothName());
        deviceSb1.append("");
        deviceSb1.append(Build.MODEL);
        deviceSb1.append("&csv=");
        deviceSb1.append("3.18.80");
        deviceSb1.append("");
        deviceSb1.append(Locale.getDefault().getLanguage());
        deviceSb1.append("");
        deviceSb1.append(Build.VERSION.RELEASE);
        deviceSb1.append("");
        deviceSb1.append(NetworkUtil.getNetType(context));
        // deviceSb2 is the value that is persisted and compared. Only a change in the Bluetooth
        // name, model, version literal, language, OS release or net type (or, for the test
        // package, the did argument) makes the next login send the full set.
        String deviceSb2 = deviceSb1.toString();
        try {
            String testPkg = "com.hpplay.sdk.source.test";
            // Only when the app's package name matches this fixed test package, ignoring case, is
            // the caller's did appended. That makes the did part of the stored comparison value.
            if (testPkg.equalsIgnoreCase(context.getPackageName())) {
                deviceSb2 += "" + did;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        String loginParams;
        // The defaults are null and 0. The first login ever takes the full branch, because
        // toString never returns null and so can never equal a missing stored value.
        String lastLoginParams = AppStore.getInstance().getString("key_login_params", null);
        long lastLoginParamsTime = AppStore.getInstance().getLong("key_login_params_time", 0L);
        // 参数未变且上次记录不超过30天时，只上报基础参数
        if (TextUtils.equals(deviceSb2, lastLoginParams) && System.currentTimeMillis() - lastLoginParamsTime <= 2592000000L) {
            loginParams = buildBaseParams() + mac;
        } else {
            // The full branch stores the new fragment and writes -1 as the time. Until the
            // callback replaces it, now − (−1) exceeds the window, so every later login keeps
            // sending the full set.
            loginParams = buildBaseParams() + mac + deviceSb + deviceSb2;
            AppStore.getInstance().putString("key_login_params", deviceSb2);
            AppStore.getInstance().putLong("key_login_params_time", -1L);
        }

        HttpCallback listener = new HttpCallback() {
            @Override
            public void onRequestResult(HttpRequest request) {
                if (request.response.resultType == 0) {
                    Logger.debug(TAG, "authSDK onRequestResult  type: " + request.response.resultType + " result:" + request.response.result);
                    // The time is stamped only when it is ≤ 0, which means after a full upload
                    // wrote −1 or when no time was ever stored. A successful short upload keeps
                    // the existing stamp, so the 30 days count from the first successful full
                    // upload after a change.
                    if (AppStore.getInstance().getLong("key_login_params_time", 0L) <= 0L) {
                        AppStore.getInstance().putLong("key_login_params_time", System.currentTimeMillis());
                    }
                }
            }
        };
        PackageReportRequest reportRequest = new PackageReportRequest();
        reportRequest.callback = listener;
        reportRequest.request = new HttpRequest(ApiConfig.LOGIN_URL, loginParams, 3);
        sendRequest(reportRequest);
    }

    /**
     * The startup report is the base params followed by this builder's content. It is sent through
     * sendRequest without a callback, so its result is not observed.
     */
    public void reportStartup() {
        StringBuilder builder = new StringBuilder();

        builder.append("");

        PackageReportRequest r = new PackageReportRequest();
        String params = buildBaseParams() + builder.toString();
        r.request = new HttpRequest(ApiConfig.STARTUP_URL, params, 3);
        sendRequest(r);
    }


    /**
     * 广告事件上报
     *
     * @param amid  广告id
     * @param adact 事件
     * @param adpos 广告位置
     */
    public void reportAdEvent(String amid, String adact, String adpos) {
        // reportCode posts to the same AD_EVENT_URL and puts 608 in this position instead of this
        // code.
        String type = "609";
        StringBuffer stringBuffer = new StringBuffer();
        // The leading separator joins this fragment onto buildBaseParams, which ends without one.
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(type);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(adact);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(amid);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(adpos);

        PackageReportRequest request = new PackageReportRequest();
        String sb = buildBaseParams() + stringBuffer.toString();
        request.request = new HttpRequest(ApiConfig.AD_EVENT_URL, sb, 3);
        sendRequest(request);
        // The full endpoint and parameter string are logged at debug level after the request is
        // handed off.
        Logger.debug(TAG, ApiConfig.AD_EVENT_URL + sb);
    }


    /**
     * 连接结果上报
     */
    public void reportConnect(int protocolType, int networkType, int result, long latencyTime, String secretKey, String model, String manufactory
            , int connectType, String apmac) {
        // The timestamp is taken when the report is built, not when the connection happened. The
        // connection's duration comes separately in latencyTime.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(protocolType);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(result);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(System.currentTimeMillis());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(latencyTime);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(secretKey);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(networkType);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(connectType);
        // model and manufactory are appended only when non-empty, so a null or empty value adds no
        // field at all.
        if (!TextUtils.isEmpty(model)) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(model);
        }
        if (!TextUtils.isEmpty(manufactory)) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(manufactory);
        }
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(AppInfoHelper.getAppTag(context));

        // The access-point MAC is sent only when connectType is not 1 and apmac is non-empty.
        if (connectType != 1) {
            if (!TextUtils.isEmpty(apmac)) {
                buffer.append(PARAM_SEPARATOR);
                buffer.append("");
                buffer.append(apmac);
            }
        }

        String params = buildBaseParams() + buffer.toString();
        Logger.info(TAG, "onConnect params :" + params);
        HttpRequest r = new HttpRequest(ApiConfig.CONNECT_URL, params, 3);
        PackageReportRequest request = new PackageReportRequest();
        request.request = r;
        sendRequest(request);
    }

    /**
     * 互动广告上报
     *
     * @param adType      广告类型
     * @param adId        广告ID
     * @param subAdId     子广告id
     * @param appId       开发者id
     * @param resolution  分辨率
     * @param adEventType 广告事件
     * @param adPosition  广告位置
     */
    public void reportInteractiveAdEvent(int adType, int adId, int subAdId, String appId, int resolution, int adEventType, String adPosition) {
        // The fragment starts with AD_TYPE_BANNER and then the caller's adType, so both values are
        // sent.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(AD_TYPE_BANNER);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(adType);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("amid=");
        buffer.append(adId);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("subamid=");
        buffer.append(subAdId);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(appId);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(adEventType);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("adpos=");
        buffer.append(adPosition);
        // resolution is appended only for AD_TYPE_INTERACTIVE (102), so other ad types never send
        // it.
        if (adType == AD_TYPE_INTERACTIVE) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(String.valueOf(resolution));
        }
        // If getDid throws, the error is logged and the report is still sent without the did
        // field. Several methods below use the same guarded pattern.
        try {
            String cpuid = DeviceInfo.getInstance().getDid();
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(cpuid);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        Logger.debug(TAG, "onInteractiveAdEvent params:" + params);
        request.request = new HttpRequest(ApiConfig.AD_URL, params, 3);
        sendRequest(request);
    }

    /**
     * 互动广告请求上报
     *
     * @param amid      广告id
     * @param subamid   子广告id
     * @param appId     开发者id
     * @param adPostion 广告位置
     */
    public void reportInteractiveAdRequest(int amid, int subamid, String appId, String adPostion) {
        // The second field is a fixed 3 and the version field near the end is a fixed "3.0". Only
        // the ids, appId and position come from the caller.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(AD_TYPE_BANNER);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(3);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("amid=");
        buffer.append(amid);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("subamid=");
        buffer.append(subamid);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(appId);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("bssid=");
        // This value comes from NetworkUtil.getSsid and is appended after the literal "bssid="
        // key.
        buffer.append(NetworkUtil.getSsid(context));
        buffer.append(PARAM_SEPARATOR);
        buffer.append("m_mac=");
        buffer.append(DeviceInfo.getInstance().getMac());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("adpos=");
        buffer.append(adPostion);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append("3.0");
        try {
            String cpuid = DeviceInfo.getInstance().getDid();
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(cpuid);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        Logger.debug(TAG, "onInteractiveAdRequestSuccess params:" + params);
        request.request = new HttpRequest(ApiConfig.AD_URL, params, 3);
        sendRequest(request);
    }


    /**
     * uri 事件上报
     *
     * @param module      模组
     * @param action      动作
     * @param latencyTime 事件响应延迟时间
     * @param type        事件发生的类型
     * @param appId       开发者id
     * @param bssid       bssid
     */
    public void reportUri(String module, String action, int latencyTime, int type, String appId, String bssid) {
        // Starts with two fixed 2s and the build-time timestamp. appId and bssid from the caller
        // are appended only when non-empty.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(2);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(2);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(System.currentTimeMillis());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(module);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("uri=");
        buffer.append(action);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(latencyTime);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(type);

        if (!TextUtils.isEmpty(appId)) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(appId);
        }
        if (!TextUtils.isEmpty(bssid)) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(bssid);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        request.request = new HttpRequest(ApiConfig.URI_URL, params, 3);
        sendRequest(request);
    }

    /**
     * uri 事件上报
     *
     * @param module      模组
     * @param action      动作
     * @param latencyTime 事件响应延迟时间
     */
    public void reportUriEvent(String module, String action, int latencyTime) {
        // Follows the reportUri layout but with fixed 1s in place of the 2s and of the type. The
        // did and a fixed 100 are added, and the BSSID is looked up here instead of being passed
        // in.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(2);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(System.currentTimeMillis());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(module);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("uri=");
        buffer.append(action);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(latencyTime);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);

        try {
            String cpuId = DeviceInfo.getInstance().getDid();
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(cpuId);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(100);
        // The BSSID is added only while Wi-Fi is connected. Otherwise the report ends after the
        // fixed 100.
        if (NetworkUtil.isWifiConnected(context)) {
            String bssid = NetworkUtil.getBssid(context);
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(bssid);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        request.request = new HttpRequest(ApiConfig.URI_URL, params, 3);
        sendRequest(request);
    }

    /**
     * 应用标记上报
     *
     * @param key 键
     * @param val 值
     */
    public void reportCode(String key, String val) {
        // Posts to AD_EVENT_URL like reportAdEvent, with 608 as the code and a fixed 1, then the
        // caller's key and value.
        String type = "608";
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(type);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(1);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(key);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(val);

        PackageReportRequest request = new PackageReportRequest();
        String sb = buildBaseParams() + stringBuffer.toString();
        request.request = new HttpRequest(ApiConfig.AD_EVENT_URL, sb, 3);
        sendRequest(request);
        Logger.debug(TAG, ApiConfig.AD_EVENT_URL + sb);
    }


    /**
     * 远端控制
     *
     * @param module   模组
     * @param type     类型
     * @param protocol 协议
     * @param source   事件来源
     * @param action   动作
     */
    public void reportRemote(String module, int type, String protocol, String source, int action) {
        // Sent to CLIP_URL. The device UUID goes under the "uri=" key, EVENT_TYPE_CONNECT is a
        // fixed field, the IPv4 address goes under "clip=", and type is appended last.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(System.currentTimeMillis());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(module);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("uri=");
        buffer.append(DeviceInfo.getInstance().getUuid());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(EVENT_TYPE_CONNECT);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(protocol);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("rem=");
        buffer.append(source);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(action);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("clip=");
        buffer.append(DeviceUtil.getIpv4Address(context));
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(type);
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        request.request = new HttpRequest(ApiConfig.CLIP_URL, params, 3);
        sendRequest(request);
    }

    /**
     * 粘贴板上报
     *
     * @param module 模组
     * @param action 动作类型
     * @param Type   类型
     * @param cpuid  cpuid
     * @param bssid  bssid
     */
    public void reportClip(String module, int action, int Type, String cpuid, String bssid) {
        // Uses the same layout as reportRemote without the protocol and "rem=" fields. The second
        // field is 2 instead of 1, and the caller's cpuid and bssid are optional.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(2);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(System.currentTimeMillis());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(module);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("uri=");
        buffer.append(DeviceInfo.getInstance().getUuid());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(action);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("clip=");
        buffer.append(DeviceUtil.getIpv4Address(context));
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(Type);
        if (!TextUtils.isEmpty(cpuid)) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(cpuid);
        }
        if (!TextUtils.isEmpty(bssid)) {
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(bssid);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        request.request = new HttpRequest(ApiConfig.CLIP_URL, params, 3);
        sendRequest(request);
    }

    /**
     * 获取拉起粘贴板详情
     *
     * @param module 模组
     * @param action 动作类型
     * @param Type   类型
     */
    public void reportClipDetail(String module, int action, int Type) {
        // The did comes from DeviceInfo and is added only when action is 1. The BSSID is added
        // only while Wi-Fi is connected, as in reportUriEvent.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(System.currentTimeMillis());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(module);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("uri=");
        buffer.append(DeviceInfo.getInstance().getUuid());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(action);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("clip=");
        buffer.append(DeviceUtil.getIpv4Address(context));
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(1);
        if (action == 1) {
            try {
                String cpuId = DeviceInfo.getInstance().getDid();
                buffer.append(PARAM_SEPARATOR);
                buffer.append("");
                buffer.append(cpuId);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(Type);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(100);
        if (NetworkUtil.isWifiConnected(context)) {
            String bssid = NetworkUtil.getBssid(context);
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(bssid);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        request.request = new HttpRequest(ApiConfig.CLIP_URL, params, 3);
        sendRequest(request);
    }

    /**
     * 广告请求成功
     *
     * @param adAction 事件枚举
     */
    public void reportAdRequest(String adAction) {
        // amid, adpos and adact are fixed, so only adAction differs between calls. The device UUID
        // goes last under "uri=".
        String amid = "100";
        String adpos = "4";
        String adact = "10";
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(amid);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(adpos);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(adact);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("");
        stringBuffer.append(adAction);
        stringBuffer.append(PARAM_SEPARATOR);
        stringBuffer.append("uri=");
        stringBuffer.append(DeviceInfo.getInstance().getUuid());

        PackageReportRequest request = new PackageReportRequest();
        String sb = buildBaseParams() + stringBuffer.toString();
        request.request = new HttpRequest(ApiConfig.AD_URL, sb, 3);
        sendRequest(request);
    }

    /**
     * 子广告事件上报
     *
     * @param adAction   广告动作
     * @param amid       广告ID
     * @param subamid    子广告ID
     * @param resolution 广告分辨率
     * @param adpos      广告位
     */
    public void reportSubAdEvent(String adAction, String amid, String subamid, String resolution, String adpos) {
        // The appid comes from DeviceInfo.getInstance().appId, not from a parameter. The
        // resolution string is appended as given.
        StringBuffer buffer = new StringBuffer();
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(AD_TYPE_BANNER);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(adAction);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("appid=");
        buffer.append(DeviceInfo.getInstance().appId);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("amid=");
        buffer.append(amid);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("subamid=");
        buffer.append(subamid);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("");
        buffer.append(resolution);
        buffer.append(PARAM_SEPARATOR);
        buffer.append("m_mac=");
        buffer.append(DeviceInfo.getInstance().getMac());
        buffer.append(PARAM_SEPARATOR);
        buffer.append("adpos=");
        buffer.append(adpos);
        try {
            String cpuid = DeviceInfo.getInstance().getDid();
            buffer.append(PARAM_SEPARATOR);
            buffer.append("");
            buffer.append(cpuid);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        PackageReportRequest request = new PackageReportRequest();
        String params = buildBaseParams() + buffer.toString();
        Logger.debug(TAG, "onSubAdEvent params:" + params);
        request.request = new HttpRequest(ApiConfig.AD_URL, params, 3);
        sendRequest(request);
    }


    /**
     * 提交关系信息
     */
    public void reportRelation(String ulist, String simid, double lng, double lat, String[] state) {
        // This report builds a map and serialises it with AppInfoHelper.toQueryString. It does not
        // use buildBaseParams, so fields such as sessionId and the version literal appear only if
        // put here.
        Logger.debug(TAG, "relation");
        Map<String, String> params = new HashMap<>();
        params.put("", DeviceInfo.getInstance().deviceHash);
        params.put("", String.valueOf(DeviceIdUtil.getDeviceId(context)));
        params.put("", DeviceInfo.getInstance().getToken());
        if (!TextUtils.isEmpty(simid)) {
            params.put("", simid);
        }
        try {
            String cpuid = DeviceInfo.getInstance().getDid();
            params.put("", cpuid);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        String ip = DeviceUtil.getIpv4Address(context);
        params.put("", ip);
        params.put("mac", DeviceInfo.getInstance().getMac());
        params.put("", "1");
        params.put("appid", DeviceInfo.getInstance().appId);
        // tuid is sent only when DeviceInfo holds a non-empty value.
        if (!TextUtils.isEmpty(DeviceInfo.getInstance().tUid)) {
            params.put("tuid", DeviceInfo.getInstance().tUid);
        }

        params.put("ulist", ulist);
        // This uses getNetworkType above, so the value is one of 0, 1, 2 or 5.
        params.put("", String.valueOf(getNetworkType(context)));
        // 200 表示未提供坐标
        if (lng != INVALID_COORD) {
            params.put("lng", String.valueOf(lng));
        }
        if (lat != INVALID_COORD) {
            params.put("lat", String.valueOf(lat));
        }

        // getNetType is a different NetworkUtil call from getNetworkType. BSSID and SSID are added
        // only when it returns 1 or 2.
        int type = NetworkUtil.getNetType(context);
        Logger.info(TAG, "-----> netType " + type);
        if (type == 1 || type == 2) {
            params.put("bssid", NetworkUtil.getBssid(context));
            Logger.info(TAG, "-----> " + NetworkUtil.getBssid(context) + "" + NetworkUtil.getSsid(context));
            params.put("", NetworkUtil.getSsid(context));
        }

        // When state is non-null, it must hold at least four elements, or
        // ArrayIndexOutOfBoundsException is thrown before anything is sent.
        if (state != null) {
            params.put("", state[0]);
            params.put("", state[1]);
            params.put("", state[2]);
            params.put("", state[3]);
            Logger.debug(TAG, state[0]);
        }
        // DeviceUtil.cachedIp is read directly as a field, so it holds whatever was last cached.
        // This is separate from the getIpv4Address lookup at the start of this method.
        params.put("", DeviceUtil.cachedIp);
        params.put("", Build.VERSION.SDK_INT + "");
        params.put("", DeviceUtil.getBluetoothName());

        // The map is a HashMap, so the order of parameters in the serialised string is not fixed
        // and may differ between runs.
        String url = AppInfoHelper.toQueryString(params);

        Logger.debug(TAG, "relation url-->" + ApiConfig.RELATION_URL);
        Logger.debug(TAG, "relation param-->" + url);
        PackageReportRequest reportRequest = new PackageReportRequest();
        reportRequest.request = new HttpRequest(ApiConfig.RELATION_URL, url, 3);
        sendRequest(reportRequest);
    }
}
