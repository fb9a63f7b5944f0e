package com.ixrorel.promise.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.reward.CreateExchangeActivity;
import com.ixrorel.promise.ui.sign.SignContractActivity;

import user.ChildManager;

/**
 * Shows a message, then opens task creation, reward creation or contract signing depending on the
 * child's process step.
 */
public class ShowSigningActivity extends BaseActivity {

    public TextView messageView;

    public String message;
    public ChildDetailBean childBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_signing;
    }

    @Override
    public void initViews() {
        messageView = findViewById(R.id.tv_msg);
    }

    @Override
    public boolean shouldInitData() {
        message = getIntent().getStringExtra("msg");

        childBean = getIntent().getParcelableExtra("childBean");
        // Without a child in the intent, the current child is used; shouldInitData reports failure if
        // neither exists.
        if (childBean == null) {
            if (ChildManager.getInstance().getCurrentChild() != null) {
                childBean = ChildManager.getInstance().getCurrentChild();
            }
            return childBean != null;
        }
        return true;
    }

    @Override
    public void initData() {
        messageView.setText(message);
    }

    @Override
    public void loadData() {
        // Deliberately empty.
    }

    @Override
    public void initListeners() {
        // Deliberately empty.
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so the fade animation replaces the default close transition.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the OK result on to the caller and closes this page too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok: {
                // Step 1 opens task creation, step 2 reward creation; no step or any other
                // step opens contract signing.
                if (childBean.getProcessStep() != null && childBean.getProcessStep().getStep() == 1) {
                    // 任务
                    Intent intent = new Intent(activity, CreateTaskActivity.class);
                    intent.putExtra("child", childBean);
                    intent.putExtra("is_init_create", true);
                    startActivity(intent);
                } else if (childBean.getProcessStep() != null && childBean.getProcessStep().getStep() == 2) {
                    // 奖励
                    Intent intent = new Intent(activity, CreateExchangeActivity.class);
                    intent.putExtra("child", childBean);
                    startActivityForResult(intent, 0);
                    return;
                } else {
                    // 签约
                    Intent intent = new Intent(activity, SignContractActivity.class);
                    intent.putExtra("child", childBean);
                    intent.putExtra("down", false);
                    startActivity(intent);
                }
                // This page closes right after launching the next one, except reward creation,
                // which waits for its result.
                finish();
            }
            break;
            default:
                // Any other clicked view just closes the page.
                finish();
                break;
        }
    }
}
