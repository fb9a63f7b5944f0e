/*
 * Plays one audio stream over a blurred copy of its cover, with a play button, a seek bar and time
 * labels. The constructor wires the views and a DefaultPlayer whose listener callbacks drive the
 * button's selected state, the buffering spinner and the progress timer; playUrl starts playback
 * once. A 250 ms timer copies the player position to the bar and records the furthest position
 * reached, and all timers share one CompositeDisposable. As a lifecycle observer it pauses on
 * stop, resets on start when playback was on, and releases the player on destroy.
 */
package com.ixrorel.promise.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.TimeUtils;
import app.util3.FrescoUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import player.PlayerListener;
import player.PlayerCallbacks;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 控制音频播放的控件
 */
public class AudioPlayerWidget extends FrameLayout implements LifecycleObserver {

    public LoadingWhiteWidget loadingWidget; // 菊花
    public View controllerLayout; // 控制器
    public ImageButton playButton; // 播放按钮
    public TextView currentTimeView; // 当前时间
    public TextView totalTimeView; // 总时间
    public SeekBar progressBar; // 进度条
    public DefaultPlayer player; // 播放器
    public Disposable progressDisposable; // 进度的订阅
    public SimpleDraweeView backgroundImage; // 背景封面
    public SimpleDraweeView coverImage; // 封面
    /**
     * Furthest position seen by the progress timer; seeking back never lowers it.
     */
    public long maxPosition;
    public String audioUrl;
    /**
     * Holds the progress timer and the one-second clear timers, so clearing it stops all of them
     * at once.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts true and is switched by play, by play-button clicks, and by the prepared and error
     * callbacks; onStart consults it.
     */
    public boolean playing = true;

    public AudioPlayerWidget(Context context) {
        this(context, null);
    }

    public AudioPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.widget_audio_player, this);

        loadingWidget = findViewById(R.id.widget_anim_loading);
        controllerLayout = findViewById(R.id.layout_controller);
        playButton = findViewById(R.id.btn_play);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);
        backgroundImage = findViewById(R.id.iv_background);
        coverImage = findViewById(R.id.iv_cover);

        playButton.setOnClickListener(this::onPlayClick);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and timer updates alike, so the time label follows the thumb
                // while dragging.
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer is stopped during a drag so it cannot pull the thumb back to the
                // playing position.
                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
                disposables.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar value is used directly as the seek position, because the bar's maximum
                // is set from the player's duration in onCompletion.
                player.seekTo(seekBar.getProgress());
                startProgressTimer();
            }
        });

        player = new DefaultPlayer();
        player.setLooping(false);
        player.addListener(new PlayerListener() {
            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner fades in only while buffering and fades out for every other state.
                loadingWidget.setVisibleWithFade(playbackState == Player.STATE_BUFFERING);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelRatio) {

            }

            @Override
            public void onPrepared() {
                playButton.setSelected(false);
                // After one second the whole composite is cleared, which also stops any progress
                // timer added to it.
                disposables.add(Observable.timer(1, TimeUnit.SECONDS)
                        .subscribe(this::clearOnPrepared));
                playing = false;
                onReady();
            }

            private void clearOnPrepared(Long aLong) throws Throwable {
                disposables.clear();
            }

            @Override
            public void onBuffering() {
                playButton.setSelected(false);
                disposables.add(Observable.timer(1, TimeUnit.SECONDS)
                        .subscribe(this::clearOnBuffering));
            }

            private void clearOnBuffering(Long aLong) throws Throwable {
                disposables.clear();
            }

            @Override
            public void onCompletion() {
                // Once playback is ready and playing, the total length becomes the bar's maximum.
                long totalLength = player.getDuration();
                // The duration is cast to int for the bar, so bar values and seek positions share
                // the player's position units.
                progressBar.setMax((int) totalLength);
                totalTimeView.setText(TimeUtils.formatDuration(totalLength));
                currentTimeView.setText(TimeUtils.formatDuration(0));
                showController();
                startProgressTimer();
                // A selected button means playing, which onPlayClick reads to choose pause.
                playButton.setSelected(true);
            }

            @Override
            public void onError(ExoPlaybackException exoPlaybackException) {
                playButton.setSelected(false);
                disposables.add(Observable.timer(1, TimeUnit.SECONDS)
                        .subscribe(this::clearOnError));
                playing = false;
            }

            private void clearOnError(Long aLong) throws Throwable {
                disposables.clear();
            }
        });
    }

    /**
     * Takes effect only once this widget is added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        // Only a session that was playing is reset; a paused or failed one is left alone.
        if (playing) {
            player.reset();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // After dispose the composite disposes anything added later, so no timer can restart.
        player.release();
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        disposables.dispose();
    }

    /**
     * 开始播放码流
     *
     * @param url 码流地址
     */
    public void playUrl(String url) {
        // A second call is ignored while the player is prepared, so the first URL stays.
        if (player.isPrepared()) {
            return;
        }
        audioUrl = url;
        player.initialize(getContext());
        player.setUrl(url);
        // Playback always begins from the start of the stream.
        player.seekTo(0);
        player.play();
    }

    /**
     * 点击播放
     */
    private void onPlayClick(View view) {
        // The click drives only the player and the flag; the button's selected state is changed by
        // the player callbacks.
        if (playButton.isSelected()) {
            player.pause();
            playing = false;
        } else {
            player.play();
            playing = true;
        }
    }

    public final void startProgressTimer() {
        // Ticks immediately and then every 250 ms on the main thread; errors are printed instead
        // of ending the app.
        disposables.add(Observable
                .interval(0, 250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, Throwable::printStackTrace));
    }

    private void updateProgress(Long tick) throws Throwable {
        // The maximum is updated before the visibility check, so it keeps counting while the
        // controller is hidden; e.g. playing to 30000 then seeking to 10000 leaves getMaxProgress
        // at 30000.
        long currentProgress = player.getCurrentPosition();
        if (currentProgress > maxPosition) {
            maxPosition = currentProgress;
        }
        if (controllerLayout.getVisibility() != VISIBLE) {
            return;
        }
        progressBar.setProgress((int) currentProgress);
        currentTimeView.setText(TimeUtils.formatDuration(currentProgress));
    }

    public final void showController() {
        if (controllerLayout.getVisibility() != VISIBLE) {
            // Fades the controller from alpha 0 to 1 over 250 ms, making it visible when the
            // animation starts; a controller that is already visible is left as is.
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 0, 1);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }
    }

    public void play() {
        player.play();
        playing = true;
    }

    public void setCover(String url) {
        if (url == null) {
            return;
        }
        // The background gets three box-blur iterations with radius 20, while the cover shows the
        // same image unblurred.
        Uri uri = FrescoUtils.parseUri(url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new IterativeBoxBlurPostProcessor(3, 20))
                .build();
        backgroundImage.setImageRequest(request);
        coverImage.setImageURI(uri);
    }

    public long getMaxProgress() {
        return maxPosition;
    }

    /**
     * Empty hook run at the end of onPrepared, for subclasses to override.
     */
    public void onReady() {
    }

}
