// Stand-in for ExoPlayer's DefaultHttpDataSource: reads an http(s) uri with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource extends InputStreamDataSource implements HttpDataSource {

    private final String userAgent;
    private HttpURLConnection connection;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    protected boolean streamStartsAtPosition() {
        return true;
    }

    @Override
    protected InputStream openStream(DataSpec dataSpec, long[] totalLength) throws IOException {
        HttpURLConnection c;
        try {
            c = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec);
        }
        connection = c;
        // No timeouts are set, so connecting and reading can wait without limit; ExoPlayer's
        // source defaults to 8 seconds each.
        c.setInstanceFollowRedirects(true);
        if (userAgent != null) {
            c.setRequestProperty("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            c.setRequestProperty("Range", range);
        }
        int code;
        try {
            code = c.getResponseCode();
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec);
        }
        if (code < 200 || code > 299) {
            InvalidResponseCodeException error = new InvalidResponseCodeException(code, c.getResponseMessage(),
                    c.getHeaderFields(), dataSpec);
            c.disconnect();
            throw error;
        }
        long contentLength = c.getContentLengthLong();
        // A server that ignores the Range header answers 200 with the whole body: skip to the position.
        InputStream in = c.getInputStream();
        if (code == 200 && dataSpec.position != 0) {
            long toSkip = dataSpec.position;
            while (toSkip > 0) {
                long skipped = in.skip(toSkip);
                if (skipped <= 0) {
                    // A body that ends before the position just stops the skip here; ExoPlayer's
                    // source throws EOFException instead.
                    if (in.read() == -1) {
                        break;
                    }
                    skipped = 1;
                }
                toSkip -= skipped;
            }
            if (contentLength != -1) {
                contentLength -= dataSpec.position;
            }
        }
        totalLength[0] = contentLength == -1 ? C.LENGTH_UNSET : contentLength;
        return in;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    @Override
    public Uri getUri() {
        return super.getUri();
    }
}
