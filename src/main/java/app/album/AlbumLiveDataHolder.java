/*
 * Holds one process-wide MutableLiveData of album groups, created lazily with double-checked
 * locking, so the album fragment can publish its loaded list for other observers to read.
 */
package app.album;

import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.album.AlbumBean;
import com.ixrorel.promise.manager.MessageManager;

import java.util.List;

public class AlbumLiveDataHolder {
    public static volatile AlbumLiveDataHolder instance = null;

    public MutableLiveData<List<AlbumBean>> albums;

    public static AlbumLiveDataHolder getInstance() {
        if (instance == null) {
            // The lock is the MessageManager class object, which is shared with any other code
            // that synchronizes on that class.
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new AlbumLiveDataHolder();
                }
            }
        }
        return instance;
    }

    public AlbumLiveDataHolder() {
        albums = new MutableLiveData<>();
    }

    public MutableLiveData<List<AlbumBean>> getAlbums() {
        return albums;
    }
}
