/*
 * Compile-time constants for the soloader library build: release type, DEBUG off, empty flavor and
 * version name, and version code -1. The deprecated legacy package name equals
 * LIBRARY_PACKAGE_NAME.
 */
package fresco.config;

/**
 * Build constants of the Fresco soloader module.
 */
public final class FrescoBuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.facebook.fresco.soloader";

  @Deprecated
  public static final String LEGACY_LIBRARY_PACKAGE_NAME = "com.facebook.fresco.soloader";

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
