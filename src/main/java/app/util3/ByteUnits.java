package app.util3;

/**
 * A collection of common byte size units, expressed in bytes.
 */
public class ByteUnits {
    public static final int KILOBYTE = 1024;
    /**
     * 1,048,576; int math, so multiples past 2047 overflow.
     */
    public static final int MEGABYTE = KILOBYTE * 1024;
}
