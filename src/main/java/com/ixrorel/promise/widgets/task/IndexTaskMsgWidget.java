/*
 * Shows one message panel at a time below the task header: loading, network error, no child,
 * unfinished or finished tasks, no content, or an empty day. Each show method removes the current
 * panel, builds a new view with its own size and margins, adds it and makes the layer visible;
 * hide makes it invisible and empties it. Three panels start at alpha 0 and fade in over 500 ms,
 * and removeAllViews clears each child's animation before removal.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.NoChildBottomView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.anim.ViewAnimators;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

/**
 * 任务页面的提示语层
 */
public class IndexTaskMsgWidget extends FrameLayout {
    public IndexTaskMsgWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public IndexTaskMsgWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTaskMsgWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void hide() {
        // INVISIBLE keeps the layer's space in the layout, unlike GONE.
        setVisibility(INVISIBLE);
        removeAllViews();
    }

    /**
     * 显示网络异常
     */
    public void showNetworkError(int type, View.OnClickListener listener) {
        Context context = getContext();
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        networkDisableWidget.setOnClickListener(listener);
        // Height is the screen height minus 370 dp; on a 2000 px screen at density 3 that gives
        // 2000 - 1110 = 890 px.
        int netHeight = (int) (DeviceUtils.getDisplayMetrics(context).heightPixels - DensityUtils.dpToPx(context, 370));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, netHeight);
        int margin = DensityUtils.dpToPxInt(context, 5);
        // 5 dp above and below, 15 dp on each side.
        layoutParams.topMargin = layoutParams.bottomMargin = margin;
        margin = DensityUtils.dpToPxInt(context, 15);
        layoutParams.leftMargin = layoutParams.rightMargin = margin;
        removeAllViews();
        addView(networkDisableWidget, layoutParams);
        // Visibility is set only when it differs, so a repeated show does not set it again.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 显示加载中页面
     */
    public void showLoading() {
        removeAllViews();
        Context context = getContext();
        LoadingWidget loadingWidget = new LoadingWidget(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spinner sits centred horizontally 50 dp below the top of the layer.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 50);
        addView(loadingWidget, layoutParams);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 显示无宝贝页面
     */
    public void showNoChild() {
        NoChildBottomView noChildBottomView = new NoChildBottomView(getContext());
        noChildBottomView.setPosition(0);
        int netHeight;
        // With a navigation bar the real display metrics are used, otherwise the regular ones; 340
        // dp is subtracted in both cases.
        if (DeviceUtils.hasNavigationBar(getContext())) {
            netHeight = DeviceUtils.getRealDisplayMetrics(getContext()).heightPixels - DensityUtils.dpToPxInt(getContext(), 340);
        } else {
            netHeight = DeviceUtils.getDisplayMetrics(getContext()).heightPixels - DensityUtils.dpToPxInt(getContext(), 340);
        }
        removeAllViews();
        addView(noChildBottomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, netHeight));
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 空任务显示
     *
     * @param taskStatus 1 有任务未完成，2 全部完成
     */
    public void showEmptyTask(int taskStatus) {
        removeAllViews();
        Context context = getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.widget_index_empty_task, null);
        ImageView icon = view.findViewById(R.id.iv_empty);
        TextView msg = view.findViewById(R.id.tv_msg);
        // Codes other than 1 and 2 keep the icon and text defined in the layout.
        if (taskStatus == 1) {
            // 有未完成任务
            icon.setImageResource(R.drawable.iv_top_create_step_two);
            msg.setText("今天还未完成待办，宝贝要加油啦！");
        } else if (taskStatus == 2) {
            // 全部完成
            icon.setImageResource(R.drawable.index_task_empty_all_done);
            msg.setText("太棒了！宝贝已经完成了今天的全部待办~");
        }

        // Starts transparent so the 500 ms fade below runs from 0 to 1.
        view.setAlpha(0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPxInt(context, 50);
        layoutParams.topMargin = layoutParams.bottomMargin = margin;
        margin = DensityUtils.dpToPxInt(context, 15);
        layoutParams.leftMargin = layoutParams.rightMargin = margin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(view, layoutParams);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ViewAnimators.alphaWithDuration(view, 500, 0, 1).start();
    }


    /**
     * 无内容任务显示
     *
     * @param onClickListener 点击事件
     */
    public void showNoContentTask(View.OnClickListener onClickListener) {
        Context context = getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_no_content_task, null);
        // The start button's click goes straight to the caller's listener.
        view.findViewById(R.id.btn_start).setOnClickListener(onClickListener);
        view.setAlpha(0);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPxInt(context, 50);
        // 距离上下边距
        layoutParams.topMargin = layoutParams.bottomMargin = margin;
        // 距离左右边距
        margin = DensityUtils.dpToPxInt(context, 15);
        layoutParams.leftMargin = layoutParams.rightMargin = margin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Old views are removed only after the new one is built, with the same result as clearing
        // first.
        removeAllViews();
        addView(view, layoutParams);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ViewAnimators.alphaWithDuration(view, 500, 0, 1).start();
    }


    /**
     * 显示空布局
     */
    public void showEmptyContent() {
        Context context = getContext();
        EmptyContentWidget networkStatus = new EmptyContentWidget(context);
        networkStatus.setText("今天没任务哦~");
        networkStatus.setAlpha(0);
        int emptyHeight;
        if (DeviceUtils.hasNavigationBar(getContext())) {
            // Same height rule as showNoChild but subtracting 450 dp.
            emptyHeight = DeviceUtils.getRealDisplayMetrics(getContext()).heightPixels - DensityUtils.dpToPxInt(getContext(), 450);
        } else {
            emptyHeight = DeviceUtils.getDisplayMetrics(getContext()).heightPixels - DensityUtils.dpToPxInt(getContext(), 450);
        }
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyHeight);
        int margin = DensityUtils.dpToPxInt(context, 15);
        layoutParams.leftMargin = layoutParams.rightMargin = margin;
        removeAllViews();
        addView(networkStatus, layoutParams);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ViewAnimators.alphaWithDuration(networkStatus, 500, 0, 1).start();
    }

    @Override
    public void removeAllViews() {
        // Each child's view animation is cleared before the base removal.
        for (int i = 0, len = getChildCount(); i < len; i++) {
            getChildAt(i).clearAnimation();
        }
        super.removeAllViews();
    }
}
