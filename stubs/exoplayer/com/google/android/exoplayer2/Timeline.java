// Stand-in for ExoPlayer's Timeline: passed to listeners, the stand-in player has no windows to report.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
    };

    public boolean isEmpty() {
        return true;
    }
}
