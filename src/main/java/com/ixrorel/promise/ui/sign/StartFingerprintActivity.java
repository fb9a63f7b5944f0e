/*
 * Shows a print prompt for one party of an agreement and returns RESULT_OK when the user taps
 * anywhere on the screen. The step extra chooses the display: step 1 shows the current user with
 * the large print image, and any other step shows the child passed in the "child" extra with the
 * small one. Back presses are ignored, so tapping the root layout is the way this screen closes.
 */
package com.ixrorel.promise.ui.sign;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.ChildBinder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

import user.UserManager;

public class StartFingerprintActivity extends BaseActivity {

    /**
     * Read from the "step" extra with a default of 1, so a missing extra shows the current user.
     */
    public int step;

    public ChildDetailBean childDetail;

    public ImageView fingerImage;

    public TextView tipText;

    public SimpleDraweeView avatarView;

    public ConstraintLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_fingerprint;
    }

    @Override
    public boolean shouldInitData() {
        // initData depends on step and childDetail being read here.
        step = getIntent().getIntExtra("step", 1);
        childDetail = getIntent().getParcelableExtra("child");
        return true;
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.root);
        tipText = findViewById(R.id.tv_name);
        fingerImage = findViewById(R.id.iv_real);
        avatarView = findViewById(R.id.iv_avatar);
    }

    @Override
    public void initData() {
        if (step == 1) {
            fingerImage.setImageResource(R.drawable.iv_finger_big);
            avatarView.setImageURI(UserManager.getInstance().getUser().getAvatar().getUrl());
            tipText.setText(String.format(Locale.CHINA, "请约定人 %s 按下手印", UserManager.getInstance().getUser().getName()));
        } else if (childDetail != null) {
            fingerImage.setImageResource(R.drawable.iv_finger_small);
            ChildBinder.bindAvatar(childDetail, avatarView);
            tipText.setText(String.format(Locale.CHINA, "请约定人 %s 按下手印", childDetail.getName()));
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        rootLayout.setOnClickListener(this::onContinueClick);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 手印完成
     */
    public final void onFingerprintSuccess() {
        // Picks the confirmed image that matches the one initData showed for the same step.
        if (step == 1) {
            fingerImage.setImageResource(R.drawable.iv_finger_big_ok);
        } else {
            fingerImage.setImageResource(R.drawable.iv_finger_small_ok);
        }
        // Sets the result without a data Intent, so the caller gets only RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }

    private void onContinueClick(View view) {
        onFingerprintSuccess();
    }
}
