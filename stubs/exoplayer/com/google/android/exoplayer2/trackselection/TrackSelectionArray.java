// Stand-in for ExoPlayer's TrackSelectionArray: passed to onTracksChanged, holds no selections here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public final int length;

    public TrackSelectionArray() {
        this.length = 0;
    }
}
