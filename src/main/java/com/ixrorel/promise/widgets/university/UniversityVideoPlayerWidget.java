package com.ixrorel.promise.widgets.university;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.video.view.ZoomVideoView;
import com.ixrorel.promise.widgets.VideoPlayerWidget;

public class UniversityVideoPlayerWidget extends VideoPlayerWidget {

    public ZoomVideoView zoomView;
    public ContentNormalDetailBean contentDetail;
    /**
     * The end overlay last added. The end is reported again when the ended player is paused or
     * played (leaving the screen, a restart), and one overlay is enough.
     */
    public VideoPlayerEndWidget endWidget;

    public UniversityVideoPlayerWidget(Context context) {
        this(context, null);
    }

    public UniversityVideoPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversityVideoPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        zoomView = findViewById(R.id.zoom_video_view);
    }

    /**
     * Builds an end overlay and adds it on top of the player, unless the last one is still there.
     * Call setBaseDetailBean first; otherwise the overlay's share buttons do nothing.
     */
    @Override
    public void onPlaybackStarted() {
        if (endWidget != null && endWidget.getParent() == this) {
            return;
        }
        VideoPlayerEndWidget videoPlayerEndWidget = new VideoPlayerEndWidget(getContext());
        endWidget = videoPlayerEndWidget;
        videoPlayerEndWidget.setContentNormalDetailBean(contentDetail);
        videoPlayerEndWidget.findViewById(R.id.btn_restart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback restarts as the 300 ms fade-out begins. The overlay is removed from the
                // player only once the fade finishes.
                ObjectAnimator animator = ViewAnimators.alphaWithDuration(videoPlayerEndWidget, 300, 1F, 0F);
                animator.addListener(new ViewAnimatorListener(videoPlayerEndWidget) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(view);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        play();
                    }
                });
                animator.start();

            }
        });
        // Alpha is set to 0 before addView so the overlay never shows at full opacity before the
        // fade-in starts.
        videoPlayerEndWidget.setAlpha(0F);
        // MATCH_PARENT in both directions, so the overlay covers the whole player.
        addView(videoPlayerEndWidget, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ViewAnimators.alphaWithDuration(videoPlayerEndWidget, 300, 0F, 1F).start();
    }

    /**
     * 设置外层的缩放
     */
    public void setScale(float scale) {
        zoomView.setScaleX(scale);
        zoomView.setScaleY(scale);
    }

    public void setBaseDetailBean(ContentNormalDetailBean contentDetail) {
        this.contentDetail = contentDetail;
    }
}
