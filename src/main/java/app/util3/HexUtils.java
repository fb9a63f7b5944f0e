/*
 * Converts between bytes and uppercase hexadecimal text using lookup tables built once in the
 * static block. HIGH_HEX_CHARS and LOW_HEX_CHARS give the two digits for each unsigned byte value,
 * and HEX_VALUES maps a character code back to its digit value or -1. toHexPair and bytesToHex
 * read the first two tables; hexToBytes, and parseHexIgnoringSpaces through it, read the last.
 */
package app.util3;

import codec.MessageCodec;

public class HexUtils {

    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HIGH_HEX_CHARS;
    public static final char[] LOW_HEX_CHARS;
    public static final byte[] HEX_VALUES;

    static {
        HIGH_HEX_CHARS = new char[256];
        LOW_HEX_CHARS = new char[256];

        for(int i = 0; i < 256; ++i) {
            // For i = 171 the high nibble 10 and the low nibble 11 give 'A' and 'B'.
            HIGH_HEX_CHARS[i] = HEX_DIGITS[i >> 4 & 15];
            LOW_HEX_CHARS[i] = HEX_DIGITS[i & 15];
        }

        // Sized so that 'f', code 102, is the last index; a char must be checked to be at most 'f'
        // before it indexes this table.
        HEX_VALUES = new byte[103];

        // every character that is not a hex digit maps to -1
        int i;
        for(i = 0; i < HEX_VALUES.length; ++i) {
            HEX_VALUES[i] = -1;
        }

        for(i = 0; i < 10; ++i) {
            HEX_VALUES[48 + i] = (byte)i;
        }

        for(i = 0; i < 6; ++i) {
            byte b = (byte)(10 + i);
            // Upper and lower case letters share a value, so parsing accepts either case.
            HEX_VALUES[65 + i] = b;
            HEX_VALUES[97 + i] = b;
        }

    }

    /**
     * Output is always two uppercase digits, e.g. 10 gives "0A".
     */
    public static String toHexPair(int c) {
        if (c > 255 || c < 0) {
            throw new IllegalArgumentException("The int converting to hex should be in range 0~255");
        }

        return String.valueOf(HIGH_HEX_CHARS[c]) + String.valueOf(LOW_HEX_CHARS[c]);
    }

    /**
     * Odd lengths are rejected first, so reading each pair's second char stays in bounds. Each
     * pair becomes high << 4 | low, e.g. "1f" gives the single byte 0x1F. A char above 'f', or one
     * mapped to -1, leaves the loop and reaches the throw below; an empty string yields an empty
     * array.
     */
    public static byte[] hexToBytes(String s) {
        int length = s.length();
        if ((length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        } else {
            byte[] bytes = new byte[length >> 1];
            int index = 0;
            int j = 0;

            boolean error;
            byte high;
            byte low;
            char c;
            parse: {
                for(error = false; j < length; bytes[index++] = (byte)(high << 4 | low)) {
                    c = s.charAt(j++);
                    if (c <= 'f') {
                        high = HEX_VALUES[c];
                        if (high != -1) {
                            c = s.charAt(j++);
                            if (c <= 'f') {
                                low = HEX_VALUES[c];
                                if (low != -1) {
                                    continue;
                                }
                            }
                            break parse;
                        }
                    }

                    error = true;
                    break;
                }

                if (!error) {
                    return bytes;
                }
            }

            throw new IllegalArgumentException(MessageCodec.concat( "Invalid hexadecimal digit: ", s));
        }
    }

    public static String bytesToHex(byte[] bytes, boolean stopAtZero) {
        char[] hex = new char[bytes.length * 2];
        int index = 0;

        for(int i = 0; i < bytes.length; ++i) {
            // Masking to 0..255 lets negative bytes index the tables, e.g. -1 gives "FF".
            int b = bytes[i] & 255;
            // With stopAtZero, output ends just before the first zero byte; only the first index
            // chars of the full-size array become the string.
            if (b == 0 && stopAtZero) {
                break;
            }

            hex[index++] = HIGH_HEX_CHARS[b];
            hex[index++] = LOW_HEX_CHARS[b];
        }

        return new String(hex, 0, index);
    }

    /**
     * Only the space character is removed, so tabs or newlines still make hexToBytes throw.
     */
    public static byte[] parseHexIgnoringSpaces(String hexString) {
        return hexToBytes(hexString.replaceAll(" ", ""));
    }
}
