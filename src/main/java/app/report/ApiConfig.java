package app.report;

/**
 * Settings of the casting code's reporting. Only the connect type is written; the vendor's report
 * and server addresses the rest of the casting code reads are not.
 */
public class ApiConfig {

    /** Connect type of receivers joined over USB rather than the network (BrowserInfo.getConnectType() 1). */
    public static final int CONNECT_TYPE = 1;
}
