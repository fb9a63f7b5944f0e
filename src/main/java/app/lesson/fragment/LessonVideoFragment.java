/*
 * Shows a video lesson with the bottom bar hidden. The player shrinks with app bar scrolling and
 * switches to a rotated full-screen layout or an enlarged portrait layout. prepareView finds the
 * views, bindEvents binds author and header, hooks the player to the lifecycle and hides
 * layout_bottom, and bindData registers the player's display listener and the app bar offset
 * listener before starting the first video. Video size reports set videoHeight and expandedHeight,
 * scrolling keeps the player between them and stores the result in currentHeight, and
 * restorePortraitLayout puts that height back after full screen. Each layout change clones
 * rootLayout into a ConstraintSet, edits it and applies it.
 */
package app.lesson.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.VideoPlayerWidget;
import com.ixrorel.promise.widgets.course.lesson.HeaderVideoWidget;
import com.ixrorel.promise.widgets.hobby.HobbyVideoPlayerWidget;
import com.ixrorel.promise.widgets.university.NormalAuthorWidget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.annotation.NonNull;

import app.course.adapter.PlainLessonCommentAdapter;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

/**
 * 视频之课，隐藏底部栏
 */
public class LessonVideoFragment extends LessonDetailFragment {

    public TopNavigationWidgets topNavigation;
    public HobbyVideoPlayerWidget videoPlayer;
    public ConstraintLayout rootLayout;
    public NormalAuthorWidget authorWidget;
    public CollapsingToolbarLayout collapsingToolbar;
    /**
     * Status bar height in pixels, or 0 when the platform dimen is missing; it becomes the height
     * of view_filling_action_bar.
     */
    public int statusBarHeight;
    public HeaderVideoWidget headerWidget;
    /**
     * videoHeight is the smallest player height and expandedHeight the height with the app bar
     * fully expanded, in pixels; both are reset on each size report.
     */
    public int videoHeight, expandedHeight;
    /**
     * Last player height applied; 0 before any size report and reused when full screen ends.
     */
    public int currentHeight;

    /**
     * The offset is 0 when the app bar is expanded and negative as it collapses, so the height
     * falls from expandedHeight to a floor of videoHeight. Example: expandedHeight 1440 and
     * videoHeight 607; offset -500 gives 940, offset -900 gives 540, clamped to 607.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        verticalOffset = Math.max(expandedHeight + verticalOffset, videoHeight);
        // Avoids re-applying constraints when the height is unchanged, as happens on every
        // callback past the clamp.
        if (verticalOffset == currentHeight) {
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        currentHeight = verticalOffset;
        constraintSet.constrainHeight(R.id.widget_video_player, verticalOffset);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * The argument keys param_bean, group_id and child must match whatever reads them.
     */
    public static LessonVideoFragment newInstance(String groupId, LessonBean lessonBean, ChildBean childBean) {
        LessonVideoFragment fragment = new LessonVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_bean", lessonBean);
        bundle.putString("group_id", groupId);
        bundle.putParcelable("child", childBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData() {
        // This variant uses the plain comment adapter, passing false as its second argument.
        commentAdapter = new PlainLessonCommentAdapter(authorUid, false);

        // A 0 identifier means the platform has no status_bar_height dimen, and statusBarHeight
        // stays 0.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        super.prepareView(rootView);
        rootLayout = rootView.findViewById(R.id.layout_root);
        collapsingToolbar = rootView.findViewById(R.id.layout_collapsing);
        topNavigation = rootView.findViewById(R.id.layout_head);
        videoPlayer = rootView.findViewById(R.id.widget_video_player);
        authorWidget = rootView.findViewById(R.id.widget_author);
        headerWidget = rootView.findViewById(R.id.widget_header);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        // Uses views found in prepareView, so that must run first.
        authorWidget.bindAuthor(lessonBean.getAuthor(), lessonBean.getPublishTime());
        headerWidget.setContent(lessonBean);
        getLifecycle().addObserver(videoPlayer);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.constrainHeight(R.id.view_filling_action_bar, statusBarHeight);
        // Hides the bottom bar; no method here shows it again, including restorePortraitLayout.
        constraintSet.setVisibility(R.id.layout_bottom, ConstraintSet.GONE);
        constraintSet.applyTo(rootLayout);

        topNavigation.getBackButton().setImageResource(R.drawable.btn_back_white);
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);
        videoPlayer.setOnDisplayChangedListener(new VideoPlayerWidget.DisplayChangedListener() {
            // The video's raw pixel size. The inner videoHeight shadows the fragment field, so the
            // fragment's fields are written through LessonVideoFragment.this.
            public int videoWidth;
            public int videoHeight;

            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics(context);
                // An unknown size (either dimension 0) falls back to 16:9 of the screen width:
                // 1080 px gives 1080*9/16 = 607.
                if (width == 0 || height == 0) {
                    LessonVideoFragment.this.videoHeight = displayMetrics.widthPixels * 9 / 16;
                    LessonVideoFragment.this.expandedHeight = LessonVideoFragment.this.videoHeight;
                } else {
                    // Landscape keeps the video's aspect ratio at full width with no extra
                    // expanded height: 1280x720 on a 1080 px screen gives 1080*720/1280 = 607.
                    if (width > height) {
                        // 横版视频
                        LessonVideoFragment.this.videoHeight = displayMetrics.widthPixels * height / width;
                        LessonVideoFragment.this.expandedHeight = LessonVideoFragment.this.videoHeight;
                    } else {
                        // 竖版视频
                        LessonVideoFragment.this.videoHeight = displayMetrics.widthPixels * 9 / 16;
                        LessonVideoFragment.this.expandedHeight = displayMetrics.heightPixels * 3 / 5;
                    }
                }
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                // Resetting currentHeight keeps the next offset callback's comparison in step with
                // the new size.
                currentHeight = expandedHeight;
                constraintSet.constrainHeight(R.id.widget_video_player, expandedHeight);
                constraintSet.setDimensionRatio(R.id.widget_video_player, "0");
                // Animates the player from its old height to expandedHeight.
                TransitionManager.beginDelayedTransition(rootLayout);
                constraintSet.applyTo(rootLayout);

                // The toolbar cannot collapse below the collapsed video height plus 56 dp.
                collapsingToolbar.setMinimumHeight(LessonVideoFragment.this.videoHeight + DensityUtils.dpToPxInt(context, 56));

                View fillingView = rootView.findViewById(R.id.view_stuffing);
                ViewGroup.LayoutParams layoutParams = fillingView.getLayoutParams();
                // view_stuffing is set to the expanded player height plus the same 56 dp.
                layoutParams.height = LessonVideoFragment.this.expandedHeight + DensityUtils.dpToPxInt(context, 56);
                fillingView.requestLayout();
            }

            @Override
            public void onFullScreenEntered(boolean isFullScreen) {
                // Rotation only happens for landscape video. Portrait video, or a 0 by 0 size
                // before any report, uses the mini layout.
                if (videoWidth > videoHeight){
                    LessonVideoFragment.this.enterFullScreen(isFullScreen);
                } else {
                    LessonVideoFragment.this.enterMiniLayout();
                }
            }

            @Override
            public void onExitFullScreen() {
                // The layout restores currentHeight; the raw size passed here is not used for it.
                restorePortraitLayout(videoWidth, videoHeight);
            }
        });
        // Player height follows app bar scrolling through onAppBarOffsetChanged.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, i) -> LessonVideoFragment.this.onAppBarOffsetChanged(appBarLayout, i));

        // Plays the first video only when the lesson has at least one.
        if (lessonBean.getVideos() != null && lessonBean.getVideos().size() > 0) {
            videoPlayer.playVideo(lessonBean.getVideos().get(0).getVideo());
        }
    }

    /**
     * 结束活动前的回调函数
     */
    @Override
    public boolean onBackPressed() {
        // Back leaves full screen through the player's toggle and returns true to consume the
        // press; otherwise it returns false.
        if (videoPlayer.isFullScreen()) {
            videoPlayer.triggerFullScreenClick();
            return true;
        }
        return false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void restorePortraitLayout(int videoWidth, int videoHeight) {
        // 恢复竖屏
        Activity activity = getActivity();
        // A landscape or reverse landscape request, set only by enterFullScreen, means rotation
        // and the full-screen window flag must be undone.
        boolean isLand = activity != null && (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        if (isLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 取消全面屏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.widget_author, ConstraintSet.VISIBLE);
        constraintSet.setVisibility(R.id.layout_content, ConstraintSet.VISIBLE);
        // Puts back the pre-full-screen height kept in currentHeight; layout_bottom stays hidden.
        constraintSet.constrainHeight(R.id.widget_video_player, currentHeight);
        // Top navigation and spacer are hidden only by the rotated full screen, so only that path
        // restores them.
        if (isLand) {
            constraintSet.setVisibility(R.id.view_filling_action_bar, ConstraintSet.VISIBLE);
            constraintSet.setVisibility(R.id.layout_head, ConstraintSet.VISIBLE);
        }
        // Drops the bottom link to the parent so the fixed height takes effect again.
        constraintSet.clear(R.id.widget_video_player, ConstraintSet.BOTTOM);
        // The animation is skipped while the screen rotates back to portrait.
        if (!isLand)
            TransitionManager.beginDelayedTransition(rootLayout);
        constraintSet.applyTo(rootLayout);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void enterFullScreen(boolean isFullScreen) {
        // true requests landscape and false reverse landscape, and the window becomes full screen
        // in either case.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(isFullScreen ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.layout_head, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.widget_author, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.layout_content, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.view_filling_action_bar, ConstraintSet.GONE);
        // Height 0 with the bottom linked to the parent makes the player fill down to the parent's
        // bottom as a match-constraints view.
        constraintSet.constrainHeight(R.id.widget_video_player, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Stays in portrait and keeps the top navigation, hiding author and content while the player
     * stretches to the bottom with an animation.
     */
    public final void enterMiniLayout() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.widget_author, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.layout_content, ConstraintSet.GONE);
        constraintSet.constrainHeight(R.id.widget_video_player, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        TransitionManager.beginDelayedTransition(rootLayout);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public int getProgressPercent() {
        // The player's maximum progress as a truncated percentage of the first video's duration:
        // 30 of 120 gives 25. Both values must use the same unit; 0 when no video exists.
        if (lessonBean != null && CollectionUtils.sizeOf(lessonBean.getVideos()) > 0) {
            return (int) ((float) videoPlayer.getMaxProgress() / lessonBean.getVideos().get(0).getDuration() * 100);
        }
        // 未知的
        return 0;
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public int getLayoutId() {
        // Shares its layout with the bottom-bar variant; this class hides layout_bottom in
        // bindEvents.
        return R.layout.fragment_lesson_video;
    }

    @Override
    public void onDetailLoaded(ContentNormalDetailBean contentNormalDetailBean) {
        // videoPlayer is null before prepareView, so a detail loaded earlier does not reach the
        // player.
        if (videoPlayer != null){
            videoPlayer.setBaseDetailBean(contentNormalDetailBean);
        }
    }

    @Override
    public void onLoadResult(boolean success) {
        super.onLoadResult(success);
    }
}
