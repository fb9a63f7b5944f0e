/*
 * Inflates a header overlay that holds a circular progress bar, a change button and an exchange
 * button. Each button opens an activity for the user's current child or, when there is none,
 * offers to create one. Two callbacks registered with singleton listener lists report upload
 * progress; each event is moved to the main thread and switches between showing the progress bar
 * and the change button, and every subscription is held in one shared CompositeDisposable. The
 * ON_DESTROY handler must run to unregister both callbacks and clear that composite. As an app bar
 * offset listener, the widget slides up with the collapsing bar.
 */
package com.ixrorel.promise.widgets.task;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.common.EmptyListAdapter;
import app.common.RequestCallback;
import app.common.ReviewResultList;
import app.dimen.DeviceUtils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChangeHeadImageActivity;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.EmptyBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.CircleProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;

import androidx.annotation.NonNull;

import app.bean.ContentDraft;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import app.listener.ClickListener;

import user.UserManager;

public class IndexTaskHeaderFloatWidget extends ConstraintLayout implements LifecycleObserver, AppBarLayout.OnOffsetChangedListener {

    public final CircleProgressBar progressBar;
    public final ImageButton changeButton;

    public final Button exchangeButton;

    /**
     * Shared by every main-thread hop in both callbacks. Each callback event adds one subscription
     * here, and onDestroy clears them all, which drops any update not yet delivered.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Written only by setChild, which uses it to skip repeated calls; the click handlers read the
     * current child from UserManager instead.
     */
    public ChildDetailBean child;

    /**
     * Registered with ReviewResultList in initListeners and removed in onDestroy; the same
     * instance must be passed to both calls so that removal finds it.
     */
    public RequestCallback<ReviewResultBean> reviewResultListener;

    /**
     * Counterpart registered with EmptyListAdapter, with the same pairing rule in onDestroy.
     */
    public RequestCallback<EmptyBean> emptyBeanListener;

    public IndexTaskHeaderFloatWidget(Context context) {
        this(context, null, 0);
    }

    public IndexTaskHeaderFloatWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTaskHeaderFloatWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this widget as root attaches the layout's views to it, so the
        // findViewById calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.widget_index_task_header_float, this);
        // 获取控件
        progressBar = findViewById(R.id.progress);
        changeButton = findViewById(R.id.btn_change);
        // 设置图片上边距
        ViewGroup.MarginLayoutParams avatarLayoutParams = (LayoutParams) changeButton.getLayoutParams();
        // With no reported status bar height the button sits 30 dp down; otherwise it clears the
        // status bar by 10 more pixels, e.g. a 72 px bar gives an 82 px top margin. The cast
        // expects the button's params to be ConstraintLayout.LayoutParams.
        avatarLayoutParams.topMargin = DeviceUtils.getStatusBarHeight(context) == 0 ? DensityUtils.dpToPxInt(context, 30) : DeviceUtils.getStatusBarHeight(context) + 10;
        changeButton.setLayoutParams(avatarLayoutParams);

        exchangeButton = findViewById(R.id.btn_exchange);

        // 点击事件
        changeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Reads the current child at click time, not the child field, so the branch
                // follows whatever UserManager holds now.
                ChildDetailBean child = UserManager.getInstance().getCurrentChild();
                if (child != null) {
                    Intent intent = new Intent(context, ChangeHeadImageActivity.class);
                    // Passing the whole child object as the "childBean" extra requires
                    // ChildDetailBean to be Parcelable or Serializable.
                    intent.putExtra("childBean", child);
                    context.startActivity(intent);
                    // The slide-in transition can only be overridden from an Activity, so other
                    // contexts get the default animation; 0 turns the exit animation off.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.anim_bottom_in, 0);
                    }

                } else {
                    // With no child profile, a two-button dialog is shown, and only its confirm
                    // action dismisses it and opens CreateChildFileActivity.
                    StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
                    builder.msgText = new StyledText("是否要创建孩子档案？");
                    builder.titleText = new StyledText("还没有孩子档案");
                    builder.cancelText = new StyledText("取消", true);
                    builder.okText = new StyledText("创建", true);
                    builder.okListener = (dialog, which) -> {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, CreateChildFileActivity.class));
                    };
                    builder.show();
                }

                // Logged after either branch, so the analytics event counts every click of the
                // change button whether or not a child exists.
                MobclickAgent.onEvent(IndexTaskHeaderFloatWidget.this.getContext().getApplicationContext(), "index_click", "更换头图");
            }
        });
        exchangeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same child check as the change button, but this path sends no extras and logs no
                // analytics event.
                ChildDetailBean child = UserManager.getInstance().getCurrentChild();
                if (child != null) {
                    Intent intent = new Intent(getContext(), ExchangeActivity.class);
                    context.startActivity(intent);
                    if (context instanceof Activity)
                        ((Activity) context).overridePendingTransition(R.anim.anim_bottom_in, 0);
                } else {
                    StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
                    builder.msgText = new StyledText("是否要创建孩子档案？");
                    builder.titleText = new StyledText("还没有孩子档案");
                    builder.cancelText = new StyledText("取消", true);
                    builder.okText = new StyledText("创建", true);
                    builder.okListener = (dialog, which) -> {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, CreateChildFileActivity.class));
                    };
                    builder.show();
                }
            }
        });

        // 监听审核结果
        initListeners();
    }

    /**
     * Builds the two progress callbacks, registers them with their singleton lists and makes the
     * progress bar clickable. Because the method is final, a subclass cannot override what the
     * constructor runs here.
     */
    public final void initListeners() {
        reviewResultListener = new RequestCallback<ReviewResultBean>() {
            @Override
            public void onSubscribe(Disposable d, ContentDraft contentDraft) {
                // Views must be touched on the main thread, so each callback wraps its value in
                // Observable.just and observes it on the main thread, whatever thread delivered
                // the callback.
                disposables.add(Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> startProgress(item)));
            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {
                // The float progress is carried across and truncated by intValue in
                // updateProgress, e.g. 42.9 becomes 42.
                disposables.add(Observable.just(progress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> updateProgress(item)));
            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {
                // The emitted 1 only triggers the handler, and its value is unused. Errors thrown
                // while updating views are printed instead of reaching RxJava's global error
                // handler.
                disposables.add(Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> hideProgressShowButton(item), error -> error.printStackTrace()));
            }

            @Override
            public void onSuccess(ContentDraft contentDraft, ReviewResultBean reviewResultBean) {
                disposables.add(Observable.just(reviewResultBean)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> finishProgress(item), error -> error.printStackTrace()));
            }

            private void finishProgress(ReviewResultBean item) throws Throwable {
                progressBar.setVisibility(GONE);
                changeButton.setVisibility(VISIBLE);
            }

            // Hides the change button with INVISIBLE rather than GONE, so it keeps its space in
            // the layout while the bar shows, starting from 0.
            private void startProgress(ContentDraft item) throws Throwable {
                progressBar.setVisibility(VISIBLE);
                changeButton.setVisibility(INVISIBLE);
                progressBar.setProgress(0);
            }

            private void updateProgress(Float item) throws Throwable {
                progressBar.setProgress(item.intValue());
                // Hiding the button again on every tick keeps it hidden even if setChild or
                // updateButtons showed it during the upload.
                changeButton.setVisibility(INVISIBLE);
            }

            private void hideProgressShowButton(Integer item) throws Throwable {
                // Resets progress to -1 before hiding the bar, unlike finishProgress, which leaves
                // the last value in place.
                progressBar.setProgress(-1);
                progressBar.setVisibility(GONE);
                changeButton.setVisibility(VISIBLE);
            }
        };
        // Mirrors reviewResultListener for the EmptyBean result type; here error and success end
        // the same way, hiding the bar and showing the change button again.
        emptyBeanListener = new RequestCallback<EmptyBean>() {
            @Override
            public void onSubscribe(Disposable d, ContentDraft contentDraft) {
                disposables.add(Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> startProgress(item)));
            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {
                disposables.add(Observable.just(progress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> updateProgress(item)));

            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {
                disposables.add(Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> finishProgress(item)));
            }

            @Override
            public void onSuccess(ContentDraft contentDraft, EmptyBean reviewResultBean) {
                disposables.add(Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> finishProgressOnSuccess(item)));
            }

            private void finishProgress(ContentDraft item) throws Throwable {
                progressBar.setVisibility(GONE);
                changeButton.setVisibility(VISIBLE);
            }

            private void updateProgress(Float item) throws Throwable {
                progressBar.setProgress(item.intValue());
                changeButton.setVisibility(INVISIBLE);
            }

            private void startProgress(ContentDraft item) throws Throwable {
                progressBar.setVisibility(VISIBLE);
                changeButton.setVisibility(INVISIBLE);
                progressBar.setProgress(0);
            }

            private void finishProgressOnSuccess(ContentDraft item) throws Throwable {
                progressBar.setVisibility(GONE);
                changeButton.setVisibility(VISIBLE);
            }
        };
        // Registration happens in the constructor, so every widget created adds listeners to these
        // singletons until its onDestroy runs.
        ReviewResultList.getInstance().addListener(reviewResultListener);
        EmptyListAdapter.getInstance().addListener(emptyBeanListener);
        // 点击进度条
        progressBar.setOnClickListener(view -> openVideoUpload(view));
    }

    /**
     * Runs on the ON_DESTROY event of a lifecycle this widget observes. It unregisters the same
     * callback instances and clears pending main-thread deliveries, so none of them touch views
     * afterwards.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // 取消监听
        ReviewResultList.getInstance().removeListener(reviewResultListener);
        EmptyListAdapter.getInstance().removeListener(emptyBeanListener);
        // 释放资源
        disposables.clear();
    }

    /**
     * 打开视频上传页面
     */
    private void openVideoUpload(View view) {
        Intent intent = new Intent(getContext(), VideoUploadActivity.class);
        // The custom enter and exit animations are passed as activity options rather than through
        // overridePendingTransition, so no Activity cast is needed here.
        Bundle bundle = ActivityOptions.makeCustomAnimation(getContext(), R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
        getContext().startActivity(intent, bundle);
    }


    public void setChild(ChildDetailBean child) {
        // Skips repeated calls for an equal child. Any other value, null included, is stored and
        // makes both buttons visible again.
        if (this.child != null && this.child.equals(child))
            return;
        this.child = child;
        changeButton.setVisibility(View.VISIBLE);
        exchangeButton.setVisibility(View.VISIBLE);

    }

    /**
     * Hides with INVISIBLE, so both buttons keep their layout space; passing false shows them.
     */
    public void updateButtons(boolean hide){
        changeButton.setVisibility(hide? View.INVISIBLE:View.VISIBLE);
        exchangeButton.setVisibility(hide? View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Only zero or negative offsets move the widget, so it rises by the same number of pixels
        // as the collapsing app bar, e.g. -120 shifts it 120 px up. Positive offsets leave its
        // translation as it was.
        if (verticalOffset <= 0)
            setTranslationY(verticalOffset);
    }
}
