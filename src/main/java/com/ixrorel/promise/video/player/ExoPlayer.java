/*
 * Adapts an ExoPlayer SimpleExoPlayer to the VideoPlayer interface and forwards its state, error
 * and video-size events to PlayerListener objects. init builds the player and registers this
 * object for player and video events, and most later calls do nothing while no player exists.
 * setDataSource prepares the media, then play, pause, resume and seekTo steer it. release empties
 * the listener list and frees the player, after which init can build a new one.
 */
package com.ixrorel.promise.video.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.player.PlayerListener;
import player.VideoPlayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

public class ExoPlayer implements VideoPlayer, Player.EventListener, VideoListener {

    /**
     * Application context saved by init and reused by setDataSource to build the data source
     * factory.
     */
    public Context appContext;
    public String videoUrl;
    public SimpleExoPlayer player;
    /**
     * Receivers of the forwarded events, called in the order they were added; addListener uses
     * equals to keep out duplicates.
     */
    public List<PlayerListener> listeners = new ArrayList<>();

    /**
     * 存储播放状态。
     */
    public int playbackState;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate(LifecycleOwner owner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume(LifecycleOwner owner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause(LifecycleOwner owner) {
    }

    /**
     * When this object observes a lifecycle, ON_DESTROY releases the player and clears the
     * listeners.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy(LifecycleOwner owner) {
        release();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The numbers match ExoPlayer's STATE_ENDED (4), STATE_READY (3) and STATE_IDLE (1).
        // Buffering (2) gets only onStateChanged. onPrepared fires on each report of ready while
        // playWhenReady is true, so it can fire more than once for one source.
        if (playbackState == 4) {
            for (PlayerListener listener : listeners) {
                listener.onCompletion();
            }
        } else if (playbackState == 3) {
            if (playWhenReady) {
                for (PlayerListener listener : listeners) {
                    listener.onPrepared();
                }
            }
        } else if (playbackState == 1) {
            for (PlayerListener listener : listeners) {
                listener.onStopped();
            }
        }
        // This runs after the specific callback above, so listeners get onCompletion, onPrepared
        // or onStopped before onStateChanged.
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        // The field is written last, so a listener that reads playbackState during these callbacks
        // still sees the previous state.
        this.playbackState = playbackState;
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Listeners learn of an error only through onStopped; the exception is not passed on.
        for (PlayerListener listener : listeners) {
            listener.onStopped();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {

    }

    @Override
    public void onIsPlayingChanged(boolean enabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The rotation argument is dropped, so listeners get only width, height and pixel ratio.
        for (PlayerListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void setDataSource(String url) {
        // An empty or null URL only clears videoUrl, which turns play into a no-op. Media the
        // player has already prepared stays as it is.
        if (TextUtils.isEmpty(url)) {
            videoUrl = null;
            return;
        }
        videoUrl = url;
        // Without a player the URL is stored but not prepared, and a later init does not prepare
        // it, so init must come first.
        if (player == null) {
            return;
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                appContext,
                Util.getUserAgent(
                        appContext,
                        "video_ycz"
                ),
                null
        );
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url));
        // Preparing loads the media but does not start it; play sets playWhenReady to start.
        player.prepare(mediaSource);
    }

    @Override
    public void init(Context context) {
        // Repeated calls refresh appContext but keep the existing player, so this object is
        // registered only once.
        appContext = context.getApplicationContext();
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(
                    context.getApplicationContext(),
                    new DefaultTrackSelector()
            );
            player.addListener(this);
            player.addVideoListener(this);
        }
    }

    @Override
    public void play() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void setLooping(boolean isRepeat) {
        if (isRepeat) {
            // The values are ExoPlayer's REPEAT_MODE_ONE (1) and REPEAT_MODE_OFF (0), so looping
            // repeats the current item.
            player.setRepeatMode(1);
        } else {
            player.setRepeatMode(0);
        }
    }

    @Override
    public void pause() {
        // The call only acts in buffering (2) or ready (3), so pause and resume do nothing when
        // the player is idle or ended.
        if (player != null && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2)) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        if (player != null && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2)) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            // stop(true) also resets the player and drops the prepared media, so playing again
            // needs another setDataSource.
            player.stop(true);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void setTextureView(TextureView textureView) {
        if (player != null) {
            player.setVideoTextureView(textureView);
        }
    }

    @Override
    public boolean isPrepared() {
        // Any state except idle (1) counts as prepared, including buffering and ended.
        return player != null && player.getPlaybackState() != 1;
    }

    @Override
    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(long timeMs) {
        if (player != null) {
            player.seekTo(timeMs);
        }
    }

    @Override
    public void release() {
        // Listeners are cleared first, so none of them hears about the stop below.
        listeners.clear();
        if (player != null) {
            player.stop();
            player.stop();
            player.setVideoTextureView(null);
            player.removeListener(this);
            player.removeVideoListener(this);
            player.release();
            // With the player null, the null-checked methods do nothing until init builds a new
            // player.
            player = null;
        }
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
}
