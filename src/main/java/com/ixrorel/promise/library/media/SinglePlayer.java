/*
 * Owns one ExoPlayer, built in its constructor, that serves one PlayerListener at a time and
 * identifies the loaded resource by url.hashCode(). The constructor also registers with
 * PlayerManager, so this player pauses whenever another player is announced. load replaces the
 * listener, notifying the old one through onPrepared, and prepares the source again whenever the
 * resource or the listener changes. Lifecycle events save and pause, resume, and release the
 * player.
 */
package com.ixrorel.promise.library.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import player.PlaybackPosition;
import player.PlayerListener;
import player.VideoCacheManager;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

public class SinglePlayer implements LifecycleObserver {

    public SimpleExoPlayer player;

    /**
     * The single receiver of events; load, clear, stopIfSameResource and release replace or clear
     * it.
     */
    public PlayerListener listener;

    /**
     * Set by autoPause when playback was requested and read by autoStart. pause, load,
     * stopIfSameResource and release clear it.
     */
    public boolean resumeOnStart;
    public PlayerManager.PlayerChangeListener playerListener;
    /**
     * Hash of the full URL, query included. It is 0 after clear or stopIfSameResource and -1 after
     * an empty load.
     */
    public int urlHash;
    /**
     * Kept so release can detach exactly this listener.
     */
    public Player.EventListener eventListener;

    public SinglePlayer(Context context) {
         // Same buffering as DefaultPlayer: 64 KiB segments, 15 s to 50 s buffered, 2.5 s to
         // start, 5 s after a rebuffer, and the byte target sized from the tracks.
         DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder()
                // 设置缓冲区
                .setAllocator(new DefaultAllocator(true, 64 * 1024, 0))
                // 设置缓冲条件
                .setBufferDurationsMs(15000, 50000, 2500, 5000)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true);
        player = new SimpleExoPlayer.Builder(context.getApplicationContext())
                .setLoadControl(builder.createDefaultLoadControl())
                .build();

        player.addListener(eventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == 4) {
                    if (listener != null)
                        listener.onPrepared();
                } else if (playbackState == 3) {
                    if (playWhenReady) {
                        if (listener != null) {
                            // The captured context is the constructor argument, not its
                            // application context.
                            listener.onAudioFocusRequested(context);
                            listener.onCompletion();
                        }
                    } else {
                        if (listener != null)
                            listener.onBuffering();
                    }
                }
                if (listener != null)
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int shuffleModeEnabled) {

            }

            @Override
            public void onIsPlayingChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int timelineChangeReason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A player that fell behind a live window jumps back to the default position and
                // prepares again. No error reaches the listener in that case.
                if (error.getCause() instanceof BehindLiveWindowException) {
                    player.seekToDefaultPosition();
                    player.retry();
                } else {
                    if (listener != null)
                        listener.onError(error);
                }
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean playWhenReady) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });
        player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
                }
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }
        });
        // The listener is registered from construction until release, so an instance pauses on
        // others' announcements even before any load.
        playerListener = o -> {
            pauseIfOtherPlayer(o);
        };
        PlayerManager.getInstance().addListener(playerListener);
    }

    /**
     * 暂停自动播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void autoPause() {
        if (player.getPlayWhenReady()) {
            // The position is saved under urlHash, which can be 0 or -1 when no real resource is
            // loaded.
            PlaybackPosition.getInstance().save(urlHash, player.getCurrentPosition());
        }
        if (player.getPlayWhenReady()) {
            resumeOnStart = true;
        }
        // Pausing comes after both checks so they still see the requested play state.
        player.setPlayWhenReady(false);
    }

    /**
     * 自动播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void autoStart() {
        if (resumeOnStart) {
            resume();
        }
    }


    /**
     * 当有其他播放器开始播放时，当前播放器暂停播放
     */
    private void pauseIfOtherPlayer(Object other) {
        // Compared by identity with the announced ExoPlayer, so this player's own announcement
        // does not pause itself.
        if (other != player)
            pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void release() {
        resumeOnStart = false;
        PlayerManager.getInstance().removeListener(playerListener);
        // The listener is dropped before stop, so the state changes caused by stopping are not
        // delivered.
        listener = null;
        player.stop();
        player.stop();
        player.setVideoTextureView(null);
        player.removeListener(eventListener);
        player.release();
    }

    public void resume() {
        // Only buffering (2) or ready (3) playback is resumed, and the announcement pauses other
        // registered players.
        if (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) {
            player.setPlayWhenReady(true);
            PlayerManager.getInstance().notifyListeners(player);
        }
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void clear() {
        urlHash = 0;
        // stop without reset keeps the position. The listener gets onPrepared before being
        // dropped.
        player.stop();
        if (listener != null) {
            listener.onPrepared();
            listener = null;
        }
    }

    public void pause() {
        // Clearing the flag means an explicit pause is not undone by the next ON_RESUME.
        resumeOnStart = false;
        player.setPlayWhenReady(false);
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
            PlayerManager.getInstance().notifyListeners(player);
            // Ended playback (4) is rewound to 0 so that play starts it again.
            if (player.getPlaybackState() == 4) {
                player.seekTo(0);
            }
        }
    }

    public void setTextureView(TextureView textureView) {
        if (player != null)
            player.setVideoTextureView(textureView);
    }

    /**
     * 加载缓存资源
     *
     * @param context  上下文
     * @param url      资源
     * @param listener 监听
     */
    public void load(Context context, String url, PlayerListener listener) {
        // The passed listener must not be null. It gets onPrepared but is not stored, and the
        // current listener stays.
        if (TextUtils.isEmpty(url)) {
            urlHash = -1;
            listener.onPrepared();
            return;
        }
        // The local variable shadows the field, and the comparison reads the field through
        // this.urlHash.
        int urlHash = url.hashCode();
        boolean urlEquals = this.urlHash == urlHash;
        // A no-op only when both the hash and the listener match. A URL that differs only in its
        // query gives a different hash and reloads.
        if (urlEquals && this.listener == listener) {
            return;
        }
        this.urlHash = urlHash;
        // The previous listener is notified even when it is the same object and only the URL
        // changed.
        if (this.listener != null) {
            this.listener.onPrepared();
        }
        this.listener = listener;
        resumeOnStart = false;
        // Reaching this point always prepares again, even for an unchanged URL with a new
        // listener, so playback starts over. The "http" prefix also covers https; anything else is
        // read as a file path.
        if (url.startsWith("http")) {
            player.prepare(VideoCacheManager.getInstance(context).createMediaSource(Uri
                    .parse(url)));
        } else {
            player.prepare(new ProgressiveMediaSource.Factory(new FileDataSource.Factory(), new DefaultExtractorsFactory())
                    .createMediaSource(Uri.fromFile(new File(url))));
        }
    }

    /**
     * 拖拽到指定位置
     */
    public void seekTo(long position) {
        if (player != null)
            player.seekTo(position);
    }

    public void stopIfSameResource(int urlHashCode) {
        // Only the resource whose hash matches is stopped; any other value leaves everything
        // untouched.
        if (urlHash != urlHashCode)
            return;
        resumeOnStart = false;
        // Resets the player only while buffering or ready. The hash and listener are cleared in
        // every matching case, and the listener is not told.
        if (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) {
            player.stop(true);
        }
        this.urlHash = 0;
        listener = null;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * 资源是否准备完备
     */
    public boolean isReady() {
        // Returns true for buffering, ready and ended; only idle (1) counts as not ready.
        return player.getPlaybackState() != 1;
    }

}
