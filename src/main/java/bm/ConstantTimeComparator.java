package bm;

/**
 * Utility for constant time comparison to prevent timing attacks.
 */
public class ConstantTimeComparator {
    public final int keyLength = 16;

    /**
     * Performs a constant-time equality comparison between two byte arrays.
     * @param arrayLeft The first byte array.
     * @param offsetLeft The offset in the first byte array.
     * @param arrayRight The second byte array.
     * @return 0 if equal, -1 otherwise.
     */
    public static int constantTimeEquals(byte[] arrayLeft, int offsetLeft, byte[] arrayRight) {
        int result = 0;
        // Covers the keyLength (16) bytes. The caller must supply at least 16 bytes from offsetLeft
        // and in arrayRight. There is no early exit, so timing doesn't reveal where bytes differ.
        for (int i = 0; i < 16; i = i + 1) {
            result = ((arrayLeft[i + offsetLeft] ^ arrayRight[i]) & 255) | result;
        }
        // result is 0-255. If 0, (0 - 1) >>> 8 has low bit 1, giving 0. Otherwise 0-254 shifts to
        // 0, giving -1.
        return (((result - 1) >>> 8) & 1) - 1;
    }
}
