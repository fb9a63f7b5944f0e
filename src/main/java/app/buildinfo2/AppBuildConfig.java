/*
 * Holds fixed build metadata as static constants: whether debugging is on, the application id and
 * build type, the version code, name and tag, and a build time value.
 */
package app.buildinfo2;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixrorel.promise";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 38;

  public static final String VERSION_NAME = "2.1.8";

  public static final String VERSION_TAG = "2.1.8";
  public static final long BUILD_TIME = 1663645563060L;
}
