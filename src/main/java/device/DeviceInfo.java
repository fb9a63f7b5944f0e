package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's identity in the casting protocol: the app's casting credentials and a device id kept
 * across starts.
 */
public class DeviceInfo {
    private static final String PREFS = "cast_device_info";
    private static final String KEY_UUID = "uuid";
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public String appId;
    public String appKey;
    public String appSecret;

    private Context context;
    private String uuid;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** Random id made on first use, kept in preferences once init has given a context. */
    public synchronized String getUuid() {
        if (uuid == null) {
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            uuid = prefs == null ? null : prefs.getString(KEY_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                if (prefs != null) {
                    prefs.edit().putString(KEY_UUID, uuid).apply();
                }
            }
        }
        return uuid;
    }

    /** Name of this phone as receivers show it. */
    public String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /** The id this device signs its handshake with. */
    public String getId() {
        return getUuid();
    }
}
