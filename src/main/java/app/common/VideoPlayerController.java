/*
 * Drives one shared video player for whichever VideoItemView is currently bound. attach creates
 * the player once and registers this controller as its listener. bindVideoItem points the player's
 * output at the item's texture view and wires the seek bar and play button. When the player
 * reports it is prepared, this shows the duration, starts a one-second progress refresh and a
 * five-second auto-hide for the controls, and hides the cover and loading views. release drops the
 * player and cancels both timers, so the next attach builds a fresh player.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import app.dimen.TimeUtils;
import player.VideoPlayer;
import app.player.PlayerListener;

import com.ixrorel.promise.video.player.ExoPlayer;
import com.ixrorel.promise.view.VideoItemView;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

// 播放器控制
public class VideoPlayerController implements PlayerListener {

    /**
     * Lazily created with double-checked locking. The field is volatile so another thread never
     * sees a partly built instance.
     */
    public static volatile VideoPlayerController instance;

    public VideoPlayer player;

    public VideoItemView videoItem;

    // 视频封面
    public View coverView;
    // 视频加载动画
    public View loadingView;

    /**
     * Holds at most one pending auto-hide timer, because scheduleHideControls clears it before
     * adding a new one.
     */
    public CompositeDisposable hideControlsDisposables
            = new CompositeDisposable();

    /**
     * Holds at most one running progress interval. It is cleared before each restart and on
     * release.
     */
    public CompositeDisposable progressDisposables
            = new CompositeDisposable();

    public static VideoPlayerController getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerController.class) {
                if (instance == null) {
                    instance = new VideoPlayerController();
                }
            }
        }
        return instance;
    }

    public void toggle() {
        if (player == null) {
            return;
        }
        // Unlike togglePlayback, this goes through pause(), which also tells the bound item to
        // pause. It does nothing when no item is bound.
        if (player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void setMuted(boolean muted) {
        // 0 silences the output and 1 restores full volume.
        player.setVolume(muted ? 0f : 1f);
    }

    public void setCoverViews(View coverView, View loadingView) {
        this.coverView = coverView;
        this.loadingView = loadingView;
    }

    /**
     * Requires attach to have created the player. Any previously bound item gets its controls
     * shown again before the controller moves to the new item.
     */
    public void bindVideoItem(VideoItemView videoItemView) {
        if (this.videoItem != null) {
            this.videoItem.setControlsVisible(true);
        }
        this.videoItem = videoItemView;
        this.videoItem.startLoading();
        player.setTextureView(this.videoItem.getTextureView());
        this.videoItem.getProgressBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's max is set to the player's duration in onPrepared, so its
                // progress can be passed straight to seekTo as a position.
                player.seekTo(seekBar.getProgress());
            }
        });
        this.videoItem.getIbPlay().setOnClickListener(this::togglePlayback);
        this.videoItem.setOnClick(this::onVideoClick);
    }

    public void setUrl(String url) {
        player.setDataSource(url);
    }

    public void play() {
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        if (videoItem != null && player != null) {
            player.pause();
            videoItem.pause();
        }
    }

    public void attach(Context context) {
        if (player == null) {
            player = new ExoPlayer();
            player.init(context);
        }
        player.addListener(this);
    }

    // PlayerListener
    @Override
    public void onStateChanged(boolean ready, int state) {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onPrepared() {
        if (videoItem != null) {
            videoItem.setControlsVisible(false);
            videoItem.stopLoading();
            videoItem.getControlView().setVisibility(View.VISIBLE);
            videoItem.getIbPlay().setSelected(true);
            videoItem.getTvSumTime().setText(TimeUtils.formatDuration(player.getDuration()));
            videoItem.getProgressBar().setMax((int) player.getDuration());
            scheduleHideControls();
            scheduleProgressUpdates();

            // Assumes setCoverViews was called. Otherwise coverView and loadingView are null here.
            coverView.setVisibility(View.GONE);
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        // A zero dimension would divide by zero, so the ratio falls back to 1. For example,
        // 1920×1080 with pixelRatio 1 gives 1920 / 1080 ≈ 1.78.
        if (height == 0 || width == 0) {
            videoItem.setAspectRatio(1F);
        } else {
            videoItem.setAspectRatio(width * pixelRatio / height);
        }
        // The item resizes by width only for landscape frames; square or portrait frames resize
        // the other way.
        videoItem.setResizeModeWidth(width > height);
    }

    private void togglePlayback(View view) {
        if (player.isPlaying()) {
            player.pause();
            videoItem.getIbPlay().setSelected(false);
        } else {
            player.play();
            videoItem.getIbPlay().setSelected(true);
        }
        // Any tap on the play button shows the controls and restarts the five-second hide timer.
        scheduleHideControls();
    }

    private void onVideoClick(View view) {
        // A tap on the video restarts the auto-hide only while playing, so paused controls stay as
        // they are.
        if (player != null && player.isPlaying()) {
            scheduleHideControls();
        }
    }

    // 显示控制栏, 5 秒后自动隐藏
    public final void scheduleHideControls() {
        videoItem.getControlView().setVisibility(View.VISIBLE);
        // Clearing first cancels any earlier timer, so each call restarts a full five seconds.
        hideControlsDisposables.clear();
        hideControlsDisposables.add(Observable.timer(5L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onHideControlsTick, Throwable::printStackTrace));
    }

    private void onHideControlsTick(Long aLong) throws Throwable {
        videoItem.getControlView().setVisibility(View.GONE);
    }

    // 每秒刷新播放进度
    public final void scheduleProgressUpdates() {
        progressDisposables.clear();
        // The first tick arrives after one second. Ticks are delivered on the main thread because
        // they touch views.
        progressDisposables.add(Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, Throwable::printStackTrace));
    }

    private void updateProgress(Long aLong) throws Throwable {
        videoItem.getTvCurrentTime()
                .setText(TimeUtils.formatDuration((int) player.getCurrentPosition()));
        videoItem.getProgressBar().setProgress((int) player.getCurrentPosition());
    }

    public void release() {
        if (player == null) {
            return;
        }
        player.release();
        // Nulling the player lets attach build a new one. toggle and play then become no-ops until
        // that happens.
        player = null;
        hideControlsDisposables.clear();
        progressDisposables.clear();
    }

}
