/*
 * A temporary file that exposes its path and output stream, and can be deleted.
 */
package tempfile;

import java.io.OutputStream;

public interface TempFile {

    void delete();

    String getPath();

    OutputStream getOutputStream();

}
