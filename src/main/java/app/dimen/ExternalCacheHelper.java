/*
 * Finds or creates named subdirectories, and files inside them, under the app's external cache
 * directory. getCacheFile resolves the directory through getCacheSubDir and returns null whenever
 * that directory cannot be made ready.
 */
package app.dimen;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * 外部存储缓存辅助类
 * <p>
 * 管理应用的外部缓存子目录和文件，
 * 使用应用的外部缓存目录作为根路径。
 * </p>
 */
public class ExternalCacheHelper {
    @Nullable
    public File getCacheSubDir(@NonNull Context ctx, @NonNull String subDir) {
        // A plain file already sitting at the directory path is deleted so a directory can take
        // its place. If that deletion fails, the method returns null.
        File dir = new File(ctx.getExternalCacheDir(), subDir);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return dir;
            } else if (!dir.delete()) {
                return null;
            }
        }

        // mkdirs returns false when another caller created the directory first, so isDirectory
        // confirms the directory exists before null is returned.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return null;
        } else {
            return dir;
        }
    }

    @Nullable
    public File getCacheFile(@NonNull Context ctx, @NonNull String subDir, @NonNull String file) {
        File dir = getCacheSubDir(ctx, subDir);
        // Returns a path only. The file itself is not created.
        return dir == null ? null : new File(dir, file);
    }
}
