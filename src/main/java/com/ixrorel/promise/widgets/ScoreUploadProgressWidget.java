/*
 * Displays one task's upload and review state as a cover with a circular progress bar, an error
 * label, or a signed score. bindTask draws the state stored in the TaskBean's position and record.
 * When the given taskId matches the bean, bindTask also registers the widget's single listener
 * with the ReviewResultList singleton. Listener callbacks decide which task an event belongs to
 * and ignore events for other tasks. Matching events are moved to the main thread, where the views
 * are updated and the new position is written back into the task, so a later bindTask redraws the
 * same state. Attaching re-registers the listener; detaching removes it and disposes of any
 * pending update.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.RequestCallback;
import app.common.ReviewResultList;

import app.bean.ContentDraft;

import app.json.GsonProvider;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.view.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;

/**
 * 发布任务的进度控件
 */
public class ScoreUploadProgressWidget extends ConstraintLayout {

    public SimpleDraweeView coverView;
    public TextView fractionText, errorText;
    public CircleProgressBar progressBar;
    /**
     * The bean from the last bindTask; the listener writes positions 0, 2 or -1 into it as events
     * arrive.
     */
    public TaskBean task;

    /**
     * Relies on the child views found in the constructor. The listener is added only when taskId
     * equals the bean's own id.
     */
    public void bindTask(@NonNull TaskBean bean, @Nullable String taskId) {
        this.taskId = taskId;
        if (taskId != null && taskId.equals(bean.getTaskId())) {
            ReviewResultList.getInstance()
                    .addListener(listener);
        }
        this.task = bean;
        if (bean.getRecord() != null) {
            // With a zero score the text is cleared and the cover is loaded; a positive score is
            // written by the branches below.
            if (bean.getRecord().getScore() == 0) {
                fractionText.setText("");
                coverView.setImageURI(bean.getCovers().getUrl());
            }
            // A task result of 1 shows a gold "+score", anything else a grey "-score", e.g. a
            // score of 5 gives "+5" or "-5".
            if (bean.getRecord().getTaskResult() == 1) {
                fractionText.setTextColor(0xffffbb41);
                if (bean.getRecord().getScore() > 0) {
                    fractionText.setText(formatFraction("+", bean.getRecord().getScore()));
                }
            } else {
                fractionText.setTextColor(0xff8d8d8d);
                if (bean.getRecord().getScore() > 0) {
                    fractionText.setText(formatFraction("-", bean.getRecord().getScore()));
                }
            }
            // 处理显示
            switch (bean.getPosition()) {
                // Position 0 means uploading: progress bar and a cover without overlay, with the
                // score hidden but still taking space.
                case 0:
                    errorText.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    fractionText.setVisibility(INVISIBLE);
                    coverView.getHierarchy().setOverlayImage(null);
                    coverView.setImageURI(bean.getCovers().getUrl());
                    coverView.setVisibility(VISIBLE);
                    break;
                // Positions 1 and -1 show the score; the cover stays only when the score is 0.
                // Positions outside 0, 1, -1 and 2 leave every visibility unchanged.
                case 1:
                case -1:
                    coverView.setVisibility(bean.getRecord().getScore() == 0 ? VISIBLE : GONE);
                    errorText.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    fractionText.setVisibility(VISIBLE);
                    break;
                // Position 2 means failed: the cover gets a dark overlay and the error text is
                // shown.
                case 2:
                    errorText.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    fractionText.setVisibility(INVISIBLE);
                    coverView.getHierarchy().setOverlayImage(getResources().getDrawable(R.color.color_black_70));
                    coverView.setImageURI(bean.getCovers().getUrl());
                    coverView.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * A fixed locale keeps the digit formatting independent of the device setting, e.g. ("+", 12)
     * gives "+12".
     */
    public final String formatFraction(String prefix, int score) {
        return String.format(java.util.Locale.CHINA, "%s%d", prefix, score);
    }

    /**
     * The id this widget listens for; isStaleTask and onAttachedToWindow compare it with the bound
     * task's id.
     */
    public String taskId;
    public RequestCallback<ReviewResultBean> listener;
    /**
     * The latest queued main-thread update; each callback disposes of the previous one so only the
     * newest state reaches the views.
     */
    public Disposable disposable;

    @Override
    public void onDetachedFromWindow() {
        // Disposing here stops an already queued update from touching the views after detach.
        ReviewResultList.getInstance().removeListener(listener);
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes then re-adds the same listener object, so a registration dropped in
        // onDetachedFromWindow is restored when the view is attached again.
        if (taskId != null && task != null && taskId.equals(task.getTaskId())) {
            ReviewResultList.getInstance().removeListener(listener);
            ReviewResultList.getInstance().addListener(listener);
        }
    }

    public ScoreUploadProgressWidget(Context context) {
        this(context, null, 0);
    }

    public ScoreUploadProgressWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreUploadProgressWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated layout must contain the four ids looked up below, or those fields stay
        // null.
        LayoutInflater.from(context).inflate(R.layout.widget_score_upload_progress, this);
        setBackgroundResource(R.drawable.shape_o_ffffff);
        fractionText = findViewById(R.id.tv_fraction);
        progressBar = findViewById(R.id.progress_bar);
        coverView = findViewById(R.id.video_cover);
        errorText = findViewById(R.id.tv_error);
        // One listener instance is created per widget. The same object is passed to addListener
        // and removeListener, so removal matches the registration.
        listener = new RequestCallback<ReviewResultBean>() {

            @Override
            public void onSubscribe(Disposable disposable, ContentDraft contentDraft) {
            }

            // Runs on the main thread. The view switch happens only when the bar is not yet
            // visible, so repeated ticks just update the value. The float is truncated, e.g. 42.9
            // becomes 42.
            private void showProgress(Float aFloat) throws Throwable {
                if (progressBar.getVisibility() != VISIBLE) {
                    coverView.getHierarchy().setOverlayImage(null);
                    coverView.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    fractionText.setVisibility(INVISIBLE);
                }
                errorText.setVisibility(INVISIBLE);
                task.setPosition(0);
                progressBar.setProgress(aFloat.intValue());
            }

            // Stores position 2 so a later bindTask redraws the failed layout.
            private void showFailed(ContentDraft draft) throws Throwable {
                coverView.getHierarchy().setOverlayImage(getResources().getDrawable(R.color.color_black_70));
                progressBar.setVisibility(GONE);
                errorText.setVisibility(VISIBLE);
                fractionText.setVisibility(INVISIBLE);
                task.setPosition(2);
            }

            // Shows whatever score text is already set; position -1 is drawn by bindTask like
            // position 1.
            private void showFinished(ContentDraft draft) throws Throwable {
                coverView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                fractionText.setVisibility(VISIBLE);
                task.setPosition(-1);
            }

            // Returns true when no id is being watched, when the event's id is null or differs
            // from taskId, or when the bound task's id differs. For example, with taskId "a" and
            // the bound task "a", an event for "b" is ignored.
            public final boolean isStaleTask(TaskBean taskBean) {
                if (taskId == null) return true;
                if (taskBean.getTaskId() == null || !taskBean.getTaskId().equals(taskId)
                        || task == null || !taskBean.getTaskId().equals(task.getTaskId())) {
                    return true;
                }
                return false;
            }


            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {
                // The draft summary is JSON for a TaskBean; it is decoded only to learn which task
                // this progress event belongs to.
                TaskBean taskBean = GsonProvider.createGson().fromJson(contentDraft.getSummary(), TaskBean.class);
                if (isStaleTask(taskBean)) {
                    return;
                }
                if (disposable != null) disposable.dispose();
                // Posts the value to the Android main thread, where view changes are allowed;
                // errors are only printed.
                disposable = Observable.just(progress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aFloat -> showProgress(aFloat), Throwable::printStackTrace);
            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {

                TaskBean taskBean = GsonProvider.createGson().fromJson(contentDraft.getSummary(), TaskBean.class);
                if (isStaleTask(taskBean)) {
                    return;
                }
                if (disposable != null) disposable.dispose();
                disposable = Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(draft -> showFailed(draft), Throwable::printStackTrace);
            }

            @Override
            public void onSuccess(ContentDraft contentDraft, ReviewResultBean reviewResultBean) {
                // Here the result bean itself is passed to the id check, so no summary decoding is
                // needed.
                if (isStaleTask(reviewResultBean)) {
                    return;
                }
                if (disposable != null) disposable.dispose();
                disposable = Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(draft -> showFinished(draft), Throwable::printStackTrace);
            }
        };
    }
}
