/*
 * Callback interface for player events: errors, state changes with the playWhenReady flag,
 * buffering, completion, video size changes, readiness and audio-focus requests.
 */
package player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * 播放器
 */
public interface PlayerListener {

    void onError(ExoPlaybackException error);

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onBuffering();

    void onCompletion();

    void onVideoSizeChanged(int width, int height, float unappliedRotationDegrees);

    void onPrepared();

    void onAudioFocusRequested(Context context);
}
