package com.ixrorel.basic.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.params.DeviceInfoCollector;

import app.store.AppPrefKeys;

/**
 * 应用启动 Activity 基类。
 *
 * <p>首次启动时展示隐私政策弹窗并收集设备信息，完成后初始化各 SDK；
 * 后续启动直接跳转主界面。子类需实现 {@link #initSdks()}、{@link #goNext(boolean)}
 * 以及 {@link #showPrivacyDialog(DialogInterface.OnClickListener, DialogInterface.OnClickListener)}。
 *
 */
public abstract class SplashActivity extends BasicActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the privacy dialog is accepted, goNext is not called. A refusal finishes the
        // activity.
        if (!AppPrefKeys.SystemInit.isInitialized()) {
            // 隐私协议，没有关闭之前无法进入页面。
            this.showPrivacyDialog(this::onPrivacyAgreed, this::onPrivacyRefused);
            return;
        }
        // Later launches go straight on. This class calls initSdks only from initApp.
        this.goNext(false);
    }

    /**
     * 用户同意隐私政策：标记已初始化，收集设备信息，初始化 SDK，跳转主界面。
     *
     * @param dialogInterface 对话框
     * @param i               按钮位置
     */
    private void onPrivacyAgreed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The flag is written before initApp runs, so the dialog does not return on the next
        // launch even if initialization fails.
        AppPrefKeys.SystemInit.markInitialized();
        this.initApp(true);
    }

    /**
     * 用户拒绝隐私政策：关闭 Activity。
     *
     * @param dialogInterface 对话框
     * @param i               按钮位置
     */
    private void onPrivacyRefused(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.finish();
    }

    /**
     * 初始化App
     *
     * @param first 是否第一次初始化
     */
    public final void initApp(boolean first) {
        new DeviceInfoCollector().collect(getApplicationContext());
        this.initSdks();
        this.goNext(true);
    }

    /**
     * 展示隐私协议弹窗，由子类实现具体 UI。
     *
     * @param onClickListener 同意监听器
     * @param onNoClickListener 拒绝监听器
     */
    public abstract void showPrivacyDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onNoClickListener);

    /**
     * 初始化SDK，这里主要指的是一些业务SDK，非系统SDK
     */
    public abstract void initSdks();

    /**
     * 跳转到下一页面，该方法中禁止有耗时操作
     *
     * @param first 是否第一次初始化
     */
    public abstract void goNext(boolean first);

    /**
     * Always true, so initData and initListeners run for every splash screen.
     */
    @Override
    public final boolean shouldInitData() {
        return true;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The delayed task does nothing for splash screens.
     */
    @Override
    public final void onDelayedInit() {

    }
}
