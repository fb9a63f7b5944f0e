/*
 * Full-screen image viewer. It reads an image URL from the launching intent and closes at once
 * when that URL is null or empty. Otherwise it loads the URL into a zoomable view, and tapping the
 * image goes back. Shared-element transitions morph the image between center-crop and fit-center
 * scaling on entry and on return.
 */
package com.ixrorel.promise.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.ZoomableView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

    public ZoomableView imageView;
    public String imageUrl;

    /**
     * Skips the back action once the activity is destroyed, so a late tap on the image does
     * nothing on an activity that is already torn down.
     */
    private void goBack() {
        if (!isDestroyed()) {
            onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_detail;
    }

    @Override
    public void initViews() {
        imageView = findViewById(R.id.iv_detail);
    }

    @Override
    public boolean shouldInitData() {
        // The "url" extra is required: when it is null or empty the activity finishes itself and
        // returns false, so imageUrl is non-empty whenever true is returned.
        imageUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On entry the image scales from CENTER_CROP to FIT_CENTER, and on return it goes back to
        // CENTER_CROP. Both transitions are placed on the window before super.onCreate runs the
        // base class setup.
        getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP, null, null));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        imageView.setImageURI(imageUrl);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        imageView.setOnClickListener(v -> goBack());
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public String getPageTitle() {
        return "大图显示";
    }
}
