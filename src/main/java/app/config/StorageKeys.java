/*
 * Shared string constants naming stored entries; interface fields are implicitly public static
 * final, so any class can reference them directly.
 */
package app.config;

public interface StorageKeys {
    String KEY_LOGIN_PARAMS = "key_login_params";
    String KEY_LOGIN_PARAMS_TIME = "key_login_params_time";
    String KEY_SDK_VERIFY_SUCCESSFUL = "sdk_verify_successful";
    String KEY_SDK_VERIFY = "sdk_verify";
    String KEY_SERVER_UID = "server_uid";
    String KEY_SERVER_HID = "server_hid";
    String KEY_REPEAT_INFO = "repeat_info";
    String KEY_LOCAL_SERVICE_CONFIG = "key_local_service_config";
}
