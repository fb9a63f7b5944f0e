/*
 * Reads a whole InputStream into a byte array, or skips a given number of its bytes, reporting how
 * many were really skipped.
 */
package app.util3;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * I/O streams operations
 */
public class StreamUtils {

    /**
     * Reads bytes from an input stream with a specified capacity.
     */
    public static byte[] readAllBytesWithCapacity(InputStream in, int capacity) throws IOException {
        // Hands back the internal buffer itself, with no copy, when the data filled it exactly;
        // otherwise the used part is copied.
        ByteArrayOutputStream out = new ByteArrayOutputStream(capacity) {
            @Override
            public byte[] toByteArray() {
                if (this.count == this.buf.length) {
                    return this.buf;
                }
                return super.toByteArray();
            }
        };
        ByteStreams.copy(in, out);
        return out.toByteArray();
    }

    public static long skipFully(InputStream in, long n) throws IOException {
        Objects.requireNonNull(in);
        Preconditions.checkArgument(n >= 0);

        long toSkip = n;
        // skip may return 0 before the end, so a single read tells whether the stream is
        // exhausted. The result is the count actually skipped, e.g. n = 10 with 4 bytes left gives
        // 4.
        while (toSkip > 0) {
            long skipped = in.skip(toSkip);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    break;
                }
                skipped = 1;
            }

            toSkip -= skipped;
        }

        n -= toSkip;

        return n;
    }

    /**
     * Reads all bytes from an input stream.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        // available() is only a size hint; if more bytes arrive, the buffer grows and the result
        // is a copy.
        return readAllBytesWithCapacity(in, in.available());
    }
}
