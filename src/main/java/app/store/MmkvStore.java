/*
 * Thin wrappers that read and write typed values in MMKV's default instance. Subclasses override
 * each method to rewrite key names, and this base class adds no prefix.
 */
package app.store;

import com.tencent.mmkv.MMKV;

import androidx.annotation.NonNull;

/**
 * Each call fetches MMKV.defaultMMKV() anew and keeps no state, so MMKV must be initialized before
 * any method here runs.
 */
public class MmkvStore {
    public boolean containsKey(@NonNull String name) {
        return MMKV.defaultMMKV().contains(name);
    }

    public int getInt(@NonNull String name, int def) {
        return MMKV.defaultMMKV().getInt(name, def);
    }

    public long getLong(@NonNull String name, long def) {
        return MMKV.defaultMMKV().getLong(name, def);
    }

    /**
     * When the key is missing, the supplied default is returned.
     */
    public String getString(@NonNull String name, @NonNull String def) {
        return MMKV.defaultMMKV().getString(name, def);
    }

    public boolean getBoolean(@NonNull String name, boolean def) {
        return MMKV.defaultMMKV().getBoolean(name, def);
    }

    public void remove(@NonNull String key) {
        MMKV.defaultMMKV().remove(key);
    }

    /**
     * Deliberately empty here, and the prefixed subclasses each give it their own body.
     */
    public void clear() {
    }

    public void putInt(@NonNull String name, int value) {
        MMKV.defaultMMKV().encode(name, value);
    }

    public void putLong(@NonNull String name, long value) {
        MMKV.defaultMMKV().encode(name, value);
    }

    public void putString(@NonNull String name, String value) {
        MMKV.defaultMMKV().encode(name, value);
    }

    public void putBoolean(@NonNull String name, boolean value) {
        MMKV.defaultMMKV().encode(name, value);
    }
}
