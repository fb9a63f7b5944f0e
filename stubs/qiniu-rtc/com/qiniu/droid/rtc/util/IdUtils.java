// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): id, number and report-map helpers of the SDK.
package com.qiniu.droid.rtc.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.webrtc.StatsReport;

public class IdUtils {
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** a / b rounded half-up to scale decimals; 0 when b is 0. */
    public static double divide(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Decodes one base64url part of a token; null when it is not base64. */
    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isNumeric(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String buildPeerId(String streamId, String connectionId) {
        return streamId + "_" + connectionId;
    }

    public static Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> map = new HashMap<>();
        if (report != null && report.values != null) {
            for (StatsReport.Value value : report.values) {
                map.put(value.name, value.value);
            }
        }
        return map;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Path of the beauty engine's configuration under the app's files. */
    public static String getBeautyConfig(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/qnbeauty";
    }
}
