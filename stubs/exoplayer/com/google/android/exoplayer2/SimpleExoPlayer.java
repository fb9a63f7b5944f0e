// Stand-in for ExoPlayer's SimpleExoPlayer: the same calls, played by android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer's SimpleExoPlayer, this stub plays through one android.media.MediaPlayer per
 * prepare and keeps the LoadControl and TrackSelector without using them. It also never calls
 * onTimelineChanged or onTracksChanged on its listeners.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final LoadControl loadControl;
    private final TrackSelector trackSelector;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final TextureListener textureListener = new TextureListener();

    private MediaPlayer mediaPlayer;
    private DataSourceMediaDataSource mediaDataSource;
    private MediaSource mediaSource;
    private boolean prepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private long pendingSeekMs = -1;
    private TextureView textureView;
    private Surface surface;
    private boolean released;

    protected SimpleExoPlayer(Context context, LoadControl loadControl, TrackSelector trackSelector) {
        this.context = context.getApplicationContext();
        this.loadControl = loadControl;
        this.trackSelector = trackSelector;
    }

    public static final class Builder {

        private final Context context;
        private LoadControl loadControl = new DefaultLoadControl();
        private TrackSelector trackSelector = new DefaultTrackSelector();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context, loadControl, trackSelector);
        }
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        this.mediaSource = mediaSource;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> onPrepared(mp));
        player.setOnCompletionListener(mp -> onCompletion(mp));
        player.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
        player.setOnInfoListener((mp, what, extra) -> onInfo(mp, what));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mp == mediaPlayer) {
                for (VideoListener listener : videoListeners) {
                    // This stub always reports 0 for unapplied rotation and 1f for the pixel
                    // ratio, where ExoPlayer takes both from the video format.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp == mediaPlayer) {
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
        try {
            if (!(mediaSource instanceof BaseMediaSource)) {
                throw new IOException("Unsupported media source: " + mediaSource);
            }
            BaseMediaSource source = (BaseMediaSource) mediaSource;
            Uri uri = source.getUri();
            String scheme = uri.getScheme();
            boolean remote = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            if (remote && source.isProgressive() && source.getDataSourceFactory() != null
                    && Build.VERSION.SDK_INT >= 23) {
                // Read through the caller's DataSource chain, so its cache and http client are used.
                mediaDataSource = new DataSourceMediaDataSource(source.getDataSourceFactory().createDataSource(), uri);
                player.setDataSource(mediaDataSource);
            } else {
                // For HLS, DASH, non-http uris and API levels below 23, MediaPlayer fetches the
                // uri itself, so the source's DataSource.Factory is ignored here. ExoPlayer reads
                // all media through that factory.
                player.setDataSource(context, uri);
            }
        } catch (IOException | RuntimeException e) {
            releaseMediaPlayer();
            setPlaybackState(STATE_IDLE);
            ExoPlaybackException error = e instanceof IOException
                    ? ExoPlaybackException.createForSource((IOException) e)
                    : ExoPlaybackException.createForUnexpected((RuntimeException) e);
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            return;
        }
        player.setVolume(volume, volume);
        player.setLooping(repeatMode != REPEAT_MODE_OFF);
        if (surface != null) {
            player.setSurface(surface);
        }
        pendingSeekMs = -1;
        setPlaybackState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        player.prepareAsync();
    }

    /** Prepares the last media source again after an error. */
    public void retry() {
        if (mediaSource != null && playbackState == STATE_IDLE) {
            // ExoPlayer's retry keeps the playback position, but prepare here clears pendingSeekMs
            // and builds a new MediaPlayer, so playback restarts from the start.
            prepare(mediaSource);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        if (pendingSeekMs >= 0) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
        }
        if (playWhenReady) {
            mp.start();
        }
        setPlaybackState(STATE_READY);
    }

    private void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer || !prepared) {
            return;
        }
        if (repeatMode == REPEAT_MODE_OFF) {
            setPlaybackState(STATE_ENDED);
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        IOException cause = mediaDataSource != null ? mediaDataSource.lastError : null;
        if (cause == null) {
            cause = new IOException("MediaPlayer error " + what + ", " + extra);
        }
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        // All MediaPlayer errors are reported as source errors here. ExoPlayer also raises
        // renderer and unexpected errors.
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        return true;
    }

    private boolean onInfo(MediaPlayer mp, int what) {
        if (mp != mediaPlayer) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && playbackState == STATE_READY) {
            setPlaybackState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playbackState == STATE_BUFFERING && prepared) {
            setPlaybackState(STATE_READY);
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            for (VideoListener listener : videoListeners) {
                listener.onRenderedFirstFrame();
            }
        }
        return false;
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
        updatePlaying();
    }

    private void updatePlaying() {
        boolean nowPlaying = playWhenReady && playbackState == STATE_READY;
        if (nowPlaying != playing) {
            playing = nowPlaying;
            for (EventListener listener : listeners) {
                listener.onIsPlayingChanged(nowPlaying);
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null && playbackState != STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        updatePlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public boolean isLoading() {
        return mediaPlayer != null && !prepared;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    /** Seeks to the default position, the start of the media (no live window here). */
    public void seekToDefaultPosition() {
        seekTo(0);
    }

    @Override
    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        if (!prepared || mediaPlayer == null) {
            pendingSeekMs = position;
            return;
        }
        mediaPlayer.seekTo((int) Math.min(Integer.MAX_VALUE, position));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            // From STATE_ENDED this stub moves straight to STATE_READY, without passing through
            // STATE_BUFFERING as ExoPlayer does after a seek.
            setPlaybackState(STATE_READY);
        }
    }

    @Override
    public long getDuration() {
        if (!prepared || mediaPlayer == null) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared || mediaPlayer == null) {
            return pendingSeekMs >= 0 ? pendingSeekMs : 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        stop(false);
    }

    @Override
    public void stop(boolean reset) {
        releaseMediaPlayer();
        if (reset) {
            mediaSource = null;
            pendingSeekMs = -1;
        }
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        setVideoTextureView(null);
        mediaSource = null;
        playbackState = STATE_IDLE;
        playing = false;
        released = true;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.addIfAbsent(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void setVideoTextureView(TextureView textureView) {
        if (this.textureView == textureView) {
            return;
        }
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
        }
        setSurface(null);
        this.textureView = textureView;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(textureListener);
            if (textureView.isAvailable()) {
                setSurface(new Surface(textureView.getSurfaceTexture()));
                for (VideoListener listener : videoListeners) {
                    listener.onSurfaceSizeChanged(textureView.getWidth(), textureView.getHeight());
                }
            }
        }
    }

    private void setSurface(Surface newSurface) {
        Surface old = surface;
        surface = newSurface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
        if (old != null) {
            old.release();
        }
    }

    private void releaseMediaPlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        if (player != null) {
            player.release();
        }
        if (mediaDataSource != null) {
            mediaDataSource.close();
            mediaDataSource = null;
        }
    }

    private final class TextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            setSurface(new Surface(surfaceTexture));
            for (VideoListener listener : videoListeners) {
                listener.onSurfaceSizeChanged(width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            for (VideoListener listener : videoListeners) {
                listener.onSurfaceSizeChanged(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            setSurface(null);
            for (VideoListener listener : videoListeners) {
                listener.onSurfaceSizeChanged(0, 0);
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
