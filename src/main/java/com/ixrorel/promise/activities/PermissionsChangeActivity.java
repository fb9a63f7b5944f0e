/*
 * Lets the user choose who can see what they publish, one of three levels coded 0, 1 and 2. The
 * starting level comes from the intent. Each option tap moves a selection mark to that option with
 * a short animation. Confirming saves the level in UserStore and returns it in the result intent.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import app.store.UserStore;
import androidx.transition.AutoTransition;

public class PermissionsChangeActivity extends BaseActivity {

    public ConstraintLayout rootLayout;

    /**
     * Set by any option tap, even one that re-picks the starting level. Without it, OK returns no
     * result.
     */
    public boolean changed;
    public int permissions = 0;

    @Override
    public boolean shouldInitData() {
        // A missing extra keeps the default 0, which is the public option.
        permissions = getIntent().getIntExtra("permissions", permissions);

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_permissions_change;
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.layout_root);
    }

    @Override
    public void initData() {
        // Values outside 0 to 2 leave the mark where the layout places it.
        switch (permissions) {
            case 0:
                moveSelectorTo(R.id.btn_public);
                break;
            case 1:
                moveSelectorTo(R.id.btn_group_news);
                break;
            case 2:
                moveSelectorTo(R.id.btn_private);
                break;
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    // Re-anchors the selection mark vertically to the given option, animated.
    public final void moveSelectorTo(int id) {
        // Starts from the layout's current constraints, so only the mark's vertical anchors
        // change.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.clear(R.id.iv_select, ConstraintSet.TOP);
        constraintSet.clear(R.id.iv_select, ConstraintSet.BOTTOM);
        // Tying both the top and the bottom to the option centers the mark vertically on it.
        constraintSet.connect(R.id.iv_select, ConstraintSet.TOP, id, ConstraintSet.TOP);
        constraintSet.connect(R.id.iv_select, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM);
        Transition transition = new AutoTransition();
        transition.setDuration(200L);
        // Must run before applyTo so the constraint change animates over 200 ms instead of
        // jumping.
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                // If no option was tapped, the caller gets Android's default canceled result and
                // nothing is stored.
                if (changed) {
                    UserStore.getInstance().putInt("publish_permissions", permissions);
                    Intent data = new Intent();
                    data.putExtra("permissions", permissions);
                    setResult(Activity.RESULT_OK, data);
                }
                finish();
                break;
            case R.id.btn_public:
                // Each option records its level, marks the choice as changed and moves the mark to
                // the tapped button.
                permissions = 0;
                changed = true;
                moveSelectorTo(v.getId());
                break;
            case R.id.btn_group_news:
                permissions = 1;
                changed = true;
                moveSelectorTo(v.getId());
                break;
            case R.id.btn_private:
                permissions = 2;
                changed = true;
                moveSelectorTo(v.getId());
                break;
        }
    }
}
