/*
 * Builds the task-home header in code and loads the tasks it shows. It stacks a change-picture
 * button, a nameplate card, a date and features bar, a content container and an optional top view
 * at fixed dp offsets. setChild and date changes from the features bar lead to loadTasks.
 * loadTasks puts a loading indicator in the container, then submits a TaskListRequest for the
 * current child and selectedDate. On success it clears the container and passes the tasks to
 * TaskLoadListener; on failure it fills the container with a no-task, empty-day or network-error
 * view chosen by error code. When a top view is present, the features bar moves down and
 * layoutMode changes, which limits how far onScrollChanged moves the bar.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChangeHeadImageActivity;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.umeng.analytics.MobclickAgent;

import user.ChildManager;
import modules.core.base.network.EventTracker;
import modules.core.base.network.request.HttpRequest;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import modules.core.app.ui.header.HeaderOffsetListener;
import modules.core.app.ui.dialog.message.DialogButton;
import modules.core.app.ui.dialog.message.MessageDialog;
import modules.core.app.loader.AsyncViewLoader;
import modules.core.app.api.TaskListRequest;

import java.util.List;

/**
 * 任务首页的头部控件集合
 */
public class IndexTaskHeaderWidgets extends FrameLayout implements HeaderOffsetListener {

    /**
     * These mode values are used as dp distances in onScrollChanged: the features bar stops
     * following the scroll after 202 dp, or after 301 dp when a top view is present.
     */
    private final static int LAYOUT_MODE_DEFAULT = 202;
    private final static int LAYOUT_MODE_REPAIR = 301;

    public FrameLayout contentContainer;
    public Button changeHeadButton;
    public IndexTaskNameplateWidget nameplateWidget;
    public IndexTaskHeaderFeaturesWidget featuresWidget;

    public ChildBean child;
    /**
     * 0 means no date has been chosen. setChild resets it to 0, and setIntegralOfTheDay ignores
     * calls while it is 0. The value is passed unchanged to the task request.
     */
    public long selectedDate;

    public TaskLoadListener dateListener;
    public HeaderActionListener actionListener;

    public int layoutMode = LAYOUT_MODE_DEFAULT;

    public AsyncViewLoader loader;
    public View topView;

    public IndexTaskHeaderWidgets(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public IndexTaskHeaderWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IndexTaskHeaderWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The loader must exist before setChild runs, because updateTopView calls it.
        loader = new AsyncViewLoader(context);

        // A FrameLayout draws children in the order they are added, so the content container,
        // added last, draws above the others where they overlap.
        initChangeHeadButton(context);
        initNameplate(context);
        initFeatures(context);
        initContentContainer(context);
    }

    private void initFeatures(Context context) {
        featuresWidget = new IndexTaskHeaderFeaturesWidget(context);
        // The bar stays inactive until a load succeeds or fails with a code other than 404.
        featuresWidget.setActive(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dpToPx(context, 60)
        );
        params.topMargin = (int) DensityUtils.dpToPx(context, 274);
        params.rightMargin = (int) DensityUtils.dpToPx(context, 15);

        addView(featuresWidget, params);

        featuresWidget.setOnDateChangedListener(date -> {
            // Picking the date that is already selected does not reload.
            if (selectedDate == date) {
                return;
            }
            selectedDate = date;
            refresh();
        });

        featuresWidget.findViewById(R.id.btn_manage_task).setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onManageTaskClick();
            }
        });
    }

    private void initContentContainer(Context context) {
        contentContainer = new AutoClearAnimationFrameLayout(context);
        // The container starts GONE and is made visible by the loading, no-task, empty and
        // network-error views.
        contentContainer.setVisibility(GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.topMargin = (int) DensityUtils.dpToPx(context, 287);

        addView(contentContainer, params);
    }

    private void initNameplate(Context context) {
        nameplateWidget = new IndexTaskNameplateWidget(context);
        nameplateWidget.setRadius(DensityUtils.dpToPx(context, 12));
        nameplateWidget.setCardElevation(DensityUtils.dpToPx(context, 1));
        nameplateWidget.setOnClickListener(() -> {
            if (actionListener != null) {
                actionListener.onNameplateClick();
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dpToPx(context, 96)
        );
        params.topMargin = (int) DensityUtils.dpToPx(context, 174);
        int leftMargin = (int) DensityUtils.dpToPx(context, 15);
        params.bottomMargin = leftMargin;
        params.rightMargin = leftMargin;
        params.leftMargin = leftMargin;

        addView(nameplateWidget, params);
    }

    private void initChangeHeadButton(Context context) {
        changeHeadButton = new Button(context);
        changeHeadButton.setBackgroundResource(R.drawable.shape_btn_index_task_change_picture);
        changeHeadButton.setText("更换头图");
        changeHeadButton.setTextSize(13);
        changeHeadButton.setTextColor(0xFF334054);
        changeHeadButton.setOnClickListener(v -> {
            // Opens the picture screen for the first child held by ChildManager (index 0), not
            // necessarily this.child. If no child exists, a dialog offers to create a child
            // profile instead. The analytics event is sent in both cases.
            if (ChildManager.getCount() > 0) {
                Intent intent = new Intent(context, ChangeHeadImageActivity.class);
                intent.putExtra("childBean", (Parcelable) ChildManager.get(0));
                context.startActivity(intent);
                // A custom enter animation can only be set when the context is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.anim_bottom_in, 0);
                }
            } else {
                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
                builder.setMessage(new DialogButton("是否要创建孩子档案？"));
                builder.setTitle(new DialogButton("还没有孩子档案"));
                builder.setNegativeButton(new DialogButton("取消", true));
                builder.setPositiveButton(new DialogButton("创建", true), (dialog, which) -> {
                    dialog.dismiss();
                    context.startActivity(new Intent(context, CreateChildFileActivity.class));
                });
                builder.show();
            }
            MobclickAgent.onEvent(getContext().getApplicationContext(), "index_click", "更换头图");
        });
        int padding = (int) DensityUtils.dpToPx(context, 4);
        int paddingLeft = (int) DensityUtils.dpToPx(context, 10);
        changeHeadButton.setPadding(paddingLeft, padding, paddingLeft, padding);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.topMargin = (int) DensityUtils.dpToPx(context, 34);
        params.rightMargin = (int) DensityUtils.dpToPx(context, 16);
        params.gravity = Gravity.END;

        addView(changeHeadButton, params);
    }

    /**
     * 设置儿童信息
     */
    public void setChild(ChildBean child) {
        // A null child counts as changed when the previous child was also null. The nameplate, the
        // child id and the top view are updated on every call, but tasks reload only on a change.
        // Setting an equal child twice reloads once.
        boolean dataChanged = this.child == null || !this.child.equals(child);
        this.child = child;
        nameplateWidget.setChild(this.child);
        if (this.child != null) {
            featuresWidget.setChildId(this.child.getChildId());
        }
        updateTopView();

        if (!dataChanged) {
            return;
        }

        // 当孩子为空的时候
        if (this.child == null) {
            // With no child, the date is reset, listeners are told the list is empty, and the
            // container is hidden but keeps its space (INVISIBLE).
            selectedDate = 0;
            if (dateListener != null) {
                dateListener.onEmptyStateChanged(true);
            }
            featuresWidget.setActive(false);
            if (contentContainer != null) {
                contentContainer.setVisibility(INVISIBLE);
            }
        } else { // 孩子被替换的时候
            // A new child starts with no selected date before reloading.
            selectedDate = 0;
            refresh();
        }
    }

    /**
     * 显示一个获得的积分
     *
     * @param integralOfTheDay 当天的得分
     */
    public void setIntegralOfTheDay(int integralOfTheDay) {
        // Ignored until a date is selected.
        if (selectedDate == 0) {
            return;
        }
        featuresWidget.setIntegralOfTheDay(integralOfTheDay);
    }

    public void setOnClickListener(HeaderActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 刷新当前时期的任务
     */
    public void refresh() {
        // Reloads using the current child and selectedDate.
        loadTasks();
    }

    public void setOnDateChangedListener(TaskLoadListener listener) {
        this.dateListener = listener;
    }

    /**
     * 设置控件的偏移
     */
    @Override
    public void onOffsetChanged(int offset) {
        setTranslationY(offset);
    }

    /**
     * 改变子控件的偏移位置
     */
    @Override
    public void onScrollChanged(int offset) {
        // Each child is moved up by the scroll offset, while onOffsetChanged moves the whole
        // header.
        final float diffY = -offset;
        changeHeadButton.setTranslationY(diffY);
        nameplateWidget.setTranslationY(diffY);
        contentContainer.setTranslationY(diffY);
        // The layout mode is turned into pixels and used as a cap. In default mode at density 3,
        // the cap is 606 px: an offset of 400 moves the bar by -400, while an offset of 800 holds
        // it at -606.
        if (DensityUtils.dpToPx(getContext(), layoutMode) > offset) {
            featuresWidget.setTranslationY(diffY);
        } else {
            featuresWidget.setTranslationY(-DensityUtils.dpToPx(getContext(), layoutMode));
        }
        if (topView != null) {
            topView.setTranslationY(diffY);
        }
    }

    public void onLoadError(int errCode, String msg) {
        // A 404 is handled as a missing child: the child is cleared, the nameplate shows the error
        // and the bar is deactivated. The change-detection logic in setChild is not used here. Any
        // other code shows the network-error view, whose retry goes to actionListener.
        if (errCode == 404) {
            child = null;
            nameplateWidget.showError(errCode, msg);
            if (dateListener != null) {
                dateListener.onEmptyStateChanged(true);
            }
            featuresWidget.setActive(false);
            updateTopView();
        } else {
            showNetworkDisableView(v -> {
                if (actionListener != null) {
                    actionListener.onNetworkRetryClick();
                }
            });
        }
    }

    /**
     * 加载数据
     */
    private void loadTasks() {
        // 通知当前状态为加载中
        if (dateListener != null) {
            // Listeners hear a not-empty state before the loading view appears. With no child, the
            // loading view stays and no request is sent.
            dateListener.onEmptyStateChanged(false);
        }

        showLoading();

        if (child == null) {
            return;
        }

        HttpRequest request = new TaskListRequest(child.getChildId(), selectedDate);
        request.setCallback(new HttpRequest.HttpCallback<List<TaskBean>>() {

            @Override
            public void onSuccess(List<TaskBean> result) {
                featuresWidget.setActive(true);

                // The tasks are shown by the listener, not by this view, so the container is
                // emptied and hidden once they arrive.
                if (contentContainer.getVisibility() == VISIBLE) {
                    contentContainer.setVisibility(GONE);
                    contentContainer.removeAllViews();
                }

                if (dateListener != null) {
                    dateListener.onTasksLoaded(result);
                }

                if (loader != null) {
                    loader.reload();
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                if (dateListener != null) {
                    dateListener.onEmptyStateChanged(true);
                }
                // A 404 shows the no-task view with a start button and deactivates the bar. The
                // code 300100204 shows the empty-day message. Any other code shows a network error
                // whose retry calls loadTasks again directly, with the current child and date.
                if (errCode == 404) {
                    featuresWidget.setActive(false);
                    showNoTaskContent();
                } else if (errCode == 300100204) {
                    featuresWidget.setActive(true);
                    showEmptyContent();
                } else {
                    featuresWidget.setActive(true);
                    showNetworkDisableView(v -> loadTasks());
                }
            }

            @Override
            public void onComplete(boolean innerError) {

            }
        });
        EventTracker.getInstance().submit(request);
    }

    /**
     * 显示加载中的动画
     */
    private void showLoading() {
        Context context = getContext();

        LoadingWidgets widgets = new LoadingWidgets(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) DensityUtils.dpToPx(context, 130);
        contentContainer.removeAllViews();
        contentContainer.addView(widgets, params);
        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示没有任务时的内容
     */
    private void showNoTaskContent() {
        Context context = getContext();
        // Inflated without a parent, so its layout params are set when it is added below.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_no_content_task, null);
        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onStartTaskClick();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;

        FrameLayout layout = new FrameLayout(context);
        layout.addView(view, params);

        // The height is the screen height minus 370 dp. On a 2340 px screen at density 3, that is
        // 2340 - 1110 = 1230 px.
        int height = (int) (DeviceUtils.getDisplayMetrics(context).heightPixels - DensityUtils.dpToPx(context, 370));
        params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        );
        params.topMargin = params.bottomMargin = (int) DensityUtils.dpToPx(context, 5);
        params.leftMargin = params.rightMargin = (int) DensityUtils.dpToPx(context, 15);

        contentContainer.removeAllViews();
        contentContainer.addView(layout, params);

        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示内容为空时的状态
     */
    private void showEmptyContent() {
        Context context = getContext();
        EmptyContentWidgets emptyWidget = new EmptyContentWidgets(context);
        emptyWidget.setText("今天没任务哦~");
        // Uses the same sizing as the no-task view: the screen height minus 370 dp, with 5 dp and
        // 15 dp margins.
        int height = (int) (DeviceUtils.getDisplayMetrics(context).heightPixels - DensityUtils.dpToPx(context, 370));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        );
        params.topMargin = params.bottomMargin = (int) DensityUtils.dpToPx(context, 5);
        params.leftMargin = params.rightMargin = (int) DensityUtils.dpToPx(context, 15);
        contentContainer.removeAllViews();
        contentContainer.addView(emptyWidget, params);

        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * 显示网络错误的模式
     */
    private void showNetworkDisableView(View.OnClickListener listener) {
        Context context = getContext();

        NetworkDisableWidgets widgets = new NetworkDisableWidgets(context);
        widgets.setOnClickListener(listener);

        int height = (int) (DeviceUtils.getDisplayMetrics(context).heightPixels - DensityUtils.dpToPx(context, 370));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height
        );
        params.topMargin = params.bottomMargin = (int) DensityUtils.dpToPx(context, 5);
        params.leftMargin = params.rightMargin = (int) DensityUtils.dpToPx(context, 15);
        // Clearing the container first makes this view the container's only child.
        contentContainer.removeAllViews();
        contentContainer.addView(widgets, params);

        if (contentContainer.getVisibility() != VISIBLE) {
            contentContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置是否显示更换头图按钮
     */
    public void setChangeButtonVisible(boolean hide) {
        // A true argument hides the button but keeps its space (INVISIBLE).
        if (changeHeadButton == null) {
            return;
        }
        changeHeadButton.setVisibility(hide ? INVISIBLE : VISIBLE);
    }


    /**
     * 更新顶部视图
     */
    private void updateTopView() {
        // With no children, the top view is removed and the bar margin is reset at once, without
        // the loader.
        if (ChildManager.getCount() == 0) {
            if (topView != null) {
                removeView(topView);
            }
            topView = null;
            updateFeaturesMargin();
            return;
        }

        // The view arrives through the loader's callback. Any earlier top view is removed first,
        // so at most one top view is attached.
        loader.load(new AsyncViewLoader.ViewLoadListener() {
            @Override
            public void onViewLoaded(View view) {
                if (topView != null) {
                    removeView(topView);
                }
                topView = view;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        (int) DensityUtils.dpToPx(getContext(), 94)
                );
                // The top view takes 280 to 374 dp, which matches the 374 dp margin the features
                // bar receives below.
                params.topMargin = (int) DensityUtils.dpToPx(getContext(), 280);
                params.rightMargin = (int) DensityUtils.dpToPx(getContext(), 16);
                params.leftMargin = (int) DensityUtils.dpToPx(getContext(), 16);
                addView(view, params);

                // 调整功能栏的位置
                updateFeaturesMargin();
            }

            @Override
            public void onLoadStateChanged(boolean isLoading) {

            }
        });
    }

    /**
     * 更新功能栏的位置
     */
    private void updateFeaturesMargin() {
        // Moves the bar below the top view or back to 274 dp, reports whether a top view is shown
        // through onLoadingChanged, and sets the scroll cap that onScrollChanged uses.
        if (featuresWidget != null) {
            if (topView != null) {
                // 有顶部视图时下移功能栏
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) featuresWidget.getLayoutParams();
                params.topMargin = (int) DensityUtils.dpToPx(getContext(), 374);
                featuresWidget.setLayoutParams(params);
                if (dateListener != null) {
                    dateListener.onLoadingChanged(true);
                }
                // 更新显示模式
                layoutMode = LAYOUT_MODE_REPAIR;
            } else {
                // 没有顶部视图时恢复功能栏位置
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) featuresWidget.getLayoutParams();
                params.topMargin = (int) DensityUtils.dpToPx(getContext(), 274);
                featuresWidget.setLayoutParams(params);
                if (dateListener != null) {
                    dateListener.onLoadingChanged(false);
                }
                // 更新显示模式
                layoutMode = LAYOUT_MODE_DEFAULT;
            }
        }
    }

    /**
     * Receives load results from the header: whether a top view is shown, whether the task area is
     * empty or loading, and the loaded tasks.
     */
    public interface TaskLoadListener {

        /**
         * 通知是否显示顶部视图
         */
        void onLoadingChanged(boolean isLoading);


        /**
         * 任务为空
         */
        void onEmptyStateChanged(boolean isEmpty);


        /**
         * 当任务加载完成以后
         */
        void onTasksLoaded(List<TaskBean> tasks);

    }

    /**
     * Receives user actions from the header's child views. Each call is skipped when no listener
     * has been set.
     */
    public interface HeaderActionListener {

        /**
         * 监听身份点击操作
         */
        void onNameplateClick();

        /**
         * 监听开始任务操作
         */
        void onStartTaskClick();

        /**
         * 监听网络重试的操作
         */
        void onNetworkRetryClick();

        /**
         * 监听管理任务的点击
         */
        void onManageTaskClick();

    }
}
