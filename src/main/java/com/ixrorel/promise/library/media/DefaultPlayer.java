/*
 * Wraps one ExoPlayer, built lazily by initialize, behind the PlayerController interface and
 * passes its events to a list of PlayerListener objects. Until initialize runs, every control call
 * does nothing and the getters return 0 or idle, although setUrl and setFileSource still record
 * sourceHash. play and reset announce this player through the shared PlayerManager. Every other
 * registered DefaultPlayer that receives the announcement pauses. As a lifecycle observer, it
 * pauses on ON_PAUSE and remembers whether it was playing, resumes on ON_RESUME, and tears itself
 * down on ON_DESTROY.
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
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import player.PlaybackPosition;
import player.PlayerController;
import player.PlayerListener;
import player.VideoCacheManager;

/**
 * 默认播放器
 */
public class DefaultPlayer implements PlayerController, LifecycleObserver {

    /**
     * Application context stored by initialize. setUrl and setFileSource use it to reach
     * VideoCacheManager, and only after the player check has passed, so it is never null at that
     * point.
     */
    public Context context;

    /**
     * Null until initialize builds it, which is why every method below checks it first.
     */
    public SimpleExoPlayer player;

    /**
     * Receivers of every forwarded player event, in the order they were added. addListener rejects
     * duplicates and release empties the list.
     */
    public List<PlayerListener> listeners = new ArrayList<>();
    /**
     * Hash of the current source's URI string, or 0 before any source is set. autoPause uses it as
     * the key for the saved position.
     */
    public int sourceHash;
    /**
     * Registered with PlayerManager in initialize and removed in release. It pauses this player
     * when a different player is announced.
     */
    public PlayerManager.PlayerChangeListener playerListener;

    /**
     * Set by autoPause only when player.getPlayWhenReady() was true; reset, pause, play and stop clear it.
     */
    public boolean resumeOnStart;

    /**
     * 暂停自动播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void autoPause() {
        // Saves position only when f() is true and a source hash is set. sourceHash is the key
        // here.
        if (player != null && player.getPlayWhenReady() && sourceHash != 0) {
            // The position is stored in milliseconds under sourceHash, so a later lookup must use
            // the same URI hash.
            PlaybackPosition.getInstance().save(sourceHash, player.getCurrentPosition());
        }
        if (player != null && player.getPlayWhenReady()) {
            resumeOnStart = true;
        }
        if (player != null) {
            // Playback stops only after the two checks above have read getPlayWhenReady. Done
            // earlier, those checks would always see false, and nothing would be saved or resumed.
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 自动播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void autoStart() {
        // reset restarts playback only when the player is buffering or ready. In every case it
        // clears the flag, so one ON_RESUME consumes it.
        if (resumeOnStart) {
            reset();
        }
    }

    /**
     * 当有其他播放器开始播放时，当前播放器暂停播放
     */
    private void pauseIfOtherPlayer(Object other) {
        // The announcement carries the ExoPlayer instance, not this wrapper. The identity check
        // stops this player's own play call from pausing itself.
        if (other != player)
            pause();
    }

    @Override
    public void setFileSource(File file) {
        if (file == null) {
            return;
        }
        // The hash is recorded before the player check, so the source identity is kept even when
        // nothing can be prepared yet.
        sourceHash = Uri.fromFile(file).toString().hashCode();
        if (player == null) {
            return;
        }
        MediaSource mediaSource = VideoCacheManager.getInstance(context).createFileMediaSource(file);
        // Preparing a new source replaces whatever was loaded before.
        player.prepare(mediaSource);

    }

    @Override
    public void addListener(PlayerListener listener) {
        // contains uses equals, so adding the same listener twice leaves a single entry and a
        // single delivery per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void prepare() {
        // retry prepares the most recently given media source again, so it has no effect unless
        // setUrl or setFileSource prepared something first.
        if (player != null)
            player.retry();
    }

    @Override
    public void reset() {
        // State 3 is ready and 2 is buffering. Idle (1) and ended (4) are left alone. The
        // announcement makes other registered players pause.
        if (player != null && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2)) {
            player.setPlayWhenReady(true);
            PlayerManager.getInstance().notifyListeners(player);
        }
        // Cleared even when no playback was started, so a later ON_RESUME will not retry.
        resumeOnStart = false;
    }

    @Override
    public void setVolume(float volume) {
        if (player != null)
            player.setVolume(volume);
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public void setUrl(String url) {
        // A null or empty URL leaves both the player and sourceHash unchanged.
        if (TextUtils.isEmpty(url))
            return;
        Uri uri = Uri.parse(url);
        // The hash comes from the parsed Uri's string form, the same value that setFileSource
        // derives from Uri.fromFile.
        sourceHash = uri.toString().hashCode();
        if (player == null) {
            return;
        }
        MediaSource mediaSource = VideoCacheManager.getInstance(context).createMediaSource(uri);
        player.prepare(mediaSource);
    }

    @Override
    public void setLooping(boolean loop) {
        if (player == null) {
            return;
        }
        if (loop) {
            // Repeat mode 1 (REPEAT_MODE_ONE) repeats the current item endlessly. Mode 0
            // (REPEAT_MODE_OFF) plays it once.
            player.setRepeatMode(1);
        } else {
            player.setRepeatMode(0);
        }
    }

    @Override
    public void initialize(final Context context) {
        // 初始化播放器
        this.context = context.getApplicationContext();
        // Because of this guard, a second initialize call only refreshes the context. It builds no
        // second player and adds no second PlayerManager registration.
        if (player == null) {
            // The allocator uses 64 KiB segments with no preallocation. Buffering keeps at least
            // 15 s and at most 50 s, needs 2.5 s before starting and 5 s after a rebuffer. A
            // target of -1 lets the load control size the byte target from the selected tracks,
            // and the time thresholds win over the size threshold.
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

            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // State 4 is ended, 3 is ready and 2 is buffering. The state-specific
                    // callbacks fire before the generic onPlayerStateChanged loop, and states 1
                    // and 2 reach listeners only through that loop.
                    if (playbackState == 4) {
                        for (PlayerListener listener : listeners) {
                            listener.onPrepared();
                        }
                    } else if (playbackState == 3) {
                        if (playWhenReady) {
                            for (PlayerListener listener : listeners) {
                                // The captured context is the parameter passed to initialize, not
                                // the application-context field.
                                listener.onAudioFocusRequested(context);
                                listener.onCompletion();
                            }
                        } else {
                            for (PlayerListener listener : listeners) {
                                listener.onBuffering();
                            }
                        }
                    }
                    // Every state change, including idle and buffering, reaches all listeners
                    // after any specific callback.
                    for (PlayerListener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, playbackState);
                    }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    // Delegates to the interface default, so this override adds no behaviour.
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
                    // For this cause the player prepares again from the live edge instead of
                    // reporting. Every other error goes to all listeners.
                    if (error.getCause() instanceof BehindLiveWindowException) {
                        player.seekToDefaultPosition();
                        player.retry();
                    } else {
                        // Listeners receive the error in the order they were added. Nothing is
                        // retried on this path.
                        for (PlayerListener listener : listeners) {
                            listener.onError(error);
                        }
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
                    for (PlayerListener listener : listeners) {
                        // The rotation argument is dropped; listeners get only width, height and
                        // pixel ratio.
                        listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
                    }
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {

                }
            });
            // The lambda is stored in a field so that release can later remove the same reference
            // from PlayerManager.
            playerListener = o -> {
                pauseIfOtherPlayer(o);
            };
            PlayerManager.getInstance().addListener(playerListener);
        }
    }

    @Override
    public void setVideoView(TextureView textureView) {
        // Passing null detaches the current texture view.
        if (player != null)
            player.setVideoTextureView(textureView);
    }

    @Override
    public void pause() {
        if (player != null) {
            // Clearing resumeOnStart means an explicit pause is not undone by the next ON_RESUME.
            player.setPlayWhenReady(false);
        }
        resumeOnStart = false;
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
            // The announcement comes after playWhenReady is set, so other registered players pause
            // as this one starts.
            PlayerManager.getInstance().notifyListeners(player);
            // Ended playback (4) is rewound to 0 with playWhenReady already true, so play restarts
            // from the beginning instead of staying at the end.
            if (player.getPlaybackState() == 4) {
                player.seekTo(0);
            }
        }
        resumeOnStart = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void release() {
        // Listeners are dropped first, so none receive callbacks caused by the stop and release
        // below. If initialize never ran, playerListener is null and the removal finds nothing.
        listeners.clear();
        PlayerManager.getInstance().removeListener(playerListener);
        if (player != null) {
            player.stop();
            player.stop();
            // The texture view is detached before release so the player no longer renders to it.
            player.setVideoTextureView(null);
            player.release();
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null)
            player.seekTo(position);
    }

    @Override
    public void stop() {
        if (player != null) {
            // Stopping with reset also drops the loaded media and position, so a new setUrl or
            // setFileSource is needed before playing again.
            player.stop(true);
        }
        resumeOnStart = false;
    }

    @Override
    public boolean isPlaying() {
        // Returns false before initialize, and also while paused or buffering, as ExoPlayer's
        // isPlaying reports.
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        // Returns true as soon as initialize has built the player, whether or not any media was
        // prepared.
        return player != null;
    }

    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        // Idle (1) while no player has been built.
        return player != null ? player.getPlaybackState() : 1;
    }
}
