package app.core;

/**
 * Compile-time constants: code reading them keeps the value it was built with.
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.ixrorel.promise.library";
    public static final String BUILD_TYPE = "release";
}
