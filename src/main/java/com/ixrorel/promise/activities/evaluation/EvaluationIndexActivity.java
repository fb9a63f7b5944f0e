/*
 * Shows an intro screen that ignores taps on its widget for the first second, then pulses a hint
 * text and waits for a tap. The tap goes to one of three next screens, chosen from the "type" and
 * "isSkip" extras read in shouldInitData, and this screen then finishes. The back key and back
 * press do nothing here.
 */
package com.ixrorel.promise.activities.evaluation;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.ui.profile.EditProfileActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;

public class EvaluationIndexActivity extends BaseActivity {

    private int type;
    private TextView hintText;
    private boolean isSkip;
    private EmptyContentWidget emptyWidget;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluation_index;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initViews() {
        emptyWidget = findViewById(R.id.any_p_view_widget);
        hintText = findViewById(R.id.click_any_p_con_tv);
    }

    @Override
    public boolean shouldInitData() {
        // type defaults to 1, which sends onClick down the child-file creation path.
        type = getIntent().getIntExtra("type",1);
        isSkip = getIntent().getBooleanExtra("isSkip",false);
        return true;
    }

    @Override
    public void initData() {
        // A disabled view delivers no clicks, so taps on the widget in the first 1000 ms are
        // ignored.
        emptyWidget.setEnabled(false);
        emptyWidget.setText("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emptyWidget.setEnabled(true);
            }
        },1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Alpha runs from 0.1 to 1.0 over 1500 ms and then reverses, without end, so the
                // hint fades in and out on a 3000 ms cycle.
                Animation animation = new AlphaAnimation(0.1f, 1.0f);
                animation.setDuration(1500);//设置动画持续时间
                animation.setRepeatCount(Animation.INFINITE);//设置重复次数
                animation.setRepeatMode(Animation.REVERSE);
                hintText.setAnimation(animation);
                animation.start();
                hintText.setVisibility(View.VISIBLE);
            }
        },1000);

    }

    @Override
    public void initListeners() {
        emptyWidget.setOnClickListener(this::onClick);
        hintText.setOnClickListener(this::onClick);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // type 1 passes type and isSkip on to child-file creation; any other type goes to profile
        // editing when isSkip is false, or to the index screen when it is true.
        if (type == 1){
            Intent intent = new Intent(activity, CreateChildFileActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("isSkip",isSkip);
            startActivity(intent);
        }else {
            if (!isSkip){
                startActivity(new Intent(activity, EditProfileActivity.class));
            }else {
                startActivity(new Intent(activity, IndexActivity.class));
            }
        }
        // finish() removes this screen from the stack, so leaving the next screen does not return
        // here.
        finish();
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, while other keys return
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        return keyCode == 4;
    }
}
