/*
 * Plays one feed video in a detail page driven by NewVideoViewModel, switching between a portrait
 * layout below the status bar and a landscape fullscreen layout. The video comes in the "data"
 * extra. The Refreshing live value drives fullscreen and is set from device orientation changes,
 * while the Loading value detaches and reattaches the orientation listener. The shared OnePlayer
 * is paused on stop and resumed on restart, and finish returns the position, current video and
 * playing state to the caller.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.dao.play.PlayDatabase;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.ui.video.NewVideoViewModel;

import app.dimen.ThreadPoolManager;
import app.display.ScreenOrientationDetector;
import app.display.ScreenOrientationManager;
import androidx.core.app.ActivityOptionsCompat;
import app.university.SortPageFragment;
import app.university.UniversitySortFragment;

public class NewVideoDetailActivity extends BaseActivity {

    public ConstraintLayout rootLayout;

    public int statusBarHeight;
    public NewVideoViewModel viewModel;
    public UniversityFeedVideoBean video;

    public int position;
    /**
     * Set only when onStop paused a playing video, so onRestart resumes playback in just that
     * case.
     */
    public boolean pausedOnStop;

    /**
     * True when the page is opened from SortPageFragment or UniversitySortFragment; finish then
     * leaves the player running.
     */
    public boolean noPause;
    public ScreenOrientationDetector.OrientationListener networkListener;

    /**
     * Taken from the "outPlay" extra set by start(); playback starts as soon as the extras are
     * read.
     */
    public boolean playOutside;

    /**
     * Opens the page from any Context without requesting a result.
     */
    public static void start(Context context, UniversityFeedVideoBean video,String commentId) {

        Intent intent = new Intent(context, NewVideoDetailActivity.class);
        intent.putExtra("data", video);
        intent.putExtra("commentId",commentId);
        intent.putExtra("outPlay",true);
        context.startActivity(intent);
    }

    /**
     * Opens the page for a result from a fragment; the position and bean that finish returns
     * arrive in the fragment's onActivityResult under requestCode.
     */
    public static void startFromFragment(Fragment fragment, UniversityFeedVideoBean video, View view, int position, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), NewVideoDetailActivity.class);
        intent.putExtra("data", video);
        intent.putExtra("position", position);
        intent.putExtra("requestCode", requestCode);
        if (fragment instanceof SortPageFragment || fragment instanceof UniversitySortFragment) {
            intent.putExtra("noPause", true);
        }
        // When getActivity() is null or no view is given, the page opens without the shared-element
        // transition.
        if (fragment.getActivity() == null || view == null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity(), view, "share");
            fragment.startActivityForResult(intent, requestCode, activityTransitionOptions.toBundle());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_video_detail;
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.rootLayout);
    }

    @Override
    public boolean shouldInitData() {

        Intent intent = getIntent();
        if (intent != null) {
            video = getIntent().getParcelableExtra("data");
            position = getIntent().getIntExtra("position", -1);
            noPause = getIntent().getBooleanExtra("noPause", false);
            playOutside = getIntent().getBooleanExtra("outPlay",false);
            if (playOutside) {
                OnePlayer.getInstance(activity).play();
            }
        }
        // Returns false when no video was passed, including when the intent is null.
        return video != null;
    }

    @Override
    public void initData() {
        // 初始化状态栏空间
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        // The player's top margin is set to the status bar height so it sits below the transparent
        // bar; the height stays 0 if the system dimen isn't found.
        ConstraintSet c = new ConstraintSet();
        c.clone(rootLayout);
        c.setMargin(R.id.widget_video_player, ConstraintSet.TOP, statusBarHeight);
        c.applyTo(rootLayout);

        viewModel = new ViewModelProvider(this).get(NewVideoViewModel.class);
        // The bean is seeded into the ViewModel before observing, so the observer receives it.
        viewModel.getCurrentVideo().setValue(video);
        viewModel.getCurrentVideo().observe(this, video -> updateVideo(video));
    }

    @Override
    public void onDelayedInit() {
        // Clearing PlayDatabase runs on a shared pool, off the main thread.
        ThreadPoolManager.getSharedLargePool().submit(() -> initDatabase());
    }

    @Override
    public void initListeners() {
        networkListener = this::onOrientationChanged;
        // Orientation changes set Refreshing, which onFullscreenChanged turns into entering or
        // leaving fullscreen; the listener is removed in onDestroy.
        ScreenOrientationManager.getInstance().addListener(networkListener);
        viewModel.getCurrentVideo().observe(this, video -> this.video = video);
        viewModel.getRefreshing().observe(this, this::onFullscreenChanged);
        // While Loading is true, the orientation listener is detached so rotation can't toggle
        // fullscreen; false reattaches it.
        viewModel.getLoading().observe(this, this::toggleNetworkListener);
    }


    private void setVideo(UniversityFeedVideoBean video) {
        this.video = video;
    }


    private void updateVideo(UniversityFeedVideoBean video) {
        // Only a non-null bean with videos replaces the current one.
        if (video != null && video.getVideos() != null) {
            this.video.getContentId().equals(video.getContentId());
            this.video = video;
        }
    }

    private void initDatabase() {
        PlayDatabase.clearDatabase(getApplicationContext());
    }

    private void onFullscreenChanged(Boolean isFullscreen) {
        if (isFullscreen) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    private void toggleNetworkListener(Boolean state) {
        if (state) {
            ScreenOrientationManager.getInstance().removeListener(networkListener);
        } else {
            ScreenOrientationManager.getInstance().addListener(networkListener);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Todo 存在重复代码
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void finish() {
        // Unless noPause is set, playback is paused before the result is built, so the isPlaying
        // extra is read after the pause.
        if (!noPause) {
            OnePlayer.getInstance(activity).pause();
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("bean", video);
        intent.putExtra("isPlaying", OnePlayer.getInstance(activity).isPlaying()
                && OnePlayer.getInstance(activity).getPlaybackState() != 4);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back while Refreshing is true clears it, which exits fullscreen through the observer,
        // instead of closing the page.
        if (viewModel.getRefreshing().getValue() != null && viewModel.getRefreshing().getValue()) {
            viewModel.getRefreshing().setValue(false);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar flags are applied before super.onCreate runs.
        setStatusBarTransparent();
        super.onCreate(savedInstanceState);
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenOrientationManager.getInstance().removeListener(networkListener);
    }



    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes only if onStop paused a playing video, then clears the flag.
        if (pausedOnStop) {
            NewVideoViewModel model = viewModel;
            if (model != null) {
                model.getTotalCount().setValue(4);
            }
            OnePlayer.getInstance(activity).play();
            pausedOnStop = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A finishing page isn't marked, because finish already decided whether to pause the
        // player.
        if (!isFinishing() && OnePlayer.getInstance(activity).isPlaying()) {
            pausedOnStop = true;
            OnePlayer.getInstance(activity).pause();
        }
    }


    public final void enterFullscreen() {
        setRequestedOrientation(
                ScreenOrientationManager.getInstance().getOrientation() == 270
                        || ScreenOrientationManager.getInstance().getOrientation() == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The player is pinned to all four parent edges with no margins, so it fills the screen.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.START, 0, ConstraintSet.START, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.END, 0, ConstraintSet.END, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0);
        constraintSet.applyTo(rootLayout);
    }

    public final void exitFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // Back in portrait, the player's top sits statusBarHeight below the parent top and its
        // bottom is no longer pinned.
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.TOP, 0, ConstraintSet.TOP, statusBarHeight);
        constraintSet.clear(R.id.widget_video_player, ConstraintSet.BOTTOM);
        constraintSet.applyTo(rootLayout);
    }

    private void onOrientationChanged(int orientation) {
        // Any non-zero orientation requests fullscreen, and 0 returns to portrait.
        viewModel.getRefreshing().setValue(orientation != 0);
    }
}
