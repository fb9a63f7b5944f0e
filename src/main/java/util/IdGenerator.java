package util;

import com.ixrorel.basic.utils.MD5;

import java.util.UUID;

/**
 * Identifiers for sessions, log records and shared objects.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    /**
     * A new random identifier: 32 hex digits.
     */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The same identifier for the same text: the MD5 hex of it.
     */
    public static String digest(String text) {
        return MD5.hash(text == null ? "" : text);
    }
}
