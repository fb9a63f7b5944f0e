/*
 * Lazily creates one shared instance on the first getInstance call, and exposes init and
 * handleEvent methods whose bodies are empty.
 */
package app.dimen;

import android.app.Application;

public class AppInitializer {
    // 单例模式
    public static AppInitializer instance = null;

    /**
     * Check-then-create without locking, so two threads calling this at the same time can each
     * build an instance.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    // 初始化方法
    public void init(Application ctx) {


    }

    public void handleEvent(Object event) {

    }
}
