// Stand-in for ExoPlayer's LoadControl: buffering settings handed to the player.
package com.google.android.exoplayer2;

public interface LoadControl {
}
