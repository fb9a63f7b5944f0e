/*
 * Lays out a task screen header as one FrameLayout. It holds a head-image button, an exchange
 * button, an upload progress ring, a child nameplate card, a date and features strip, and a
 * content area, each at fixed dp offsets. setChild drives loading: a new child resets the date and
 * calls loadTasks, which shows a loading placeholder and sends a TaskListRequest. The result
 * either goes to OnDateChangedListener or is replaced by a no-task, empty-day or network-error
 * placeholder, and a request sequence number drops responses that a newer request has replaced.
 * Upload and review progress from the shared managers is moved onto the main thread to drive the
 * ring; those callbacks are added at construction, removed on detach and added again on attach.
 * onScrolled slides the children upward and pins the features strip once it has moved
 * featuresOffset dp.
 */
package com.ixrorel.promise.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChangeHeadImageActivity;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.CircleProgressBar;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import modules.core.app.event.UploadEvent;
import modules.core.app.event.child.ChildSwitchEvent;
import modules.core.app.manager.account.AccountManager;
import modules.core.app.manager.ui.dialog.DialogText;
import modules.core.app.manager.ui.dialog.PromptDialog;
import modules.core.app.request.ChildDetailRequest;
import modules.core.app.request.ReviewTask;
import modules.core.app.request.TaskListRequest;
import modules.core.app.request.UploadTask;
import modules.core.app.upload.ReviewManager;
import modules.core.app.upload.TaskCallback;
import modules.core.app.upload.UploadManager;
import modules.core.app.upload.Uploader;
import modules.core.base.bean.UploadResultBean;
import modules.core.base.decoration.SpaceDecoration;
import modules.core.base.json.GsonUtil;
import modules.core.base.network.DataLoader;
import modules.core.base.network.HttpCallback;
import modules.core.base.scroll.ScrollListener;
import modules.core.base.util.DensityUtil;
import modules.core.base.util.ScreenUtil;
import modules.support.tools.file.FileUriBuilder;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements ScrollListener so a scrolling host can move the whole header through onOffsetChanged
 * and slide its children one by one through onScrolled.
 */
public class IndexTaskHeaderWidget extends FrameLayout implements ScrollListener {

    /**
     * Receives loading state, loaded task lists and notices that the header decoration changed;
     * most calls check it for null first.
     */
    private OnDateChangedListener dateChangedListener;
    private OnHeaderClickListener clickListener;

    // 选中的日期
    private long date;
    // 选中的孩子信息
    private ChildBean child;

    /**
     * Built as SpaceDecoration(1, 0) and handed to the host list through getHeaderDecoration;
     * updateFeaturesLayout later sets its space to 100dp or back to 0.
     */
    private SpaceDecoration headerDecoration;

    // 头像更换按钮
    private ImageButton changeHeadButton;

    // 兑换按钮
    private ImageView exchangeButton;

    /**
     * Card showing the current child, 96dp tall and placed 174dp from the top.
     */
    private IndexTaskNameplateWidget nameplate;

    /**
     * Strip that reports date picks back to this header; each new date reloads the tasks.
     */
    private IndexTaskHeaderFeaturesWidget features;

    // 内容显示布局
    private FrameLayout contentContainer;

    //拓展布局
    private View extraView;
    // 上传进度
    private CircleProgressBar progressBar;

    /**
     * Drives the progress ring from UploadManager; kept in a field so the same instance can be
     * removed and added again.
     */
    private TaskCallback<UploadTask, UploadResultBean> uploadCallback;

    /**
     * Drives the progress ring from ReviewManager, with the same add and remove pattern as
     * uploadCallback.
     */
    private TaskCallback<ReviewTask, ReviewResultBean> reviewCallback;

    /**
     * Holds the main-thread subscriptions made by both callbacks. clear() runs on detach, so
     * pending UI posts are dropped and the container can still take new ones after the view is
     * attached again.
     */
    private CompositeDisposable disposables;

    /**
     * Scroll distance in dp after which the features strip stops moving: 202 without the extra
     * view and 301 with it.
     */
    private int featuresOffset;

    /**
     * Builds the optional extra view in loadExtraView and is refreshed after each successful task
     * load.
     */
    private Uploader uploader;

    /**
     * Raised by one on each loadTasks call; every response compares it with the value it captured,
     * so only the newest request updates the UI.
     */
    private int taskRequestSeq;

    /**
     * All three constructors do the same setup: disposables must exist before any callback posts
     * into it, and featuresOffset starts at the value for no extra view.
     */
    public IndexTaskHeaderWidget(@NonNull Context context) {
        super(context);
        disposables = new CompositeDisposable();
        featuresOffset = 202;
        initViews(context);
    }

    public IndexTaskHeaderWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        disposables = new CompositeDisposable();
        featuresOffset = 202;
        initViews(context);
    }

    public IndexTaskHeaderWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disposables = new CompositeDisposable();
        featuresOffset = 202;
        initViews(context);
    }

    /**
     * The host adds this decoration to its list; its space changes when the extra view comes or
     * goes, and onDateUpdated is called so the host can relayout.
     */
    public SpaceDecoration getHeaderDecoration() {
        return headerDecoration;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single registration when the constructor already added them.
        ReviewManager.getInstance().removeCallback(reviewCallback);
        ReviewManager.getInstance().addCallback(reviewCallback);
        UploadManager.getInstance().removeCallback(uploadCallback);
        UploadManager.getInstance().addCallback(uploadCallback);
    }

    /**
     * Removing both callbacks stops the managers from calling into a detached view, and clearing
     * disposables cancels progress updates still queued for the main thread.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ReviewManager.getInstance().removeCallback(reviewCallback);

        UploadManager.getInstance().removeCallback(uploadCallback);
        disposables.clear();
    }

    /**
     * isChange is true unless the old child is non-null and equal to the new one. So null to null
     * still counts as a change and runs the no-child branch again, while re-setting an equal child
     * only refreshes the nameplate, features and extra view.
     */
    public void setChild(ChildBean child) {
        boolean isChange = !(this.child != null && this.child.equals(child));

        this.child = child;

        nameplate.setChild(child);

        features.setChildId(child);

        loadExtraView();

        // An equal child skips the reload, so updating child fields does not restart the task
        // request or reset the selected date.
        if (!isChange) {
            return;
        }

        // 加载数据
        if (this.child == null) {
            // With no child, the date is cleared, the listener is told loading ended in an error
            // state, and both the features strip and the content area are hidden.
            date = 0L;
            if (dateChangedListener != null) {
                dateChangedListener.onLoadingChanged(true);
            }
            features.setWidgetVisible(false);

            if (contentContainer != null)
                contentContainer.setVisibility(INVISIBLE);

        } else {
            // 切换
            date = 0L;
            // date is reset before the reload, so the first request for the newly chosen child
            // goes out with date 0 and not the previous child's selected date.
            reloadTasks();
            // findViewById searches the whole subtree, so this reaches the manage button inside
            // the features strip; read-only children cannot change the head image or manage tasks.
            if (this.child.isReadOnly()) {
                changeHeadButton.setVisibility(INVISIBLE);
                findViewById(R.id.btn_manage_task).setVisibility(INVISIBLE);
            } else {
                changeHeadButton.setVisibility(VISIBLE);
                findViewById(R.id.btn_manage_task).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Ignored while date is 0, that is, until the features strip has reported a date for the
     * current child.
     */
    public void setIntegralOfTheDay(int integral) {
        if (date == 0) {
            return;
        }
        features.setIntegralOfTheDay(integral);
    }

    public void setOnClickListener(OnHeaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnDateChangedListener(OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * Adds the nameplate card 174dp from the top with 15dp side and bottom margins, and forwards
     * its clicks to the header click listener.
     */
    private void initNameplate(Context context) {
        // 儿童信息
        nameplate = new IndexTaskNameplateWidget(context);
        nameplate.setRadius(DensityUtil.dp2px(context, 12));
        nameplate.setCardElevation(DensityUtil.dp2px(context, 1));
        nameplate.setOnClickListener(() -> {
            if (clickListener != null) {
                clickListener.onNameplateClick();
            }

        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) DensityUtil.dp2px(context, 96)
        );
        params.topMargin = (int) DensityUtil.dp2px(context, 174);
        // The chained assignment gives the bottom, right and left margins the same 15dp.
        params.bottomMargin =
                params.rightMargin =
                        params.leftMargin =
                                (int) DensityUtil.dp2px(context, 15);
        addView(nameplate, params);
    }

    /**
     * Inflated with attachToRoot false so it is added once here, using the layout params from its
     * XML.
     */
    private void initProgressBar(Context context) {
        progressBar = (CircleProgressBar) LayoutInflater.from(context).inflate(R.layout.view_upload, this, false);
        addView(progressBar);

        // Callbacks are registered here at construction, removed in onDetachedFromWindow and
        // registered again in onAttachedToWindow.
        initUploadCallbacks();
    }

    /**
     * Children are added in this order and later ones draw on top, so the content area covers the
     * features strip and nameplate where they overlap. The progress bar must exist before
     * initUploadCallbacks runs inside initProgressBar, and the uploader must exist before any
     * setChild call reaches loadExtraView.
     */
    private void initViews(Context context) {
        headerDecoration = new SpaceDecoration(1, 0);
        uploader = new Uploader(context);
        initChangeHeadButton(context);
        initExchangeButton(context);
        initProgressBar(context);
        initNameplate(context);
        initFeatures(context);
        initContentContainer(context);
    }

    /**
     * 加载特色按钮
     *
     * @param context -
     */
    private void initFeatures(Context context) {
        // The strip starts hidden and is shown only by a task load result. It is 60dp tall, 274dp
        // from the top, and has a right margin only.
        features = new IndexTaskHeaderFeaturesWidget(context);
        features.setWidgetVisible(false);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) DensityUtil.dp2px(context, 60)
        );
        layoutParams.topMargin = (int) DensityUtil.dp2px(context, 274);
        layoutParams.rightMargin = (int) DensityUtil.dp2px(context, 15);
        addView(features, layoutParams);

        // A repeat of the current date is ignored. A new date is stored before reloadTasks, so the
        // request uses it.
        features.setOnDateChangedListener(date -> {
            if (this.date == date) {
                return;
            }
            this.date = date;
            // 加载数据
            reloadTasks();
        });
        // The manage button lives inside the features layout, but its click goes to this header's
        // listener.
        features.findViewById(R.id.btn_manage_task).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onManageClick();
            }
        });
    }

    /**
     * 加载内容区域
     *
     * @param context -
     */
    private void initContentContainer(Context context) {
        // Starts GONE and fills everything from 287dp down. It holds one placeholder at a time,
        // because each show method calls removeAllViews first.
        contentContainer = new AutoClearAnimationFrameLayout(context);
        contentContainer.setVisibility(GONE);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.topMargin = (int) DensityUtil.dp2px(context, 287);
        addView(contentContainer, params);
    }

    /**
     * Replaces the content area with a loading widget centred 130dp below its top, and makes the
     * area visible.
     */
    private void showLoading() {
        Context context = getContext();
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) DensityUtil.dp2px(context, 130);
        contentContainer.removeAllViews();
        contentContainer.addView(widget, layoutParams);
        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The error panel is the screen height minus 370dp. For example, a 1920px screen at density 3
     * gives 1920 - 1110 = 810px. A click on the panel runs the listener passed in, so each caller
     * chooses its own retry.
     */
    private void showNetworkError(View.OnClickListener onClickListener) {
        Context context = getContext();
        NetworkDisableWidget widget = new NetworkDisableWidget(context);
        widget.setOnClickListener(onClickListener);
        int height = (int) (ScreenUtil.getDisplayMetrics(context).heightPixels - DensityUtil.dp2px(context, 370));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        );
        layoutParams.bottomMargin = layoutParams.topMargin = (int) DensityUtil.dp2px(context, 5);
        layoutParams.leftMargin = layoutParams.rightMargin = (int) DensityUtil.dp2px(context, 15);
        contentContainer.removeAllViews();
        contentContainer.addView(widget, layoutParams);
        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied. It is wrapped
     * in a FrameLayout to centre it inside a panel the same size as the error panel, and its start
     * button goes to onStartClick.
     */
    private void showNoTaskContent() {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_no_content_task, null);
        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onStartClick();
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout layout = new FrameLayout(context);
        layout.addView(view, params);

        int height = (int) (ScreenUtil.getDisplayMetrics(context).heightPixels - DensityUtil.dp2px(context, 370));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        );
        layoutParams.bottomMargin = layoutParams.topMargin = (int) DensityUtil.dp2px(context, 5);
        layoutParams.leftMargin = layoutParams.rightMargin = (int) DensityUtil.dp2px(context, 15);
        contentContainer.removeAllViews();
        contentContainer.addView(layout, layoutParams);
        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Same panel size and margins as the error and no-task panels, showing a fixed empty-day
     * message.
     */
    private void showEmptyContent() {
        Context context = getContext();
        EmptyContentWidget widget = new EmptyContentWidget(context);
        widget.setText("今天没任务哦~");
        int height = (int) (ScreenUtil.getDisplayMetrics(context).heightPixels - DensityUtil.dp2px(context, 370));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        );
        layoutParams.bottomMargin = layoutParams.topMargin = (int) DensityUtil.dp2px(context, 5);
        layoutParams.leftMargin = layoutParams.rightMargin = (int) DensityUtil.dp2px(context, 15);
        contentContainer.removeAllViews();
        contentContainer.addView(widget, layoutParams);
        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The host's offset moves the whole header, while onScrolled moves only its children.
     */
    @Override
    public void onOffsetChanged(int y) {
        setTranslationY(y);
    }

    /**
     * Each child moves up by y pixels, but the features strip stops at featuresOffset dp. For
     * example, at density 3 with offset 202 the limit is 606px: y = 400 gives -400, and y = 800
     * gives -606, so the strip stays pinned while the rest scrolls away.
     */
    @Override
    public void onScrolled(int y) {
        changeHeadButton.setTranslationY(-y);
        exchangeButton.setTranslationY(-y);
        nameplate.setTranslationY(-y);
        contentContainer.setTranslationY(-y);
        if (DensityUtil.dp2px(getContext(), featuresOffset) > y) {
            features.setTranslationY(-y);
        } else {
            features.setTranslationY(-DensityUtil.dp2px(getContext(), featuresOffset));
        }
        if (extraView != null) {
            extraView.setTranslationY(-y);
        }
        if (progressBar != null) {
            progressBar.setTranslationY(-y);
        }
    }

    /**
     * 发生错误
     *
     * @param code 错误码
     */
    public void handleError(int code, String message) {
        // A 404 clears child directly and does not go through setChild, so the date is kept and no
        // reload starts. The nameplate shows the status, the features are hidden, and the extra
        // view is checked again.
        if (code == 404) {
            child = null;
            nameplate.showStatus(code, message);
            if (dateChangedListener != null) {
                dateChangedListener.onLoadingChanged(true);
            }
            features.setWidgetVisible(false);

            loadExtraView();

        } else {
            // For other codes the retry goes to the host through onRetryClick; loadTasks uses its
            // own retry instead.
            showNetworkError(v -> {
                if (clickListener != null) {
                    clickListener.onRetryClick();
                }
            });
        }
    }

    /**
     * onLoadingChanged(false) is sent when a load starts, and true when loading ends with an error
     * or there is no child. onTasksLoaded carries the successful list, and onDateUpdated signals a
     * change in the header decoration space.
     */
    public interface OnDateChangedListener {
        void onDateUpdated();

        void onTasksLoaded(List<TaskBean> list);

        void onLoadingChanged(boolean isError);
    }

    /**
     * Public entry point used after a child switch, a date pick or a retry.
     */
    public void reloadTasks() {
        loadTasks();
    }

    /**
     * The loading placeholder and the sequence bump come before the null-child check. With no
     * child, the placeholder stays and any response still in flight is made stale.
     */
    private void loadTasks() {
        if (dateChangedListener != null) {
            dateChangedListener.onLoadingChanged(false);
        }
        showLoading();
        // Example: request A gets sequence 1, then a date pick sends request B with sequence 2;
        // when A answers, 1 != 2, so it is dropped.
        final int requestSeq = ++taskRequestSeq;
        if (child == null) {
            return;
        }
        TaskListRequest request = new TaskListRequest(child.getId(), date);
        DataLoader.load(
                request,
                new HttpCallback<List<TaskBean>>() {
                    @Override
                    public void onSuccess(List<TaskBean> data) {
                        if (requestSeq != taskRequestSeq) {
                            return;
                        }
                        features.setWidgetVisible(true);
                        // On success the placeholder is hidden and emptied. Showing the list
                        // itself is left to the listener, and the uploader is refreshed
                        // afterwards.
                        if (contentContainer.getVisibility() == View.VISIBLE) {
                            contentContainer.setVisibility(GONE);
                            contentContainer.removeAllViews();
                        }
                        if (dateChangedListener != null) {
                            dateChangedListener.onTasksLoaded(data);
                        }
                        if (uploader != null) {
                            uploader.refresh();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (requestSeq != taskRequestSeq) {
                            return;
                        }
                        if (dateChangedListener != null) {
                            dateChangedListener.onLoadingChanged(true);
                        }
                        // A 404 shows the no-task layout with the features hidden. Code 300100204
                        // shows the empty-day message with the features kept, and any other code
                        // shows the error panel.
                        if (code == 404) {
                            features.setWidgetVisible(false);
                            showNoTaskContent();
                        } else if (code == 300100204) {
                            features.setWidgetVisible(true);
                            showEmptyContent();
                        } else {
                            features.setWidgetVisible(true);
                            // This retry calls loadTasks directly with a new sequence number and
                            // does not go through the host's onRetryClick.
                            showNetworkError(v -> {
                                loadTasks();
                            });
                        }
                    }
                }
        );
    }

    /**
     * The four user actions that this header forwards to its host instead of handling them itself.
     */
    public interface OnHeaderClickListener {
        void onNameplateClick();

        void onRetryClick();

        void onManageClick();

        void onStartClick();
    }

    /**
     * 初始化上传回调监听
     */
    private void initUploadCallbacks() {

        // Each manager callback hands its work to the main thread with
        // Observable.just(...).observeOn(mainThread) before touching the progress ring. It adds
        // the subscription to disposables so that detaching can cancel pending updates.
        reviewCallback = new TaskCallback<ReviewTask, ReviewResultBean>() {
            @Override
            public void onStart(Disposable disposable, UploadEvent event) {
                // 开始上传
                disposables.add(Observable.just(event)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uploadEvent -> {
                            progressBar.setVisibility(VISIBLE);
                            progressBar.setProgress(0);
                        })
                );
            }

            @Override
            public void onProgress(UploadEvent event, float percent) {
                // The float percent is cut down by intValue, so 42.9 shows as 42.
                disposables.add(Observable.just(percent)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(progress -> {
                            progressBar.setProgress(progress.intValue());
                        })
                );
            }

            @Override
            public void onSuccess(UploadEvent event, ReviewTask task, ReviewResultBean data) {
                Type type = new TypeToken<TaskBean>() {
                }.getType();
                // Both the success and failure paths parse the event data as a TaskBean and then
                // hide the ring on the main thread. The subscribe has an empty error handler, so
                // an error in that stream is consumed there.
                TaskBean bean = GsonUtil.getInstance().fromJson(event.getData(), type);
                disposables.add(Observable.just(bean)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                bean1 -> progressBar.setVisibility(GONE),
                                throwable -> {
                                }
                        )
                );
            }

            @Override
            public void onFailure(UploadEvent event, Throwable throwable) {
                Type type = new TypeToken<TaskBean>() {
                }.getType();
                TaskBean bean = GsonUtil.getInstance().fromJson(event.getData(), type);
                disposables.add(Observable.just(bean)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                bean1 -> progressBar.setVisibility(GONE),
                                error -> {
                                }
                        )
                );
            }
        };

        // Added at construction; onAttachedToWindow removes it first and then adds it again, so it
        // stays registered only once.
        ReviewManager.getInstance().addCallback(reviewCallback);

        // Same main-thread pattern as reviewCallback: start shows the ring at 0, progress updates
        // it, and success or failure hides it.
        uploadCallback = new TaskCallback<UploadTask, UploadResultBean>() {
            @Override
            public void onStart(Disposable disposable, UploadEvent event) {
                // 开始上传
                disposables.add(Observable.just(event)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uploadEvent -> {
                            progressBar.setVisibility(VISIBLE);
                            progressBar.setProgress(0);
                        })
                );
            }

            @Override
            public void onProgress(UploadEvent event, float percent) {
                disposables.add(Observable.just(percent)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(progress -> {
                            progressBar.setProgress(progress.intValue());
                        })
                );
            }

            @Override
            public void onSuccess(UploadEvent event, UploadTask task, UploadResultBean data) {
                // 上传完毕
                disposables.add(Observable.just(event)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uploadEvent -> {
                            progressBar.setVisibility(GONE);
                        })
                );
            }

            @Override
            public void onFailure(UploadEvent event, Throwable throwable) {
                disposables.add(Observable.just(event)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(uploadEvent -> {
                            progressBar.setVisibility(GONE);
                        })
                );
            }
        };
        // Added at construction, like reviewCallback, with the same remove-then-add step in
        // onAttachedToWindow.
        UploadManager.getInstance().addCallback(uploadCallback);

        // Tapping the ring opens the upload list screen.
        progressBar.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), VideoUploadActivity.class));
        });
    }

    /**
     * A true argument hides the button. Nothing happens for a read-only child, so the host cannot
     * show again a button that setChild hid.
     */
    public void setChangeHeadVisible(boolean hide) {
        if (changeHeadButton == null) {
            return;
        }
        if (child != null && child.isReadOnly()) {
            return;
        }
        changeHeadButton.setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    /**
     * Fetches fresh details for the current child. The child at request time is captured, and if
     * another child has been set since, the answer is dropped. On success it updates the nameplate
     * and AccountManager and posts a ChildSwitchEvent, but it stores the child directly, so no
     * task reload follows.
     */
    public void refreshChild() {
        if (child == null) {
            return;
        }
        ChildDetailRequest request = new ChildDetailRequest();
        request.addParam("childId", child.getId());
        final ChildBean requested = child;
        DataLoader.load(request, new HttpCallback<ChildBean>() {
            @Override
            public void onSuccess(ChildBean data) {
                if (!requested.equals(child)) {
                    return;
                }
                child = data;
                nameplate.setChild(data);
                AccountManager.getInstance().setCurrentChild(data);
                EventBus.getDefault().post(
                        new ChildSwitchEvent(
                                1,
                                child
                        )
                );
            }
        });
    }

    /**
     * 初始化改变头像按钮
     */
    private void initChangeHeadButton(Context context) {
        // The click reads the child from AccountManager, not this.child. With a child, it opens
        // the head-image screen with the bean as extra "childBean" and plays the slide-in
        // animation only when the context is an Activity. Without one, it asks whether to create a
        // child file. The analytics event is sent on every tap.
        changeHeadButton = new ImageButton(context);
        changeHeadButton.setImageResource(R.drawable.iv_index_change_head_bg);
        changeHeadButton.setOnClickListener(v -> {
            ChildBean bean = AccountManager.getInstance().getCurrentChild();
            if (bean != null) {
                Intent intent = new Intent(context, ChangeHeadImageActivity.class);
                intent.putExtra("childBean", bean);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.anim_bottom_in, 0);
                }
            } else {
                // 弹窗询问是否需要创建儿童档案
                PromptDialog.Builder builder = new PromptDialog.Builder(context);
                builder.setContent(new DialogText("是否要创建孩子档案？"));
                builder.setTitle(new DialogText("还没有孩子档案"));
                builder.setNegativeButton(new DialogText("取消", true));
                builder.setPositiveButton(
                        new DialogText("创建", true),
                        (dialog, which) -> {
                            dialog.dismiss();
                            context.startActivity(
                                    new Intent(context, CreateChildFileActivity.class)
                            );
                        }
                );
                builder.show();
            }
            MobclickAgent.onEvent(getContext().getApplicationContext(), "index_click", "更换头图");
        });
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Placed at the top right, 34dp down and 16dp in from the edge.
        layoutParams.topMargin = (int) DensityUtil.dp2px(context, 34);
        layoutParams.rightMargin = (int) DensityUtil.dp2px(context, 16);
        layoutParams.gravity = Gravity.END;
        addView(changeHeadButton, layoutParams);
    }

    /**
     * Image at the top left, 31dp down and 16dp in, that opens the exchange screen.
     */
    private void initExchangeButton(Context context) {
        exchangeButton = new ImageView(context);
        exchangeButton.setImageResource(R.drawable.iv_index_exchange);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = (int) DensityUtil.dp2px(context, 31);
        layoutParams.leftMargin = (int) DensityUtil.dp2px(context, 16);
        exchangeButton.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), ExchangeActivity.class));
        });
        addView(exchangeButton, layoutParams);
    }

    /**
     * With the extra view, the strip moves from 274dp to 374dp, which is the extra view's 280dp
     * top plus its 94dp height. The decoration grows by that 100dp difference, onDateUpdated is
     * always sent, and the pin offset becomes 301. Without it, everything returns to 274dp and
     * offset 202, and onDateUpdated is sent only if the decoration space was not already 0.
     */
    private void updateFeaturesLayout() {
        if (features != null) {
            if (extraView != null) {
                LayoutParams lp = (LayoutParams) features.getLayoutParams();
                lp.topMargin = (int) DensityUtil.dp2px(getContext(), 374);
                features.setLayoutParams(lp);

                headerDecoration.setSpace((int) DensityUtil.dp2px(getContext(), 100));
                dateChangedListener.onDateUpdated();

                featuresOffset = 301;
            } else {
                LayoutParams lp = (LayoutParams) features.getLayoutParams();
                lp.topMargin = (int) DensityUtil.dp2px(getContext(), 274);
                features.setLayoutParams(lp);

                if (headerDecoration.getSpace() != 0) {

                    headerDecoration.setSpace(0);
                    dateChangedListener.onDateUpdated();
                }

                featuresOffset = 202;
            }
        }
    }

    private void loadExtraView() {
        // In mode 0 no extra view is used: any existing one is removed and the layout falls back
        // to the compact positions.
        if (FileUriBuilder.getMode() == 0) {
            if (extraView != null) {
                removeView(extraView);
            }
            extraView = null;

            updateFeaturesLayout();

            return;
        }
        // In other modes the uploader supplies the view. Each new view replaces the previous one,
        // is placed 280dp down, 94dp tall with 16dp side margins, and then the features layout is
        // recomputed. onFinished does nothing.
        uploader.load(new Uploader.OnUploadListener() {
            @Override
            public void onViewCreated(View view) {
                if (extraView != null) {
                    removeView(extraView);
                }
                extraView = view;
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        (int) DensityUtil.dp2px(getContext(), 94)
                );
                params.topMargin = (int) DensityUtil.dp2px(getContext(), 280);
                params.rightMargin = (int) DensityUtil.dp2px(getContext(), 16);
                params.leftMargin = (int) DensityUtil.dp2px(getContext(), 16);

                addView(view, params);

                updateFeaturesLayout();
            }

            @Override
            public void onFinished(boolean isError) {

            }
        });

    }
}
