/*
 * Shows a full-screen, horizontally paged viewer for a mixed list of images and videos taken from
 * the intent, entered and left through a shared-element transition named "images". After a
 * one-second delay the adapter is filled and scrolled to the start position. Each time scrolling
 * settles, bindPlayerAt either attaches the single DefaultPlayer to the visible video page or
 * pauses it and allows drag-to-close on other pages. Player callbacks start a 250 ms timer that
 * drives the seek bar and time labels, and releasing the seek bar seeks the player. The download
 * button saves the visible image, or a video's cover, under external storage with a progress
 * dialog, then asks the media scanner to index the file.
 */
package com.ixrorel.promise.activities;

import androidx.core.app.SharedElementCallback;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.DragCloseVideoFrameLayout;
import com.ixrorel.promise.view.VideoPlayView;
import com.google.android.exoplayer2.ExoPlaybackException;

import app.adapter.AlbumMediaAdapter;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.TimeUtils;
import app.http2.DownloadTask;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ProgressListener;
import app.response.ResponseBean;
import app.share.CircleProgressDialog;

import io.reactivex.rxjava3.core.Observable;
import player.PlayerCallbacks;
import player.PlayerListener;
import toast.ToastUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ComplexMediaActivity extends BaseActivity {

    public DragCloseVideoFrameLayout dragCloseLayout;
    public RecyclerView recyclerView;
    public ImageButton playButton;
    public TextView currentTimeText;
    public SeekBar progressBar;
    public TextView totalTimeText;
    public ConstraintLayout controllerLayout;
    public View topFrame;
    public LinearLayoutManager layoutManager;
    public AlbumMediaAdapter adapter;
    public VideoPlayView videoPlayView;
    /**
     * One player instance is shared by every video page. It is attached to whichever page
     * bindPlayerAt binds and is tied to the activity lifecycle in initData.
     */
    public DefaultPlayer player = new DefaultPlayer();
    public CircleProgressDialog downloadDialog;
    /**
     * Holds the only running progress interval. startProgressTimer disposes the previous one
     * before it starts a new one.
     */
    private io.reactivex.rxjava3.disposables.Disposable progressTimer;

    /**
     * Items are checked with instanceof against VideoBean and ImageBean. In bindPlayerAt, anything
     * that is not a VideoBean takes the image branch.
     */
    public List<Parcelable> mediaList;
    public int startPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_complex_media;
    }

    @Override
    public void initViews() {
        dragCloseLayout = findViewById(R.id.root);
        recyclerView = findViewById(R.id.recycler_view);
        playButton = findViewById(R.id.btn_play);
        currentTimeText = findViewById(R.id.tv_current_time);
        progressBar = findViewById(R.id.progress_bar);
        totalTimeText = findViewById(R.id.tv_sum_time);
        controllerLayout = findViewById(R.id.layout_controller);
        topFrame = findViewById(R.id.frame_top);
        // Makes the original "images" view visible, then maps the name to the RecyclerView, so the
        // transition animates to and from the pager instead of the source view.
        SharedElementCallback listener = new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                sharedElements.get("images").setVisibility(View.VISIBLE);
                sharedElements.clear();
                sharedElements.put("images", recyclerView);
            }
        };
        // Registered here and cleared in onDestroy.
        androidx.core.app.ActivityCompat.setEnterSharedElementCallback(activity, listener);
    }

    @Override
    public boolean shouldInitData() {
        mediaList = getIntent().getParcelableArrayListExtra("list");
        startPosition = getIntent().getIntExtra("position", -1);
        // Requires a non-empty list and a start position of 0 or more.
        return mediaList != null && mediaList.size() > 0 && startPosition > -1;
    }

    @Override
    public void initData() {
        getLifecycle().addObserver(player);
        adapter = new AlbumMediaAdapter();
        recyclerView.setAdapter(adapter);
        // Horizontal only, with vertical scrolling disabled. PagerSnapHelper settles on one page
        // at a time, so the first visible position is the current page when the list is idle.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void initListeners() {
        // The adapter stays empty until restorePosition runs 1000 ms later.
        recyclerView.postDelayed(this::restorePosition, 1000);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Rebinds only once scrolling has come to rest on a visible item.
                int position = layoutManager.findFirstVisibleItemPosition();
                if (newState != RecyclerView.SCROLL_STATE_IDLE || position == RecyclerView.NO_POSITION) {
                    return;
                }
                bindPlayerAt(position, adapter.getItem(position));
            }
        });
        player.addListener(new PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onBuffering() {
                // While the player buffers, the play button shows its unselected state.
                playButton.setSelected(false);
            }

            @Override
            public void onCompletion() {
                videoPlayView.hideCover();
                // DefaultPlayer calls this once playback is ready and playing.
                long duration = player.getDuration();
                // The seek bar works in milliseconds. Example: a 90,000 ms video gives a max of
                // 90000 and a total label formatted from that value.
                progressBar.setMax((int) duration);
                totalTimeText.setText(TimeUtils.formatDuration(duration));
                currentTimeText.setText(TimeUtils.formatDuration(0));
                startProgressTimer();
                playButton.setSelected(true);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                // Example: a 1920x1080 frame with a pixel ratio of 1.0 gives about 1.78. A zero
                // width or height keeps the ratio at 1. Wider-than-tall frames use resize mode 1,
                // and all others use 4.
                float aspectRatio = 1;
                if (height != 0 && width != 0) {
                    aspectRatio = pixelWidthHeightRatio * width / height;
                }
                videoPlayView.getVideoView().setAspectRatio(aspectRatio);
                videoPlayView.getVideoView().setResizeMode(width > height ? 1 : 4);
            }

            @Override
            public void onError(ExoPlaybackException error) {

            }

            @Override
            public void onAudioFocusRequested(Context context) {
                // Audio focus handling goes to PlayerCallbacks with this listener.
                PlayerCallbacks.requestAudioFocus(this, context);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, whether it comes from the timer or from
                // dragging.
                currentTimeText.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the released position, then restarts the timer so updates continue from
                // there.
                player.seekTo(seekBar.getProgress());
                startProgressTimer();
            }
        });
        dragCloseLayout.setOnEventListener(new DragCloseVideoFrameLayout.DragCloseVideoFrameLayoutListener() {
            @Override
            public void onDragStart() {
                // A drag hides the top bar and, on video pages, the controls. onCancel reverses
                // both. Both return early when the adapter has no item at that position.
                hideTopBar();
                int position = layoutManager.findFirstVisibleItemPosition();
                if (adapter.getItem(position) == null) {
                    return;
                }
                if (adapter.getItem(position) instanceof VideoBean) {
                    controllerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                showTopBar();
                int position = layoutManager.findFirstVisibleItemPosition();
                if (adapter.getItem(position) == null) {
                    return;
                }
                if (adapter.getItem(position) instanceof VideoBean) {
                    controllerLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing plays the shared-element return transition instead of a plain finish.
                finishAfterTransition();
            }
        });
    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        // Lays content out behind a transparent status bar. From M onward the status bar also uses
        // dark icons for a light background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this and both transitions
        // run ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // On entry the image scales from center-crop to fit-center, and the return transition
        // reverses that.
        getWindow().setSharedElementEnterTransition(com.facebook.drawee.view.DraweeTransition.createTransitionSet(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP, com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER));
        getWindow().setSharedElementReturnTransition(com.facebook.drawee.view.DraweeTransition.createTransitionSet(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER, com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP, null, null));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clears the callback registered in initViews.
        androidx.core.app.ActivityCompat.setEnterSharedElementCallback(activity, null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Back uses the return transition, and the download button saves the current page. Other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finishAfterTransition();
                break;
            case R.id.btn_down:
                downloadCurrent();
                break;
            default:
        }
    }


    /**
     * 重启播放进度条滚动
     */
    public final void startProgressTimer() {
        // Disposing first keeps one interval ticking. Each new interval is also added to
        // disposables2.
        if (progressTimer != null) {
            progressTimer.dispose();
        }
        progressTimer = Observable.interval(0L, 250L, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::updatePlaybackProgress, Throwable::printStackTrace);
        disposables2.add(progressTimer);
    }

    /**
     * 打开顶部菜单
     */
    public final void showTopBar() {
        // Fades in over 300 ms and becomes visible as the animation starts. hideTopBar fades out
        // and sets INVISIBLE only at the end, so the bar keeps its space.
        ObjectAnimator animator = ViewAnimators.alphaWithDuration(topFrame, 300, 0.0F, 1.0F);
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                topFrame.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * 关闭顶部菜单
     */
    public final void hideTopBar() {
        ObjectAnimator animator = ViewAnimators.alphaWithDuration(topFrame, 300, 1.0F, 0.0F);
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                topFrame.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * 滚动列表结束时的回调
     */
    public final void bindPlayerAt(int position, Object data) {
        // On video pages the controls are shown, the player is initialized, and dragging to close
        // is turned off. On other pages the player is paused, the controls are hidden, and
        // drag-to-close is allowed.
        if (data instanceof VideoBean) {
            controllerLayout.setVisibility(View.VISIBLE);
            player.initialize(activity);
            // findViewByPosition returns null when the page is not laid out. The player is then
            // left unattached, but dragging stays disabled.
            videoPlayView = (VideoPlayView) layoutManager.findViewByPosition(position);
            if (videoPlayView != null) {
                player.setVideoView(videoPlayView.getVideoView());
                player.setLooping(true);
                // The player loops the page's video URL, and reset() is called after the view and
                // URL are set.
                player.setUrl(((VideoBean) data).getVideo());
                player.reset();
            }
            dragCloseLayout.setCanDrag(false);
        } else {
            player.pause();
            controllerLayout.setVisibility(View.GONE);
            dragCloseLayout.setCanDrag(true);
        }
    }

    /**
     * 更新播放进度
     *
     * @param timerStamp timerStamp
     */
    private void updatePlaybackProgress(long timerStamp) {
        // Position is cast to int milliseconds to match the seek bar's max set in onCompletion.
        long currentTime = player.getCurrentPosition();
        progressBar.setProgress((int) currentTime);
        currentTimeText.setText(TimeUtils.formatDuration(currentTime));
    }

    /**
     * 保存当前图片
     */
    public final void downloadCurrent() {
        // From M onward both storage permissions must be granted. If either is missing, both are
        // requested with code 0 and the download does not run now; a later tap proceeds once they
        // are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return;
            }
        }
        // 获取当前
        int position = layoutManager.findFirstVisibleItemPosition();
        String url = null;
        if (adapter.getItem(position) instanceof VideoBean) {
            url = ((VideoBean) adapter.getItem(position)).getVideoCover();
        } else if (adapter.getItem(position) instanceof ImageBean) {
            url = ((ImageBean) adapter.getItem(position)).getImage();
        }
        if (url == null) {
            return;
        }
        // The url is moved to the io scheduler so downloadMedia starts off the main thread.
        disposables2.add(
                Observable.just(url)
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .subscribe(this::downloadMedia)
        );
    }

    /**
     * 下载图片
     */
    public final void downloadMedia(String url) {
        // The file name is the text after the last '/'. Example: ".../a/photo.jpg" gives
        // "photo.jpg", and a URL with no '/' is used whole.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File directory = new File(Environment.getExternalStorageDirectory(), "小约定");
        File savedFile = new File(directory, fileName);
        DownloadTask downloadTask = new DownloadTask(
                url, savedFile);
        disposables2.add(
                HttpTool.downloadFile(
                        io.reactivex.rxjava3.schedulers.Schedulers.trampoline(),
                        downloadTask,
                        new ProgressListener() {
                            // Shared between the callbacks of this listener: total comes from
                            // onTotal, and progress is summed in updateDownloadProgress.
                            public long progress;
                            public long total;

                            @Override
                            public void onTotal(long total) {
                                // The total is stored on the calling thread, but the dialog is
                                // created on the main thread.
                                this.total = total;
                                disposables2.add(
                                        Observable.just(total)
                                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(this::showDownloadDialog)
                                );
                            }

                            @Override
                            public void onProgress(long currentSize) {
                                // Each size report hops to the main thread before it touches the
                                // dialog.
                                disposables2.add(
                                        Observable.just(currentSize)
                                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(this::updateDownloadProgress)
                                );
                            }

                            private void showDownloadDialog(long total) throws Throwable {
                                downloadDialog = new CircleProgressDialog(activity);
                                downloadDialog.show();
                            }

                            private void updateDownloadProgress(long currentSize) throws Throwable {
                                // The dialog exists only after the onTotal post has run, so
                                // earlier reports are dropped.
                                if (downloadDialog == null) {
                                    return;
                                }
                                // Each report is added to the running sum. Example: with a total
                                // of 2000 and two reports of 500, the dialog shows 25 and then 50.
                                this.progress += currentSize;
                                float current = (float) progress / total * 100;
                                downloadDialog.setProgress((int) current);
                            }
                        }
                )
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                httpResult -> onDownloadFinished(savedFile, httpResult),
                                throwable -> {
                                    // On error the user gets a toast and any open dialog is
                                    // closed.
                                    throwable.printStackTrace();
                                    ToastUtil.showToast(activity, "下载失败");
                                    if (downloadDialog != null) {
                                        downloadDialog.dismiss();
                                    }
                                }
                        )
        );
    }

    private void onDownloadFinished(File savedFile, HttpResult<ResponseBean<File>> httpResult) throws Throwable {
        // A result code of 1 is treated as success, and the file is then sent to the media scanner
        // so it appears in the gallery. The dialog is dismissed either way.
        if (httpResult.getData().getResultCode() == 1) {
            ToastUtil.showToast(activity, "保存到相册");
            Uri uri = Uri.parse("file://" + savedFile);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        } else {
            ToastUtil.showToast(activity, "下载失败");
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    /**
     * 回到之前的索引位置
     */
    private void restorePosition() {
        // Loads the whole list, jumps to the start page, then posts the binding so it runs after
        // layout has placed that page.
        adapter.addAllItems(mediaList);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(startPosition);
        recyclerView.post(this::refreshCurrentItem);
    }


    /**
     * 刷新当前item
     */
    private void refreshCurrentItem() {
        // scrollToPosition does not produce an idle scroll-state event, so the page it lands on is
        // bound here directly.
        int position = layoutManager.findFirstVisibleItemPosition();
        bindPlayerAt(position, adapter.getItem(position));
    }
}
