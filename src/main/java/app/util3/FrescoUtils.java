package app.util3;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.facebook.common.util.UriUtil;

import java.io.File;

/**
 * Uris in the forms Fresco loads: web or local addresses, drawable resources ("res:///id") and
 * files ("file://").
 */
public class FrescoUtils {

    /**
     * The Uri of an address; null for a null address.
     */
    @Nullable
    public static Uri parseUri(@Nullable String url) {
        return UriUtil.parseUriOrNull(url);
    }

    public static Uri getResourceUri(@DrawableRes int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    public static Uri getFileUri(File file) {
        return UriUtil.getUriForFile(file);
    }
}
