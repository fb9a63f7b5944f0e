/*
 * Shows the current child's avatar, frame, medal, name and available points in a home-page top bar
 * that fades in as an AppBarLayout collapses, and shows a circular progress bar while uploads run.
 * The constructor inflates the layout, turns clicks off and calls initObservers. initObservers
 * registers one UploadListener with each of three upload singletons, and their callbacks hop to
 * the main thread to drive the progress bar. onOffsetChanged turns the scroll offset into alpha
 * and allows clicks only above half opacity. setChildBean fills the views, and taps on the switch
 * button and the score lead to child switching and the exchange screen. onDetachedFromWindow
 * clears pending updates, while onDestroy, which runs only if the widget is added as an observer
 * of a Lifecycle, disposes them for good and unregisters the listeners.
 */
package com.ixrorel.promise.widgets.task;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.rx.ItemCounter;

import app.common.EmptyListAdapter;
import app.common.HomeworkUploadManager;
import app.common.RequestCallback;
import app.common.ReviewResultList;

import app.bean.ContentDraft;

import app.binding.ChildBinder;


import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import app.event.ChildHolder;

import app.share.ChildSwitchDialog;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.beans.course.HomeworkSubmitBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.EmptyBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

/**
 * 首页的顶部导航
 */
public class IndexTopNavigationWidget extends FrameLayout implements AppBarLayout.OnOffsetChangedListener, LifecycleObserver {

    /**
     * Scroll distance in pixels (30dp) over which alpha rises from 0 to 1 in onOffsetChanged.
     */
    public int fadeDistance;
    /**
     * Collapse distance in pixels (130dp) the app bar must travel before the fade starts.
     */
    public float fadeOffset;


    public SimpleDraweeView avatarView;
    public TextView nameText;
    public ImageButton switchButton;
    public SimpleDraweeView avatarDressView;
    public TextView totalScoreText;
    public CircleProgressBar progressBar;
    public SimpleDraweeView medalIconView;

    /**
     * Holds every main-thread update posted by the upload listeners. clear() on detach cancels
     * pending ones and keeps the container usable. dispose() in onDestroy is final, and any later
     * add is disposed at once.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The three listener fields keep the exact instances registered in initObservers, so onDestroy
     * can remove those same objects.
     */
    public RequestCallback<ReviewResultBean> reviewResultListener;
    public RequestCallback<EmptyBean> emptyBeanListener;
    public RequestCallback<HomeworkSubmitBean> homeworkSubmitListener;

    public IndexTopNavigationWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public IndexTopNavigationWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTopNavigationWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Top padding reserves room under the status bar; when the reported height is 0, the
        // page_padding_top dimension is used instead.
        int statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        // 顶部内边距
        int paddingTop = statusBarHeight == 0 ?
                context.getResources().getDimensionPixelSize(R.dimen.page_padding_top) : statusBarHeight;


        setPadding(0, paddingTop, 0, 0);
        // The minimum height covers the page top padding plus a 50dp content row.
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.page_padding_top) + DensityUtils.dpToPxInt(context, 50);

        setMinimumHeight(minHeight);

        fadeDistance = DensityUtils.dpToPxInt(context, 30);
        fadeOffset = DensityUtils.dpToPx(context, 130.0F);

        // Inflating with this as root and attachToRoot true puts the layout inside this
        // FrameLayout, so the findViewById calls below can reach its views.
        LayoutInflater.from(context).inflate(R.layout.layout_index_navigation, this, true);

        avatarView = findViewById(R.id.iv_avatar);
        avatarDressView = findViewById(R.id.iv_avatar_dress);
        nameText = findViewById(R.id.tv_name);
        totalScoreText = findViewById(R.id.tv_total_score);
        switchButton = findViewById(R.id.btn_switch);
        progressBar = findViewById(R.id.progress_bar);
        medalIconView = findViewById(R.id.child_medal_icon);
        switchButton.setOnClickListener(this::onSwitchClicked);
        totalScoreText.setOnClickListener(this::openExchange);

        // Clicks stay off until the first offset callback finds alpha above 0.5, so the invisible
        // bar cannot steal taps from the content under it.
        setClickable(false);
        switchButton.setClickable(false);
        totalScoreText.setClickable(false);

        // Must run after progressBar is found, because initObservers sets a click listener on it.
        initObservers();

    }

    private void openExchange(View view) {
        getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
    }

    private void onSwitchClicked(View view) {
        // 切换孩子信息
        switchChild();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Alpha ramps linearly once the app bar has collapsed past fadeOffset. At density 1
        // (fadeOffset 130, fadeDistance 30), offset -145 gives (145 - 130) / 30 = 0.5, offset -100
        // gives -1 and is clamped to 0, and offset -200 is clamped to 1.
        float al = (-offset - fadeOffset) / fadeDistance;
        if (al < 0) {
            al = 0;
        } else if (al >= 1) {
            al = 1;
        }
        if (getAlpha() != al)
            setAlpha(al);
        // Clicks are enabled only strictly above half opacity; at exactly 0.5, as in the example
        // above, the bar and both buttons stay non-clickable.
        if (getAlpha() > .5) {
            setClickable(true);
            switchButton.setClickable(true);
            totalScoreText.setClickable(true);
        } else {
            setClickable(false);
            switchButton.setClickable(false);
            totalScoreText.setClickable(false);
        }
    }

    /**
     * After dispose() any callback that still arrives has its update disposed at once, and the
     * three listeners are then removed from their singletons.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // 释放事件
        disposables.dispose();
        // 释放监听
        ReviewResultList.getInstance().removeListener(reviewResultListener);
        EmptyListAdapter.getInstance().removeListener(emptyBeanListener);
        HomeworkUploadManager.getInstance().removeListener(homeworkSubmitListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Uses clear() rather than dispose(), so the widget can be attached again and still
        // receive upload updates through the listeners that stay registered.
        disposables.clear();
    }

    public void setChildBean(ChildDetailBean childBean) {
        // A null bean leaves every view as it was.
        if (childBean != null) {
            if (childBean.getAvatars() != null) {
                ChildBinder.bindAvatar(childBean, avatarView);
            }
            // The dress frame shows only when the border cover has a non-empty origin URL;
            // otherwise it is hidden so a previous child's frame does not linger.
            if (childBean.getBorderCovers() != null && !TextUtils.isEmpty(childBean.getBorderCovers().getOrigin())) {
                avatarDressView.setVisibility(VISIBLE);
                avatarDressView.setImageURI(childBean.getBorderCovers().getOrigin());
            } else {
                avatarDressView.setVisibility(GONE);
            }

            if (childBean.getMedalCovers() == null) {
                // Without medal covers, a res: URI built from the drawable id loads the bundled
                // default medal into the drawee.
                medalIconView.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.icon_default_medal)).build());
            } else {
                medalIconView.setImageURI(childBean.getMedalCovers().getOrigin());
            }

            nameText.setText(childBean.getName());
            if (childBean.getChildIntegralData() != null) {
                // Without integral data the score text keeps its old value; an available amount of
                // 120 shows as "120分".
                totalScoreText.setText(String.format(Locale.CHINA, "%d分", childBean.getChildIntegralData().getAvailableAmount()));
            }

            // The switch button appears only when ItemCounter.count() is above 1, so switchChild
            // is reachable only in that case.
            if (ItemCounter.count() > 1) {
                switchButton.setVisibility(VISIBLE);
            } else {
                switchButton.setVisibility(GONE);
            }
        }
    }

    public final void switchChild() {
        // With exactly two, the child at index 1 of UserManager's children list is posted at once
        // in a ChildHolder, so that list must hold at least two entries. Any other count opens the
        // bottom dialog instead.
        if (ItemCounter.count() == 2) {
            // 孩子只有两个,直接切换
            ChildDetailBean otherChild = UserManager.getInstance().getChildren().get(1);
            EventBus.getDefault().post(new ChildHolder(0, otherChild));
        } else {
            // 其他情况以对话框方式显示
            ChildSwitchDialog childSwitchDialog = new ChildSwitchDialog(getContext(), R.style.DialogBottom);
            childSwitchDialog.show();
        }
        // The analytics event is sent after either path.
        MobclickAgent.onEvent(getContext(), "switch-child", "兑换编辑");
    }

    /**
     * 初始化上传视频的观察者
     */
    public final void initObservers() {
        // 初始化监听
        reviewResultListener = new UploadListener<>();
        emptyBeanListener = new UploadListener<>();
        homeworkSubmitListener = new UploadListener<>();
        ReviewResultList.getInstance().addListener(reviewResultListener);
        EmptyListAdapter.getInstance().addListener(emptyBeanListener);
        HomeworkUploadManager.getInstance().addListener(homeworkSubmitListener);
        // Tapping the progress bar opens the upload screen with a fade-in/fade-out animation.
        progressBar.setOnClickListener(this::launchUploadActivity);
    }

    private void launchUploadActivity(View view) {
        Intent intent = new Intent(getContext(), VideoUploadActivity.class);
        Bundle bundle = ActivityOptions.makeCustomAnimation(
                getContext(),
                R.anim.anim_alpha_in,
                R.anim.anim_alpha_out
        ).toBundle();
        getContext().startActivity(intent, bundle);
    }

    /**
     * A non-static inner class, so it uses the enclosing widget's progressBar and disposables.
     * Each callback wraps its value in Observable.just and observes on the Android main thread
     * before touching views. The subscription goes into disposables, so clear or dispose cancels
     * updates not yet delivered.
     */
    public class UploadListener<T extends Parcelable> implements RequestCallback<T> {
        @Override
        public void onProgress(ContentDraft topicDraft, float progress) {
            disposables.add(Observable.just(progress)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setProgressValue));
        }

        @Override
        public void onSubscribe(Disposable d, ContentDraft topicDraft) {
            // 开始提交
            disposables.add(Observable.just(topicDraft)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showProgress));
        }

        @Override
        public void onError(ContentDraft requestKey, Throwable error) {
            // The emitted 0 only triggers hideProgress; a failure hides the bar and the error
            // itself is not shown.
            disposables.add(Observable.just(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::hideProgress, Throwable::printStackTrace));
        }

        @Override
        public void onSuccess(ContentDraft topicDraft, T resultBean) {
            disposables.add(Observable.just(resultBean)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::hideProgressAfterResult, Throwable::printStackTrace));
        }


        private void showProgress(ContentDraft draft) throws Throwable {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(0);
        }

        private void hideProgress(Integer integer) throws Throwable {
            progressBar.setVisibility(GONE);
        }

        private void setProgressValue(Float progress) throws Throwable {
            // intValue truncates, so a progress of 42.9 shows as 42.
            progressBar.setProgress(progress.intValue());
        }

        private void hideProgressAfterResult(Parcelable resultBean) throws Throwable {
            progressBar.setVisibility(GONE);
        }
    }
}
