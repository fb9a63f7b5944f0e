/*
 * Embeds one video player in a constraint layout that sizes its media area from the first video's
 * dimensions and starts playback, resuming a recently saved position for the same source. Touches
 * are split into single taps, which show the controller after a 300 ms delay, and double taps,
 * which cancel that pending show and float a rotated praise image at the tap point. The controller
 * fades in and out and hides itself 3 seconds after the last interaction, while a 250 ms polling
 * stream refreshes the seek bar and time labels only while the controller is visible. Player
 * callbacks, the seek bar and window attach/detach share one disposables container, so clearing it
 * stops polling.
 */
package com.ixrorel.promise.widgets.group;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import listener.DoubleClickListener;

import player.PlaybackPosition;
import player.PlayerListener;
import player.PlayerCallbacks;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GroupNewsDetailsVideosWidget extends ConstraintLayout {
    /**
     * Message code that a single tap posts with a delay and a double tap removes before it is
     * delivered.
     */
    public final static int MSG_SHOW_CONTROLLER = 0x01;

    public FrameLayout mediaLayout;
    public LoadingWhiteWidget loadingWidget;
    public ZoomVideoView zoomVideoView;
    public View controllerLayout;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public ImageButton playButton;
    public SeekBar progressBar;

    public int videoWidth;
    public int videoHeight;

    public DefaultPlayer player;

    /**
     * Called with a null view on each double tap, before the praise image is added.
     */
    public DoubleClickListener doubleClickListener;

    /**
     * Holds the progress polling stream and the one-shot progress resets; it is cleared rather
     * than disposed, so later calls can still add to it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Pending auto-hide timer; each new schedule disposes the previous one, so at most one is
     * live.
     */
    public Disposable hideTimer;

    public Handler handler = new Handler(this::handleMessage);

    /**
     * Returns true so the message counts as handled; any other what value is ignored.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_CONTROLLER) {
            showController();
        }
        return true;
    }

    public GroupNewsDetailsVideosWidget(@NonNull Context context) {
        this(context, null);
    }

    public GroupNewsDetailsVideosWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupNewsDetailsVideosWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this widget as root attaches the layout's children directly, and it must
        // run before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.widget_video_player_group_news_details, this);

        mediaLayout = findViewById(R.id.layout_media);
        zoomVideoView = findViewById(R.id.zoom_video_view);
        loadingWidget = findViewById(R.id.widget_anim_loading);
        controllerLayout = findViewById(R.id.layout_controller);
        playButton = findViewById(R.id.btn_play);
        currentTimeView = findViewById(R.id.tv_current_time);
        totalTimeView = findViewById(R.id.tv_sum_time);
        progressBar = findViewById(R.id.progress_bar);

        // 单击延时显示控制栏，双击点赞
        setOnTouchListener(new OnTouchListener() {

            private long lastTapTime = 0;
            private float downX;
            private float downY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        // Consuming ACTION_DOWN is what lets this listener receive the matching
                        // ACTION_UP; all other events fall through and return false.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A release counts as a tap only if the finger moved less than 10 px on
                        // each axis, so drags and swipes never show the controller.
                        if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // A tap landing within 300 ms of the previous one is a double tap;
                            // removing the queued message keeps the first tap from showing the
                            // controller.
                            if (currentTimeMillis - lastTapTime < 300) {
                                lastTapTime = 0;
                                handler.removeMessages(MSG_SHOW_CONTROLLER);
                                addPraiseView(downX, downY);
                            } else {
                                // The delay equals the double-tap window, so a second tap arriving
                                // in time can still cancel this show.
                                handler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLLER, 300);
                            }
                            lastTapTime = currentTimeMillis;
                        }
                        break;
                    }
                }
                return false;
            }
        });


        playButton.setOnClickListener(this::onPlayClick);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic updates as well as user drags, so the label follows the
                // thumb in both cases.
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (hideTimer != null) {
                    hideTimer.dispose();
                }
                // Stopping polling keeps it from moving the thumb under the finger, and disposing
                // the timer keeps the controller up during the drag.
                disposables.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress values are millisecond positions, since polling writes
                // getCurrentPosition into the bar; polling and the 3 s hide countdown restart only
                // after the seek.
                player.seekTo(seekBar.getProgress());
                startProgressUpdates();
                scheduleHide();
            }
        });

        player = new DefaultPlayer();
        player.addListener(new PlayerListener() {
            @Override
            public void onAudioFocusRequested(Context context) {
                PlayerCallbacks.requestAudioFocus(this, context);
            }


            @Override
            public void onPrepared() {
                playButton.setSelected(false);
                disposables.clear();
                // Clearing first stops polling, then the bar and label are reset to 0 on the main
                // thread.
                disposables.add(Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::setProgressFromInteger,
                                Throwable::printStackTrace
                        ));
            }

            @Override
            public void onBuffering() {
                playButton.setSelected(false);
                disposables.clear();
                // Shows a snapshot of the position at the moment buffering began, with polling
                // stopped.
                disposables.add(Observable.just(player.getCurrentPosition())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::setProgressFromLong,
                                Throwable::printStackTrace
                        ));
            }

            private void setProgressFromInteger(Integer value) throws Throwable {
                progressBar.setProgress(value);
                currentTimeView.setText(TimeUtils.formatDuration(value));
            }

            private void setProgressFromLong(Long value) throws Throwable {
                progressBar.setProgress(value.intValue());
                currentTimeView.setText(TimeUtils.formatDuration(value));
            }

            @Override
            public void onCompletion() {
                // The duration is cast to int for the bar maximum, so bar positions share the
                // millisecond scale used by seekTo.
                long duration = player.getDuration();
                progressBar.setMax((int) duration);
                totalTimeView.setText(TimeUtils.formatDuration(duration));
                currentTimeView.setText(TimeUtils.formatDuration(0));
                showController();
                startProgressUpdates();
                playButton.setSelected(true);
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
                GroupNewsDetailsVideosWidget.this.videoWidth = videoWidth;
                GroupNewsDetailsVideosWidget.this.videoHeight = videoHeight;

                // Falls back to 1 when either size is 0; e.g. 1920 x 1080 with pixel ratio 1 gives
                // 1920 / 1080 ≈ 1.78.
                float ratio = 1;
                if (videoHeight != 0 && videoWidth != 0) {
                    ratio = videoWidth * pixelWidthHeightRatio / videoHeight;
                }
                zoomVideoView.setAspectRatio(ratio);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading indicator fades in only in the buffering state and fades out for
                // every other state.
                loadingWidget.setVisibleWithFade(playbackState == Player.STATE_BUFFERING);
            }

            @Override
            public void onError(ExoPlaybackException error) {
                // An error is handled like a prepare: polling stops and the bar and label return
                // to 0.
                onPrepared();
            }
        });
    }


    private void onPlayClick(View view) {
        // The selected state picks pause or play, and scheduleHide restarts the 3 s countdown
        // after the click.
        if (playButton.isSelected()) {
            player.pause();
        } else {
            player.play();
        }
        scheduleHide();
    }

    /**
     * 更新进度条进度
     *
     * @param aLong interval
     * @throws Throwable RxJava
     */
    private void updateProgress(Long aLong) throws Throwable {
        // The subscription keeps ticking while the controller is hidden; only the UI writes are
        // skipped.
        if (controllerLayout.getVisibility() != VISIBLE) {
            return;
        }
        long currentPosition = player.getCurrentPosition();
        progressBar.setProgress((int) currentPosition);
        currentTimeView.setText(TimeUtils.formatDuration(currentPosition));
    }

    private void hideControllerTick(Long aLong) throws Throwable {
        hideController();
    }

    public final void startProgressUpdates() {
        // The first tick fires immediately and then every 250 ms; each call adds a stream that
        // runs until disposables is cleared.
        disposables.add(Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::updateProgress,
                        Throwable::printStackTrace
                ));
    }

    public final void showController() {
        if (controllerLayout.getVisibility() != VISIBLE) {
            // Visibility is set when the fade starts so alpha can rise from 0; when already
            // visible only the hide countdown is restarted.
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 0f, 1f);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
            animator.start();
        }
        scheduleHide();
    }

    public final void hideController() {
        // Disposing the pending timer stops a scheduled hide from firing again after a direct
        // hide.
        if (hideTimer != null) {
            hideTimer.dispose();
        }
        if (controllerLayout.getVisibility() == VISIBLE) {
            ObjectAnimator animator = ViewAnimators.alphaWithDuration(controllerLayout, 250, 1f, 0f);
            animator.addListener(new ViewAnimatorListener(controllerLayout) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set only when the fade ends so the fade stays visible; INVISIBLE keeps the
                    // controller's layout space.
                    view.setVisibility(INVISIBLE);
                }
            });
            animator.start();
        }
    }

    public final void scheduleHide() {
        if (hideTimer != null) {
            hideTimer.dispose();
        }
        // Fires once after 3 seconds on the main thread and hides the controller.
        hideTimer = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::hideControllerTick,
                        Throwable::printStackTrace
                );
    }

    public final void addPraiseView(float x, float y) {
        if (doubleClickListener != null) {
            doubleClickListener.onDoubleClick(null);
        }

        ImageView praiseView = new ImageView(getContext());
        praiseView.setId(R.id.iv_praise_double);
        praiseView.setImageResource(R.drawable.icon_index_praise_4_double);
        // nextInt(60) yields 0..59, so the image is tilted between -29 and 30 degrees.
        praiseView.setRotation(30 - new Random().nextInt(60));
        praiseView.setScaleType(ImageView.ScaleType.CENTER);

        // 动画View大小固定
        int praiseSize = DensityUtils.dpToPxInt(getContext(), 128);
        // 设置点击位置居中展示
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(praiseSize, praiseSize);
        // Margins centre the image on the tap; e.g. a 384 px image at tap (300, 400) gives left
        // 108 and top 208.
        layoutParams.leftMargin = (int) x - praiseSize / 2;
        layoutParams.topMargin = (int) y - praiseSize / 2;
        layoutParams.bottomMargin = DensityUtils.dpToPxInt(getContext(), 70);
        mediaLayout.addView(praiseView, layoutParams);
        // 动画
        Animator praiseAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.anim_index_praise);
        praiseAnim.setTarget(praiseView);
        praiseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each praise image is removed once its animation ends, so repeated double taps
                // leave no views behind.
                mediaLayout.removeView(praiseView);
            }
        });
        praiseAnim.start();

    }

    public void setVideos(List<VideoBean> videos) {
        // Does nothing, and leaves visibility unchanged, when the list is empty or the first video
        // has no URL.
        if (CollectionUtils.isEmpty(videos)) {
            return;
        }
        if (videos.get(0).getVideo() == null) {
            return;
        }
        setVisibility(VISIBLE);

        VideoBean first = videos.get(0);
        // Width 1920 and height 1080 give "1920:1080"; 600 x 1000 gives rate 0.6, below 0.75, so
        // the ratio is clamped to "3:4".
        String ratio = String.format(Locale.CHINA, "%d:%d",
                first.getWidth(), first.getHeight());
        float rate = ((float) first.getWidth()) / ((float) first.getHeight());
        if (rate < 3f / 4f) { // 最小宽高比
            ratio = "3:4";
        }

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current constraints and applying them back changes only the media area's
        // dimension ratio.
        constraintSet.clone(this);
        constraintSet.setDimensionRatio(R.id.layout_media, ratio);
        constraintSet.applyTo(this);

        // The player is initialized once and reused when a later call sets a new URL.
        if (!player.isPrepared()) {
            player.initialize(getContext());
        }

        player.setVideoView(zoomVideoView);
        player.setUrl(first.getVideo());

        // Resumes only when the saved entry matches this source and its stored time value is less
        // than 1500 ms old.
        if (PlaybackPosition.getInstance().getResId() == player.sourceHash
                && System.currentTimeMillis() - PlaybackPosition.getInstance().getSavePosition() < 1500) {
            player.seekTo(PlaybackPosition.getInstance().getPosition());
        }
        player.play();
    }

    public DefaultPlayer getPlayer() {
        return player;
    }

    public void setOnDoubleClickListener(DoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A player still playing after a detach gets its progress polling back.
        if (player.isPlaying()) {
            startProgressUpdates();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing on detach stops polling and pending progress resets; onAttachedToWindow
        // restores polling if playback continued.
        disposables.clear();
        super.onDetachedFromWindow();
    }
}
