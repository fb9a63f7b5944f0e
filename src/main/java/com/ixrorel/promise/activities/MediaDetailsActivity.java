/*
 * Hosts a full-screen viewer for either a list of images or a list of videos, passed as parcelable
 * extras, with a shared-element zoom between the launching thumbnail and the media. initData
 * places BigPictureFragment or VideoPreviewFragment in the container and keeps it in
 * contentFragment. finish and finishAfterTransition ask that fragment for its result intent, and
 * back or close picks a fade or the return transition depending on whether the fragment reports a
 * change.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.drawable.ScalingUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import com.facebook.drawee.view.DraweeTransition;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.picture2.BaseResultFragment;
import app.picture2.BigPictureFragment;
import app.picture2.VideoPreviewFragment;

/**
 * 媒体页面
 */
public class MediaDetailsActivity extends BaseActivity {

    /**
     * Null when the intent carries neither images nor videos; then no result is set on exit.
     */
    public BaseResultFragment contentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_details;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // 获取共享元素跳转动画
        getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        // The return transition reverses the enter scaling, from fit-center back to the
        // thumbnail's center crop.
        getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP, null, null));

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        // editable defaults to false; downloadable defaults to true and is passed only to the
        // video preview.
        boolean editable = getIntent().getBooleanExtra("editable", false);
        boolean downloadable = getIntent().getBooleanExtra("downloadable", true);
        ArrayList images = getIntent().getParcelableArrayListExtra("images");
        // Images take priority: when both lists are present, videos are ignored.
        if (images != null) {
            int position = getIntent().getIntExtra("position", 0);
            // commitNow attaches the fragment at once, so contentFragment is ready before any
            // finish call.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_container, contentFragment = BigPictureFragment.newInstance(editable, images, position))
                    .commitNow();
            return;
        }
        ArrayList videos = getIntent().getParcelableArrayListExtra("videos");
        if (videos != null) {
            // The preview plays the first video it gets, so the list starts at the tapped one;
            // a position outside the list (some callers send -1) keeps the first.
            int position = getIntent().getIntExtra("position", 0);
            // Example: four videos and position 2 give a list of videos 2 and 3; position 0, -1 or
            // 4 keeps all four.
            if (position > 0 && position < videos.size()) {
                videos = new ArrayList(videos.subList(position, videos.size()));
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_container, contentFragment = VideoPreviewFragment.newInstance(editable, downloadable, videos))
                    .commitNow();
        }
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finish() {
        // The result intent always comes from the fragment, with RESULT_OK whenever a fragment
        // exists.
        if (contentFragment != null) {
            Intent intent = contentFragment.getResultIntent();
            setResult(RESULT_OK, intent);
        }
        super.finish();
        // Plain finish fades out instead of running the shared-element return.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void finishAfterTransition() {
        if (contentFragment != null) {
            Intent intent = contentFragment.getResultIntent();
            setResult(RESULT_OK, intent);
        }
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // Changed content exits with the fade, unchanged content with the shared-element return.
        if (contentFragment != null && contentFragment.isChanged()) {
            finish();
        } else {
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View view) {
        // The close button follows the same rule as back.
        if (view.getId() == R.id.btn_close) {
            if (contentFragment != null && contentFragment.isChanged()) {
                finish();
            } else {
                finishAfterTransition();
            }
        }
    }
}
