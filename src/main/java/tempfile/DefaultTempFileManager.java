/*
 * Creates disk-backed temporary files in the JVM temp directory and records each one, so clear can
 * delete all of them together.
 */
package tempfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import com.hpplay.nanohttpd.protocols.http.NanoHTTPD;

public class DefaultTempFileManager implements TempFileManager {

    public final File tempDir;

    public final List<TempFile> tempFiles;

    public DefaultTempFileManager() {
        this.tempDir = new File(System.getProperty("java.io.tmpdir"));

        // Creates the directory when it is missing, so that later temp files have a place to be
        // written.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        this.tempFiles = new ArrayList<TempFile>();
    }

    @Override
    public void clear() {
        for (TempFile file : this.tempFiles) {
            try {
                file.delete();
            } catch (Exception e) {
                NanoHTTPD.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        // The list is emptied even when some deletions failed, so a later clear does not try those
        // files again.
        this.tempFiles.clear();
    }

    @Override
    public TempFile createTempFile(String filename_hint) throws IOException {
        DiskTempFile tempFile = new DiskTempFile(this.tempDir);
        this.tempFiles.add(tempFile);
        return tempFile;
    }

}
