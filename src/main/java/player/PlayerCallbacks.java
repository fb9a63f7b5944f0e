/*
 * Static helpers that each take a PlayerListener. Only requestAudioFocus has a body, and it does
 * not use the listener; the other event methods are empty, so calling them has no effect.
 */
package player;

import android.content.Context;
import android.media.AudioManager;

import com.google.android.exoplayer2.ExoPlaybackException;

public final class PlayerCallbacks {

    public static void requestAudioFocus(PlayerListener listener, Context context){
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null focus-change listener means later focus loss or regain is not reported back. The
        // request asks for transient focus on the music stream.
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void onStart(PlayerListener listener){

    }

    public static void onError(PlayerListener listener, ExoPlaybackException error){

    }

    public static void onPrepared(PlayerListener listener){

    }

    public static void onStateChanged(PlayerListener listener, boolean playWhenReady, int playbackState){

    }

    public static void onCompletion(PlayerListener listener){

    };

    public static void onVideoSizeChanged(PlayerListener listener, int width, int height, float unappliedRotationDegrees){

    }
}
