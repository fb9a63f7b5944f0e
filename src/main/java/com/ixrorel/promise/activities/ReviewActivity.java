package com.ixrorel.promise.activities;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import lib.common.app.ui.task.review.ReviewFragment;

public class ReviewActivity extends BaseActivity {

    public TaskBean taskBean;
    public ChildBean childBean;
    public int position;

    @Override
    public int getContentViewId() {
        return R.layout.activity_review;
    }

    @Override
    public boolean beforeInitView() {
        position = getIntent().getIntExtra("position", 0);
        childBean = getIntent().getParcelableExtra("child_bean");
        taskBean = getIntent().getParcelableExtra("task_bean");
        return true;
    }

    @Override
    public void afterInitView() {

        getSupportFragmentManager().beginTransaction().add(R.id.layout_container, ReviewFragment.newInstance(position, childBean, taskBean)).commit();
    }

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, 0);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initRequestData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
