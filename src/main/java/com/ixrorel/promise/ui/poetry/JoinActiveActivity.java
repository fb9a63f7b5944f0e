/*
 * Shows the join form for one child and one activity. The caller passes both as intent extras, and
 * they are read before the form fragment is built and placed into the container. The container
 * grows from zero scale and fades in over 250 ms when it appears. finish plays the reverse
 * shrink-and-fade first and closes the activity only when that animation ends.
 */
package com.ixrorel.promise.ui.poetry;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import join.JoinActiveFragmentFactory;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.WebDataJoinMatchBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

public class JoinActiveActivity extends BaseActivity {

    public WebDataJoinMatchBean matchBean;
    public ChildDetailBean childBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_join_hobby;
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean shouldInitData() {
        // Both extras are null if the caller omitted them. initData hands them to the fragment
        // factory exactly as read, so these assignments must happen before initData.
        matchBean = getIntent().getParcelableExtra("matchBean");
        childBean = getIntent().getParcelableExtra("child");
        return true;
    }

    @Override
    public void initData() {
        // The fragment is committed synchronously so that the container already holds it when the
        // grow-and-fade animation starts.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, JoinActiveFragmentFactory.newInstance(childBean,matchBean)).commitNow();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_container), 250L, 0.0F, 1.0F),
                ViewAnimators.alphaWithDuration(findViewById(R.id.layout_container), 250L, 0.0F, 1.0F)
        );
        animatorSet.start();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void finish() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_container), 250L, 1.0F, 0.0F),
                ViewAnimators.alphaWithDuration(findViewById(R.id.layout_container), 250L, 1.0F, 0.0F)
        );
        // Closing is deferred to the end of the animation. Calling super.finish rather than finish
        // avoids re-entering this override and starting the animation again.
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                JoinActiveActivity.super.finish();
                // The empty enter animation and alpha exit replace the default window transition,
                // since the content has already faded out.
                overridePendingTransition(R.anim.anim_empty, R.anim.anim_alpha_out);
            }
        });
        animatorSet.start();
    }
}
