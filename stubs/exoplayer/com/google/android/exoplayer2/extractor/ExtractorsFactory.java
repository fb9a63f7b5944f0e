// Stand-in for ExoPlayer's ExtractorsFactory: MediaPlayer does its own demuxing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
