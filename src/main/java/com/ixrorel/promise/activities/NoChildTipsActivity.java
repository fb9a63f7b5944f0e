/*
 * Shows a tip screen with an optional message from the launching intent, and animates its content
 * in on open and out on close. The message is read before the views exist and applied once they
 * do. Any click closes the screen, and the OK button first opens the child file creation screen.
 */
package com.ixrorel.promise.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;

public class NoChildTipsActivity extends BaseActivity {

    public String message;
    public TextView messageView;

    @Override
    public boolean shouldInitData() {
        message = getIntent().getStringExtra("msg");

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_no_child;
    }

    @Override
    public void initViews() {
        messageView = findViewById(R.id.tv_msg);
    }

    @Override
    public void initData() {
        // An absent or empty "msg" extra keeps the text set in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale_in);
        findViewById(R.id.layout_root).startAnimation(animation);
        // Slides the close icon from 200 pixels above its place down to its resting position over
        // 500 ms.
        ViewAnimators.translationYWithDuration(findViewById(R.id.iv_close), 500L, -200.0F, 0.0F).start();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void finish() {
        // Scale the content out before the activity really finishes.
        AnimatorSet da = ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_root), 250L, 1.0F, 0.0F);
        da.setDuration(250L);
        // The real finish and the fade transition run only after the 250 ms scale-out, from full
        // size to zero, has ended.
        da.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NoChildTipsActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        da.start();
    }

    @Override
    public void onClick(View v) {
        // Other clicked views just close the screen without opening anything.
        if (v.getId() == R.id.btn_ok) {
            startActivity(new Intent(activity, CreateChildFileActivity.class));
        }

        finish();
    }
}
