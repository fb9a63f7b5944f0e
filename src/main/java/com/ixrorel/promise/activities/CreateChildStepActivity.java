/*
 * Shows one of three onboarding screens. It picks the image, title, text and button label from
 * parallel arrays, using the step index read from the launching intent. The start button moves on
 * by step: step 0 opens the child-profile screen, while steps 1 and 2 open task or exchange
 * creation for the passed child and wait for a result. Any RESULT_OK coming back is passed on as
 * this screen's own result before it closes, so a caller of startStepForResult learns the step
 * finished.
 */
package com.ixrorel.promise.activities;

import com.ixrorel.promise.ui.reward.CreateExchangeActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.reward.CreateExchangeActivity;

import androidx.annotation.Nullable;

/**
 * 新用户引导
 */
public class CreateChildStepActivity extends BaseActivity implements View.OnClickListener {

    public ImageView topImage;
    public TextView titleText;
    public TextView descText;
    public Button startButton;
    public TopNavigationWidgets topNavigation;

    /**
     * Indexed by step, as are stepTitles and stepDescs. All three must keep the same length and
     * order, because initData reads entry step from each.
     */
    public final int[] stepImages = {
            R.drawable.iv_top_create_step_one,
            R.drawable.iv_top_create_step_two,
            R.drawable.iv_top_create_step_three
    };
    public final String[] stepTitles = {
            "欢迎来到小约定",
            "创建任务清单",
            "制定奖励标准"
    };
    public final String[] stepDescs = {
            "你可以和孩子一起制定一份行动计划，小约定会帮助你们一起实现它。首先，请输入孩子的基本信息。",
            "接下来，就是选择行动计划了，对计划的认同是最重要的，请一定和孩子一起定制计划哦！",
            "现在要编制奖励计划啦，请选择积分兑换的类别吧！"
    };
    /**
     * Read from the "step" extra in shouldInitData, and 0 when the extra is absent. A value
     * outside 0 to 2 fails on the array lookups in initData.
     */
    public int step = 0;
    public ChildDetailBean child;

    // 创建任务请求码
    public static final int REQUEST_CREATE_TASK = 0X63;
    /**
     * onActivityResult does not check request codes, so a result for this code and one for
     * REQUEST_CREATE_TASK are handled alike.
     */
    public static final int REQUEST_CREATE_EXCHANGE = 0X64;

    /**
     * Opens step 2 for a result with request code 0. The result is RESULT_OK once the exchange
     * screen reports success back through onActivityResult.
     */
    public static void startStepForResult(Activity activity, ChildDetailBean child) {
        Intent intent = new Intent(activity, CreateChildStepActivity.class);
        intent.putExtra("step", 2);
        intent.putExtra("child", child);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Opens step 1 without waiting for a result, and passes the child on for task creation.
     */
    public static void startStep(Context context, ChildDetailBean child) {
        Intent intent = new Intent(context, CreateChildStepActivity.class);
        intent.putExtra("step", 1);
        intent.putExtra("child", child);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_child_step;
    }

    @Override
    public void initViews() {
        topImage = findViewById(R.id.iv_top);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_desc);
        startButton = findViewById(R.id.btn_start);
        topNavigation = findViewById(R.id.title);
    }

    @Override
    public boolean shouldInitData() {
        // The intent is read here, before initData uses step for its array lookups.
        step = getIntent().getIntExtra("step", 0);
        child = getIntent().getParcelableExtra("child");
        return true;
    }

    @Override
    public void initData() {
        topImage.setImageResource(stepImages[step]);
        titleText.setText(stepTitles[step]);
        descText.setText(stepDescs[step]);
        // Hidden by default and made visible only for step 2.
        topNavigation.setVisibility(View.INVISIBLE);
        switch (step) {
            // 引导
            case 0:
                startButton.setText("开始");
                break;
            case 1:
                startButton.setText("继续");
                break;
            case 2:
                startButton.setText("继续");
                topNavigation.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A RESULT_OK from either creation screen ends this step and
        // passes RESULT_OK up; any other result leaves the screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            switch (step) {
                case 0: {
                    // Step 0 starts the profile screen without asking for a result, so this screen
                    // stays beneath it.
                    Intent intent = new Intent(activity, CreateChildFileActivity.class);
                    intent.putExtra("isStep", true);
                    startActivity(intent);
                    break;
                }
                case 1:
                    // The click is ignored when no child was passed in the intent.
                    if (child != null) {
                        Intent intent = new Intent(activity, CreateTaskActivity.class);
                        intent.putExtra("isStep", true);
                        intent.putExtra("child", child);
                        intent.putExtra("is_init_create", true);
                        startActivityForResult(intent, REQUEST_CREATE_TASK);
                    }
                    break;
                case 2:
                    if (child != null) {
                        Intent intent = new Intent(activity, CreateExchangeActivity.class);
                        intent.putExtra("isStep", true);
                        intent.putExtra("child", child);
                        startActivityForResult(intent, REQUEST_CREATE_EXCHANGE);
                    }
                    break;
            }
        } else if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * The body is empty, so the system back key does not leave this screen, and the btn_back
     * branch in onClick ends here too. In this class, finish is called only from onActivityResult.
     */
    @Override
    public void onBackPressed() {

    }
}
