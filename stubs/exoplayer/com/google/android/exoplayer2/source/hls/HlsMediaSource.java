// Stand-in for ExoPlayer's HlsMediaSource: a HLS stream, handed to MediaPlayer by its uri.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public boolean isProgressive() {
        return false;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
