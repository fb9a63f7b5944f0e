/*
 * Hosts one fragment slot for scoring a task for a child. It reads the position, child, task and
 * hobby id from the launching intent and hands the same four values to each fragment it shows. On
 * start it picks a done, edit or create fragment from the task's record. The fragments call back
 * through the interaction listener to swap in the create fragment (next) or an edit fragment in
 * re-edit mode (back). Closing slides the container out and finishes the activity only when that
 * animation ends.
 */
package com.ixrorel.promise.ui.score;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;

import app.anim.AnimationCallback;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.AppraisalBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import fragment.FragmentTransitions;


public class ScoreActivity extends BaseActivity implements BaseScoreFragment.OnFragmentInteractionListener {

    /**
     * Filled in shouldInitData and forwarded by buildFragmentArgs; position falls back to 0 and
     * hobbyId may be null.
     */
    public int position;
    public ChildBean childBean;
    public TaskBean taskBean;
    public String hobbyId;
    /**
     * Always the most recently created fragment, replaced on every swap.
     */
    public BaseScoreFragment fragment;

    @Override
    public boolean shouldInitData() {
        // 排序位置
        position = getIntent().getIntExtra("position", 0);
        // 孩子信息
        childBean = getIntent().getParcelableExtra("child_bean");
        // 任务信息
        taskBean = getIntent().getParcelableExtra("task_bean");
        hobbyId = getIntent().getStringExtra("hobby_id");
        // Both parcelables must be present, because initData calls taskBean.getRecord() without a
        // null check.
        return childBean != null && taskBean != null;
    }

    @Override
    public void onNextRequested() {
        fragment = new ScoreCreateFragment();
        fragment.setArguments(buildFragmentArgs());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransitions.apply(transaction);
        // commitNow applies the replace at once, so the container shows the new fragment before
        // this method returns.
        transaction.replace(R.id.layout_container, fragment).commitNow();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_review;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_container).startAnimation(animation);
        // 默认打开内容
        AppraisalBean appraisalBean = taskBean.getRecord();
        // No record opens ScoreCreateFragment; a record with non-null content (even an empty
        // string) or any image, video or audio opens ScoreDoneFragment; a record with null content
        // and empty or null lists opens ScoreEditFragment.
        if (appraisalBean == null) {
            fragment = new ScoreCreateFragment();
        } else if (
                appraisalBean.getContent() != null
                        || (appraisalBean.getImgs() != null && appraisalBean.getImgs().size() > 0)
                        || (appraisalBean.getVideos() != null && appraisalBean.getVideos().size() > 0)
                        || (appraisalBean.getAudios() != null && appraisalBean.getAudios().size() > 0)) {
            fragment = new ScoreDoneFragment();
        } else {
            fragment = new ScoreEditFragment();
        }
        fragment.setArguments(buildFragmentArgs());
        // The first fragment is added without FragmentTransitions, since the container is already
        // sliding in.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commitNow();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        // 取消设置Window半透明的Flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 布局延伸到状态栏下方
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void finishAfterTransition() {
        // Routed through finish so the slide-out below plays instead of a shared-element return.
        finish();
    }

    @Override
    public void finish() {
        // The real finish is deferred to the animation's end so the container can slide out first.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ScoreActivity.super.finish();
                // Called after super.finish so the window closes with a fade.
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        findViewById(R.id.layout_container).startAnimation(animation);
    }

    @Override
    public String getTitleText() {
        return "打卡";
    }

    /**
     * A new Bundle is built per call, so extra keys such as re_edit never leak into later
     * fragments.
     */
    public final Bundle buildFragmentArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("child_bean", childBean);
        bundle.putParcelable("task_bean", taskBean);
        bundle.putString("hobby_id", hobbyId);
        return bundle;
    }

    public Intent reenterIntent;

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Keeps the data from the last transition-based return to this activity.
        reenterIntent = data;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finishAfterTransition();
        }
    }

    @Override
    public void onBackRequested() {
        fragment = new ScoreEditFragment();
        Bundle bundle = buildFragmentArgs();
        // Marks this edit screen as reached by going back, unlike the edit screen chosen in
        // initData.
        bundle.putBoolean("re_edit", true);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransitions.apply(transaction);
        transaction.replace(R.id.layout_container, fragment).commitNow();
    }
}
