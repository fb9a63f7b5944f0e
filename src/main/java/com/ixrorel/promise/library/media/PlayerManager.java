/*
 * Keeps a process-wide list of PlayerChangeListener objects. Players pass themselves to
 * notifyListeners when they start, and each listener receives that player object so it can pause
 * if it is not the one playing.
 */
package com.ixrorel.promise.library.media;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局播放器
 */
public class PlayerManager {

    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    public static PlayerManager instance;

    public List<PlayerChangeListener> listeners = new ArrayList<>();

    /**
     * Double-checked creation: the second check inside the lock stops two threads that both saw
     * null from creating two managers.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (SinglePlayer.class) {
                if (instance == null)
                    instance = new PlayerManager();
            }
        }
        return instance;
    }

    /**
     * 添加监听
     */
    public void addListener(PlayerChangeListener listener) {
        // contains uses equals, so one listener is registered at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 通知监听
     */
    public void notifyListeners(Object player) {
        // Listeners are called in the order they registered, on the caller's thread.
        for (PlayerChangeListener listener : listeners)
            listener.onPlayerChanged(player);
    }

    /**
     * 移除指定监听
     */
    public void removeListener(PlayerChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 播放器改变监听
     */
    public interface PlayerChangeListener {

        /**
         * 播放器已经改变
         */
        void onPlayerChanged(Object player);

    }

}
