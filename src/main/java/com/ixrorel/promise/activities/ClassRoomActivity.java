/*
 * Hosts ClassRoomFragment in the layout's container, added synchronously with commitNow so it is
 * attached by the time initData returns. shouldInitData always returns true, the back button calls
 * onBackPressed, and launch starts the page from any Context.
 */
package com.ixrorel.promise.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import app.fragments.ClassRoomFragment;

/**
 * 课堂页，承载课堂 Fragment
 * */
public class ClassRoomActivity extends BaseActivity {

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_room;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.container,
                        new ClassRoomFragment()
                )
                .commitNow();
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
            onBackPressed();
        }
    }



    public static void launch(Context context) {
        context.startActivity(
                new Intent(context, ClassRoomActivity.class)
        );
    }
}
