// Stand-in for ExoPlayer's FileDataSource: reads a local file.
package com.google.android.exoplayer2.upstream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource extends InputStreamDataSource {

    public FileDataSource() {
    }

    @Override
    protected InputStream openStream(DataSpec dataSpec, long[] totalLength) throws IOException {
        File file = new File(dataSpec.uri.getPath());
        totalLength[0] = file.length();
        // A missing file throws plain FileNotFoundException, not ExoPlayer's
        // FileDataSourceException.
        return new FileInputStream(file);
    }

    public static final class Factory implements DataSource.Factory {

        public Factory() {
        }

        @Override
        public FileDataSource createDataSource() {
            return new FileDataSource();
        }
    }
}
