/*
 * Builds Glide cache keys from the app's versionCode and caches one key per package name for the
 * life of the process. getSignature checks the cache and otherwise builds an ObjectKey through
 * createSignature, keeping whichever key reached the map first, so callers on different threads
 * get the same key.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 版本签名的帮助类
 */
public final class AppVersionSignatures {
    public static final String TAG = "AppVersionSignature";
    public static final ConcurrentMap<String, Key> SIGNATURE_CACHE = new ConcurrentHashMap<>();


    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and treated as no info, which getVersionString handles.
            Log.e(TAG, "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    /**
     * 获取版本号字符串，无法获取包信息时就使用随机字符串
     */
    @NonNull
    public static String getVersionString(@Nullable PackageInfo info) {
        // Without package info a random UUID is used, so keys differ between processes, while the
        // cache keeps the key the same within one process.
        return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
    }


    @NonNull
    public static Key getSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key result = SIGNATURE_CACHE.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // putIfAbsent keeps the first stored key if another thread got there earlier, and this
            // one is discarded.
            Key existing = SIGNATURE_CACHE.putIfAbsent(packageName, result);
            if (existing != null) {
                result = existing;
            }
        }
        return result;
    }

    @NonNull
    public static Key createSignature(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        String versionString = getVersionString(packageInfo);

        return new ObjectKey(versionString);
    }

    @VisibleForTesting
    public static void clearCache() {
        SIGNATURE_CACHE.clear();
    }
}
