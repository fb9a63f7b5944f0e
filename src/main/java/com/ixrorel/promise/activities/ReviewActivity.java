/*
 * Hosts one score-creation screen for a child and a task. shouldInitData reads the list position,
 * the child bean and the task bean from the launching intent, and initData hands them to
 * ScoreCreateFragment, which it places in layout_container. The fragment reports back through the
 * listener callbacks: a back request closes the activity, as the back button does, while a next
 * request does nothing.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import com.ixrorel.promise.ui.score.BaseScoreFragment;
import com.ixrorel.promise.ui.score.ScoreCreateFragment;

public class ReviewActivity extends BaseActivity implements BaseScoreFragment.OnFragmentInteractionListener {

    public TaskBean taskBean;
    public ChildBean childBean;
    public int position;

    @Override
    public int getLayoutId() {
        return R.layout.activity_review;
    }

    @Override
    public boolean shouldInitData() {
        // A missing position defaults to 0; missing parcelable extras come back null and are
        // passed on to the fragment as they are.
        position = getIntent().getIntExtra("position", 0);
        childBean = getIntent().getParcelableExtra("child_bean");
        taskBean = getIntent().getParcelableExtra("task_bean");
        return true;
    }

    @Override
    public void initData() {

        // The fragment takes the values read in shouldInitData, so those fields must be filled
        // before this runs.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_container, ScoreCreateFragment.newInstance(position, childBean, taskBean)).commit();
    }

    @Override
    public void onNextRequested() {
        // The first scoring is the only view here; it does not step on.
    }

    @Override
    public void onBackRequested() {
        finish();
    }

    @Override
    public void finish() {

        super.finish();
        // overridePendingTransition has to follow super.finish() to apply to this close:
        // anim_alpha_in is the enter animation and there is no exit animation.
        overridePendingTransition(R.anim.anim_alpha_in, 0);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

        // Only btn_back is handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
