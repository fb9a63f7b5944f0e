/*
 * Hosts the message list. initData places a new MessageListFragment in R.id.container,
 * shouldInitData returns true unconditionally, and the back button finishes the activity.
 */
package com.ixrorel.promise.ui.message;

import android.os.Bundle;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import app.message.MessageListFragment;

public class MessageActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // replace removes any fragment already in the container, so a second run leaves one list
        // instead of two.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MessageListFragment.newInstance())
                .commit();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
