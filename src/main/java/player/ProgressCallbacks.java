/*
 * Static hooks for OnePlayer.ProgressListener progress and seek-start events; both bodies are
 * empty.
 */
package player;

import com.ixrorel.promise.library.media.OnePlayer;

public final class ProgressCallbacks {

    public static void onProgress(OnePlayer.ProgressListener listener,long progress){

    }

    public static void onSeekStart(OnePlayer.ProgressListener listener){

    }
}
