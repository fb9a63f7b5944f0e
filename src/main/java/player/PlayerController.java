/*
 * Interface for a video player drawn on a TextureView, covering source setup from a URL or a local
 * file, playback control, state and position queries, and listener registration. Extending
 * LifecycleObserver lets an implementation be registered with an Android Lifecycle.
 */
package player;

import android.content.Context;
import android.view.TextureView;

import androidx.lifecycle.LifecycleObserver;

import java.io.File;

public interface PlayerController extends LifecycleObserver {

    void initialize(Context context);

    void setVideoView(TextureView textureView);

    void setLooping(boolean looping);

    void setUrl(String url);

    void setFileSource(File videoFile);

    void setVolume(float volume);

    void play();

    void pause();

    void stop();

    void seekTo(long progress);

    void prepare();

    boolean isPlaying();

    boolean isPrepared();

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    void reset();

    void release();
}
