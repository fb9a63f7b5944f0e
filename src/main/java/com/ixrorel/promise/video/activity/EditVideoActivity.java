/*
 * Lets the user choose a time window of a local video and a cover image, then returns both to the
 * caller. shouldInitData reads the path and length cap from the Intent, initData opens a
 * MediaMetadataRetriever, starts playback, adds the range bar and starts a 50 ms timer that loops
 * playback inside the window. When the player is prepared, onPrepared fixes the frame spacing and
 * starts decoding a thumbnail strip in the background. The range bar and the strip's scroll
 * position together set startTime and endTime. finishWithResult saves one strip frame as a JPEG
 * and returns its path, the window and the video size.
 */
package com.ixrorel.promise.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.FrameAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.ui.BasicActivity;
import com.ixrorel.basic.video.R;
import com.ixrorel.promise.video.view.VideoRangeBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Consumer;

import toast.ToastUtil;

import app.dimen.DensityUtils;
import app.dimen.ThreadPoolManager;

public class EditVideoActivity extends BasicActivity implements View.OnClickListener {
    public static final long MS_PER_SECOND = 1000L;

    public VideoView videoView;
    public LinearLayout controlView;
    public RecyclerView recyclerView;
    public FrameAdapter adapter;
    public TextView descText;

    public MediaMetadataRetriever retriever;
    //取帧间隔，单位毫秒
    public long frameInterval = 0;
    public VideoRangeBar rangeBar;
    /**
     * Selected window in milliseconds on the full video timeline; both start at 0 and are set by
     * onPrepared, the range bar listener and the strip scroll listener.
     */
    public long startTime, endTime;
    //视频原长度
    public long duration;
    //视频最多剪指定时常
    public long srcVoiceTime;
    //需要取的帧数
    public int frameCount = 1;
    //第一帧在列表中位置
    public int firstVisiblePosition;
    public LinearLayoutManager layoutManager;
    //视频宽高
    public int videoWidth;
    public int videoHeight;

    public ImageView pauseIcon;

    public String videoPath;


    @Override
    public void initViews() {
        videoView = findViewById(R.id.video_view);
        pauseIcon = findViewById(R.id.iv_pause);

        recyclerView = findViewById(R.id.recyclerview);
        controlView = findViewById(R.id.control_view);
        descText = findViewById(R.id.tv_desc);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_video;
    }

    @Override
    public boolean shouldInitData() {
        videoPath = getIntent().getStringExtra("srcvideo");
        srcVoiceTime = getIntent().getLongExtra("srcvoicetime", 5 * 60 * 1000);
        // The cap defaults to 300000 ms when the extra is absent; an empty or missing path, or a
        // cap passed as 0, makes this return false.
        return !TextUtils.isEmpty(videoPath) && srcVoiceTime != 0;
    }

    @Override
    public void initData() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // If the duration key is missing parseLong throws, and the catch shows a toast and
            // calls finish(); the rest of this method still runs. onPrepared later replaces this
            // value with the player's duration.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            ToastUtil.show(activity, "该视频源时长为0");
            finish();
        }

        videoView.setVideoPath(videoPath);
        videoView.start();

        adapter = new FrameAdapter();
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The bar spans 0 to the shorter of video length and cap, e.g. a 600000 ms video with the
        // default cap gives 0..300000. Its values are offsets from the first visible strip frame,
        // not absolute times.
        rangeBar = new VideoRangeBar(this, 0, Math.min(duration, srcVoiceTime));
        rangeBar.setSelectedMinValue(0L);
        rangeBar.setSelectedMaxValue(Math.min(duration, srcVoiceTime));
        rangeBar.setMin_cut_time(1000);//设置最小裁剪间隔
        rangeBar.setNotifyWhileDragging(true);
        controlView.addView(rangeBar);

        //定时器，定时器更新当前播放的时
        disposables2.add(Observable.interval(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {

                        // Loops playback: once the position reaches endTime it jumps back to
                        // startTime.
                        if (videoView.getCurrentPosition() >= endTime) {
                            videoView.seekTo((int) startTime);
                        }
                        if (rangeBar != null && videoView != null && videoView.getDuration() != 0) {
                            // Progress is the fraction of the window already played, e.g. position
                            // 15000 in a 10000..30000 window gives 5000 / 20000 = 0.25.
                            rangeBar.setPlayerPrograss((float) (videoView.getCurrentPosition() - startTime) / (endTime - startTime));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));

    }

    @Override
    public void initListeners() {
        // Only events with cut_time equal to 1 move the window. The thumb values are shifted by
        // the time of the first visible frame, e.g. with frameInterval 10000 and frame 3 first, a
        // min thumb at 5000 gives startTime 35000.
        rangeBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue, cut_time, isMin, pressedThumb) -> {
            if (cut_time == 1) {
                startTime = minValue + firstVisiblePosition * frameInterval;
                endTime = maxValue + firstVisiblePosition * frameInterval;
                // endTime is clamped to the video length; startTime is not.
                if (endTime > duration) {
                    endTime = duration;
                }
                videoView.seekTo((int) startTime);
                updateMaxSelectText();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止后
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // When scrolling stops the window keeps its length and is re-anchored to the
                    // new first visible frame, e.g. a 20000 ms window, frameInterval 10000, frame
                    // 2 first and the min thumb at 0 give 20000..40000.
                    long s = endTime - startTime;
                    startTime = firstVisiblePosition * frameInterval + rangeBar.getSelectedMinValue();
                    endTime = startTime + s;
                    if (endTime > duration) {
                        endTime = duration;
                    }
                    videoView.seekTo((int) startTime);
                    updateMaxSelectText();
                }
            }
        });

        findViewById(R.id.spaceview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the space view toggles playback; the pause icon is shown only after this
                // tap pauses the video.
                if (!videoView.isPlaying()) {
                    videoView.start();
                    pauseIcon.setVisibility(View.INVISIBLE);
                } else {
                    videoView.pause();
                    pauseIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // frameInterval stays 0 until this block assigns it, so once it is set, later
                // prepare callbacks return here and the strip is not rebuilt.
                if (frameInterval != 0) {
                    return;
                }

                startTime = 0;
                // The initial window starts at 0 and covers as much of the video as the cap
                // allows.
                endTime = Math.min(srcVoiceTime, videoView.getDuration());
                duration = videoView.getDuration();
                //取windowmanager的宽度
                WindowManager mWindowManager = getWindowManager();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
                //计算展示多少帧
                frameCount = (int) ((displayMetrics.widthPixels - DensityUtils.dpToPx(activity, 44)) / DensityUtils.dpToPx(activity, 30));
                //计算剪切间隔
                if (duration > srcVoiceTime) {
                    // The visible strip covers the shorter of cap and video, so each frame spans
                    // that time divided by frameCount, e.g. a 600000 ms video, a 300000 ms cap and
                    // 10 frames give 30000 ms per frame.
                    frameInterval = srcVoiceTime / frameCount;
                } else {
                    frameInterval = duration / frameCount;
                }
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                updateMaxSelectText();
                //执行取帧操作
                extractFrames();
            }
        });
    }

    /**
     * Splits whole seconds into minutes and seconds, e.g. 125 gives 2分5秒.
     */
    public static String formatTime(int time) {
        int minute = time / 60;
        return minute + "分" + (time % 60) + "秒";
    }

    public final void extractFrames() {

        disposables2.add(Observable.create(new ObservableOnSubscribe<Bitmap[]>() {
            @Override
            public void subscribe(@org.jetbrains.annotations.NotNull ObservableEmitter<Bitmap[]> e) {
                // The bound is inclusive, so a 600000 ms video with 30000 ms spacing yields frames
                // 0 to 20 (21 frames). Frames are decoded on ThreadPoolManager's executor, and
                // each decoded frame is appended to the adapter on the main thread.
                for (int i = 0; i <= duration / frameInterval; i++) {
                    // Wrapping each frame in a one-element array lets a null from getFrameBitmap
                    // pass through, since RxJava 3 does not accept null items.
                    e.onNext(new Bitmap[]{getFrameBitmap(i)});
                }
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadPoolManager.getInstance().getSmallPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap[]>() {
                    @Override
                    public void accept(Bitmap[] frame) {
                        // Appending one item and notifying only that insertion lets the strip grow
                        // frame by frame while decoding runs.
                        adapter.addFrame(frame[0]);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));


    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        hideStatusBar();
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取TimeLine的图片
     */
    public Bitmap getFrameBitmap(int position) {
        // Returns null before the retriever exists or after onDestroy clears it; decode errors are
        // printed and also give null.
        if (retriever == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // getFrameAtTime takes microseconds, so the millisecond offset is multiplied by 1000,
            // e.g. frame 3 at 30000 ms spacing asks for 90000000 µs. OPTION_CLOSEST_SYNC picks the
            // nearest sync frame, so the image may come from a slightly different time.
            bitmap = retriever.getFrameAtTime(position * frameInterval * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public final File saveBitmap(Bitmap bitmap) {

        // The file is named by the current time in ms. On a write error the exception is printed
        // and null is returned.
        File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/", System.currentTimeMillis() + ".jpg");
        try {
            if (!file.exists()) {
                //不存在先创建
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. A false result returns null, and a null
            // bitmap throws inside the try, which also returns null.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (!saved) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public final void updateMaxSelectText() {
        // Shows the selectable maximum, the shorter of video length and cap in whole seconds: 60 s
        // or more goes through formatTime (300000 ms gives 5分0秒), less shows plain seconds (45000
        // ms gives 45秒).
        if (Math.min(duration, srcVoiceTime) / 1000 >= 60) {

            descText.setText(String.format(Locale.CHINA,
                    "最多选择%s",
                    formatTime((int) (Math.min(duration, srcVoiceTime) / 1000))));
        } else {
            descText.setText(String.format(Locale.CHINA,
                    "最多选择%d秒",
                    Math.min(duration, srcVoiceTime) / 1000));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            return;
        }

        if (v.getId() == R.id.tv_next) {
            finishWithResult();
        }
    }

    /**
     * 状态栏透明，内容延伸到状态栏下方
     */
    public void hideStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * dp转换成对应的px
     *
     * @param dpVal 需要转换的dp值
     * @return 对应的px值
     */
    public static float dpToPx(Context context, float dpVal) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    public final void finishWithResult() {
        // With no frames the bitmap is null, so saveBitmap returns null and the screen stays open
        // with a toast.
        final Bitmap frameBitmap = adapter.getItemCount() == 0 ? null : adapter.getFrame(findCoverIndex());
        //保存封面bitmap到指定文件夹下
        File coverFile = saveBitmap(frameBitmap);
        if (coverFile == null) {
            ToastUtil.show(activity, "封面保存失败");
            return;
        }
        String imageUri = coverFile.getAbsolutePath();
        Intent intent = new Intent();
        intent.putExtra("video", videoPath);
        // startTime and endTime go out as long milliseconds on the full timeline; width and height
        // come from onPrepared and stay 0 if the player never prepared.
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("image", imageUri);
        intent.putExtra("width", videoWidth);
        intent.putExtra("height", videoHeight);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 找到第一个取色结果不为0的帧的索引，找不到时返回1（不足两帧时返回0）
     */
    public final int findCoverIndex() {
        // Palette runs on the main thread for each non-null frame in order until one has a
        // dominant color.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Bitmap frame = adapter.getFrame(i);
            if (frame == null) {
                continue;
            }
            androidx.palette.graphics.Palette.Builder builder =
                    androidx.palette.graphics.Palette.from(frame);
            builder.maximumColorCount(16);

            // getDominantColor returns the given default 0 when Palette finds no dominant swatch,
            // so such frames are skipped.
            if (builder.generate().getDominantColor(0) != 0) {
                return i;
            }
        }
        return adapter.getItemCount() > 1 ? 1 : 0;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the retriever released; setting it to null makes any later
        // getFrameBitmap call return null.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback each time the screen returns to the foreground, including the first
        // resume after initData.
        if (videoView != null) {
            videoView.start();
        }
    }

}
