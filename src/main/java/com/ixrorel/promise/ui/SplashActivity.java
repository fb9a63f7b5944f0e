/*
 * Runs the launch screen: it animates a quote and author read from the app store, starts SDKs by
 * build type, fires a launch request, and then either shows a cached picture or video advert or
 * waits out a two-second timer. Both the timer and the advert end in openNextPage. That method
 * sends a signed-out user to login. For a signed-in user it waits for a user config request, then
 * opens the evaluation index or the main index, forwarding any advert action as intent data.
 * startTime, set in initData, is shared by the timer and the advert so both count from the same
 * start.
 */
package com.ixrorel.promise.ui;

import com.ixrorel.promise.activities.evaluation.EvaluationIndexActivity;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.anim.ViewAnimators;
import app.bootstrap.CrashReporter;
import app.core.BuildInfo;
import app.request.LaunchMediaRequest;
import app.settings.AbTestWrapper;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.net.UserConfigRequest;
import app.store.AppStore;
import user.UserManager;
import app.util.AdvertisingHelper;
import app.listener.ClickListener;

import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.beans.AdvertisingBean;
import com.ixrorel.promise.ui.login.LoginActivity;
import com.ixrorel.promise.view.AdvertisingPictureWidget;
import com.ixrorel.promise.view.AdvertisingVideoWidget;
import com.ixrorel.promise.view.AdvertisingWidget;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 闪屏页
 */
public class SplashActivity extends com.ixrorel.basic.ui.SplashActivity {

    /**
     * Stored-text keys read by startAnimations; when no value is stored under them, the DEFAULT_
     * constants below are shown instead.
     */
    public final static String CONTENT_KEY = "SPLASH_CONTENT";
    public final static String AUTHOR_KEY = "SPLASH_AUTHOR";
    public final static String DEFAULT_CONTENT = "孩子成功教育从好习惯培养开始";
    public final static String DEFAULT_AUTHOR = "——巴金";
    /**
     * Wall-clock milliseconds taken in initData; goNext and showAdvertising subtract the time
     * since then, so the splash length counts from the first animation rather than from when they
     * run.
     */
    public long startTime;
    public TextView titleView;
    public TextView authorView;
    public ConstraintLayout rootLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        authorView = findViewById(R.id.tv_name);
        rootLayout = findViewById(R.id.rootLayout);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
        startTime = System.currentTimeMillis();
        // 显示闪屏页文案
        this.startAnimations();
    }

    @Override
    public void goNext(boolean isDelay) {
        // 发起启动请求（非阻塞）
        requestSettings();
        // 初始化闪屏页广告
        if (!showAdvertising(new AdvertisingHelper())) {
            // Restarts the quote animation, then waits what remains of 2000 ms: if 600 ms have
            // passed since initData, the timer fires after 1400 ms and opens the next page with no
            // action.
            startAnimations();
            // 延迟跳转下一页
            disposables2.add(
                    Observable.timer(
                            2000 - (System.currentTimeMillis() - startTime),
                            TimeUnit.MILLISECONDS
                    ).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> openNextPage(null), Functions.emptyConsumer())
            );

        }
    }

    @Override
    public void initSdks() {
        // 初始化基础SDKs
        new CrashReporter().initCoreServices(getApplicationContext(), true);

        // Core services are started first for every build; only the release, debug and beta build
        // types add a further step, and any other build type gets the core services alone.
        if ("release".equals(BuildInfo.BUILD_TYPE)) {
            // 初始化正式环境的SDKS
            new CrashReporter().initDelayedServices(getApplicationContext(), true);
        } else if ("debug".equals(BuildInfo.BUILD_TYPE)) {
            // 初始化测试环境的SDKS
            new CrashReporter().initAppInstance(getApplicationContext(), true);
        } else if ("beta".equals(BuildInfo.BUILD_TYPE)) {
            // 初始化预发布环境的SDKS
            new CrashReporter().initOnCreate(getApplicationContext(), true);
        }
    }

    @Override
    public void showPrivacyDialog(final DialogInterface.OnClickListener agreeListener, final DialogInterface.OnClickListener refuseListener) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout_privacy, null);
        // Not cancelable, so back presses and outside taps cannot skip the choice; the user has to
        // press one of the two buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Dialog)
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();

        // 取消按钮
        view.findViewById(R.id.btn_cancel).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Refusal reports which 0 and agreement which 1; neither handler closes the dialog
                // itself, so the given listeners decide what happens to it.
                refuseListener.onClick(dialog, 0);
            }
        });

        // 确定按钮
        view.findViewById(R.id.btn_ok).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                agreeListener.onClick(dialog, 1);
            }
        });

    }

    /**
     * 发起启动请求（非阻塞，不处理结果）
     */
    public final void requestSettings() {
        // The null callback means the response is not handled here; the disposable is kept in
        // disposables2 together with the timer and config requests.
        LaunchMediaRequest request = new LaunchMediaRequest();
        this.disposables2.add(
                HttpTool.requestWithCallback(request, null)
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before super.onCreate, so the window flags are already in place when the base
        // class's creation logic runs.
        setFullscreenWindow();
        super.onCreate(savedInstanceState);
    }

    public final void setFullscreenWindow() {
        Window window = getWindow();
        // Both branches lay the content out under a transparent status bar; from API 23 the
        // light-status-bar flag is added as well, which asks for dark status bar icons.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 显示启动页广告
     *
     * @return 是否显示广告
     */
    public final boolean showAdvertising(AdvertisingHelper advertisingHelper) {
        AdvertisingBean bean = advertisingHelper.getAdvertising();
        // Only types 2 and 3 are shown: 3 becomes a video widget and 2 a picture widget, and any
        // other type or a null bean falls back to the timer in goNext.
        if (bean == null ||
                (bean.getType() != 2 && bean.getType() != 3)) {
            return false;
        }
        long currentTimeStamp = System.currentTimeMillis();
        // Both ends are inclusive, so an advert whose end time equals the current millisecond
        // still shows.
        if (currentTimeStamp < bean.getBeginTime() ||
                currentTimeStamp > bean.getEndTime()) {
            return false;
        }
        // The media has to be on disk already; nothing is downloaded here, so a missing file
        // returns false and the timer path runs instead.
        final File mediaFile = advertisingHelper.getMediaFile(activity, bean.getMediaUrl());
        if (mediaFile == null || !mediaFile.exists()) {
            return false;
        }
        // The file's MD5 has to equal the value in the bean, so a partial or changed file is not
        // shown.
        String md5 = MD5.file(mediaFile.getPath());
        if (!bean.getMd5().equals(md5)) {
            return false;
        }
        AdvertisingWidget widget;
        if (bean.getType() == 3) {
            widget = new AdvertisingVideoWidget(activity);
        } else {
            widget = new AdvertisingPictureWidget(activity);
        }
        widget.setAdvertisingListener(new AdvertisingWidget.AdvertisingListener() {
            @Override
            public void onFinished() {
                // Ending on its own opens the next page with no action, while a tap on the advert
                // passes its action URL on as intent data.
                openNextPage(null);
            }

            @Override
            public void onActionClicked(String action) {
                openNextPage(action);
            }
        });
        widget.setFile(mediaFile);
        widget.setAction(bean.getUrl());
        // The advert shows for what is left of its duration: with a duration of 5000 and 1200 ms
        // elapsed since initData, the widget gets 3800.
        widget.setShowDuration(
                bean.getDuration() -
                        (System.currentTimeMillis() - startTime)
        );
        // The widget observes this activity's lifecycle and is added over the whole root layout,
        // so it covers the quote and logo.
        getLifecycle().addObserver(widget);
        rootLayout.addView(widget, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        return true;
    }

    /**
     * 选择下一页显示
     */
    public final void openNextPage(final String action) {
        // Signed-out users go straight to login; signed-in users wait for the user config request
        // before any page opens.
        if (UserManager.getInstance().isLoggedIn()) {
            disposables2.add(
                    HttpTool.requestWithCallback(
                            new UserConfigRequest(),
                            new ResponseCallback<AbTestWrapper>() {
                                @Override
                                public void onStart(int tag) {

                                }

                                @Override
                                public void onSuccess(AbTestWrapper response) {
                                    Intent intent = new Intent(activity, IndexActivity.class);
                                    // Only when the A/B status is not 1 and its type is 1 does the
                                    // evaluation index open, with the type and isSkip extras, and
                                    // that route drops the advert action; every other result opens
                                    // the main index with the action as data.
                                    if (response.getAbTest().getStatus() != 1) {
                                        if (response.getAbTest().getType() == 1) {
                                            Intent evaluationIntent = new Intent(activity, EvaluationIndexActivity.class);
                                            evaluationIntent.putExtra("type", response.getAbTest().getType());
                                            evaluationIntent.putExtra("isSkip", true);
                                            startActivity(evaluationIntent);
                                        } else {
                                            if (!TextUtils.isEmpty(action)) {
                                                intent.setData(Uri.parse(action));
                                            }
                                            startActivity(intent);
                                        }

                                    } else {
                                        if (!TextUtils.isEmpty(action)) {
                                            intent.setData(Uri.parse(action));
                                        }
                                        startActivity(intent);
                                    }

                                    // Runs after either start call, closing the splash with its
                                    // exit animation and no enter animation for the next page.
                                    finish();
                                    overridePendingTransition(0, R.anim.out_splash);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMessage) {
                                    // A failed config request still leaves the splash, opening the
                                    // main index without the advert action.
                                    startActivity(new Intent(activity, IndexActivity.class));
                                    finish();
                                    overridePendingTransition(0, R.anim.out_splash);
                                }

                                @Override
                                public void onProgress(int progress) {
                                }
                            }
                    )
            );

        } else {
            Intent intent = new Intent(activity, LoginActivity.class);

            if (!TextUtils.isEmpty(action)) {
                intent.setData(Uri.parse(action));
            }

            startActivity(intent);
            finish();
            overridePendingTransition(0, R.anim.out_splash);
        }
    }

    /**
     * 显示文案及人名动画
     */
    public final void startAnimations() {
        // 文案
        this.titleView.setText(AppStore.getInstance().getString(
                CONTENT_KEY,
                DEFAULT_CONTENT
        ));
        // 人名
        this.authorView.setText(AppStore.getInstance().getString(
                AUTHOR_KEY,
                DEFAULT_AUTHOR
        ));

        // The quote slides in from the left and the author from the right, each fading in over
        // 1000 ms, while the logo fades in over 250 ms.
        AnimatorSet topAnimatorSet = new AnimatorSet();
        topAnimatorSet.setDuration(1000);
        topAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(titleView, "translationX", -100f, 0f),
                ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f)
        );
        topAnimatorSet.start();

        AnimatorSet bottomAnimatorSet = new AnimatorSet();
        bottomAnimatorSet.setDuration(1000);
        bottomAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(authorView, "translationX", 100f, 0f),
                ObjectAnimator.ofFloat(authorView, "alpha", 0f, 1f)
        );
        bottomAnimatorSet.start();

        ViewAnimators.alphaWithDuration(
                findViewById(R.id.image_view_logo),
                250L,
                0f, 1f)
                .start();
    }

}
