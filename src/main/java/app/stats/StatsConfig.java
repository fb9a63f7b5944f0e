/*
 * Compile-time constants for the statistics SDK build: debug flag, build type, package and
 * version.
 */
package app.stats;

public final class StatsConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_PACKAGE = "com.ixrorel.statistics";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 1;
}
