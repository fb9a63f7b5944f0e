/*
 * Exchange screen that creates the IndexViewModel for this activity and keeps its current child in
 * step with UserManager at start and with ChildHolder events later. Any click handled here closes
 * the screen.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.fragments.index.IndexViewModel;
import com.ixrorel.promise.library.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import app.event.ChildHolder;

import org.greenrobot.eventbus.ThreadMode;

import user.UserManager;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {

    public IndexViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(IndexViewModel.class);
        viewModel.setCurrentChild(UserManager.getInstance().getCurrentChild());
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChild(ChildHolder childHolder) {
        // Only events of type 0 change the child, and other types are ignored.
        if (childHolder.getType() == 0) {
            viewModel.setCurrentChild(childHolder.getChild());
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public String getTitleText() {
        return "兑换";
    }
}
