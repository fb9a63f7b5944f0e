package player;

import android.content.Context;
import android.view.TextureView;

import app.player.PlayerListener;

/**
 * A video player bound to a texture view (implemented by
 * {@link com.ixrorel.promise.video.player.ExoPlayer}): init with a context, set the source, then
 * play / pause / seek; listeners hear its state.
 */
public interface VideoPlayer {

    void init(Context context);

    void setDataSource(String url);

    void play();

    void pause();

    void resume();

    void stop();

    void release();

    void setLooping(boolean looping);

    void setVolume(float volume);

    void setTextureView(TextureView textureView);

    boolean isPlaying();

    boolean isPrepared();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long timeMs);

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);
}
