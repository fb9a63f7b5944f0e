/*
 * Plays a tutorial's first video above a scrolling description, and scrolling shrinks the player
 * from expandedHeight down to collapsedHeight. loadData reads the status bar height. bindEvents
 * sizes the filler, spacer and player from the video's dimensions, and bindData starts playback
 * and installs the scroll and fullscreen listeners. Landscape videos go fullscreen by rotating the
 * activity and hiding the header and scroll view. Other videos stretch the player over the content
 * with a transition. exitFullscreen undoes either mode, using the heights from bindEvents.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.transition.TransitionManager;

import app.dimen.DeviceUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.VideoPlayerWidget;
import com.ixrorel.promise.widgets.hobby.HobbyVideoPlayerWidget;

/**
 * 视频辅导
 */
public class VideoTutorialFragment extends TutorialsBaseFragment {

    public NestedScrollView scrollView;
    public ConstraintLayout rootLayout;
    public TopNavigationWidgets navigationWidget;
    public HobbyVideoPlayerWidget playerWidget;

    /**
     * Stays 0 when the platform resource is missing, which gives the status-bar filler zero
     * height.
     */
    public int statusBarHeight;

    // 收起的高度
    public int collapsedHeight;
    // 扩张的高度
    public int expandedHeight;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutorials_detail_video;
    }

    @Override
    public void loadData() {
        // 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        scrollView = view.findViewById(R.id.scroll_view);
        rootLayout = view.findViewById(R.id.layout_root);
        navigationWidget = view.findViewById(R.id.layout_head);
        playerWidget = view.findViewById(R.id.widget_video_player);
    }


    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);

        // The player is a lifecycle observer, so it receives this fragment's lifecycle events.
        getLifecycle().addObserver(playerWidget);

        {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            // The filler view is sized to the status bar height read in loadData.
            constraintSet.constrainHeight(R.id.view_filling_action_bar, statusBarHeight);
            constraintSet.applyTo(rootLayout);
        }
        navigationWidget.getBackButton().setImageResource(R.drawable.btn_back_white);

        // 视频
        if (tutorial.getVideos() != null && tutorial.getVideos().size() > 0) {
            // 获取手机屏幕宽度和高度
            DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics(context);

            VideoBean videoBean = tutorial.getVideos().get(0);
            // A zero width or height is treated as an unknown size, which falls back to a 16:9
            // strip at both heights.
            if (videoBean.getWidth() != 0 && videoBean.getHeight() != 0) {
                // A landscape video fills the screen width at its own ratio and never shrinks. For
                // example, 1920x1080 on a 1080 px wide screen gives 1080*1080/1920 = 607 for both
                // heights.
                if (videoBean.getWidth() > videoBean.getHeight()) {
                    // 横版视频
                    expandedHeight = displayMetrics.widthPixels * videoBean.getHeight() / videoBean.getWidth();
                    collapsedHeight = expandedHeight;
                } else {
                    // A portrait video collapses to a 16:9 strip and expands to three fifths of
                    // the screen height. On a 1080x2340 px screen that gives 607 and 1404.
                    collapsedHeight = displayMetrics.widthPixels * 9 / 16;
                    expandedHeight = displayMetrics.heightPixels * 3 / 5;
                }
            } else {
                collapsedHeight = displayMetrics.widthPixels * 9 / 16;
                expandedHeight = collapsedHeight;
            }

            // The spacer takes the expanded height. The content's minimum height is the screen
            // minus the collapsed player and the status bar, for example 2340 - 607 - 63 = 1670.
            View view_stuffing = view.findViewById(R.id.view_stuffing);
            ViewGroup.LayoutParams layoutParams = view_stuffing.getLayoutParams();
            layoutParams.height = expandedHeight;
            view_stuffing.requestLayout();
            // 设置最小高度
            view.findViewById(R.id.layout_content).setMinimumHeight(displayMetrics.heightPixels - collapsedHeight - statusBarHeight);

            {
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                // The player starts at its expanded height.
                constraintSet.constrainHeight(R.id.widget_video_player, expandedHeight);
                constraintSet.applyTo(rootLayout);
            }
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        playerWidget.setOnDisplayChangedListener(new VideoPlayerWidget.DisplayChangedListener() {
            // Both stay 0 until onVideoSizeChanged fires. With 0x0, a toggle takes the show-video-only
            // branch.
            public int videoWidth;
            public int videoHeight;

            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
            }

            @Override
            public void onFullScreenEntered(boolean isFull) {
                // Only a video wider than it is tall rotates. Equal sizes, including 0x0, take the
                // show-video-only path.
                if (videoWidth > videoHeight) {
                    // 横屏切换
                    enterFullscreenOf(VideoTutorialFragment.this, isFull);
                } else {
                    // 全屏切换
                    showVideoOnlyOf(VideoTutorialFragment.this);
                }

            }

            @Override
            public void onExitFullScreen() {
                exitFullscreenOf(VideoTutorialFragment.this, videoWidth, videoHeight);
            }
        });

        // 视频
        if (tutorial.getVideos() != null && tutorial.getVideos().size() > 0) {
            // Only the first video in the list is played.
            playerWidget.playVideo(tutorial.getVideos().get(0).getVideo());
        }

        // 滚动监听
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    /**
     * 滚动监听
     */
    private void onScrollChanged(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Once the previous offset is past expandedHeight - collapsedHeight and the scroll keeps
        // going forward, no constraint update is applied.
        if (scrollY > oldScrollY && oldScrollY > expandedHeight - collapsedHeight) {
            // 向上滚动，并且播放器已经收缩完成，无需进行计算
            return;
        }
        // With 1404 and 607, scrollY 500 gives 904, and scrollY 900 clamps to 607.
        int currentHeight = Math.max(expandedHeight - scrollY, collapsedHeight);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.constrainHeight(R.id.widget_video_player, currentHeight);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public boolean onBackPressed() {
        // In fullscreen, the back press toggles the player out of fullscreen and is consumed.
        // Otherwise, returning false lets the default back handling run.
        if (playerWidget.isFullScreen()) {
            playerWidget.triggerFullScreenClick();
            return true;
        }
        return false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void exitFullscreen(int videoWidth, int videoHeight) {
        Activity activity = getActivity();
        // 横屏切换
        boolean collapseFullscreen = activity != null && (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        // Only a requested landscape or reverse-landscape orientation counts as the rotated mode.
        // Otherwise the exit comes from showVideoOnly, which never changed the orientation.
        if (collapseFullscreen) {
            // 如果之前是横屏，则需要将视频进行还原
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ConstraintSet constraintSet = new ConstraintSet();
        // The player height follows the current scroll offset: expanded minus scrollY, clamped at
        // collapsedHeight, e.g. 1404 - 300 = 1104.
        constraintSet.clone(rootLayout);
        // 打开scrollView
        constraintSet.setVisibility(R.id.scroll_view, ConstraintSet.VISIBLE);
        // 设置视频播放控件
        constraintSet.constrainHeight(R.id.widget_video_player, Math.max(expandedHeight - scrollView.getScrollY(), collapsedHeight));
        // The header and filler are restored only after rotation, since only enterFullscreen hides
        // them.
        if (collapseFullscreen) {

            constraintSet.setVisibility(R.id.view_filling_action_bar, ConstraintSet.VISIBLE);
            constraintSet.setVisibility(R.id.layout_head, ConstraintSet.VISIBLE);
        }
        // 设置对齐状态
        constraintSet.clear(R.id.widget_video_player, ConstraintSet.BOTTOM);

        // Clearing the bottom link that both fullscreen modes set lets the fixed height apply
        // again. Only the non-rotating exit is animated.
        if (!collapseFullscreen) {
            // 只有竖屏切换时才需要动画效果
            TransitionManager.beginDelayedTransition(rootLayout);
        }

        constraintSet.applyTo(rootLayout);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void enterFullscreen(boolean isFull) {
        // 切换为横屏
        if (getActivity() != null) {
            // isFull picks landscape, and false picks reverse landscape. FLAG_FULLSCREEN hides the
            // status bar.
            getActivity().setRequestedOrientation(isFull ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // In ConstraintLayout a height of 0 means match-constraint, so once the bottom is tied to
        // the parent, the player stretches down to the parent's bottom.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // 隐藏顶部显示
        constraintSet.setVisibility(R.id.layout_head, ConstraintSet.GONE);
        // 屏幕不可滚动
        constraintSet.setVisibility(R.id.scroll_view, ConstraintSet.GONE);
        // 隐藏填充的actionBar
        constraintSet.setVisibility(R.id.view_filling_action_bar, ConstraintSet.GONE);

        // 将视频填充到内容区域
        constraintSet.constrainHeight(R.id.widget_video_player, 0);
        // 视频底部对齐父布局底部
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0);
        // 完成修改
        constraintSet.applyTo(rootLayout);
    }

    /**
     * 全屏切换动画效果
     */
    public final void showVideoOnly() {
        // Unlike enterFullscreen, this keeps the orientation, the header and the scroll view, and
        // only hides the content.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // 隐藏标题内容
        constraintSet.setVisibility(R.id.layout_content, ConstraintSet.GONE);

        // 设置视频窗口填充全部区域
        constraintSet.constrainHeight(R.id.widget_video_player, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0);

        // beginDelayedTransition must come before applyTo, so the transition records the old
        // layout and animates to the new one.
        TransitionManager.beginDelayedTransition(rootLayout);

        constraintSet.applyTo(rootLayout);
    }

    /**
     * The tutorial goes under ARG_TUTORIALS for the base class's onCreate.
     */
    public static VideoTutorialFragment newInstance(TutorialsBean tutorialsBean) {
        VideoTutorialFragment fragment = new VideoTutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TUTORIALS, tutorialsBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 进入全屏
     */
    public static void enterFullscreenOf(VideoTutorialFragment fragment, boolean isFull) {
        // These static helpers let the anonymous display listener reach the instance methods
        // through the fragment reference.
        fragment.enterFullscreen(isFull);
    }

    /**
     * 全屏切换
     */
    public static void showVideoOnlyOf(VideoTutorialFragment fragment) {
        fragment.showVideoOnly();
    }

    /**
     * 退出全屏
     */
    public static void exitFullscreenOf(VideoTutorialFragment fragment, int videoWidth, int videoHeight) {
        fragment.exitFullscreen(videoWidth, videoHeight);
    }

}
