package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.SharedElementCallback;

import api.chat.GetTotalNoReadRequest;

import badge.BadgeUtil;

import app.chat.ChatClient;

import com.ixrorel.basic.bean.event.EventAppStatusBean;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.ui.login.LoginActivity;

import app.common.SoundEffects;

import app.display.ScreenOrientationDetector;
import app.display.ScreenOrientationManager;

import event.StatusEvent;

import app.fragments.AbstractSharedElementFragment;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;

import index.IndexFragment;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import startup.AdvertisingPreloadTask;
import startup.ConfigSyncTask;
import startup.DataPreloadTask;
import startup.DeviceInfoSyncTask;
import startup.IconDownloadTask;
import startup.RecommendLoadTask;
import startup.SettingsLoadTask;
import startup.UniversityFeedTask;
import startup.VersionUpdateTask;

import app.launch.LaunchTask;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

public class IndexActivity extends BaseActivity {

    public long lastBackPressTime;
    public AbstractSharedElementFragment fragment;
    public Intent reenterIntent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        fragment = new IndexFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
        SoundEffects.init(activity);
        getLifecycle().addObserver(MessageManager.getInstance());
    }

    @Override
    public void onDelayedInit() {
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> list, Map<String, View> map) {
                if (fragment != null) {
                    fragment.mapSharedElements(reenterIntent, list, map);
                }
                reenterIntent = null;
            }

            @Override
            public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
                return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
            }
        });

        // Startup tasks run three seconds after launch: first with the application context, then with this activity
        disposables.add(((Observable<LaunchTask>) SchedulerTransformer.subscribeOnBackground(Observable
                .fromArray(new LaunchTask[]{
                        new DataPreloadTask(),
                        new SettingsLoadTask(),
                        new VersionUpdateTask(),
                        new DeviceInfoSyncTask(),
                        new IconDownloadTask(0),
                        new IconDownloadTask(1),
                        new AdvertisingPreloadTask(),
                        new ConfigSyncTask(),
                        new UniversityFeedTask(),
                        new RecommendLoadTask()
                })
                .delay(3L, TimeUnit.SECONDS)))
                .map(this::attachContext)
                .filter(LaunchTask::needShow)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::attachActivity)
                .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace));
        loadUnreadCounts();
    }

    @Override
    public void initListeners() {
        ScreenOrientationDetector screenOrientationDetector = new ScreenOrientationDetector(activity);
        screenOrientationDetector.enable();
        screenOrientationDetector.listener = IndexActivity::setScreenOrientation;
    }

    public final void loadUnreadCounts() {
        GetTotalNoReadRequest request = new GetTotalNoReadRequest();
        disposables.add(HttpTool.requestWithScheduler(
                Schedulers.io(),
                request,
                AndroidSchedulers.mainThread(),
                new ResponseCallback<Map<String, Integer>>() {
                    @Override
                    public void onStart(int requestId) {

                    }

                    @Override
                    public void onSuccess(Map<String, Integer> data) {
                        Integer total = data.get("total");
                        if (total != null) {
                            MessageManager.getInstance().getOrderBus().setCount(total);
                        }
                        Integer desktopTotal = data.get("deskTopTotal");
                        if (desktopTotal != null) {
                            BadgeUtil.setBadgeCount(Math.max(desktopTotal, 0), activity);
                        }
                        Integer myTotal = data.get("myTotal");
                        if (myTotal != null) {
                            MessageManager.getInstance().getNoticeBus().setCount(myTotal);
                        }
                    }

                    @Override
                    public void onProgress(int total) {

                    }

                    @Override
                    public void onFailure(int requestId, String message) {

                    }
                }
        ));
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        reenterIntent = data;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusChanged(EventAppStatusBean event) {
        if (event.getStatus() == EventAppStatusBean.Status.BACKGROUND) {
            ChatClient.getInstance().close();
        } else if (event.getStatus() == EventAppStatusBean.Status.FOREGROUND) {
            ChatClient.getInstance().start();
        }
    }

    @Override
    public String getPageTitle() {
        return "主页-" + (fragment != null ? fragment.getPageTitle() : "");
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        if (time - lastBackPressTime < 2000) {
            finishAfterTransition();
        } else {
            lastBackPressTime = time;
            ToastUtil.show(getApplicationContext(), "再按一次退出程序");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundEffects.release();
        ChatClient.getInstance().close();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fragment != null) {
            fragment.applyIntent(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(StatusEvent event) {
        if (event.getStatus() == 1 && !isFinishing()) {
            ToastUtil.show(getApplicationContext(), "登录失效，请重新登录");
            startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {

    }

    private LaunchTask attachContext(LaunchTask task) throws Throwable {
        return task.made(getApplicationContext());
    }

    private LaunchTask attachActivity(LaunchTask task) throws Throwable {
        return task.show(this);
    }

    private static void setScreenOrientation(int orientation) {
        ScreenOrientationManager.getInstance().notifyOrientationChanged(orientation);
    }

}
