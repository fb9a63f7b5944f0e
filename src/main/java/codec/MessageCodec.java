package codec;

/**
 * Joins two values into one string ("null" for a null value).
 */
public class MessageCodec {

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String join(String first, Object second) {
        return first + second;
    }

    public static String prefix(String prefix, Object value) {
        return prefix + value;
    }
}
