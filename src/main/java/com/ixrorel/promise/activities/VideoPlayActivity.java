/*
 * Shows a vertically paged, full-screen list of videos handed over in the intent, starting at the
 * given position, and plays one of them at a time through the shared VideoPlayerController
 * singleton. initData fills the adapter, scrolls to the start item and, once the list is laid out,
 * hands that item's view to playItem. After that, the scroll listener picks the next item to play
 * whenever a snap settles, using playingPosition and scrollState as shared state. A drag-to-close
 * gesture on the root layout leaves the screen, and the lifecycle hooks pause, resume and release
 * the controller.
 */
package com.ixrorel.promise.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.facebook.drawee.drawable.ScalingUtils;

import app.common.VideoPlayerController;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.VideoOldBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.DragClosePictureFrameLayout;
import com.ixrorel.promise.view.VideoItemView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.view.DraweeTransition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.VideoAdapter;

import java.util.List;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    public LinearLayoutManager layoutManager;
    public DragClosePictureFrameLayout dragCloseLayout;

    /**
     * Position last passed to playItem. It is recorded even when that item's view was not
     * available, and the scroll listener compares it with the first visible position.
     */
    public int playingPosition;
    public int initialPosition;
    /**
     * Last scroll state seen by the listener, kept so a move from SETTLING to IDLE (a finished
     * snap) can be detected.
     */
    public int scrollState;

    public List<VideoOldBean> videoBeans;

    // 视频封面
    public SimpleDraweeView coverImage;
    public ImageView videoImage;

    @Override
    public void initViews() {
        dragCloseLayout = findViewById(R.id.root);
        recyclerView = findViewById(R.id.recycler_view);
        coverImage = findViewById(R.id.iv_detail);
        videoImage = findViewById(R.id.iv_video);
    }

    @Override
    public boolean shouldInitData() {
        videoBeans = getIntent().getParcelableArrayListExtra("beans");
        initialPosition = getIntent().getIntExtra("position", 0);
        // A missing or empty list reports false. initData reads the item at initialPosition, so it
        // needs at least one bean.
        return videoBeans != null && videoBeans.size() > 0;
    }

    @Override
    public void initData() {
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With one item snapped into place at a time, the first visible position is the item on
        // screen.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        if (videoBeans != null)
            adapter.addAllItems(videoBeans);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(initialPosition);

        VideoPlayerController.getInstance().attach(activity);
        VideoPlayerController.getInstance().setMuted(true);
        recyclerView.setItemAnimator(null);
        // Posting waits until the list has laid out after scrollToPosition. Before that,
        // findViewByPosition returns null and playItem would only record the position.
        recyclerView.post(() -> playItem(initialPosition, adapter.getItem(initialPosition), (VideoItemView) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition())));
        // The cover comes from the item at initialPosition. shouldInitData ensures
        // the list is not empty.
        coverImage.setImageURI(videoBeans.get(initialPosition).getCover().getUrl());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter morphs the shared cover from center-crop to fit-center, and return reverses the
        // two scale types.
        getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP, null, null));
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag that starts where the list cannot scroll both ways is ignored, and
                // scrollState is left unchanged. For example, on the first item
                // canScrollVertically(-1) is false.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !(recyclerView.canScrollVertically(-1) && recyclerView.canScrollVertically(1)))
                    return;
                // 判断滚动位置 如果当前播放的视频仍是第一个可见项则继续播放
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the snap lands on the item already playing, playback resumes without
                    // rebinding. Otherwise the new first visible item is bound and played.
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisiblePosition == playingPosition) {
                        VideoPlayerController.getInstance().play();
                        return;
                    } else
                        playItem(firstVisiblePosition, adapter.getItem(firstVisiblePosition), (VideoItemView) layoutManager.findViewByPosition(firstVisiblePosition));
                }
                scrollState = newState;
            }
        });

        dragCloseLayout.setOnEventListener(new DragClosePictureFrameLayout.DragClosePictureFrameLayoutListener() {
            @Override
            public void onDragStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {
                // Going through onBackPressed lets the shared-element return transition run.
                onBackPressed();
            }
        });
    }

    /**
     * Order matters: the position is stored before the null check, so a view that is not laid out
     * yet still updates playingPosition without touching the player. Cover views, item view and
     * URL are set before play() starts playback.
     */
    public final void playItem(int position, VideoOldBean videoOldBean, VideoItemView videoItemView) {
        playingPosition = position;
        if (videoItemView == null)
            return;
        VideoPlayerController.getInstance().setCoverViews(coverImage, videoImage);
        VideoPlayerController.getInstance().bindVideoItem(videoItemView);
        VideoPlayerController.getInstance().setUrl(videoOldBean.getVideoName());
        VideoPlayerController.getInstance().play();
        startRotation();
    }

    /**
     * Spins videoImage around its own center, one full turn every 1000 ms at constant speed,
     * repeating until another animation replaces it. fillAfter keeps the final angle.
     */
    public final void startRotation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        videoImage.startAnimation(rotateAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is released here; onStop and onRestart only pause and resume it.
        VideoPlayerController.getInstance().release();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        VideoPlayerController.getInstance().play();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoPlayerController.getInstance().pause();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

}
