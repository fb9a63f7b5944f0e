/*
 * Provides one process-wide ExoPlayer, built in the constructor and reached through getInstance,
 * that serves one PlaybackCallback and one TextureView at a time. load stores the URL and callback
 * and cancels any previous callback. It prepares a new source only when the URL, compared without
 * its query, has changed: http URLs go through VideoCacheManager and anything else is read as a
 * local file path. saveProgress and restoreProgress keep the position in PlayDatabase under the
 * query-free URL. Lifecycle events pause, resume and release the player, and release clears the
 * singleton so the next getInstance builds a fresh one.
 */
package com.ixrorel.promise.library.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.library.dao.play.PlayDatabase;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.FileDataSource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import app.http2.SchedulerTransformer;
import app.playhistory.PlayRecord;

import player.PlaybackPosition;
import player.PlayerListener;
import player.VideoCacheManager;


import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

/**
 * 单例播放器
 */
public class OnePlayer implements LifecycleObserver {

    /**
     * Set lazily by getInstance and set back to null by release.
     */
    public static OnePlayer instance;

    @NonNull
    public final SimpleExoPlayer player;
    @NonNull
    public final Player.EventListener eventListener;

    @Nullable
    public PlaybackCallback listener;
    @Nullable
    public String url;

    /**
     * Set by autoPause when playback was requested and read by autoStart. pause, load,
     * stopIfCurrent and release clear it.
     */
    public boolean resumeOnStart;
    @Nullable
    public PlayerManager.PlayerChangeListener playerListener;

    /**
     * The TextureView currently given to the player. It lets clearTextureView and isViewAttached
     * tell whether a caller's view is the attached one.
     */
    public View view;


    /**
     * The allocator uses 64 KiB segments. Buffering keeps 1 s to 100 s, with 0 ms required before
     * starting or after a rebuffer, so playback begins as soon as any media is buffered. The byte
     * target is 500 MiB (524,288,000 bytes), and the time thresholds take priority.
     */
    public OnePlayer(Context context) {
        // 构建器
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder()
                // 设置缓冲区
                .setAllocator(new DefaultAllocator(true, 64 * 1024, 0))
                // 设置缓冲条件
                .setBufferDurationsMs(1000, 100000, 0, 0)
                .setTargetBufferBytes(500 * 1024 * 1024)
                .setPrioritizeTimeOverSizeThresholds(true);
        player = new SimpleExoPlayer.Builder(context.getApplicationContext())
                .setLoadControl(builder.createDefaultLoadControl())
                .build();
        // Every callback goes to the single nullable listener, checked each time because other
        // methods can clear it between events.
        eventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == 4) {
                    if (listener != null)
                        listener.onPrepared();
                } else if (playbackState == 3) {
                    if (playWhenReady) {
                        if (listener != null) {
                            // The context is the constructor argument, which getInstance always
                            // supplies as the application context.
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
                // prepares again. No error reaches the callback in that case.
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
        };
        player.addListener(eventListener);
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

    }

    /**
     * 获取播放器
     *
     * @param context 上下文
     * @return 播放器
     */
    public static OnePlayer getInstance(Context context) {
        // Double-checked creation: the second check inside the lock stops two threads that both
        // saw null from building two players. Only the application context is passed in, never an
        // Activity.
        if (instance == null) {
            synchronized (OnePlayer.class) {
                if (instance == null)
                    instance = new OnePlayer(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 是否是当前资源
     */
    public boolean isUrlCurrent(String url) {
        // Unlike load, this compares the full URLs, query included. For example, "v.mp4?t=1" and
        // "v.mp4?t=2" do not match here.
        return url != null && this.url != null && url.equals(this.url);
    }

    /**
     * 停止当前播放资源
     *
     * @param url 资源
     */
    public void stopIfCurrent(String url) {
        // A null current URL never matches, so nothing happens when no resource is loaded.
        if (this.url == null || !this.url.equals(url))
            return;
        resumeOnStart = false;
        // The player is stopped and reset only while buffering or ready. The URL and callback are
        // cleared in every matching case, and the callback is not told.
        if (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) {
            player.stop(true);
        }
        this.url = null;
        listener = null;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * 获取资源时长
     */
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * 获取播放位置
     */
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 资源是否准备完备
     */
    public boolean isReady() {
        // Returns true for buffering, ready and ended; only idle (1) counts as not ready.
        return player.getPlaybackState() != 1;
    }

    /**
     * 获取播放状态
     *
     * @return 播放状态
     */
    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    /**
     * 保存进度
     */
    public void saveProgress(Context context) {
        // Progress is saved only while a URL is set and the player is actually playing.
        if (url == null || !isPlaying())
            return;
        // Strips everything from the first '?' to the end, so "v.mp4?t=5" becomes "v.mp4". The
        // database key therefore ignores query parameters.
        String saveUrl = url.replaceAll("\\?.*", "");
        ((Observable<PlayRecord>) SchedulerTransformer
                .subscribeOnBackground(Observable.just(saveUrl)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<String, PlayRecord>() {
                            @Override
                            public PlayRecord apply(String url) throws Throwable {
                                return new PlayRecord(url, getPosition(), getDuration());
                            }
                        })))
                .subscribe(new Consumer<PlayRecord>() {
                    @Override
                    public void accept(PlayRecord playRecord) throws Throwable {
                        // Videos with less than 1000 ms left are forgotten rather than stored. For
                        // example, duration 60000 and progress 59500 leave 500, so the row with id
                        // saveUrl.hashCode() is deleted.
                        if (playRecord.getDuration() - playRecord.getProgress() < 1000)
                            PlayDatabase.getInstance(context).playDao().deleteById(saveUrl.hashCode());
                        else
                            PlayDatabase.getInstance(context).playDao().insertAll(playRecord);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 暂停自动播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void autoPause() {
        if (player.getPlayWhenReady() && url != null) {
            // This key is the hash of the full URL with its query, unlike the query-free key used
            // in the database.
            PlaybackPosition.getInstance().save(url.hashCode(), player.getCurrentPosition());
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
    public void autoStart() {
        if (resumeOnStart) {
            resume();
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        // Only buffering (2) or ready (3) playback is resumed, and the announcement pauses other
        // registered players.
        if (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) {
            player.setPlayWhenReady(true);
            PlayerManager.getInstance().notifyListeners(player);
        }
    }

    /**
     * 清除
     */
    public void clearTextureView(TextureView textureView) {
        // Detaches only the view that is attached, or any view when null is passed. A screen
        // tearing down an old view therefore cannot unhook a view attached since.
        if (view == textureView || textureView == null) {
            player.setVideoTextureView(null);
            view = null;
        }
    }

    /**
     * 设置TextureView
     */
    public void setTextureView(TextureView textureView) {
        // The view is recorded first so that later identity checks match this exact instance.
        view = textureView;
        player.setVideoTextureView(textureView);
    }

    /**
     * 暂停
     */
    public void pause() {
        // Clearing the flag means an explicit pause is not undone by the next ON_RESUME.
        resumeOnStart = false;
        player.setPlayWhenReady(false);
    }

    /**
     * 播放
     */
    public void play() {
        player.setPlayWhenReady(true);
        PlayerManager.getInstance().notifyListeners(player);
        // Ended playback (4) is rewound to 0 while playWhenReady is already true, so it plays
        // again from the start.
        if (player.getPlaybackState() == 4) {
            player.seekTo(0);
        }
    }

    /**
     * 释放播放器
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        resumeOnStart = false;
        PlayerManager.getInstance().removeListener(playerListener);
        // The callback is dropped before stop, so the state changes caused by stopping are not
        // delivered.
        listener = null;
        player.stop();
        player.stop();
        player.setVideoTextureView(null);
        player.removeListener(eventListener);
        player.release();
        view = null;
        // Clearing the singleton makes the next getInstance build a new player instead of
        // returning this released one.
        instance = null;
    }

    /**
     * 移除播放器监听
     */
    public void removeListener(PlaybackCallback listener) {
        // Only the current callback, or null, clears it. A stale callback from a screen that was
        // replaced cannot remove its successor.
        if (this.listener == listener || listener == null)
            this.listener = null;

    }

    public boolean isViewAttached(View view) {
        // Identity check; passing null always returns false.
        return this.view != null && this.view == view;
    }

    /**
     * 清除资源
     */
    public void clear() {
        url = null;
        // stop without reset keeps the media position. The callback receives onPrepared before
        // being dropped.
        player.stop();
        if (listener != null) {
            listener.onPrepared();
            listener = null;
        }
    }

    /**
     * 拖拽到指定位置
     */
    public void seekTo(long position) {
        player.seekTo(position);
    }

    /**
     * 恢复进度
     */
    public void restoreProgress(Context context) {
        // Nothing is restored when no URL is loaded. The lookup uses the same query-free key as
        // saveProgress.
        if (url == null)
            return;
        ((Observable<String>) SchedulerTransformer
                .subscribeOnBackground(Observable.just(url.replaceAll("\\?.*", ""))))
                .map(new Function<String, Long>() {
                    @Override
                    public Long apply(String url) throws Throwable {
                        PlayRecord playRecord = PlayDatabase.getInstance(context).playDao().findByPath(url);
                        if (playRecord == null) {
                            return 0L;
                        }
                        // Saved progress is returned only when more than 1000 ms remain. For
                        // example, duration 60000 and progress 30000 give 30000. With exactly 1000
                        // ms left, saveProgress stores the record but this returns 0.
                        if (playRecord.getDuration() - playRecord.getProgress() > 1000)
                            return playRecord.getProgress();
                        return 0L;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long position) throws Throwable {
                        // The callback is told first, then the player seeks, even when the
                        // position is 0.
                        if (listener != null)
                            listener.seekToPosition(position);
                        player.seekTo(position);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * 加载缓存资源
     *
     * @param context  上下文
     * @param url      资源
     * @param listener 监听
     */
    public void load(Context context, String url, PlaybackCallback listener) {
        // The passed callback must not be null here. It is cancelled but not stored, and the
        // current callback is kept.
        if (TextUtils.isEmpty(url)) {
            this.url = null;
            listener.onCancel();
            return;
        }
        // Both URLs are compared with their queries stripped, so "v.mp4?t=1" and "v.mp4?t=2" count
        // as the same resource.
        boolean urlEquals = this.url != null && this.url.replaceAll("\\?.*", "")
                .equals(url.replaceAll("\\?.*", ""));
        // The same resource with the same callback is a no-op, and the stored URL keeps its old
        // query.
        if (urlEquals && this.listener == listener) {
            return;
        }
        // The URL is replaced even when the resource is unchanged, so the stored query is always
        // the latest one.
        this.url = url;
        if (this.listener != null && this.listener != listener) {
            this.listener.onCancel();
        }
        this.listener = listener;
        resumeOnStart = false;
        // The same resource with a new callback keeps the prepared media and its position; only a
        // different resource is prepared again.
        if (!urlEquals) {
            // The "http" prefix also covers https. Any other string is treated as a file path
            // through Uri.fromFile.
            if (url.startsWith("http")) {
                player.prepare(VideoCacheManager.getInstance(context).createMediaSource(Uri
                        .parse(url)));
            } else {
                player.prepare(new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(new FileDataSource.Factory(), new DefaultExtractorsFactory())
                        .createMediaSource(Uri.fromFile(new File(url))));
            }
        }
    }

    /**
     * Adds cancellation and position restoring to the player events that OnePlayer forwards.
     */
    public interface PlaybackCallback extends PlayerListener {

        /**
         * 取消当前资源的播放
         */
        void onCancel();

        /**
         * 恢复上次的播放进度
         *
         * @param position 播放位置
         */
        void seekToPosition(long position);

    }

    /**
     * Playback progress and the start of a seek (player.ProgressCallbacks holds its defaults).
     */
    public interface ProgressListener {

        void onProgress(long progress);

        void onSeekStart();
    }

}
