/*
 * A screen that inflates activity_group_news and closes on any click. Every setup hook (initViews,
 * initData, onDelayedInit, initListeners) is empty, even though shouldInitData returns true; the
 * page name is its title.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

public class GroupNewsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_group_news;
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

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public String getPageName() {
        return "小友圈";
    }
}
