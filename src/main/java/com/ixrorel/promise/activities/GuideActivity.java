/*
 * A guide screen that inflates activity_guide and, in initViews, builds a GuideBuilder around the
 * activity. shouldInitData returns false, and the data, delayed-init, listener and click hooks all
 * do nothing.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import app.guide.GuideBuilder;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    public GuideBuilder guideView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initViews() {
        guideView = new GuideBuilder(activity);
    }

    @Override
    public boolean shouldInitData() {
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }
}
