/*
 * Keeps a map from asset key to PackageBean as one JSON string in UserStore under
 * "cache_remote_assets", and gives each asset a file path under filesDir/remote_assets. putAsset
 * and removeAsset read the whole map, change one entry and write it all back.
 */
package app.bootstrap;

import android.content.Context;

import app.bean.PackageBean;
import app.json.GsonProvider;
import app.store.UserStore;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;
import com.google.gson.reflect.TypeToken;

public class RemoteAssetCache {
    public void removeAsset(String key) {
        Map<String, PackageBean> assetMap = loadAssets();
        assetMap.remove(key);
        // 存储缓存列表
        UserStore.getInstance().putString("cache_remote_assets", GsonProvider.createGson().toJson(assetMap));
    }

    public File getAssetFile(Context context, String name) {
        File dirFile = new File(context.getFilesDir(), "remote_assets");
        // A plain file named remote_assets is deleted so the directory can be created; null is
        // returned if either step fails. The returned File is not checked for existence.
        if (dirFile.exists() && !dirFile.isDirectory()) {
            if (!dirFile.delete()) {
                return null;
            }
        }
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {
                return null;
            }
        }
        return new File(dirFile, name);
    }

    public final Map<String, PackageBean> loadAssets() {
        // 读取本地资源包缓存
        String value = UserStore.getInstance().getString("cache_remote_assets", "{}");
        Type type = new TypeToken<Map<String, PackageBean>>() {
        }.getType();
        return GsonProvider.createGson().fromJson(value, type);
    }

    public PackageBean getAsset(String key) {
        return loadAssets().get(key);
    }

    public void putAsset(String key, PackageBean packageBean) {
        // 读取本地资源包缓存
        Map<String, PackageBean> assetMap = loadAssets();
        assetMap.put(key, packageBean);
        // 存储缓存列表
        UserStore.getInstance().putString("cache_remote_assets", GsonProvider.createGson().toJson(assetMap));
    }
}
