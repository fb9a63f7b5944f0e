// Stand-in helper (not in ExoPlayer): lets android.media.MediaPlayer read through an ExoPlayer DataSource.
package com.google.android.exoplayer2;

import android.media.MediaDataSource;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

final class DataSourceMediaDataSource extends MediaDataSource {

    private static final long SIZE_NOT_ASKED = -2;

    private final DataSource dataSource;
    private final Uri uri;
    private boolean open;
    private long position;
    private long size = SIZE_NOT_ASKED;
    volatile IOException lastError;

    DataSourceMediaDataSource(DataSource dataSource, Uri uri) {
        this.dataSource = dataSource;
        this.uri = uri;
    }

    @Override
    public synchronized int readAt(long readPosition, byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (size >= 0 && readPosition >= size) {
            return -1;
        }
        try {
            if (!open || readPosition != position) {
                openAt(readPosition);
            }
            int read = dataSource.read(buffer, offset, length);
            if (read == C.RESULT_END_OF_INPUT) {
                return -1;
            }
            position += read;
            return read;
        } catch (IOException e) {
            lastError = e;
            closeSource();
            throw e;
        }
    }

    @Override
    public synchronized long getSize() throws IOException {
        if (size == SIZE_NOT_ASKED) {
            try {
                openAt(0);
            } catch (IOException e) {
                lastError = e;
                closeSource();
                throw e;
            }
        }
        return size < 0 ? -1 : size;
    }

    @Override
    public synchronized void close() {
        closeSource();
    }

    private void openAt(long readPosition) throws IOException {
        closeSource();
        long length = dataSource.open(new DataSpec(uri, readPosition, C.LENGTH_UNSET, null));
        open = true;
        position = readPosition;
        if (size < 0) {
            size = length == C.LENGTH_UNSET ? -1 : readPosition + length;
        }
    }

    private void closeSource() {
        if (open) {
            open = false;
            try {
                dataSource.close();
            } catch (IOException ignored) {
                // Nothing more is read from it.
            }
        }
    }
}
