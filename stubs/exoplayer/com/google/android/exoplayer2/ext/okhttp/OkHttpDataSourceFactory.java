// Stand-in for ExoPlayer's OkHttpDataSourceFactory: makes OkHttpDataSource instances.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final CacheControl cacheControl;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this(callFactory, userAgent, null, null);
    }

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener,
                                   CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        // The TransferListener is dropped here, while ExoPlayer passes it to each data source it
        // creates.
        this.cacheControl = cacheControl;
    }

    @Override
    public OkHttpDataSource createDataSource() {
        return new OkHttpDataSource(callFactory, userAgent, cacheControl);
    }
}
