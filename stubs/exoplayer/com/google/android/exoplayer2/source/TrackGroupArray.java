// Stand-in for ExoPlayer's TrackGroupArray: passed to onTracksChanged, holds no groups here.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;

    public TrackGroupArray() {
        this.length = 0;
    }

    public boolean isEmpty() {
        return length == 0;
    }
}
