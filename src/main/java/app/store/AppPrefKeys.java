/*
 * Defines the integer permission states and the storage keys for an app initialization flag and
 * two basic permissions, each read and written through AppStore. Permission setters record only
 * granted or denied, so STATE_UNSET is seen only until the first setState call.
 */
package app.store;

/**
 * 「权限授权状态」等 MMKV 存储键集合。
 *
 * <p>权限状态以 Int 持久化，0=未设置，1=已授权，2=已拒绝。</p>
 */
public class AppPrefKeys {

    /**
     * Annotation members are implicitly public static final, so these are plain int constants, and
     * getState is tagged with the annotation to show its result is one of them.
     */
    public @interface PermissionState {
        int STATE_UNSET = 0;
        int STATE_GRANTED = 1;
        int STATE_DENIED = 2;
    }

    // -------------------------------------------------------------------------
    // 系统初始化标记
    // -------------------------------------------------------------------------

    public static final String SYSTEM_INIT_KEY = "system_has_initialization";

    public static class SystemInit {
        /**
         * Writes go through AppStore, so the stored key is SYSTEM_INIT_KEY joined with AppStore's
         * prefix, not the bare key.
         */
        public static void markInitialized() {
            AppStore.getInstance().putBoolean(SYSTEM_INIT_KEY, true);
        }

        public static boolean isInitialized() {
            // Returns false when the flag was never written, for example on a fresh install.
            return AppStore.getInstance().getBoolean(SYSTEM_INIT_KEY, false);
        }
    }

    // -------------------------------------------------------------------------
    // basic/ 基础权限相关
    // -------------------------------------------------------------------------

    public static final String CONTACT_KEY = "basic/contact";
    public static final String LOCATION_KEY = "basic/location";

    /** 通讯录权限状态（Contact Permission） */
    public static class ContactPermission {
        /**
         * A boolean maps to 1 for granted and 2 for denied, so this method can never write 0.
         */
        public static void setState(boolean granted) {
            AppStore.getInstance().putInt(CONTACT_KEY, granted ? PermissionState.STATE_GRANTED : PermissionState.STATE_DENIED);
        }

        @PermissionState
        public static int getState() {
            // Returns 0 (STATE_UNSET) if the key is absent, which lets callers tell "never asked"
            // apart from a recorded denial.
            return AppStore.getInstance().getInt(CONTACT_KEY, PermissionState.STATE_UNSET);
        }
    }

    /** 位置/地图权限状态（Location Permission） */
    public static class LocationPermission {
        public static void setState(boolean granted) {
            AppStore.getInstance().putInt(LOCATION_KEY, granted ? PermissionState.STATE_GRANTED : PermissionState.STATE_DENIED);
        }

        @PermissionState
        public static int getState() {
            return AppStore.getInstance().getInt(LOCATION_KEY, PermissionState.STATE_UNSET);
        }
    }
}
