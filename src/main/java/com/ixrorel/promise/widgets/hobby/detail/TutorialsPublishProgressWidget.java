package com.ixrorel.promise.widgets.hobby.detail;

import app.dialog.AlertDialog2;
import app.dialog.StyledText;
import app.common.RequestCallback;
import app.common.TutorialList;
import app.bean.ContentDraft;
import app.util3.FrescoUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.basic.error.PointException;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

/**
 * Registers itself with TutorialList when it is built. It only unregisters in onDestroy, which
 * runs only if the widget was added to a Lifecycle.
 */
public class TutorialsPublishProgressWidget extends ConstraintLayout implements LifecycleObserver, RequestCallback<TutorialsBean> {
    public CompositeDisposable disposables = new CompositeDisposable();
    public SimpleDraweeView coverView;
    public TextView messageView;
    public ProgressBar progressBar;
    public TextView restartButton;
    public ImageButton stopButton;

    public TutorialsPublishProgressWidget(Context context) {
        this(context, null);
    }

    public TutorialsPublishProgressWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialsPublishProgressWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_group_news_progress, this);
        coverView = findViewById(R.id.iv_avatar);
        messageView = findViewById(R.id.tv_msg);
        progressBar = findViewById(R.id.bar_progress);
        restartButton = findViewById(R.id.btn_restart);
        stopButton = findViewById(R.id.btn_stop);
        // 取消按钮
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        // From here on, every draft TutorialList reports drives this widget until onDestroy.
        TutorialList.getInstance().addListener(this);
    }


    private void onCancelClicked(View view) {
        reset();
    }

    @Override
    public void onProgress(ContentDraft draft, float progress) {
        // View updates go through the main-thread scheduler. Once onDestroy has disposed the
        // composite, further additions are disposed at once, so late callbacks do nothing.
        disposables.add(
                Observable.just(progress)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateProgress)
        );
    }

    /**
     * Truncates toward zero: a progress of 42.9 shows as 42.
     */
    private void updateProgress(Float aFloat) throws Throwable {
        progressBar.setProgress(aFloat.intValue());
    }

    @Override
    public void onSuccess(ContentDraft draft, TutorialsBean bean) {
        disposables.add(
                Observable.just(draft)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPublishComplete)
        );
    }

    private void onPublishComplete(ContentDraft draft) throws Throwable {
        reset();
    }

    @Override
    public void onError(ContentDraft draft, Throwable throwable) {
        // The restart listener keeps the failed draft so it can be enqueued again. reset() clears
        // it.
        disposables.add(
                Observable.just(throwable)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(error -> {
                            restartButton.setOnClickListener(new RestartClickListener(draft));
                            showPublishError(error);
                        })
        );
    }

    /**
     * Only a PointException's own message is shown. Any other error gets the generic failure text.
     */
    private void showPublishError(Throwable throwable) throws Throwable {
        findViewById(R.id.layout_action).setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        stopButton.setVisibility(GONE);
        if (throwable instanceof PointException) {
            messageView.setText(throwable.getMessage());
        } else {
            messageView.setText("发布失败！");
        }
    }

    @Override
    public void onSubscribe(Disposable subscription, ContentDraft bean) {
        // Keeps this subscription and draft so the stop dialog can cancel this upload.
        // 显示进度部件
        disposables.add(
                Observable.just(bean)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                draft -> {
                                    stopButton.setOnClickListener(new StopClickListener(subscription, draft));
                                    showPublishing(draft);
                                },
                                Throwable::printStackTrace
                        )
        );
    }

    /**
     * Starts at 1, the same value reset() leaves, and hides the retry actions while uploading.
     */
    private void showPublishing(ContentDraft bean) throws Throwable {
        progressBar.setProgress(1);
        progressBar.setVisibility(VISIBLE);
        stopButton.setVisibility(VISIBLE);
        findViewById(R.id.layout_action).setVisibility(INVISIBLE);
        // Sets the text only when it differs, so a repeated subscribe does not reassign it.
        if (messageView.getText() == null || !messageView.getText().toString().equals("发布中")) {
            messageView.setText("发布中");
        }
        // Cover priority: first image, then first video's cover, then the upload placeholder
        // drawable.
        if (bean.getImages() != null && bean.getImages().size() > 0) {
            setCover(((ImageBean) bean.getImages().get(0)).getImage());
        } else if (bean.getVideos() != null && bean.getVideos().size() > 0) {
            setCover(((VideoBean) bean.getVideos().get(0)).getVideoCover());
        } else {
            coverView.setImageURI(FrescoUtils.getResourceUri(R.drawable.image_voice_in_upload));
        }
        setVisibility(VISIBLE);
    }

    /**
     * A null cover returns early and leaves whatever image was shown before.
     */
    private void setCover(String cover) {
        if (cover == null) {
            return;
        }
        // Anything starting with "http" (https too) is loaded as a URL. Every other string is
        // treated as a local file path.
        if (cover.startsWith("http")) {
            coverView.setImageURI(cover);
        } else {
            coverView.setImageURI(Uri.fromFile(new File(cover)));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        TutorialList.getInstance().removeListener(this);
        // After this, every disposable added to the composite is disposed immediately.
        disposables.dispose();
    }

    /**
     * 停止按钮 点击事件
     */
    public class StopClickListener implements View.OnClickListener {

        public Disposable disposable;
        public ContentDraft bean;

        public StopClickListener(Disposable disposable, ContentDraft bean) {
            this.disposable = disposable;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // 弹起确认弹窗
            AlertDialog2.AlertBuilder builder = new AlertDialog2.AlertBuilder(
                    getContext()
            );
            builder.msgText = new StyledText("要放弃上传动态吗？");
            builder.cancelText = new StyledText("取消");
            builder.okText = new StyledText("放弃");
            builder.okListener = this::discardPublish;
            builder.create().show();
        }

        /**
         * Order: hide the draft, cancel the queue, reset the view, then dispose the upload
         * subscription when one was given.
         */
        private void discardPublish(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // 修改状态
            bean.setVisible(false);
            // 关闭发布
            TutorialList.getInstance().cancel();
            // reset
            resetWidget(TutorialsPublishProgressWidget.this);
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    public static void resetWidget(TutorialsPublishProgressWidget view) {
        view.reset();
    }

    /**
     * Also detaches stop and restart listeners, so a hidden widget no longer holds the last draft
     * or subscription.
     */
    public final void reset() {
        progressBar.setProgress(1);
        setVisibility(GONE);
        stopButton.setOnClickListener(null);
        restartButton.setOnClickListener(null);
        findViewById(R.id.layout_action).setVisibility(INVISIBLE);
    }

    public class RestartClickListener implements View.OnClickListener {

        public ContentDraft bean;

        public RestartClickListener(ContentDraft bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // Re-enqueues the same draft object that failed. No copy is made here.
            TutorialList.getInstance().enqueue(bean);
        }
    }
}
