package app.report;

/**
 * Settings of the casting code's reporting. The vendor's report addresses are not written: they stay
 * empty, and a report to an empty address is not sent (packagereport.SdkDispatcher).
 */
public class ApiConfig {

    /** Connect type of receivers joined over USB rather than the network (BrowserInfo.getConnectType() 1). */
    public static final int CONNECT_TYPE = 1;

    public static String LOGIN_URL = "";
    public static String STARTUP_URL = "";
    public static String CONNECT_URL = "";
    public static String CRASH_URL = "";
    public static String AD_URL = "";
    public static String AD_EVENT_URL = "";
    public static String URI_URL = "";
    public static String CLIP_URL = "";
    public static String RELATION_URL = "";
}
