// Stand-in for ExoPlayer's DefaultExtractorsFactory: MediaPlayer does its own demuxing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
