package cast;

/**
 * Playback events of the media playing on a cast receiver.
 */
public interface PlayerCallback {

    void onLoading();

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onError(int what, int extra);

    void onVolumeChanged(float percent);

    /** Duration and position of the media, in seconds. */
    void onPositionUpdate(long duration, long position);

    void onSizeChanged(int width, int height);

    void onStateChanged(int what);

    /** Other news of the receiver, e.g. a screenshot's outcome (what 300002: extra 300003 saved, 300004 failed). */
    void onInfo(int what, int extra);
}
