package app.picture;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import device.DeviceInfo;

/**
 * Small helpers of the casting code.
 */
public class AppInfoHelper {

    /** The value as 4 bytes, lowest byte first (the packet header's length field). */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255),
                (byte) ((value >> 16) & 255), (byte) ((value >> 24) & 255)};
    }

    /** Host of a URL such as a device's description location, or null when it is no URL. */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /** Port of a URL (its scheme's default when none is written), or -1 when it is no URL. */
    public static int getPort(String url) {
        try {
            URL parsed = new URL(url);
            return parsed.getPort() == -1 ? parsed.getDefaultPort() : parsed.getPort();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The application context DeviceInfo was initialised with. */
    public static Context getContext() {
        return DeviceInfo.getInstance().getContext();
    }

    /** A time in ms as H:MM:SS (UPnP time format), e.g. 3725000 gives "1:02:05". */
    public static String formatMillis(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** The same receiver found by the same protocol: same type, name, ip and port. */
    public static boolean isSameInfo(BrowserInfo a, BrowserInfo b) {
        return a.type == b.type && a.port == b.port && TextUtils.equals(a.name, b.name) && TextUtils.equals(a.ip, b.ip);
    }

    /** The pairs as form text, k1=v1&k2=v2, keys and values URL-encoded (a null value as ""). */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    /** The app's tag in reports: its package name. */
    public static String getAppTag(Context context) {
        return context.getPackageName();
    }
}
