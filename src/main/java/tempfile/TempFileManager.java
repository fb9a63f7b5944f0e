/*
 * Creates temporary files and deletes all of them at once through clear.
 */
package tempfile;

import java.io.IOException;

public interface TempFileManager {

    TempFile createTempFile(String filenameHint) throws IOException;

    void clear();
}
