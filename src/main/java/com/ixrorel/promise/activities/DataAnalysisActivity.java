/*
 * Shows a child's statistics by day, week or month by swapping a fragment into the content area.
 * showType records currentType and skips a request for the type already shown or for -1. The
 * switch button opens a dialog preset to the current type, and the chosen type is fed back into
 * showType.
 */
package com.ixrorel.promise.activities;

import app.analysis.DayAnalysisFragment;
import app.analysis.MonthAnalysisFragment;
import app.analysis.WeekAnalysisFragment;
import app.datepicker.StatTypeDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;
import com.umeng.analytics.MobclickAgent;

/**
 * 数据统计
 */

public class DataAnalysisActivity extends BaseActivity implements View.OnClickListener {

    public Button switchTimeButton;
    public ChildBean child;
    /**
     * The value -1 means nothing is shown yet, so the first showType(0) from initData passes the
     * guard.
     */
    public int currentType = -1;

    public static void start(Context context, ChildBean child) {
        Intent intent = new Intent(context, DataAnalysisActivity.class);
        intent.putExtra("child", child);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_data_analysis;
    }

    @Override
    public void initViews() {
        switchTimeButton = findViewById(R.id.btn_switch_time);
    }

    @Override
    public boolean shouldInitData() {
        child = getIntent().getParcelableExtra("child");
        // The result reports whether the "child" extra was present.
        return child != null;
    }

    @Override
    public void initData() {
        showType(0);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    public final void showType(int type) {
        if (currentType == type || type == -1) {
            return;
        }
        currentType = type;
        BaseFragment fragment;
        switch (type) {
            // A type outside 0 to 2 gets a day fragment built without the child. It leaves the
            // button label unchanged and logs no event, yet currentType still takes the new value.
            default: {
                fragment = new DayAnalysisFragment();
                break;
            }
            case 0: {
                switchTimeButton.setText("按日");
                fragment = DayAnalysisFragment.newInstance(child);
                MobclickAgent.onEvent(activity, "data_center_type_switch", "按日");
                break;
            }
            case 1: {
                switchTimeButton.setText("按周");
                fragment = WeekAnalysisFragment.newInstance(child);
                MobclickAgent.onEvent(activity, "data_center_type_switch", "按周");
                break;
            }
            case 2: {
                switchTimeButton.setText("按月");
                fragment = MonthAnalysisFragment.newInstance(child);
                MobclickAgent.onEvent(activity, "data_center_type_switch", "按月");
                break;
            }
        }
        // commitNow replaces the fragment synchronously, so the new fragment is in place when
        // showType returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commitNow();
    }

    public final void showTypeDialog() {
        StatTypeDialog.Builder builder = new StatTypeDialog.Builder(activity);
        builder.selectedIndex = currentType;
        builder.listener = this::onTypeSelected;
        builder.create().show();
    }

    private void onTypeSelected(DialogInterface dialog, int position) {
        // The dialog is dismissed first. Picking the type already shown then changes nothing.
        dialog.dismiss();
        showType(position);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_switch_time) {
            showTypeDialog();
        } else {
            // Any other view routed to this listener closes the screen.
            finish();
        }
    }
}
