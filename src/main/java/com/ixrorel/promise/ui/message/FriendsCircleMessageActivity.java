/*
 * Hosts the message list screen. On data initialization it puts a new message list fragment into
 * the container view, and the back button closes the activity.
 */
package com.ixrorel.promise.ui.message;

import android.os.Bundle;
import android.view.View;

import app.message.MessageListFragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

public class FriendsCircleMessageActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_friends_circle_message;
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
        // commitNow applies the replace synchronously, so the fragment is attached before initData
        // returns. replace also removes any fragment already held by the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, MessageListFragment.newInstance()).commitNow();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
