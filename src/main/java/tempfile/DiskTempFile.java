/*
 * Wraps one temporary file on disk together with an output stream that is opened on it at
 * construction. The file stays open until delete closes the stream and then removes the file.
 */
package tempfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.hpplay.nanohttpd.protocols.http.NanoHTTPD;

public class DiskTempFile implements TempFile {

    public final File file;

    public final OutputStream fstream;

    public DiskTempFile(File tempdir) throws IOException {
        // With an empty suffix, the name is the prefix plus a generated unique part and has no
        // extension.
        this.file = File.createTempFile("NanoHTTPD-", "", tempdir);
        this.fstream = new FileOutputStream(this.file);
    }

    @Override
    public void delete() {
        try {
            NanoHTTPD.safeClose(this.fstream);
            // A failed delete becomes an exception, and rethrow passes it out unchecked.
            if (!this.file.delete()) {
                throw new Exception("could not delete temporary file: " + this.file.getAbsolutePath());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getPath() {
        return this.file.getAbsolutePath();
    }

    @Override
    public OutputStream getOutputStream() {
        return this.fstream;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
