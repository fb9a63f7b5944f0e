/*
 * Drives the task index header: a title row and a date panel that replace each other. The two
 * select buttons set `supplement`, then open the panel. Opening fetches daily integral records for
 * `childId` and fills a horizontal date list. Tapping a date checks it, unchecks the previous one
 * and reports the date and mode to the listener. Closing clears the list and reports 0 with
 * `supplement` false. `requestSerial` is raised on every fetch and every close, and responses or
 * delayed clicks carrying an older value are dropped. `setChildId` should supply the child before
 * the panel is opened, since the request header uses it.
 */
package com.ixrorel.promise.widgets.task;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.umeng.analytics.MobclickAgent;

import app.params.BaseRequest;
import app.request.DailyIntegralRequest;

import app.recycler.StartSpacingDecoration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.DateHeaderAdapter;

import app.bean.IntegralRecord;

import java.util.List;

import app.anim.ViewAnimators;
import app.anim.ViewAnimatorListener;

import app.dimen.DensityUtils;

import toast.ToastUtil;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.view.RecyclerViewHelper;

public class IndexTaskHeaderFeaturesWidget extends FrameLayout implements View.OnClickListener {

    public ConstraintLayout titleLayout;
    public ConstraintLayout dateLayout;
    public RecyclerView dateList;
    public ImageButton closeButton;

    public DateHeaderAdapter dateAdapter;

    /**
     * -1 means no date is checked; it is reset whenever the list is reloaded or the panel closes.
     */
    public int selectedIndex = -1;
    /**
     * Generation counter; a callback acts only if the serial it captured still equals this value.
     */
    private int requestSerial = 0;
    public String childId;
    /**
     * Must be set before `showDatePanel`, because `getHistoryIntegral` reads it to decide whether
     * to add the type header.
     */
    public boolean supplement = false;

    public OnDaySelectedListener eventListener;

    public IndexTaskHeaderFeaturesWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IndexTaskHeaderFeaturesWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndexTaskHeaderFeaturesWidget(@NonNull Context context,
                                         @Nullable AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_index_task_header_features, this, true);
        titleLayout = findViewById(R.id.layout_title);
        dateLayout = findViewById(R.id.layout_date);
        dateList = findViewById(R.id.view_date_list);
        closeButton = findViewById(R.id.btn_close);
        findViewById(R.id.btn_select_day).setOnClickListener(this);
        findViewById(R.id.btn_select_done).setOnClickListener(this);
        closeButton.setOnClickListener(this);

        dateAdapter = new DateHeaderAdapter();
        dateAdapter.setOnItemClickListener(dateList, this::onDateItemClick);
        dateList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        dateList.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 20)));
        dateList.setAdapter(dateAdapter);
        RecyclerViewHelper.setup(dateList);
        // 设置动画
        if (dateList.getItemAnimator() != null) {
            dateList.getItemAnimator().setChangeDuration(150L);
        }
    }

    private void onDateItemClick(int position, View view, int index) {
        // Tapping the already checked date does nothing, so the listener is not called twice for
        // the same day.
        if (selectedIndex == index) {
            return;
        }

        IntegralRecord value = dateAdapter.getItem(index);
        if (value == null) {
            return;
        }
        // The new item is checked before the old one is cleared, and both rows are refreshed with
        // `notifyItemChanged`.
        value.setChecked(true);
        dateAdapter.notifyItemChanged(index);
        if (selectedIndex >= 0) {
            dateAdapter.getItem(selectedIndex).setChecked(false);
            dateAdapter.notifyItemChanged(selectedIndex);
        }

        selectedIndex = index;
        if (eventListener != null) {
            eventListener.onDaySelected(value.getDate(), supplement);
        }
    }

    private void clickLastItem() {
        // The view for the last position exists only if that row is laid out, so a null result
        // skips the click. `callOnClick` runs the listener the adapter set on that row.
        View target = dateList.getLayoutManager().findViewByPosition(dateAdapter.getItemCount() - 1);
        if (target != null) {
            target.callOnClick();
        }
    }

    public void setFeaturesVisible(boolean isVisible) {
        if (isVisible) {
            // Visibility is changed only when it differs; hiding uses `INVISIBLE`, so the header
            // keeps its space.
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        } else {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void showDatePanel() {
        // The fetch starts before the panel is revealed; the close button pops in by scaling 0 to
        // 1.1 and back to 1.
        getHistoryIntegral();
        titleLayout.setVisibility(View.INVISIBLE);
        dateLayout.setVisibility(View.VISIBLE);
        ViewAnimators.scaleXYWithDuration(closeButton, 250L, 0.0F, 1.1F, 1.0F).start();

    }

    public final void hideDatePanel() {
        Animator objectAnimator = ViewAnimators.alphaWithDuration(titleLayout, 250L, 0.0F, 1.0F);
        objectAnimator.addListener(new ViewAnimatorListener(titleLayout) {
            @Override
            public void onAnimationStart(Animator animatorInt) {
                titleLayout.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
        // Raising the serial below invalidates any fetch in flight and any pending delayed click,
        // so the list stays empty after closing.
        dateLayout.setVisibility(View.INVISIBLE);
        selectedIndex = -1;
        requestSerial++;
        dateAdapter.clearItems();
        dateAdapter.notifyDataSetChanged();
        if (eventListener != null) {
            // 0 tells the listener that no day is selected any more.
            eventListener.onDaySelected(0L, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Normal day selection opens the panel without supplement mode and also logs an
            // analytics event.
            case R.id.btn_select_day:
                supplement = false;
                showDatePanel();
                MobclickAgent.onEvent(getContext().getApplicationContext(), "index_click", "补卡");
                break;
            case R.id.btn_select_done:
                // Supplement mode adds type 2 to the request and auto-clicks the last date once
                // the data arrives.
                supplement = true;
                showDatePanel();
                break;
            case R.id.btn_close:
                supplement = false;
                hideDatePanel();
                break;
        }
    }

    private void getHistoryIntegral() {
        // Captures this request's generation. For example, open (serial 1), close (2), open again
        // (3): when the reply for 1 arrives, 1 ≠ 3, so it is ignored.
        final int serial = ++requestSerial;
        closeButton.startLoading();
        BaseRequest request = new DailyIntegralRequest(true);
        request.addHeader("childId", childId);
        if (supplement) {
            request.addHeader("type", "2");
        }
        HttpTool.requestWithCallback(request, new ResponseCallback<List<IntegralRecord>>() {
            @Override
            public void onStart(int count) {
                closeButton.stopLoading();
            }

            @Override
            public void onSuccess(List<IntegralRecord> result) {
                if (serial != requestSerial) {
                    return;
                }
                // The old selection index would point into replaced data, so it is cleared before
                // the new items are added.
                selectedIndex = -1;
                dateAdapter.clearItems();
                dateAdapter.addAllItems(result);
                dateAdapter.notifyDataSetChanged();
                // 滑动到最后
                dateList.scrollToPosition(dateAdapter.getItemCount() - 1);
                // 使用动画
                dateList.scheduleLayoutAnimation();
                // 点击最后一项
                // 判断是否需要选择
                if (supplement) {
                    // The 200 ms delay gives the list time to lay out the scrolled-to row. The
                    // serial is checked again because the panel may close or reload during the
                    // wait.
                    new Handler(Looper.myLooper()).postDelayed(() -> {
                        if (serial == requestSerial) {
                            clickLastItem();
                        }
                    }, 200L);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // Failures only show the message; the list keeps whatever it held before.
                ToastUtil.show(getContext(), message);
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    public void setChildId(ChildDetailBean childDetailBean) {
        // A switch to a different child while one is already known closes the panel, which also
        // resets the listener to no day.
        if (childId != null && childDetailBean != null &&
                !childId.equals(childDetailBean.getChildId())) {
            hideDatePanel();
        }
        if (childDetailBean != null) {
            childId = childDetailBean.getChildId();
            // 当前无权限情况
            if (childDetailBean.getUserType() >= 3) {
                findViewById(R.id.btn_manage_task).setVisibility(GONE);
            } else {
                findViewById(R.id.btn_manage_task).setVisibility(VISIBLE);
            }
        }
    }

    public void setIntegralOfTheDay(int integralOfTheDay) {
        // Updates the selected date's integral in place; nothing happens when no date is selected.
        if (selectedIndex >= 0) {
            dateAdapter.getItem(selectedIndex).setIntegral(integralOfTheDay);
            dateAdapter.notifyItemChanged(selectedIndex);
        }
    }

    public interface OnDaySelectedListener {

        void onDaySelected(long time, boolean supplement);
    }

    public void setOnEventListener(OnDaySelectedListener eventListener) {
        this.eventListener = eventListener;
    }
}
