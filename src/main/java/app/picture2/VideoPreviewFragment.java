/*
 * Shows a full-screen preview of the first video in a parcelled list and plays it through a
 * DefaultPlayer bound to a VideoPlayView. Arguments read in onCreate decide the mode: in edit mode
 * a delete button is shown and a local file plays only the span from its progress to progress plus
 * duration, while outside edit mode a download button can be shown. The layout methods size the
 * view and attach listeners, and onLoadResult picks the source and starts playback. Deleting sets
 * isChanged, which getResultIntent reports back, and downloading checks storage permissions before
 * fetching the file on an IO thread with a progress dialog.
 */
package app.picture2;


import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;


import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.view.DragCloseVideoFrameLayout;
import com.ixrorel.promise.view.VideoPlayView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import app.share.CircleProgressDialog;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;

import toast.ToastUtil;

import app.http2.HttpTool;
import app.http2.ProgressListener;
import app.http2.DownloadTask;

import app.response.ResponseBean;

import app.dimen.DeviceUtils;

import player.PlayerListener;
import player.PlayerController;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class VideoPreviewFragment extends BaseResultFragment {

    public static final String DOWNLOADABLE_ARG = "downloadable";
    public static final String EDITABLE_ARG = "editable";
    public static final String VIDEOS_ARG = "videos";

    public DragCloseVideoFrameLayout rootLayout;
    public ArrayList<VideoBean> videos;
    public String videoUrl;
    public long startPosition;
    public long endPosition;
    public VideoPlayView videoView;
    public DefaultPlayer player = new DefaultPlayer();
    public boolean isDownloadable;
    public boolean isEditable;
    public View navigationHeader;
    public boolean isChanged = false;
    public CircleProgressDialog progressDialog;

    // 工厂方法
    public static VideoPreviewFragment newInstance(boolean isEditable, boolean isDownloadable, ArrayList<VideoBean> videos) {
        VideoPreviewFragment videoPreviewFragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putBoolean(EDITABLE_ARG, isEditable);
        args.putBoolean(DOWNLOADABLE_ARG, isDownloadable);
        args.putParcelableArrayList(VIDEOS_ARG, videos);
        videoPreviewFragment.setArguments(args);
        return videoPreviewFragment;
    }

    /**
     * 隐藏标题栏
     */
    public final void hideHeader() {
        // Fades alpha from 1 to 0 over 300 ms, then marks the header INVISIBLE so it keeps its
        // layout space but cannot be seen or touched.
        ObjectAnimator animator = ViewAnimators.alphaWithDuration(navigationHeader, 300, 1, 0);
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                navigationHeader.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * 显示标题栏
     */
    public final void showHeader() {
        // The header is made VISIBLE when the animation starts, not when it ends, because
        // otherwise the fade from 0 to 1 would run on a view that cannot be seen.
        ObjectAnimator animator = ViewAnimators.alphaWithDuration(navigationHeader, 300, 0, 1);
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                navigationHeader.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isEditable = getArguments().getBoolean(EDITABLE_ARG, false);
            // Edit mode wins over download mode: an editable preview never offers download, even
            // if the download argument is true.
            isDownloadable = !isEditable && getArguments().getBoolean(DOWNLOADABLE_ARG, false);
            videos = getArguments().getParcelableArrayList(VIDEOS_ARG);
            // Only the first video is used. With a null or empty list, videoUrl stays null and
            // both positions stay 0.
            if (null != videos && videos.size() > 0) {
                videoUrl = videos.get(0).getVideo();
                startPosition = videos.get(0).getProgress();
                // The end is the start plus the duration, for example a progress of 2000 and a
                // duration of 3000 give the span 2000 to 5000 used by seekIfBeyondEnd.
                endPosition = startPosition + videos.get(0).getDuration();
            }
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        rootLayout = rootView.findViewById(R.id.layout_root);
        navigationHeader = rootView.findViewById(R.id.navigation_header_container);
        videoView = rootView.findViewById(R.id.video_view);
        // Any failure here, such as a null or empty list or layout params that are not FrameLayout
        // params, is printed, and the view keeps its layout height.
        try {
            //获取布局的宽高，等比例设置高度
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getVideoView().getLayoutParams();
            //父布局宽度 除以 图片宽高比 得出 图片高度
            int height = (int) (DeviceUtils.getDisplayMetrics(context).widthPixels / ((float) videos.get(0).getWidth() /
                    (float) videos.get(0).getHeight()));
            layoutParams.height = height;
            videoView.getVideoView().setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The player is released before the superclass runs, so nothing from an earlier view is
        // still attached. bindEvents calls initialize to make it usable again.
        player.release();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        if (isEditable) {
            rootView.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
        if (isDownloadable) {
            rootView.findViewById(R.id.ivb_down).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the download button's space in the header layout.
            rootView.findViewById(R.id.ivb_down).setVisibility(View.INVISIBLE);
        }
        player.initialize(context);
        player.setVideoView(videoView.getVideoView());
        player.setLooping(true);
        // Drag-to-close is turned off here, so the drag listener set in bindData only fires if
        // something turns dragging back on.
        rootLayout.setCanDrag(false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean result) {
        // Only http and https URLs are streamed. Any other string is treated as a local file path.
        if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
            player.setUrl(videoUrl);
        } else {
            player.setFileSource(new File(videoUrl));
            // Trimmed playback applies only to local files in edit mode: looping is switched off
            // so the player does not jump back to 0, and the 50 ms poll below loops the span
            // instead.
            if (isEditable) {
                player.setLooping(false);
                player.seekTo(startPosition);
                // The subscription goes into disposables, so onDetach stops the poll.
                disposables.add(Observable.interval(50, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::seekIfBeyondEnd, Throwable::printStackTrace)
                );
            }
        }
        player.play();
    }

    /**
     * 根据进度 动态播放
     */
    private void seekIfBeyondEnd(Long ignored) throws Throwable {
        long position = player.getCurrentPosition();
        // With the span 2000 to 5000, a poll that reads 5010 seeks back to 2000. The check can lag
        // by up to one 50 ms tick.
        if (position >= endPosition) {
            player.seekTo(startPosition);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_big_video;
    }

    @Override
    public void bindData(@NonNull View rootView) {
        rootView.findViewById(R.id.btn_delete).setOnClickListener((view -> {
            showDeleteDialog(view);
        }));

        rootLayout.setOnEventListener(new DragCloseVideoFrameLayout.DragCloseVideoFrameLayoutListener() {
            @Override
            public void onDismiss() {
                close();
            }

            @Override
            public void onDragStart() {
                hideHeader();
            }

            @Override
            public void onCancel() {
                showHeader();
            }
        });

        // The view gets the player through a supplier method, not a direct reference.
        videoView.setPlayerDelegate(this::getPlayerInterface);
        player.addListener(videoView.getPlayStateListener());
        player.addListener(new PlayerListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // When playback ends and a start offset exists, the player goes back to that
                    // offset. A start of 0 is skipped here.
                    if (startPosition > 0) {
                        player.seekTo(startPosition);
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                // The display ratio accounts for non-square pixels, for example 1280x720 with a
                // pixel ratio of 1.0 gives 1.777.... A zero width or height falls back to a square
                // ratio of 1.
                videoView.getVideoView().setAspectRatio(height == 0 || width == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                // Landscape video fits to width, while portrait or square video uses zoom, which
                // fills the frame and crops the overflow.
                videoView.getVideoView().setResizeMode(width > height ? AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH :
                        AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onAudioFocusRequested(android.content.Context context) {
            }

            @Override
            public void onError(ExoPlaybackException error) {
            }
        });
        if (null != getActivity()) {
            ActivityCompat.setEnterSharedElementCallback(getActivity(), new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedViews) {
                    // Any mapping from the calling activity is dropped, so only the video view
                    // takes part in the shared-element transition, under the name "videos".
                    sharedViews.clear();
                    sharedViews.put("videos", videoView);
                }
            });
        }

        if (null != videos && videos.size() > 0) {
            videoView.setImageURI(videos.get(0));
            // A URL ending in .mp3 switches the view into audio mode. A null URL counts as not
            // audio.
            videoView.setIsAudio(null != videoUrl && videoUrl.endsWith(".mp3"));
        }
        rootView.findViewById(R.id.ivb_down).setOnClickListener((view -> {
            onDownloadClick(view);
        }));
    }

    private PlayerController getPlayerInterface() {
        return player;
    }

    /**
     * 下载点击
     */
    private void onDownloadClick(View view) {
        checkPermissionAndDownload();
    }

    @Override
    public Intent getResultIntent() {
        // An intent is returned only after a delete was confirmed. Otherwise the result carries no
        // data.
        if (isChanged) {
            Intent intent = new Intent();
            intent.putExtra("is_changed", true);
            return intent;
        }
        return null;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment leaves the foreground.
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, the first included, calls reset on the player.
        player.reset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending poll and download subscriptions are dropped, the player is released, and the
        // shared-element callback is removed so it does not outlive the fragment.
        disposables.clear();
        player.release();
        if (null != getActivity()) {
            ActivityCompat.setEnterSharedElementCallback(getActivity(), null);
        }
    }

    private void showDeleteDialog(View v) {
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
        // The message is 18 sp black text, and the confirm action is shown in red.
        builder.msgText = new StyledText("确定要删除视频？", false, 18, Color.BLACK);
        builder.cancelText = new StyledText("取消");
        builder.okText = new StyledText("删除", false, 0F, Color.RED);
        builder.okListener = (dialog, which) -> onDeleteConfirmed(dialog, which);
        builder.create().show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The flag must be set before closeWithResult so that getResultIntent includes it.
        isChanged = true;
        closeWithResult();
    }

    /**
     * 下载
     */
    public final void downloadVideo(VideoBean video) {
        final String url = video.getVideo();
        // The file name is the text after the last slash, for example a/b/clip.mp4 gives clip.mp4.
        // A URL with no slash keeps its whole text as the name.
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        final File directory = new File(Environment.getExternalStorageDirectory(), "小约定");
        // mkdirs is called every time, and its return value is not checked, so an existing folder
        // is reused.
        directory.mkdirs();
        final File file = new File(directory, fileName);
        disposables.add(HttpTool.downloadFile(Schedulers.io(), new DownloadTask(url, file), new ProgressListener() {

            // These counters belong to this one listener instance, so each download starts again
            // from zero.
            private long progress;
            private long total;

            @Override
            public void onTotal(long total) {
                this.total = total;
                // Callbacks may arrive off the main thread, so each value is posted to the main
                // thread before it touches the dialog.
                disposables.add(Observable.just(total)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::showProgressDialog)
                );
            }

            @Override
            public void onProgress(long progress) {
                disposables.add(
                        Observable.just(progress)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::updateProgress)
                );
            }

            private void updateProgress(Long progress) throws Throwable {
                if (progressDialog != null) {
                    // Each reported value is added to the running total, for example chunks of 50
                    // against a total of 200 raise the dialog to 25%, then 50%.
                    this.progress += progress;
                    float percent = (float) this.progress / (float) total * 100;
                    progressDialog.setProgress((int) percent);
                }
            }

            private void showProgressDialog(Long total) throws Throwable {
                // The dialog is created when the total size becomes known. Updates that arrive
                // while it is still null are ignored.
                progressDialog = new CircleProgressDialog(context);
                progressDialog.show();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpResult) -> {
                    ResponseBean responseBean = httpResult.getData();
                    // A result code of 1 counts as success. Any other code shows the failure
                    // toast, and the dialog is dismissed in both cases.
                    if (responseBean.getResultCode() == 1) {
                        ToastUtil.show(getContext(), "保存到相册");
                        // The media scanner broadcast makes the saved file appear in gallery apps.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } else {
                        ToastUtil.show(getContext(), "下载失败");
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.show(getContext(), "下载失败");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * 检查储存权限
     */
    public final void checkPermissionAndDownload() {
        // On Android 11 and later, the user is sent to the all-files-access settings screen and
        // this call returns without downloading. The download starts on a later tap, once access
        // is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                                .setData(Uri.parse("package:" + context.getPackageName())),
                        0
                );
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        0
                );
                return;
            }
        }
        // Only the first video is downloaded, and only when its URL is non-empty. The work is
        // moved to the IO scheduler before downloadVideo builds the request.
        VideoBean video = videos.get(0);
        if (video != null && !TextUtils.isEmpty(video.getVideo())) {
            disposables.add(Observable.just(video)
                    .observeOn(Schedulers.io())
                    .subscribe(this::downloadVideo));
        }
    }
}
