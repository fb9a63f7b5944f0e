package app.player;

/**
 * What a {@link player.VideoPlayer} tells its listeners: every state change (ExoPlayer's
 * playWhenReady and playback state), ready and playing, stopped (idle or failed), buffering,
 * played to the end, and the video's size.
 */
public interface PlayerListener {

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onPrepared();

    void onStopped();

    void onLoading();

    void onCompletion();

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
