/*
 * Lets the user start or skip a child's evaluation, and needs a ChildDetailBean in the "childBean"
 * extra: shouldInitData returns false without it. Starting opens a web evaluation when the user
 * type is 1, or a local screen otherwise, passing the evaluation status, the bean and type 0, and
 * then logs an analytics event. Skipping opens the child-creation step. Every click that reaches
 * onClick finishes the screen, and the back key and back press are swallowed.
 */
package com.ixrorel.promise.activities.evaluation;

import com.ixrorel.promise.ui.LocalActivity;
import com.ixrorel.promise.web.EvaluationWebActivity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildStepActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import user.UserManager;

public class StartEvaluationActivity extends BaseActivity {
    private ChildDetailBean childBean;
    private TextView nameText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_evaluation;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initViews() {
        nameText = findViewById(R.id.eva_by_name_tv);
    }

    @Override
    public boolean shouldInitData() {
        // The bean is read once here, and onClick uses it without a null check.
        childBean = getIntent().getParcelableExtra("childBean");
        return childBean != null;
    }

    @Override
    public void initData() {
        // The three spans below must fit this 26-character text: characters 0–2, 3–13 and 14–25,
        // with the middle range in a different color. If the text changes, these offsets must be
        // recomputed, because setSpan throws when an end index passes the text length.
        String sourseTx = "测评由美国约翰·霍普金斯大学儿童基础能力研究中心提供";
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(sourseTx);
        ForegroundColorSpan foreSpan01 = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_473600));
        ForegroundColorSpan foreSpan02 = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_0089FF));
        ForegroundColorSpan foreSpan03 = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_473600));
        spannableStringBuilder.setSpan(foreSpan01,0,3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foreSpan02,3,14,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foreSpan03,14,26,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(spannableStringBuilder);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_eva_bt) {
            // The call chain reads the user and the auth data without null checks, so both must be
            // present. The user type alone picks the web evaluation or the local one.
            if (UserManager.getInstance().getUser().getAuth().getUserType() == 1) {
                Intent intent = new Intent(activity, EvaluationWebActivity.class);
                // Only the web screen gets the evaluation URL; both branches pass the status, the
                // bean and type 0.
                intent.putExtra("url", childBean.getEvaluation().getUrl());
                intent.putExtra("status", childBean.getEvaluation().getStatus());
                intent.putExtra("childBean", childBean);
                intent.putExtra("type", 0);
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, LocalActivity.class);
                intent.putExtra("status", childBean.getEvaluation().getStatus());
                intent.putExtra("childBean", childBean);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
            // The event is sent after either branch and carries the child's id as its only
            // parameter.
            HashMap<String, String> osStatus = new HashMap<>();
            osStatus.put("childId", childBean.getChildId());
            MobclickAgent.onEvent(activity, "evaluation_click_event", osStatus);
        } else if (v.getId() == R.id.skip_eva_bt) {
            if (childBean != null) {
                CreateChildStepActivity.startStep(activity, childBean);
            }

        }
        // This also runs for a view that is neither button, so any click delivered here closes the
        // screen.
        finish();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Key code 4 is the back key. Consuming it here, together with the empty onBackPressed, means
     * the screen is left through its buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        return keyCode == 4;
    }
}
