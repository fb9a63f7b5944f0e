package app.store;

import com.tencent.mmkv.MMKV;

import annotations.NonNullArg;

/**
 * Every call uses the default MMKV instance, so all subclasses share one file and are kept apart
 * only by the key prefixes they add.
 */
public class MmkvStore {
    public boolean containsKey(@NonNullArg String name) {
        return MMKV.defaultMMKV().contains(name);
    }

    /**
     * Returns def when the key is absent; names here are used exactly as given, with no prefix.
     */
    public int getInt2(@NonNullArg String name, int def) {
        return MMKV.defaultMMKV().getInt(name, def);
    }

    public long getLong2(@NonNullArg String name, long def) {
        return MMKV.defaultMMKV().getLong(name, def);
    }

    public String getString2(@NonNullArg String name, @NonNullArg String def) {
        return MMKV.defaultMMKV().getString(name, def);
    }

    public boolean getBoolean2(@NonNullArg String name, boolean def) {
        return MMKV.defaultMMKV().getBoolean(name, def);
    }

    public void remove2(@NonNullArg String key) {
        MMKV.defaultMMKV().remove(key);
    }

    public void clear() {
    }

    public void putInt(@NonNullArg String name, int value) {
        MMKV.defaultMMKV().encode(name, value);
    }

    public void putLong(@NonNullArg String name, long value) {
        MMKV.defaultMMKV().encode(name, value);
    }

    public void putString(@NonNullArg String name, String value) {
        MMKV.defaultMMKV().encode(name, value);
    }

    public void putBoolean(@NonNullArg String name, boolean value) {
        MMKV.defaultMMKV().encode(name, value);
    }
}
