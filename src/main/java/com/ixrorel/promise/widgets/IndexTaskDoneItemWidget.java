/*
 * Shows one finished task as a row: title, description, a signed score coloured by the review
 * outcome, and, while its video uploads, a cover image with a progress ring or an error label.
 * setTask fills the views from a TaskBean and registers the shared listener with the UploadManager
 * singleton unless the upload status is -1. The listener turns each upload's extra JSON back into
 * a TaskBean and reacts only when its task id matches the bound task, posting view changes to the
 * main thread. onDetachedFromWindow unregisters the listener and disposes the last stored
 * subscription.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.basic.json.GsonUtil;
import com.app.main.entity.UploadTask;
import com.app.main.request.SubmitTaskRequest;
import com.app.main.upload.UploadListener;
import com.app.main.upload.UploadManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.view.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.Locale;

public class IndexTaskDoneItemWidget extends ConstraintLayout {

    public ImageView statusIcon;
    public TextView titleView;
    public TextView descriptionView;
    public TextView fractionView;
    public CircleProgressBar progressBar;
    public SimpleDraweeView videoCover;
    public TextView errorView;

    /**
     * Holds only the subscription from the most recent upload callback; each callback overwrites
     * it, and onDetachedFromWindow disposes whatever is stored at that moment.
     */
    public Disposable disposable;

    public IndexTaskDoneItemWidget(@NonNull Context context) {
        this(context, null);
    }

    public IndexTaskDoneItemWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTaskDoneItemWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this as the parent so the layout's children are attached directly to the
        // widget; the findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.item_index_task_done, this);
        statusIcon = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        fractionView = findViewById(R.id.tv_fraction);
        progressBar = findViewById(R.id.progress_bar);
        videoCover = findViewById(R.id.video_cover);
        errorView = findViewById(R.id.tv_error);
    }

    /**
     * Bound task; the listener compares upload task ids against it and ignores every callback
     * while it is still null.
     */
    public TaskBean task;

    public void setTask(@NonNull TaskBean task) {
        // Status -1 skips registration; any other status subscribes this widget to upload progress
        // before the views are filled.
        if (task.getUploadStatus() != -1) {
            UploadManager.getInstance().addListener(listener);
        }
        this.task = task;
        if (task.getReviewResult() != null) {
            // A zero score is shown as a plain 0 with the suffix; the branches below only set text
            // for positive scores, so a negative score leaves the fraction text as it was.
            if (task.getReviewResult().getIntegral() == 0) {
                fractionView.setText(buildFractionText("", task.getReviewResult().getIntegral()));
            }
            // Result type 1 gets the done icon, amber text and a plus sign; any other type gets
            // the loss icon, grey text and a minus sign. Example: type 2 with integral 3 shows -3
            // plus the suffix in grey.
            if (task.getReviewResult().getResultType() == 1) {
                statusIcon.setImageResource(R.drawable.icon_index_task_done);
                fractionView.setTextColor(0xFFFFBB41);
                if (task.getReviewResult().getIntegral() > 0) {
                    fractionView.setText(buildFractionText("+", task.getReviewResult().getIntegral()));
                }
            } else {
                statusIcon.setImageResource(R.drawable.icon_index_task_loss);
                fractionView.setTextColor(0xFF8D8D8D);
                if (task.getReviewResult().getIntegral() > 0) {
                    fractionView.setText(buildFractionText("-", task.getReviewResult().getIntegral()));
                }
            }
            videoCover.setImageURI(task.getVideo().getCoverUrl());
            // Visibility is only set when a review result exists, and statuses other than 0, -1, 1
            // and 2 leave the views unchanged. 0 shows cover and progress, -1 and 1 hide all
            // three, 2 shows cover and error.
            switch (task.getUploadStatus()) {
                case 0:
                    // 显示封面图和进度条
                    videoCover.setVisibility(VISIBLE);
                    errorView.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    break;
                case -1:
                case 1:
                    // 隐藏封面图和进度条
                    videoCover.setVisibility(GONE);
                    errorView.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    break;
                case 2:
                    videoCover.setVisibility(VISIBLE);
                    errorView.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    break;
            }
        }
        titleView.setText(task.getTitle());
        descriptionView.setText(task.getDescription());
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the listener keeps the upload manager from calling back into a detached view;
        // disposing stops a pending main-thread update.
        UploadManager.getInstance().removeListener(listener);
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    public UploadListener<SubmitTaskRequest, ReviewResultBean> listener = new UploadListener<SubmitTaskRequest, ReviewResultBean>() {
        @Override
        public void onProgress(UploadTask v, float current) {
            // The upload task's extra string is parsed as a JSON TaskBean; its task id is the only
            // link between an upload and this row.
            Type type = new TypeToken<TaskBean>() {}.getType();
            TaskBean taskBean = (TaskBean) GsonUtil.getInstance().fromJson(v.getExtra(), type);
            if (taskBean == null
                    || task == null
                    || !taskBean.getTaskId().equals(task.getTaskId())) {
                return;
            }
            // observeOn moves the view updates onto the Android main thread whatever thread the
            // upload manager calls from; progress is truncated to an int, so 42.9 shows as 42.
            disposable = Observable.just(current)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(progress -> {

                        videoCover.setImageURI(taskBean.getVideo().getCoverUrl());
                        videoCover.setVisibility(VISIBLE);

                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(progress.intValue());

                    });

        }

        @Override
        public void onSuccess(UploadTask v, SubmitTaskRequest request, ReviewResultBean reviewResultBean) {
            Type type = new TypeToken<TaskBean>() {}.getType();
            TaskBean taskBean = (TaskBean) GsonUtil.getInstance().fromJson(v.getExtra(), type);
            if (taskBean == null
                    || task == null
                    || !taskBean.getTaskId().equals(task.getTaskId())) {
                return;
            }
            // On success both the cover and the progress ring are hidden, the same layout setTask
            // gives status 1.
            disposable = Observable.just(v)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadTask -> {
                        videoCover.setVisibility(GONE);
                        progressBar.setVisibility(GONE);
                    });
        }

        @Override
        public void onFailure(UploadTask v, Throwable e) {
            Type type = new TypeToken<TaskBean>() {}.getType();
            TaskBean taskBean = (TaskBean) GsonUtil.getInstance().fromJson(v.getExtra(), type);
            if (taskBean == null
                    || task == null
                    || !taskBean.getTaskId().equals(task.getTaskId())) {
                return;
            }
            // On failure the cover stays as it was and the error label appears, matching what
            // setTask shows for status 2.
            disposable = Observable.just(v)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadTask -> {
                        progressBar.setVisibility(GONE);
                        errorView.setVisibility(VISIBLE);
                    });
        }
    };

    /**
     * Formats symbol, number and a one-character suffix, then sizes only the last character at
     * 13dp (the true flag means dip units). Example: symbol + and fraction 5 give a
     * three-character string whose span runs from index 2 to 3.
     */
    private SpannableString buildFractionText(String symbol, int fraction) {
        String text = String.format(Locale.CHINA, "%s%d\u5206", symbol, fraction);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
