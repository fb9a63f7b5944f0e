// Stand-in for ExoPlayer's Util: the user agent and content type helpers the callers use.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends with a fixed "MediaPlayer", where ExoPlayer appends its own library version.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") MediaPlayer";
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
