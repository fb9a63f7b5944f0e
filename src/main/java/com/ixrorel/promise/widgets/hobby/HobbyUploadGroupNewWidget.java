/*
 * Shows the state of a hobby post upload in a small bar: a publish button when idle, a progress
 * ring with a cover while a draft uploads, and a message with restart and cancel buttons after a
 * failure. The constructor registers one UploadCallback with each of three upload singletons
 * (group news, teacher review, homework), and onDestroy removes them again. All callbacks share
 * the widget's single disposable, so each new event cancels the still pending view update of the
 * previous one. Publishing goes through moreListener and, when tasks are set, a confirm dialog.
 */
package com.ixrorel.promise.widgets.hobby;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.common.GroupNewsListAdapter;
import app.common.HomeworkUploadManager;
import app.common.RequestCallback;
import app.common.TeacherReviewList;
import app.bean.ContentDraft;
import app.datepicker.HobbyDetailDialog;
import app.dimen.CollectionUtils;
import app.event.CountHolder;
import app.util3.FrescoUtils;

import com.ixrorel.basic.error.PointException;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.HomeworkSubmitBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.CircleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import app.listener.ClickListener;

import java.io.File;
import java.util.List;

public class HobbyUploadGroupNewWidget extends ConstraintLayout implements LifecycleObserver {

    public interface MoreListener {
        void onMoreRequested();
    }

    public ImageButton publishButton;
    public CircleProgressBar progressBar;
    public SimpleDraweeView coverView;
    public TextView messageView;
    public ImageButton restartButton;
    public ImageButton cancelButton;
    /**
     * Tasks chosen for publishing; their count decides whether publish asks the host for more
     * right away, which cover the dialog shows and which CountHolder value dialog option 1 posts.
     */
    public List<HobbyTaskBean> tasks;
    public MoreListener moreListener;
    /**
     * Handle of the latest main-thread view update; every callback event disposes and replaces it,
     * and onDestroy disposes it.
     */
    public Disposable disposable;
    public RequestCallback<GroupNewsBean> newsCallback;
    public RequestCallback<TeacherReviewsBean> reviewCallback;
    public RequestCallback<HomeworkSubmitBean> submitCallback;
    public UploadListener uploadListener;

    public HobbyUploadGroupNewWidget(Context context) {
        this(context, null);
    }

    public HobbyUploadGroupNewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyUploadGroupNewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views are looked up right after inflation, so the layout must contain all six ids or
        // the later visibility calls fail with a null reference.
        LayoutInflater.from(context).inflate(R.layout.widget_hobby_upload_group_new, this);
        setBackgroundResource(R.drawable.bg_hobby_send_group_news);
        publishButton = findViewById(R.id.btn_publish);
        progressBar = findViewById(R.id.progress_bar);
        coverView = findViewById(R.id.iv_avatar);
        messageView = findViewById(R.id.tv_msg);
        restartButton = findViewById(R.id.btn_restart);
        cancelButton = findViewById(R.id.btn_cancel);
        // A no-op listener makes the whole bar clickable, so taps on its background are consumed
        // here instead of reaching views behind it.
        setOnClickListener(HobbyUploadGroupNewWidget::ignoreClick);
        cancelButton.setOnClickListener((view) -> showPublishOnly(view));
        findViewById(R.id.btn_publish).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Without a moreListener, publish does nothing even when tasks are set.
                if (moreListener == null) {
                    return;
                }
                // With no tasks the host is asked for more directly; with one or more, a confirm
                // dialog is shown first.
                if (CollectionUtils.sizeOf(tasks) == 0) {
                    moreListener.onMoreRequested();
                    return;
                }
                showConfirmDialog();
            }
        });
        // Each singleton gets its own callback instance, kept in a field so the same object can be
        // passed to removeListener in onDestroy.
        newsCallback = new UploadCallback<>();
        GroupNewsListAdapter.getInstance().addListener(newsCallback);
        reviewCallback = new UploadCallback<>();
        TeacherReviewList.getInstance().addListener(reviewCallback);
        submitCallback = new UploadCallback<>();
        HomeworkUploadManager.getInstance().addListener(submitCallback);
    }

    private static void ignoreClick(View view) {
    }


    /**
     * Runs only if this widget has been added as an observer of a lifecycle; otherwise the three
     * callbacks stay registered with the singletons.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        GroupNewsListAdapter.getInstance().removeListener(newsCallback);
        TeacherReviewList.getInstance().removeListener(reviewCallback);
        HomeworkUploadManager.getInstance().removeListener(submitCallback);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void setMoreListener(MoreListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setTasks(List<HobbyTaskBean> tasks) {
        this.tasks = tasks;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public final void showConfirmDialog() {
        HobbyDetailDialog.Builder builder = new HobbyDetailDialog.Builder(getContext());
        builder.clickListener = (dialogInterface, i) -> onDialogClick(dialogInterface, i);
        // The dialog gets a cover only when exactly one task is set, taken from that task; with
        // several tasks no cover is passed.
        if (CollectionUtils.sizeOf(tasks) == 1) {
            builder.cover = tasks.get(0).getCovers();
        }
        builder.create().show();
    }

    private void onDialogClick(DialogInterface dialogInterface, int id) {
        // The dialog is dismissed before the listener check, so it closes even when no
        // moreListener is set.
        dialogInterface.dismiss();
        if (moreListener == null) {
            return;
        }
        // Button id 1 posts a CountHolder event, 0 when exactly one task is set and -1 otherwise;
        // id 2 asks the host for more; any other id only closes the dialog.
        switch (id) {
            case 1:
                if (tasks.size() == 1) {
                    EventBus.getDefault().post(new CountHolder(0));
                } else {
                    EventBus.getDefault().post(new CountHolder(-1));
                }
                break;
            case 2:
                moreListener.onMoreRequested();
                break;
        }
    }

    /**
     * Strings starting with http load as remote URIs and anything else as a local file path, e.g.
     * a path under the app's storage becomes a file URI; null keeps the current image.
     */
    private void setCover(String cover) {
        if (cover == null) {
            return;
        }
        if (cover.startsWith("http")) {
            coverView.setImageURI(cover);
        } else {
            coverView.setImageURI(Uri.fromFile(new File(cover)));
        }
    }

    /**
     * Returns the bar to its idle look after a failure, with the same visibilities that
     * showUploaded sets.
     */
    private void showPublishOnly(View view) {
        publishButton.setVisibility(VISIBLE);
        restartButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        coverView.setVisibility(GONE);
        messageView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Restart action after a failed upload: re-enqueues the draft into the manager picked by its
     * code; codes other than 3, 5 and 8 do nothing.
     */
    public static class TaskClickListener implements OnClickListener {

        public final ContentDraft task;

        public TaskClickListener(ContentDraft task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // 3: group news, 5: teacher review, 8: homework
            switch (task.getCode()) {
                case 3:
                    GroupNewsListAdapter.getInstance().enqueue(task);
                    break;
                case 5:
                    TeacherReviewList.getInstance().enqueue(task);
                    break;
                case 8:
                    HomeworkUploadManager.getInstance().enqueue(task);
                    break;
            }
        }
    }

    public interface UploadListener {
        void onUploadStarted();
    }

    /**
     * Bridges upload manager events to the widget's views: each event first disposes the shared
     * disposable, then subscribes a one-item Observable on the Android main thread that runs the
     * matching view update.
     */
    public class UploadCallback<T extends Parcelable> implements RequestCallback<T> {

        @Override
        public void onSuccess(ContentDraft data, T value) {
            if (disposable != null) {
                disposable.dispose();
            }
            // The upload listener is notified when a success is reported, before the bar returns
            // to idle.
            if (uploadListener != null) {
                uploadListener.onUploadStarted();
            }
            disposable = Observable.just(data)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showUploaded, Throwable::printStackTrace);
        }

        @Override
        public void onError(ContentDraft data, Throwable error) {
            // The restart button is rebound to the failed draft before the error view appears, so
            // restart retries exactly this draft.
            restartButton.setOnClickListener(new TaskClickListener(data));
            if (disposable != null) {
                disposable.dispose();
            }
            disposable = Observable.just(error)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showError, Throwable::printStackTrace);
        }

        @Override
        public void onProgress(ContentDraft data, float progress) {
            if (disposable != null) {
                disposable.dispose();
            }
            // Progress events arrive often, and each one cancels the previous pending update so
            // only the latest value is applied.
            disposable = Observable.just(progress)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateProgress, Throwable::printStackTrace);
        }

        @Override
        public void onSubscribe(Disposable disposable, ContentDraft data) {
            // The parameter shadows the field, so the widget's disposable must be named
            // explicitly; the disposable handed in by the manager is not kept.
            if (HobbyUploadGroupNewWidget.this.disposable != null) {
                HobbyUploadGroupNewWidget.this.disposable.dispose();
            }
            HobbyUploadGroupNewWidget.this.disposable = Observable.just(data)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showUploading, Throwable::printStackTrace);
        }

        private void showError(Throwable error) throws Throwable {
            publishButton.setVisibility(INVISIBLE);
            restartButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            coverView.setVisibility(VISIBLE);
            messageView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            // Only a PointException's own message is shown; any other error shows a fixed failure
            // text.
            if (error instanceof PointException) {
                messageView.setText(error.getMessage());
            } else {
                messageView.setText("发布失败！");
            }
        }

        private void showUploading(ContentDraft data) throws Throwable {
            publishButton.setVisibility(INVISIBLE);
            restartButton.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
            coverView.setVisibility(GONE);
            messageView.setVisibility(GONE);
            // Progress restarts at 0 for each new upload, so a bar left over from an earlier draft
            // never shows through.
            progressBar.setProgress(0);
            progressBar.setVisibility(VISIBLE);
            // The cover comes from the first image, else the first video's cover, else a voice
            // placeholder; a draft with no media keeps the previous picture, and the cover stays
            // hidden until an error shows it.
            if (CollectionUtils.sizeOf(data.getImages()) > 0) {
                setCover(((ImageBean) data.getImages().get(0)).getImage());
            } else if (CollectionUtils.sizeOf(data.getVideos()) > 0) {
                setCover(((VideoBean) data.getVideos().get(0)).getVideoCover());
            } else if (CollectionUtils.sizeOf(data.getAudios()) > 0) {
                coverView.setImageURI(FrescoUtils.getResourceUri(R.drawable.image_voice_in_upload));
            }
        }

        private void showUploaded(ContentDraft data) throws Throwable {
            publishButton.setVisibility(VISIBLE);
            restartButton.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
            coverView.setVisibility(GONE);
            messageView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }

        private void updateProgress(Float aFloat) throws Throwable {
            // The float is truncated, e.g. 42.9 is shown as 42.
            progressBar.setProgress(aFloat.intValue());
        }
    }
}
