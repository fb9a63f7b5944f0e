package app.buildinfo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hpplay.sdk.source.browse";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 31880;
    public static final String VERSION_NAME = "3.18.80";
    public static final String GIT_COMMIT = "0aa6b89";
}
