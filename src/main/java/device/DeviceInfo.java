package device;

import android.content.Context;
import android.content.SharedPreferences;

import com.hpplay.common.utils.DeviceIdUtil;
import com.hpplay.common.utils.DeviceUtil;

import java.io.File;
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
    /** What the casting service's sign-in gave: the session token, the device hash and the receiver-side user id. */
    public String token;
    public String deviceHash;
    public String tUid;

    /** Folders of the casting code's files. */
    public final Storage storage = new Storage();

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

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    /** This phone's MAC address ("" until init gave a context). */
    public String getMac() {
        return context == null ? "" : DeviceUtil.getMacAddress(context);
    }

    /** This phone's device id as the casting SDK forms it ("" until init gave a context). */
    public String getDid() {
        return context == null ? "" : DeviceIdUtil.getDeviceId(context);
    }

    /** Named folders under the app's cache folder. */
    public class Storage {
        /** Path of the cache folder of that name, made when missing (the app's cache folder until init gave a context). */
        public String getCacheDir(String name) {
            if (context == null) {
                return new File(System.getProperty("java.io.tmpdir"), name).getAbsolutePath();
            }
            File dir = new File(context.getCacheDir(), name);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
    }
}
