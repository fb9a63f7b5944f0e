/*
 * Shows one classroom video item: the player at the top, with the author, header, content and
 * bottom bar below it inside a collapsing app bar. onCreate reads the feed and video beans from
 * the arguments, and loadData reads the system status bar height. bindEvents and bindData then
 * wire the widgets, start the first video and size the player. The video player's display
 * callbacks size the player from the video's aspect ratio and switch between portrait, landscape
 * and video-only layouts. The app bar offset listener shrinks the player between
 * defaultVideoHeight and minVideoHeight while the page scrolls, and every layout change is applied
 * by cloning and re-applying a ConstraintSet on rootLayout.
 */
package app.university;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.VideoPlayerWidget;
import com.ixrorel.promise.widgets.university.HeaderVideoWidget;
import com.ixrorel.promise.widgets.university.NormalAuthorWidget;
import com.ixrorel.promise.widgets.university.UniversityVideoPlayerWidget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.annotation.NonNull;

/**
 * 课堂播放
 */
public class UniversityDetailVideoFragment extends UniversityDetailBaseFragment {

    public final static String PARAM_CONTENT = "param_content";
    public final static String PARAM_FEED = "param_feed";

    /**
     * Stores both beans under the same keys that onCreate reads back, so they survive fragment
     * re-creation.
     */
    public static UniversityDetailVideoFragment newInstance(UniversityFeedBean feedBean, UniversityFeedVideoBean feedVideoBean) {
        UniversityDetailVideoFragment fragment = new UniversityDetailVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_FEED, feedBean);
        bundle.putParcelable(PARAM_CONTENT, feedVideoBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public UniversityFeedVideoBean contentBean;

    public ConstraintLayout rootLayout;
    public CollapsingToolbarLayout collapsingToolbar;

    public TopNavigationWidgets topNavigationWidget;
    public NormalAuthorWidget authorWidget;
    public UniversityVideoPlayerWidget videoPlayerWidget;
    public HeaderVideoWidget headerVideoWidget;

    /**
     * Player heights in pixels; minVideoHeight is the collapsed floor, defaultVideoHeight the
     * fully expanded height, and currentVideoHeight the last applied value, which
     * showPortraitLayout restores.
     */
    public int minVideoHeight;
    public int defaultVideoHeight;
    public int currentVideoHeight;
    public int statusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedBean = getArguments().getParcelable(PARAM_FEED);
            contentBean = getArguments().getParcelable(PARAM_CONTENT);
            // contentUid is set only when the bean and its author are both present, and otherwise
            // keeps the base class value.
            if (contentBean != null && contentBean.getAuthor() != null) {
                contentUid = contentBean.getAuthor().getDisplayId();
            }
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        super.prepareView(rootView);
        rootLayout = rootView.findViewById(R.id.layout_root);
        collapsingToolbar = rootView.findViewById(R.id.layout_collapsing);
        topNavigationWidget = rootView.findViewById(R.id.layout_head);
        videoPlayerWidget = rootView.findViewById(R.id.widget_video_player);
        authorWidget = rootView.findViewById(R.id.widget_author);
        headerVideoWidget = rootView.findViewById(R.id.widget_header);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        // Dereferences contentBean directly, so the PARAM_CONTENT argument must have been
        // supplied.
        authorWidget.bindAuthor(contentBean.getAuthor(), contentBean.getPublishTime());
        headerVideoWidget.setContent(contentBean);

        // 绑定生命周期
        getLifecycle().addObserver(videoPlayerWidget);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // Sizes the spacer under the navigation bar to the status bar height. statusBarHeight is
        // filled in loadData, and until then it is 0.
        constraintSet.constrainHeight(R.id.view_filling_action_bar, statusBarHeight);
        constraintSet.applyTo(rootLayout);

        topNavigationWidget.getBackButton().setImageResource(R.drawable.btn_back_white);
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);


        videoPlayerWidget.setOnDisplayChangedListener(new VideoPlayerWidget.DisplayChangedListener() {

            // Cached from the last size callback so the full-screen callbacks can pick a layout.
            // Before any size arrives both are 0, which counts as not wider than tall.
            public int videoWidth, videoHeight;

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics(context);
                VideoBean videoBean = contentBean.getVideos().get(0);

                // Wide video takes the screen width at its own ratio, and both heights match so it
                // never shrinks. Example: 1920x1080 on a 1080 px wide screen gives 1080*1080/1920
                // = 607. Tall video can shrink from 3/5 of the screen height (2340 px gives 1404)
                // down to a 16:9 strip (607). An unknown size of 0 falls back to the 16:9 strip.
                if (videoHeight != 0 && videoWidth != 0) {
                    if (videoWidth > videoHeight) {
                        // 横版视频
                        minVideoHeight = defaultVideoHeight = displayMetrics.widthPixels * videoHeight / videoWidth;
                    } else {
                        minVideoHeight = displayMetrics.widthPixels * 9 / 16;
                        defaultVideoHeight = displayMetrics.heightPixels * 3 / 5;
                    }
                } else {
                    minVideoHeight = defaultVideoHeight = displayMetrics.widthPixels * 9 / 16;
                }

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                // Each size change resets the player to its expanded height, no matter how far the
                // app bar had collapsed.
                currentVideoHeight = defaultVideoHeight;
                constraintSet.constrainHeight(R.id.widget_video_player, currentVideoHeight);
                constraintSet.setDimensionRatio(R.id.widget_video_player, "0");
                TransitionManager.beginDelayedTransition(rootLayout);
                constraintSet.applyTo(rootLayout);
                // The extra 56dp keeps room below the collapsed player, so the toolbar stops
                // collapsing once the player reaches minVideoHeight.
                collapsingToolbar.setMinimumHeight(minVideoHeight + DensityUtils.dpToPxInt(context, 56));
                View stuffingView = rootView.findViewById(R.id.view_stuffing);
                // The stuffing view reserves the expanded player height plus the same 56dp, so the
                // scrolling content starts below the player.
                stuffingView.getLayoutParams().height = defaultVideoHeight + DensityUtils.dpToPxInt(context, 56);
                stuffingView.requestLayout();
            }

            @Override
            public void onFullScreenEntered(boolean isFullScreen) {
                // Only video wider than tall rotates the screen. Square, tall or not-yet-measured
                // video stays in portrait and only hides the surrounding content.
                if (videoWidth > videoHeight) {
                    showLandscapeLayout(isFullScreen);
                } else {
                    showVideoOnlyLayout();
                }
            }

            @Override
            public void onExitFullScreen() {
                showPortraitLayout(videoWidth, videoHeight);
            }
        });

        // verticalOffset is 0 when the bar is fully expanded and negative as it collapses, which
        // is what lets updateVideoHeight subtract it from the default height.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> updateVideoHeight(appBarLayout1, verticalOffset));

        // Only the first video in the list is played, and nothing starts when the list is null or
        // empty.
        if (contentBean.getVideos() != null && contentBean.getVideos().size() > 0) {
            videoPlayerWidget.playVideo(contentBean
                    .getVideos()
                    .get(0)
                    .getVideo());
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // A 0 id means the system dimension was not found, and then statusBarHeight stays 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(id);
        }
    }

    @Override
    public void onLoadResult(boolean isTouched) {
        super.onLoadResult(isTouched);
    }

    /**
     * 显示横版布局
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void showLandscapeLayout(boolean isReverse) {

        if (getActivity() != null) {
            // 更改方向
            getActivity().setRequestedOrientation(isReverse ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            // 隐藏statusBar
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // 隐藏内容
        constraintSet.setVisibility(R.id.layout_head, View.GONE);
        constraintSet.setVisibility(R.id.widget_author, View.GONE);
        constraintSet.setVisibility(R.id.layout_content, View.GONE);
        constraintSet.setVisibility(R.id.layout_bottom, View.GONE);
        constraintSet.setVisibility(R.id.view_filling_action_bar, View.GONE);

        // A height of 0 with the bottom edge pinned stretches the player over the whole root. Side
        // 4 is ConstraintSet.BOTTOM and id 0 is ConstraintSet.PARENT_ID, the root layout.
        constraintSet.constrainHeight(R.id.widget_video_player, 0);
        constraintSet.connect(
                R.id.widget_video_player,
                4,
                0,
                4,
                0
        );
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Unlike the landscape layout, this keeps the orientation, the status bar, the navigation head
     * and the action-bar spacer, and it animates the change.
     */
    public final void showVideoOnlyLayout() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // 隐藏内容
        constraintSet.setVisibility(R.id.widget_author, View.GONE);
        constraintSet.setVisibility(R.id.layout_content, View.GONE);
        constraintSet.setVisibility(R.id.layout_bottom, View.GONE);
        constraintSet.constrainHeight(R.id.widget_video_player, 0);
        constraintSet.connect(
                R.id.widget_video_player,
                4,
                0,
                4,
                0
        );
        TransitionManager.beginDelayedTransition(rootLayout);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * 显示竖版布局
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void showPortraitLayout(int videoWidth, int videoHeight) {
        Activity activity = getActivity();
        boolean isLandscape = false;
        // The requested orientation is the only signal that showLandscapeLayout ran, so it decides
        // whether rotation, full screen and the hidden head need undoing.
        if (activity != null
                && (
                activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        )) {
            isLandscape = true;
        }
        if (isLandscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // 显示内容
        constraintSet.setVisibility(R.id.widget_author, View.VISIBLE);
        constraintSet.setVisibility(R.id.layout_content, View.VISIBLE);
        constraintSet.setVisibility(R.id.layout_bottom, View.VISIBLE);
        // Restores the height the scroll listener last applied rather than the default, so the
        // player matches the current app bar collapse.
        constraintSet.constrainHeight(R.id.widget_video_player, currentVideoHeight);
        if (isLandscape) {
            constraintSet.setVisibility(R.id.view_filling_action_bar, View.VISIBLE);
            constraintSet.setVisibility(R.id.layout_head, View.VISIBLE);
        }
        // Removes the bottom-to-parent link added by both full-screen layouts, so the fixed height
        // takes effect again.
        constraintSet.clear(R.id.widget_video_player, 4);
        // The animated transition runs only when no rotation is pending.
        if (!isLandscape) {
            TransitionManager.beginDelayedTransition(rootLayout);
        }
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_university_detail_video;
    }

    @Override
    public void onDetailLoaded(ContentNormalDetailBean detailBean) {
        headerVideoWidget.setDetail(detailBean);
        // The null check covers a detail result that arrives before prepareView has found the
        // player.
        if (videoPlayerWidget != null) {
            videoPlayerWidget.setBaseDetailBean(detailBean);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the player is full screen, back toggles full screen off through the player's own
        // click path and consumes the event.
        if (videoPlayerWidget.isFullScreen()) {
            videoPlayerWidget.triggerFullScreenClick();
            return true;
        }
        return false;
    }

    private void updateVideoHeight(AppBarLayout appBarLayout, int offset) {
        // Follows the collapse but never goes below the floor. With default 1404 and min 607,
        // offset -300 gives 1104 and offset -900 gives 607. Repeated offsets that give the same
        // height skip rebuilding the constraints.
        int height = Math.max(defaultVideoHeight + offset, minVideoHeight);
        if (height == currentVideoHeight) {
            return;
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        currentVideoHeight = height;
        constraintSet.constrainHeight(R.id.widget_video_player, height);
        constraintSet.applyTo(rootLayout);
    }

}
