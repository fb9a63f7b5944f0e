/*
 * Replaces MMKV's native-backed methods under Robolectric with a single static map. defaultMMKV
 * builds one MMKV object through its long-argument constructor and returns that object on every
 * call. Each encode puts its value into VALUES, and each get returns the stored value only when it
 * has the matching boxed type, otherwise the default. Because the map is static, every shadowed
 * MMKV object shares it, and it outlives a test unless cleared, as StoreTest does before each
 * test.
 */
package app.store;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * MMKV without its native library: one in-memory default instance, for tests of the stores.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * Shared by all instances and all tests; clear it to start from empty.
     */
    public static final Map<String, Object> VALUES = new HashMap<>();
    /**
     * Created on the first defaultMMKV call and reused after that.
     */
    private static MMKV instance;

    /**
     * Opening the store needs no native library here.
     */
    @Implementation
    protected static String initialize(android.content.Context context) {
        // Returns a path under the app's files directory without loading any native library.
        return context.getFilesDir().getPath() + "/mmkv";
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        if (instance == null) {
            // Calls MMKV's constructor that takes a long, through reflection; the 1L is only
            // passed through.
            instance = ReflectionHelpers.callConstructor(MMKV.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }
        return instance;
    }

    @Implementation
    protected boolean encode(String key, String value) {
        VALUES.put(key, value);
        return true;
    }

    @Implementation
    protected boolean encode(String key, int value) {
        VALUES.put(key, value);
        return true;
    }

    @Implementation
    protected boolean encode(String key, long value) {
        VALUES.put(key, value);
        return true;
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        VALUES.put(key, value);
        return true;
    }

    @Implementation
    protected String getString(String key, String def) {
        Object value = VALUES.get(key);
        // Reads check the stored type, so a value written as one type is not seen as another: 5
        // stored through encode(String, int) is an Integer, so getLong or getString on that key
        // returns def.
        return value instanceof String ? (String) value : def;
    }

    @Implementation
    protected int getInt(String key, int def) {
        Object value = VALUES.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    @Implementation
    protected long getLong(String key, long def) {
        Object value = VALUES.get(key);
        return value instanceof Long ? (Long) value : def;
    }

    @Implementation
    protected boolean getBoolean(String key, boolean def) {
        Object value = VALUES.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Implementation
    protected boolean contains(String key) {
        return VALUES.containsKey(key);
    }

    @Implementation
    protected android.content.SharedPreferences.Editor remove(String key) {
        VALUES.remove(key);
        // Removes the key but returns null instead of an editor, so callers must not chain on the
        // result.
        return null;
    }

    @Implementation
    protected String[] allKeys() {
        // Keys come back in HashMap order, not insertion order.
        return VALUES.keySet().toArray(new String[0]);
    }
}
