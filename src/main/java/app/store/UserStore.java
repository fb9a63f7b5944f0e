/*
 * A process-wide singleton over MMKV's default instance that keeps user-scoped keys apart. Each
 * accessor joins the caller's name with USER_PREFIX through MessageCodec.concat and then hands it
 * to MmkvStore. Because AppStore uses a different prefix in the same MMKV instance, a name used in
 * both stores maps to two separate entries. clear deletes by scanning raw keys for the user_
 * prefix.
 */
package app.store;

import com.tencent.mmkv.MMKV;

import androidx.annotation.NonNull;

import codec.MessageCodec;

public class UserStore extends MmkvStore {

    public static final String USER_PREFIX = "user_";
    /**
     * volatile is required so that the lazily created instance is seen fully initialized by every
     * thread after the unlocked null check.
     */
    public static volatile UserStore instance;

    /**
     * Double-checked locking on UserStore.class creates exactly one instance, even when first
     * calls race.
     */
    public static UserStore getInstance() {
        if (instance == null) {
            synchronized (UserStore.class) {
                if (instance == null) {
                    instance = new UserStore();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean containsKey(@NonNull String name) {
        // Prefixing happens in each override, so a name that already carries user_ is prefixed a
        // second time.
        name = MessageCodec.concat(USER_PREFIX, name);
        return super.containsKey(name);
    }

    @Override
    public int getInt(@NonNull String name, int def) {
        name = MessageCodec.concat(USER_PREFIX, name);
        return super.getInt(name, def);
    }

    @Override
    public long getLong(@NonNull String name, long def) {
        name = MessageCodec.concat(USER_PREFIX, name);
        return super.getLong(name, def);
    }

    @Override
    public String getString(@NonNull String name, @NonNull String def) {
        name = MessageCodec.concat(USER_PREFIX, name);
        return super.getString(name, def);
    }

    @Override
    public boolean getBoolean(@NonNull String name, boolean def) {
        name = MessageCodec.concat(USER_PREFIX, name);
        return super.getBoolean(name, def);
    }

    /** 删除所有带 user_ 前缀的键 */
    @Override
    public void clear() {
        // Removes by the full stored key, so remove is not used here; a null allKeys result is
        // skipped.
        MMKV mmkv = MMKV.defaultMMKV();
        String[] allKeys = mmkv.allKeys();
        if (allKeys != null) {
            for (String key : allKeys) {
                // Deletes every raw key starting with "user_", including any written directly to
                // MMKV without this class. Keys under the app_ prefix survive.
                if (key.startsWith(USER_PREFIX)) {
                    mmkv.remove(key);
                }
            }
        }
    }

    @Override
    public void putInt(@NonNull String name, int value) {
        name = MessageCodec.concat(USER_PREFIX, name);
        super.putInt(name, value);
    }

    @Override
    public void putLong(@NonNull String name, long value) {
        name = MessageCodec.concat(USER_PREFIX, name);
        super.putLong(name, value);
    }

    @Override
    public void putString(@NonNull String name, String value) {
        // Only the name is changed, and the value reaches MMKV as given.
        name = MessageCodec.concat(USER_PREFIX, name);
        super.putString(name, value);
    }

    @Override
    public void putBoolean(@NonNull String name, boolean value) {
        name = MessageCodec.concat(USER_PREFIX, name);
        super.putBoolean(name, value);
    }

    @Override
    public void remove(@NonNull String key) {
        // The incoming key is unprefixed, and this step makes it match the entry the put methods
        // created.
        key = MessageCodec.concat(USER_PREFIX, key);
        super.remove(key);
    }
}
