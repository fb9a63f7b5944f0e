/*
 * A process-wide singleton over MMKV's default instance that keeps the app's keys in their own
 * namespace. Every read, write, contains and remove joins the caller's name with APP_PREFIX
 * through MessageCodec.concat before delegating to MmkvStore, so callers always pass unprefixed
 * names. clear instead scans the raw keys and deletes those that start with the prefix.
 */
package app.store;

import com.tencent.mmkv.MMKV;

import androidx.annotation.NonNull;

import codec.MessageCodec;

public class AppStore extends MmkvStore {

    public static final String APP_PREFIX = "app_";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    public static volatile AppStore instance;

    /**
     * The first null check avoids locking after the instance exists. The second, taken under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static AppStore getInstance() {
        if (instance == null) {
            synchronized (AppStore.class) {
                if (instance == null) {
                    instance = new AppStore();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean containsKey(@NonNull String name) {
        // The same name passed to put and to get or contains maps to the same stored key, because
        // both apply this identical prefixing step.
        name = MessageCodec.concat(APP_PREFIX, name);
        return super.containsKey(name);
    }

    @Override
    public int getInt(@NonNull String name, int def) {
        name = MessageCodec.concat(APP_PREFIX, name);
        return super.getInt(name, def);
    }

    @Override
    public long getLong(@NonNull String name, long def) {
        name = MessageCodec.concat(APP_PREFIX, name);
        return super.getLong(name, def);
    }

    @Override
    public String getString(@NonNull String name, @NonNull String def) {
        name = MessageCodec.concat(APP_PREFIX, name);
        return super.getString(name, def);
    }

    @Override
    public boolean getBoolean(@NonNull String name, boolean def) {
        name = MessageCodec.concat(APP_PREFIX, name);
        return super.getBoolean(name, def);
    }

    /** 删除所有带 app_ 前缀的键 */
    @Override
    public void clear() {
        // Works on raw stored keys; going through remove would prefix again and miss, e.g.
        // "app_app_x". allKeys may return null, hence the check.
        MMKV mmkv = MMKV.defaultMMKV();
        String[] allKeys = mmkv.allKeys();
        if (allKeys != null) {
            for (String key : allKeys) {
                // Matching is on the literal "app_" text, so any key in the default MMKV instance
                // that starts with it is deleted, whichever code wrote it. Keys under the user_
                // prefix are left alone.
                if (key.startsWith(APP_PREFIX)) {
                    mmkv.remove(key);
                }
            }
        }
    }

    @Override
    public void putInt(@NonNull String name, int value) {
        name = MessageCodec.concat(APP_PREFIX, name);
        super.putInt(name, value);
    }

    @Override
    public void putLong(@NonNull String name, long value) {
        name = MessageCodec.concat(APP_PREFIX, name);
        super.putLong(name, value);
    }

    @Override
    public void putString(@NonNull String name, String value) {
        // The value is passed on unchanged, and only the name is rewritten.
        name = MessageCodec.concat(APP_PREFIX, name);
        super.putString(name, value);
    }

    @Override
    public void putBoolean(@NonNull String name, boolean value) {
        name = MessageCodec.concat(APP_PREFIX, name);
        super.putBoolean(name, value);
    }

    @Override
    public void remove(@NonNull String key) {
        // Callers pass the unprefixed key, and the prefix is added here just as in the put
        // methods.
        key = MessageCodec.concat(APP_PREFIX, key);
        super.remove(key);
    }
}
