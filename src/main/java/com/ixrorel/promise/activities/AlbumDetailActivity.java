/*
 * Shows a horizontally paged, snapping list of images and videos built from album data, plays the
 * video on the current page and shows the like, comment, text and time details of the moment that
 * media belongs to. Album lists arrive through a shared live-data holder, and onAlbumsLoaded
 * flattens them into the adapter and fills a map from moment id to moment; each media item's media
 * path is set to that moment id so a page can find its moment. The first load and each scroll that
 * comes to rest set currentMoment, rebind the detail views and point the single shared player at
 * the visible video view. Liking, commenting and the details screen all act on currentMoment, and
 * results from the latter two update its counts before the views are rebound.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.adapter.MediaAdapter;
import app.album.AlbumLiveDataHolder;
import app.comment.DigRequest;
import app.comment.UnDigRequest;
import app.dimen.TimeUtils;
import app.display.NumberFormatter;
import app.http2.DialogCallback;
import app.http2.DownloadTask;
import app.http2.HttpTool;
import app.http2.ProgressListener;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.request3.GetMomentRequest;
import app.response.ResponseBean;
import app.share.CircleProgressDialog;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.album.AlbumBean;
import com.ixrorel.promise.beans.album.AlbumImageBean;
import com.ixrorel.promise.beans.album.AlbumMediaBean;
import com.ixrorel.promise.beans.album.AlbumVideoBean;
import com.ixrorel.promise.beans.album.MomentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.VideoPlayView;
import com.google.android.exoplayer2.ExoPlaybackException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import toast.ToastUtil;

import player.PlaybackPosition;
import player.PlayerListener;

import user.UserManager;

/**
 * 小视频、封面图片 查看
 * 查看有小视频集、图集
 * <p>
 * 需要加载到当前选中的图片、视频，相邻的左右两边
 * <p>
 * 跳转到评论
 */
public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public View topFrame, bottomFrame;
    public TextView contentView;
    public TextView timeView;
    public Button digButton, digNumberButton, commentNumberButton;
    public ImageButton playButton;
    public ConstraintLayout controllerLayout;
    public TextView currentTimeView, totalTimeView;
    public SeekBar progressBar;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * comment screen's result from the details screen's result.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_NEWS_DETAILS = 2;
    /**
     * Created when a download reports its total size, updated as chunks arrive, and dismissed when
     * the download result comes back.
     */
    public CircleProgressDialog progressDialog;

    public LinearLayoutManager layoutManager;    // 列表布局
    public MediaAdapter adapter;   // 列表适配器
    /**
     * Read from the "current" extra and compared with each video's cover URL or each image's URL
     * to pick the starting page.
     */
    public String currentId;
    /**
     * Only set in onAlbumsLoaded; it stays at its previous value, 0 at first, when no item matches
     * currentId.
     */
    public int currentPosition;    // 当前视频位置
    /**
     * Item view of the last video page the player was bound to; the player callbacks below draw
     * into it.
     */
    public VideoPlayView videoPlayView;    // 当前位置布局视图
    /**
     * One player is shared by all video pages; updatePlayback rebinds it to whichever page is
     * shown.
     */
    public DefaultPlayer player = new DefaultPlayer();
    /**
     * Set in openNewsDetails to whether the player was playing, and read in onRestart to decide
     * whether to restore playback.
     */
    public boolean shouldResume;   // 还原播放
    /**
     * Keyed by moment id; a moment that appears again with the same id replaces the earlier entry.
     */
    public Map<String, MomentBean> momentMap = new HashMap<>();

    /**
     * Null until a page has been selected, so the click handlers and bindMomentViews check it
     * before use.
     */
    public MomentBean currentMoment;  // 当前动态

    private void selectCurrentItem() {
        // The media path holds the moment id written in onAlbumsLoaded, so this lookup finds the
        // moment that owns the current page.
        currentMoment = momentMap.get(adapter.getItem(currentPosition).getMediaPath());
        bindMomentViews();

        // 刷新、播放等
        AlbumMediaBean albumMediaBean = adapter.getItem(currentPosition);
        updatePlayback(currentPosition, albumMediaBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_detail;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);

        topFrame = findViewById(R.id.frame_top);
        bottomFrame = findViewById(R.id.frame_bottom);

        digButton = findViewById(R.id.btn_dig_do);
        digNumberButton = findViewById(R.id.btn_dig_number);
        commentNumberButton = findViewById(R.id.btn_comment_number);
        contentView = findViewById(R.id.tv_content);
        timeView = findViewById(R.id.tv_time);

        controllerLayout = findViewById(R.id.layout_controller);
        playButton = findViewById(R.id.btn_play);
        currentTimeView = findViewById(R.id.tv_current_time);
        progressBar = findViewById(R.id.progress_bar);
        totalTimeView = findViewById(R.id.tv_sum_time);
    }

    @Override
    public boolean shouldInitData() {
        // Data set-up depends on a non-empty "current" extra, because without it there is no item
        // to open on.
        Intent intent = getIntent();
        currentId = intent.getStringExtra("current");
        return !TextUtils.isEmpty(currentId);
    }

    @Override
    public void initData() {
        // Registering the player as a lifecycle observer lets it receive this activity's lifecycle
        // events.
        getLifecycle().addObserver(player);
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The snap helper makes each scroll settle on one page, so the first visible item at rest
        // is the page being shown.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    /**
     * 加载到全部资源，并定位到当前资源
     */
    public final void onAlbumsLoaded(List<AlbumBean> albumBeans) {
        // A null emission is ignored and leaves the current list and position as they are.
        if (albumBeans == null)
            return;
        List<AlbumMediaBean> albumMediaBeans = new ArrayList<>();
        // 整合图片及视频
        for (int i = 0; i < albumBeans.size(); i++) {
            // Albums whose data list is null are skipped; each moment inside is recorded in
            // momentMap before its media is read.
            if (albumBeans.get(i).getData() == null)
                continue;
            for (int j = 0; j < albumBeans.get(i).getData().size(); j++) {
                momentMap.put(albumBeans.get(i).getData().get(j).getMomentId(), albumBeans.get(i).getData().get(j));
                // Videos take priority: a moment with a non-null video list contributes only its
                // videos, and its images are added only when the video list is null.
                if (albumBeans.get(i).getData().get(j).getVideos() != null)
                    for (AlbumMediaBean mediaBean : albumBeans.get(i).getData().get(j).getVideos()) {
                        mediaBean.setMediaPath(albumBeans.get(i).getData().get(j).getMomentId());
                        albumMediaBeans.add(mediaBean);
                    }
                else if (albumBeans.get(i).getData().get(j).getImgs() != null)
                    for (AlbumMediaBean mediaBean : albumBeans.get(i).getData().get(j).getImgs()) {
                        // Image entries with an empty URL are skipped so no blank page is shown;
                        // the cast expects the image list to hold image beans.
                        if (TextUtils.isEmpty(((AlbumImageBean) mediaBean).getImageUrl()))
                            continue;
                        mediaBean.setMediaPath(albumBeans.get(i).getData().get(j).getMomentId());
                        albumMediaBeans.add(mediaBean);
                    }
            }
        }
        adapter.addAllItems(albumMediaBeans);
        adapter.notifyDataSetChanged();
        // 获取当前位置
        for (int i = 0; i < albumMediaBeans.size(); i++) {
            if (albumMediaBeans.get(i) instanceof AlbumVideoBean && ((AlbumVideoBean) albumMediaBeans.get(i)).getVideoCover().equals(currentId)) {
                currentPosition = i;
                break;
            } else if (albumMediaBeans.get(i) instanceof AlbumImageBean && ((AlbumImageBean) albumMediaBeans.get(i)).getImageUrl().equals(currentId)) {
                currentPosition = i;
                break;
            }
        }
        recyclerView.scrollToPosition(currentPosition);
        // Selection is posted so it runs after the scroll has laid out the page, letting
        // updatePlayback find the item view by position.
        recyclerView.post(this::selectCurrentItem);
    }

    @Override
    public void initListeners() {
        // 监听获取到数据
        AlbumLiveDataHolder.getInstance().getAlbums().observe(this, this::onAlbumsLoaded);

        // 点击显示/隐藏控制栏
        adapter.setOnItemClickListener(recyclerView, (position, view, id) -> toggleBars());
        // 监听滑动，重新定位视图，并播放
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a scroll that has come to rest changes the selected page; dragging and
                // settling states are ignored.
                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                    return;

                // With paged snapping the first visible item is the settled page; playback is
                // updated before the moment's details are rebound.
                int position = layoutManager.findFirstVisibleItemPosition();
                AlbumMediaBean albumMediaBean = adapter.getItem(position);

                // 刷新、播放等
                updatePlayback(position, albumMediaBean);
                currentMoment = momentMap.get(albumMediaBean.getMediaPath());
                bindMomentViews();

            }
        });


        // 播放器监听
        player.addListener(new PlayerListener() {
            @Override
            public void onCompletion() {
                // On this callback the cover is hidden, the seek bar's maximum is set to the
                // duration in milliseconds, the time labels are reset and the progress timer
                // starts.
                videoPlayView.hideCover();
                long player2length = player.getDuration();
                // 设置时间
                progressBar.setMax((int) player2length);
                totalTimeView.setText(TimeUtils.formatDuration(player2length));
                currentTimeView.setText(TimeUtils.formatDuration(0L));
                startProgressTimer();
                // A selected play button means playing: onClick pauses when it is selected and
                // plays when it is not.
                playButton.setSelected(true);
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
                // Aspect ratio is width times pixel ratio over height, falling back to 1 when
                // either size is 0; for example 1280 by 720 with ratio 1 gives about 1.78. Videos
                // wider than tall use resize mode 1, all others mode 4.
                videoPlayView.getVideoView().setAspectRatio(videoHeight == 0 || videoWidth == 0 ? 1 : videoWidth * pixelWidthHeightRatio / videoHeight);
                videoPlayView.getVideoView().setResizeMode(videoWidth > videoHeight ? 1 : 4);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onBuffering() {
                // Buffering clears the selected state so the button shows that playback is not
                // running.
                playButton.setSelected(false);
            }

            @Override
            public void onError(ExoPlaybackException error) {

            }

            @Override
            public void onAudioFocusRequested(Context context) {

            }
        });

        // 滑动条监听
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 进度改变
                currentTimeView.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始触摸
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止触摸
                player.seekTo(seekBar.getProgress());
                startProgressTimer();
            }
        });
    }

    // 更新当前视频的播放展示和额外布局视图
    public final void updatePlayback(int position, AlbumMediaBean albumMediaBean) {
        // A video page shows the controller, initializes the player, binds it to that page's video
        // view, sets looping and the video URL and resets it; any other page pauses the player and
        // hides the controller.
        if (albumMediaBean instanceof AlbumVideoBean) {
            controllerLayout.setVisibility(View.VISIBLE);
            player.initialize(activity);
            // The cast expects video items to be laid out as VideoPlayView; if the view is not yet
            // laid out it is null and the player keeps its previous binding.
            videoPlayView = (VideoPlayView) layoutManager.findViewByPosition(position);
            if (videoPlayView != null) {
                player.setVideoView(videoPlayView.getVideoView());
                player.setLooping(true);
                player.setUrl(((AlbumVideoBean) albumMediaBean).getVideo());
                player.reset();
            }
        } else {
            player.pause();
            controllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏/显示 控制栏
     */
    public final void toggleBars() {
        // Bar state is read from the top frame: translation 0 means the bars are shown, so both
        // slide out by their own heights, top upward and bottom downward, over 100 ms; otherwise
        // both slide back to 0.
        if (topFrame.getTranslationY() == 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topFrame, "translationY", 0f, -topFrame.getHeight());
            animator.setDuration(100);
            animator.start();
            animator = ObjectAnimator.ofFloat(bottomFrame, "translationY", 0f, bottomFrame.getHeight());
            animator.setDuration(100);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(topFrame, "translationY", -topFrame.getHeight(), 0f);
            animator.setDuration(100);
            animator.start();
            animator = ObjectAnimator.ofFloat(bottomFrame, "translationY", bottomFrame.getHeight(), 0F);
            animator.setDuration(100);
            animator.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful comment only adds one to the local comment count and rebinds the views;
        // nothing is fetched again.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            currentMoment.setCommentCount(currentMoment.getCommentCount() + 1);
            bindMomentViews();
        }
        if (requestCode == REQUEST_NEWS_DETAILS && resultCode == Activity.RESULT_OK && data != null) {
            // A negative or missing position ends handling; otherwise the returned news bean
            // replaces the like count, comment count and like state of the current moment.
            int position = data.getIntExtra("position", -1);
            if (position < 0)
                return;
            GroupNewsBean newsBean = data.getParcelableExtra("news");
            if (newsBean != null) {
                currentMoment.setDigCount(newsBean.getDigCount());
                currentMoment.setCommentCount(newsBean.getCommentCount());
                currentMoment.setHasDig(newsBean.isHasDig());

                bindMomentViews();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_dig_do:
                if (currentMoment == null)
                    return;
                toggleDig();
                break;
            case R.id.btn_down:
                // 保存资源

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        return;
                    }
                }

                // The page saved is the first visible one, read at tap time, and the download
                // starts on the IO scheduler.
                AlbumMediaBean albumMediaBean = adapter.getItem(layoutManager.findFirstVisibleItemPosition());
                // 下载文件 -> 通知文件
                if (albumMediaBean != null)
                    disposables.add(Observable.just(albumMediaBean)
                            .observeOn(Schedulers.io())
                            .subscribe(this::downloadMedia));

                break;
            case R.id.btn_comment_do:
                if (currentMoment == null)
                    return;
                openCommentSubmit();
                break;
            case R.id.btn_dig_number:
            case R.id.btn_comment_number:
                if (currentMoment == null)
                    return;
                openNewsDetails();
                break;
            case R.id.btn_play:
                if (playButton.isSelected())
                    player.pause();
                else
                    player.play();
                break;
        }
    }


    /**
     * 下载文件
     */
    public final void downloadMedia(AlbumMediaBean albumMediaBean) {
        String resource;
        // Anything that is not a video is treated as an image bean.
        if (albumMediaBean instanceof AlbumVideoBean)
            resource = ((AlbumVideoBean) albumMediaBean).getVideo();
        else
            resource = ((AlbumImageBean) albumMediaBean).getImageUrl();
        // The file name is the text after the last '/'; for "x/y/a.jpg" that is "a.jpg", and a URL
        // with no slash gives index -1 and so the whole string.
        int index = resource.lastIndexOf('/');
        String fileName = resource.substring(index + 1);

        // Files are saved in a named folder under the root of external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "小约定");
        File file = new File(dir, fileName);

        // 下载文件
        DownloadTask task = new DownloadTask(resource, file);
        disposables.add(HttpTool.downloadFile(Schedulers.io(), task, new ProgressListener() {

            long total;
            long current;

            @Override
            public void onTotal(long total) {
                this.total = total;
                disposables.add(Observable.just(this.total)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            progressDialog = new CircleProgressDialog(activity);
                            progressDialog.show();
                        }));
            }

            @Override
            public void onProgress(long progress) {
                // Each reported value is added to a running sum as a chunk size on the main
                // thread; the percent is that sum over the total times 100, so 250000 of 1000000
                // bytes shows 25.
                disposables.add(Observable.just(progress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            if (progressDialog == null)
                                return;
                            current += aLong;
                            float p = current * 1F / total * 100F;
                            progressDialog.setProgress((int) p);
                        }));
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult -> {
                    // Result code 1 means success; the media scanner broadcast for the saved
                    // file's URI lets the gallery pick it up. The dialog is dismissed on either
                    // outcome.
                    if (((ResponseBean) httpResult.getData()).getResultCode() == 1) {
                        ToastUtil.show(activity, "保存到相册");
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
                    } else
                        ToastUtil.show(activity, "下载失败");
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }, Throwable::printStackTrace));
    }

    /**
     * 发表评论
     */
    public final void openCommentSubmit() {
        // Passes the moment id, the moment's child id as the contacted user and a fixed business
        // id to the comment screen, opened with a fade animation; its result is handled under
        // REQUEST_COMMENT.
        Intent intent = new Intent(activity, CommentSubmitActivity.class);
        intent.putExtra("contact_id", currentMoment.getMomentId());
        intent.putExtra("contact_uid", currentMoment.getChildId());
        intent.putExtra("businessId", "60005");
        startActivityForResult(intent, REQUEST_COMMENT,
                ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
    }

    /**
     * 点赞
     */
    public final void toggleDig() {
        // The button is disabled to block repeat taps and enabled again in the request's onStart
        // callback; an already liked moment sends an unlike request, otherwise a like request.
        digButton.setEnabled(false);
        BaseRequest<String> request;
        if (currentMoment.getHasDig())
            request = new UnDigRequest(isVisible(), "70005");
        else
            request = new DigRequest(isVisible(), "70005");
        request.addHeader("contentId", currentMoment.getMomentId());
        request.addHeader("toUserId", currentMoment.getChildId());
        // The ext header carries the current child's id when a child is set; with none it is an
        // empty map serialized by Gson as "{}".
        Map<String, String> ext = new HashMap<>();
        if (UserManager.getInstance().getCurrentChild() != null)
            ext.put("childId", UserManager.getInstance().getCurrentChild().getChildId());
        request.addHeader("ext", GsonProvider.createGson().toJson(ext));


        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<String>() {
            @Override
            public void onStart(int tag) {
                digButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String data) {
                // The count is adjusted from the state before it is flipped: a liked moment with 5
                // likes becomes unliked with 4. A failed request leaves the local state unchanged.
                if (currentMoment.getHasDig())
                    currentMoment.setDigCount(currentMoment.getDigCount() - 1);
                else
                    currentMoment.setDigCount(currentMoment.getDigCount() + 1);
                currentMoment.setHasDig(!currentMoment.getHasDig());

                bindMomentViews();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

    /**
     * Redraws like state, text, time and counts from currentMoment and does nothing while it is
     * null.
     */
    public final void bindMomentViews() {
        if (currentMoment == null)
            return;

        // 点赞状态
        if (currentMoment.getHasDig()) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_group_news_liked,
                    null);
            if (drawable != null) {
                // Bounds must be set before setCompoundDrawables, which draws the drawable at its
                // bounds; the intrinsic minimum size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                digButton.setCompoundDrawables(drawable, null, null, null);
            }
            digButton.setText("已点赞");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.iv_album_dig, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                digButton.setCompoundDrawables(drawable, null, null, null);
            }
            digButton.setText("点赞");
        }
        if (!TextUtils.isEmpty(currentMoment.getContent())) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(currentMoment.getContent());
        } else {
            contentView.setVisibility(View.GONE);
        }
        // A time of 0 or less hides the time view; otherwise it is formatted with the
        // year-month-day hour-minute pattern.
        if (currentMoment.getTimeLine() > 0) {
            timeView.setText(TimeUtils.formatDateWithPattern(currentMoment.getTimeLine(), "yyyy年MM月dd日 HH:mm"));
            timeView.setVisibility(View.VISIBLE);
        } else
            timeView.setVisibility(View.GONE);

        // Like and comment counts are shown through the compact number formatter.
        digNumberButton.setText(NumberFormatter.formatCompact(currentMoment.getDigCount()));
        commentNumberButton.setText(NumberFormatter.formatCompact(currentMoment.getCommentCount()));

    }

    /**
     * 打开详情界面
     */
    public final void openNewsDetails() {
        // Fetches the full moment before opening the details screen with it; shouldResume records
        // whether playback was running, and if so the current position in milliseconds and play
        // type 0 are passed along.
        BaseRequest<GroupNewsBean> request
                = new GetMomentRequest(true);
        request.addHeader("momentId", currentMoment.getMomentId());
        HttpTool.requestWithCallback(request, new DialogCallback<GroupNewsBean>(false, null) {
            @Override
            public void onSuccess(GroupNewsBean data) {
                shouldResume = player.isPlaying();
                Intent intent = new Intent(activity, GroupNewsDetailsActivity.class);
                if (player != null && player.isPlaying()) {
                    intent.putExtra("playDuration", player.getCurrentPosition());
                    intent.putExtra("playType", 0);
                }
                // The position extra is 0, and onActivityResult ignores results whose position
                // extra is negative.
                intent.putExtra("position", 0);
                intent.putExtra("news", data);
                startActivityForResult(intent, REQUEST_NEWS_DETAILS);
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed fetch opens nothing and shows the server's message.
                ToastUtil.show(activity, message);
            }
        });
    }

    /**
     * 开始进度计时
     */
    public final void startProgressTimer() {
        // Emits at once and then every 250 ms on the main thread, each tick copying the player's
        // position into the seek bar and label; the subscription is added to disposables.
        disposables.add(Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress, Throwable::printStackTrace));
    }

    /**
     * 更新进度
     */
    private void updateProgress(Long aLong) throws Throwable {
        long position = player.getCurrentPosition();
        // The position in milliseconds matches the seek bar's maximum, which onCompletion sets
        // from the duration.
        progressBar.setProgress((int) position);

        currentTimeView.setText(TimeUtils.formatDuration(position));
    }

    @Override
    public void onDelayedInit() {

    }

    /**
     * Restoring only happens when shouldResume was set by openNewsDetails, meaning playback was
     * running when the details screen opened.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Seeks back to the saved position only if the saved id matches the player's source and
        // was saved less than 1500 ms ago. The player is reset in either case.
        if (shouldResume && player != null) {
            // 还原上一次播放
            if (PlaybackPosition.getInstance().getResId() == player.sourceHash && System.currentTimeMillis() - PlaybackPosition.getInstance().getSavePosition() < 1500)
                player.seekTo(PlaybackPosition.getInstance().getPosition());
            player.reset();
        }
    }
}
