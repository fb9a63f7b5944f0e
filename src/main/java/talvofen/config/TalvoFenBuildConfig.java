/*
 * Compile-time constants for this library: release build with DEBUG false, empty flavor and
 * version name, and version code -1. The deprecated legacy package name equals
 * LIBRARY_PACKAGE_NAME.
 */
package talvofen.config;

/**
 * Build constants of the native filters module.
 */
public final class TalvoFenBuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.facebook.talvofen";

  @Deprecated
  public static final String LEGACY_LIBRARY_PACKAGE_NAME = "com.facebook.talvofen";

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
