// Stand-in for ExoPlayer's DefaultDataSource: http(s) through the http source, other schemes through ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {

    private final Context context;
    private final DataSource httpDataSource;
    private DataSource current;

    public DefaultDataSource(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.httpDataSource = new DefaultHttpDataSource(userAgent);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            current = httpDataSource;
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            // Paths under /android_asset/ are read as plain files here, whereas ExoPlayer reads
            // them from the app's assets.
            current = new FileDataSource();
        } else {
            // All other schemes use ContentResolver here; ExoPlayer sends asset, data and unknown
            // schemes to other sources.
            current = new ContentDataSource(context);
        }
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return current.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            try {
                current.close();
            } finally {
                current = null;
            }
        }
    }

    private static final class ContentDataSource extends InputStreamDataSource {

        private final Context context;

        ContentDataSource(Context context) {
            this.context = context;
        }

        @Override
        protected InputStream openStream(DataSpec dataSpec, long[] totalLength) throws IOException {
            AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(dataSpec.uri, "r");
            if (afd == null) {
                throw new FileNotFoundException(String.valueOf(dataSpec.uri));
            }
            long length = afd.getLength();
            totalLength[0] = length == AssetFileDescriptor.UNKNOWN_LENGTH ? C.LENGTH_UNSET : length;
            return afd.createInputStream();
        }
    }
}
