// Stand-in for ExoPlayer's TrackSelector: MediaPlayer picks its own tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
