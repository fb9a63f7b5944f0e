/*
 * Reads whole files into byte arrays and tests names for an xml suffix. readFile and
 * readFileByPath open a stream and hand it to readStream. Every failure is logged and turned into
 * an empty array rather than thrown.
 */
package app.util2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class FileUtil {
    public static final String LOG_TAG = "Cyber-FileUtil";

    public static final boolean isXml(String input) {
        if(!StringUtil.isNotEmpty(input)) {
            return false;
        }

        // Compares case-insensitively on the last three letters only, so "a.XML" and "noxml" both
        // pass.
        return input.toLowerCase().endsWith("xml");
    }

    public static final byte[] readFile(File file) {
        try {
            final FileInputStream input = new FileInputStream(file);

            return readStream(input);
        } catch(Exception e) {
            LogHelper.verboseLogWithThrowable(LOG_TAG, null, e);
        }

        // An empty result means either an empty file or a failure to open it, and callers cannot
        // tell the two apart from the return value.
        return new byte[0];
    }

    public static final byte[] readStream(FileInputStream fin) {
        // Copies in 512 KiB chunks; the loop ends when read returns -1 at end of stream.
        final byte[] bytes = new byte[524288];
        int length;

        try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            length = fin.read(bytes);

            while(length > 0) {
                os.write(bytes, 0, length);
                length = fin.read(bytes);
            }

            fin.close();

            return os.toByteArray();
        } catch(Exception e) {
            LogHelper.verboseLogWithThrowable(LOG_TAG, null, e);
        }

        return new byte[0];
    }

    public static final byte[] readFileByPath(String fileName) {
        try {
            final FileInputStream fin = new FileInputStream(fileName);

            return readStream(fin);
        } catch (Exception e) {
            LogHelper.verboseLogWithThrowable(LOG_TAG, null, e);
        }

        return new byte[0];
    }
}
