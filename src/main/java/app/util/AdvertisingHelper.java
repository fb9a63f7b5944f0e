package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.beans.AdvertisingBean;

import java.io.File;

import app.store.AppStore;

/**
 * The splash advert cache: the advert bean kept in AppStore, its media file under the app's cache
 * directory "advertising", named by the MD5 of its url.
 */
public class AdvertisingHelper {

    public static final String KEY_ADVERTISING = "splash_advertising";

    public AdvertisingBean getAdvertising() {
        String json = AppStore.getInstance().getString(KEY_ADVERTISING, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.gson.fromJson(json, AdvertisingBean.class);
    }

    public void save(AdvertisingBean bean) {
        AppStore.getInstance().putString(KEY_ADVERTISING, GsonUtils.gson.toJson(bean));
    }

    public void clear() {
        AppStore.getInstance().remove(KEY_ADVERTISING);
    }

    public File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), "advertising");
    }

    /**
     * The local file of the advert media at url; null without a url.
     */
    public File getMediaFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(getCacheDirectory(context), MD5.encode(url));
    }
}
