/*
 * Contract for boolean flag lookups with fallbacks and for permission checks.
 */
package app.core;

public interface ConfigGate {
    boolean getFlag(String key, boolean fallback);

    boolean isEnabled(boolean fallback);

    boolean hasAllPermissions(String... permissions);
}
