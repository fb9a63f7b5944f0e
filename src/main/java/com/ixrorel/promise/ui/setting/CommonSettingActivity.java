/*
 * Settings screen with one sound-effects switch whose state persists in AppStore under
 * VOICE_SETTING_KEY. initData reads the saved value, defaulting to on. initListeners attaches the
 * activity as the change listener, which writes each new value back and confirms it with a toast.
 */
package com.ixrorel.promise.ui.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.store.AppStore;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import toast.ToastUtil;

/**
 * 通用设置
 */
public class CommonSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * 是否开启声音 的 key值
     */
    public static final String VOICE_SETTING_KEY = "SETTING_VOICE";
    public Switch voiceSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.acitivity_common_setting;
    }

    @Override
    public void initViews() {
        voiceSwitch = findViewById(R.id.switch_voice);
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        // Defaults to true, so sound stays on until the user turns it off.
        voiceSwitch.setChecked(AppStore.getInstance().getBoolean(VOICE_SETTING_KEY, true));
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        voiceSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; only the voice switch is handled, and any other id falls through
        // without effect.
        switch (buttonView.getId()) {
            case R.id.switch_voice: {
                // 声音开关
                AppStore.getInstance().putBoolean(VOICE_SETTING_KEY, isChecked);
                ToastUtil.showToast(activity, isChecked ? "音效已开启" : "音效已关闭");
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click delivered here simply closes the screen.
        finish();
    }
}
