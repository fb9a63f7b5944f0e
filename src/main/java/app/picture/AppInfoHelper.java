package app.picture;

/**
 * Small helpers of the casting code.
 */
public class AppInfoHelper {

    /** The value as 4 bytes, lowest byte first (the packet header's length field). */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255),
                (byte) ((value >> 16) & 255), (byte) ((value >> 24) & 255)};
    }
}
