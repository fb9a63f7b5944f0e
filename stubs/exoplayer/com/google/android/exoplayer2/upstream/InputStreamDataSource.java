// Stand-in helper (not in ExoPlayer): a DataSource over a java.io.InputStream, shared by the stand-in sources.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

abstract class InputStreamDataSource implements DataSource {

    private InputStream stream;
    private Uri uri;
    private long bytesRemaining;

    /** Opens the stream at its start and returns its total length, or C.LENGTH_UNSET. */
    protected abstract InputStream openStream(DataSpec dataSpec, long[] totalLength) throws IOException;

    /** True when openStream already started at dataSpec.position. */
    protected boolean streamStartsAtPosition() {
        return false;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        long[] total = {C.LENGTH_UNSET};
        stream = openStream(dataSpec, total);
        if (!streamStartsAtPosition()) {
            long toSkip = dataSpec.position;
            while (toSkip > 0) {
                long skipped = stream.skip(toSkip);
                if (skipped <= 0) {
                    if (stream.read() == -1) {
                        throw new EOFException();
                    }
                    skipped = 1;
                }
                toSkip -= skipped;
            }
        }
        long available = total[0] == C.LENGTH_UNSET ? C.LENGTH_UNSET
                : total[0] - (streamStartsAtPosition() ? 0 : dataSpec.position);
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = available == C.LENGTH_UNSET ? dataSpec.length : Math.min(dataSpec.length, available);
        } else {
            bytesRemaining = available;
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
        int read = stream.read(buffer, offset, toRead);
        if (read == -1) {
            if (bytesRemaining != C.LENGTH_UNSET) {
                throw new EOFException();
            }
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        InputStream s = stream;
        stream = null;
        if (s != null) {
            s.close();
        }
    }
}
