package com.ixrorel.basic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import event.FinishEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.logging.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类，提供初始化、生命周期管理、RxJava 订阅管理、EventBus 注册等公共行为，
 * 同时定义了 {@link #shouldInitData()} 与 {@link #onDelayedInit()} 用于控制启动耗时任务的延迟加载。
 *
 */
public abstract class BasicActivity extends AppCompatActivity {

    public Activity activity;
    public String className = this.getClass().getName();

    public CompositeDisposable disposables2 = new CompositeDisposable();

    /**
     * Setup order is fixed: register for events, inflate, initViews, then initData and
     * initListeners only if shouldInitData, then onDelayedInit 200 ms later on the main thread (it
     * touches views).
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.registerEventBus();
        this.activity = this;
        this.setContentView(this.getLayoutId());
        this.initViews();
        if (this.shouldInitData()) {
            this.initData();
            this.initListeners();
            disposables2.add(Observable.timer(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDelayElapsed, BasicActivity::logDelayedInitError));
        }
    }

    /**
     * Registers this page on the default EventBus; a page that takes no events overrides it empty.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 是否加载初始化数据
     *
     * @return true 加载，false 不加载初始化数据。
     */
    public abstract boolean shouldInitData();

    @Override
    public void onDestroy() {
        this.unregisterEventBus();
        // Disposing before super.onDestroy stops a pending delayed init from running after
        // destruction.
        disposables2.dispose();
        super.onDestroy();
    }

    /**
     * 加载XML的id
     *
     * @return 父类BasicActivity中使用的布局Id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 初始化view方法
     */
    public abstract void initViews();

    /**
     * 初始化页面数据
     */
    public abstract void initData();

    /**
     * 初始化页面监听数据
     */
    public abstract void initListeners();

    /**
     * 点击事件处理回调方法
     *
     * @param v view
     */
    public abstract void onClick(View v);

    /**
     * 接收EventBus消息传递退出指定页面
     *
     * @param finishEvent 关闭事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(FinishEvent finishEvent) {
        // Finish types 1 and 2 close this page. Any other type is ignored.
        if (finishEvent.getType() == 1 || finishEvent.getType() == 2) {
            this.finish();
        }
    }

    /**
     * 不保存 Fragment 的状态
     *
     * @param outState {@link #onSaveInstanceState(Bundle)}
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Replaces the saved fragment state with null, so fragments are built afresh rather than
        // restored.
        outState.putParcelable("android:support:fragments", null);
    }

    /**
     * 延迟加载定时任务方法，用于在视图初始化后执行耗时任务。
     *
     * @param delay Rx 定时器值
     * @throws Throwable        错误信息
     */
    private void onDelayElapsed(Long delay) throws Throwable {
        this.onDelayedInit();
    }

    /**
     * 延迟任务执行的耗时任务。
     */
    public abstract void onDelayedInit();

    /**
     * Errors from the delay timer are logged as warnings instead of being thrown.
     */
    public static void logDelayedInitError(Throwable throwable) throws Throwable {
        Logger.warnThrowable("BasicActivity", throwable);
    }
}
