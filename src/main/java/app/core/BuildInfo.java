package app.core;

/**
 * Build facts. The final constants are compile-time constants: code reading them keeps the value
 * it was built with. The other fields are filled by Application.onCreate before anything else runs.
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.ixrorel.promise.library";
    public static final String BUILD_TYPE = "release";

    public static boolean isDebug;
    public static String buildType;
    public static int versionCode;
    public static String versionName;
    public static String releaseVersion;
    public static long buildTime;
    public static String appName;
}
