/*
 * Lets the user pick one of three permission levels for a family member and returns it to the
 * caller. The member's current level is marked when the screen opens. Any click then marks the
 * tapped level, puts its id and title in the result, and finishes.
 */
package com.ixrorel.promise.activities.family;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.library.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 权限设置
 */
public class FamilySetPowerActivity extends BaseActivity implements View.OnClickListener {

    public FamilyMemberBean member;

    /**
     * The list index is the power id: entries 2, 3 and 4 are admin, recorder and view-only.
     * Entries 0 and 1 are empty placeholders so that ids line up with positions.
     */
    public List<String> powerNames = Arrays.asList("", "", "管理权限", "记录员", "仅查看");
    public TextView adminPower;
    public TextView recorderPower;
    public TextView viewOnlyPower;
    public int selectedPower;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_set_power;
    }

    @Override
    public void initViews() {
        adminPower = findViewById(R.id.tv_power_0);
        recorderPower = findViewById(R.id.tv_power_1);
        viewOnlyPower = findViewById(R.id.tv_power_2);
    }

    @Override
    public boolean shouldInitData() {
        member = getIntent().getParcelableExtra("bean");
        return member != null;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        // The member's current auth name becomes its id, e.g. "记录员" gives 3.
        // An unknown name is shown as view-only by selectPower, so it is stored as 4.
        int powerIndex = powerNames.indexOf(member.getUserTypeAuth());
        selectPower(powerIndex < 2 ? 4 : powerIndex);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_power_0:
                selectPower(2);
                break;
            case R.id.tv_power_1:
                selectPower(3);
                break;
            case R.id.tv_power_2:
                selectPower(4);
                break;
        }
        // This runs after every click, including the back button, so back also returns RESULT_OK
        // with whatever power is selected at that moment. For example, tapping the recorder row
        // returns "3" and "记录员".
        Intent intent = new Intent();
        intent.putExtra("powerId", String.valueOf(selectedPower));
        intent.putExtra("powerTitle", powerNames.get(selectedPower));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Puts the check drawable on the right of the chosen row and clears the other two. Any id
     * other than 2 or 3 marks view-only, while selectedPower records the id exactly as given.
     */
    public final void selectPower(int powerId) {
        Drawable drawable = getResources().getDrawable(R.drawable.iv_family_power_ok);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (powerId == 2) {
            adminPower.setCompoundDrawables(null, null, drawable, null);
            recorderPower.setCompoundDrawables(null, null, null, null);
            viewOnlyPower.setCompoundDrawables(null, null, null, null);
        } else if (powerId == 3) {
            adminPower.setCompoundDrawables(null, null, null, null);
            recorderPower.setCompoundDrawables(null, null, drawable, null);
            viewOnlyPower.setCompoundDrawables(null, null, null, null);
        } else {
            adminPower.setCompoundDrawables(null, null, null, null);
            recorderPower.setCompoundDrawables(null, null, null, null);
            viewOnlyPower.setCompoundDrawables(null, null, drawable, null);
        }
        selectedPower = powerId;
    }

    @Override
    public String getPageName() {
        return "权限设置";
    }
}
