/*
 * A header that swaps between a title row showing the child's score total and a date row listing
 * past daily scores in a horizontal list. Tapping the select-day button shows the date row and
 * requests the history for the stored childId; tapping a date marks it selected, clears the
 * previous one and reports its time through OnDateChangedListener. The close button hides the date
 * row, empties the list and reports 0. selectedIndex is the shared state: -1 means no date is
 * selected, and it is reset whenever the list is replaced or cleared.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.umeng.analytics.MobclickAgent;

import com.app.basic.anim.AnimUtil;
import com.app.basic.anim.FadeAnimatorListener;
import com.app.basic.http.request.ApiRequest;
import com.app.basic.recycler.LinearEdgeDecoration;
import com.app.basic.utils.DensityUtil;
import com.app.main.adapter.HistoryIntegralAdapter;
import com.app.main.entity.DailyIntegralBean;
import com.app.main.request.HistoryIntegralRequest;
import com.app.basic.http.RequestManager;
import com.app.basic.toast.ToastUtil;
import com.app.main.helper.LayoutAnimationHelper;

import java.util.List;
import java.util.Locale;

public class IndexTaskHeaderFeaturesWidget extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the time of a tapped date, or 0 when the date row is closed.
     */
    public interface OnDateChangedListener {
        void onDateChanged(long currentTime);
    }

    public ConstraintLayout titleLayout;
    public ConstraintLayout dateLayout;
    public ImageButton closeButton;
    public TextView tasksTitleView;
    public RecyclerView dateList;

    public HistoryIntegralAdapter dateAdapter;

    /**
     * Adapter position of the selected date, or -1 when none; setIntegralOfTheDay writes only to
     * this position.
     */
    public int selectedIndex = -1;

    /**
     * Set by setChildId and sent with the history request, so setChildId must run before the date
     * row is opened.
     */
    public String childId;

    public OnDateChangedListener dateChangedListener;

    public IndexTaskHeaderFeaturesWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public IndexTaskHeaderFeaturesWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IndexTaskHeaderFeaturesWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_index_task_header_features, this, true);
        titleLayout = findViewById(R.id.layout_title);
        dateLayout = findViewById(R.id.layout_date);
        dateList = findViewById(R.id.view_date_list);
        closeButton = findViewById(R.id.btn_close);
        tasksTitleView = findViewById(R.id.tv_tasks_title2);
        // 选择日期
        findViewById(R.id.btn_select_day).setOnClickListener(this);
        closeButton.setOnClickListener(this);

        dateAdapter = new HistoryIntegralAdapter();
        dateAdapter.setOnItemClickListener(dateList, (holder, view, position) -> {
            // Tapping the date that is already selected does nothing and fires no callback; a null
            // item is ignored the same way.
            if (selectedIndex == position) {
                return;
            }
            DailyIntegralBean item = dateAdapter.getItem(position);
            if (item == null) {
                return;
            }
            // The new item is marked and redrawn first, then the old one is cleared, so with
            // selectedIndex 2 and a tap at 4 both rows refresh and selectedIndex becomes 4.
            item.setSelected(true);
            dateAdapter.notifyItemChanged(position);
            // 取消之前选择的
            if (selectedIndex >= 0) {
                dateAdapter.getItem(selectedIndex).setSelected(false);
                dateAdapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = position;
            // 通知选择
            if (dateChangedListener != null) {
                dateChangedListener.onDateChanged(item.getTime());
            }
        });
        dateList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Spacing of 20dp, converted to pixels, is applied through the edge decoration of the
        // horizontal list.
        dateList.addItemDecoration(new LinearEdgeDecoration(0, (int) DensityUtil.dp2px(context, 20)));
        dateList.setAdapter(dateAdapter);
        LayoutAnimationHelper.apply(dateList);
        // 设置动画时长
        if (dateList.getItemAnimator() != null) {
            dateList.getItemAnimator().b(150);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                hideDateLayout();
                break;
            case R.id.btn_select_day:
                showDateLayout();
                // Opening the date row also records an analytics event through MobclickAgent.
                MobclickAgent.onEvent(getContext().getApplicationContext(), "index_click", "补卡");
                break;
        }
    }

    /**
     * 获取历史每日积分
     */
    private void getHistoryIntegral() {
        // The close button shows a loading state for the request's lifetime; onComplete ends it.
        closeButton.startLoading();
        ApiRequest request = new HistoryIntegralRequest();
        request.addParams("childId", childId);
        request.setCallback(new ApiRequest.ResponseCallback<List<DailyIntegralBean>>() {

            @Override
            public void onSuccess(List<DailyIntegralBean> data) {
                // Fresh data replaces the list, so the old index no longer points at the same date
                // and the selection is reset.
                selectedIndex = -1;
                dateAdapter.clear();
                dateAdapter.addAll(data);
                dateAdapter.notifyDataSetChanged();
                // Scrolls to the last entry so the end of the returned list is in view;
                // scheduleLayoutAnimation replays the entry animation set up by
                // LayoutAnimationHelper.
                dateList.scrollToPosition(dateAdapter.getItemCount() - 1);
                dateList.scheduleLayoutAnimation();
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(getContext(), message);
            }

            @Override
            public void onComplete(boolean cancel) {
                closeButton.stopLoading();
            }
        });
        RequestManager.getInstance().submit(request);
    }

    /**
     * 显示日期控件
     */
    private void showDateLayout() {
        // The request is sent before the rows swap, so the loading state shows while the date row
        // is already visible.
        getHistoryIntegral();
        titleLayout.setVisibility(INVISIBLE);
        dateLayout.setVisibility(VISIBLE);
        AnimUtil.scale(closeButton, 250, 0.0f, 1.1f, 1.0f)
                .start();
    }

    /**
     * 隐藏日期控件
     */
    private void hideDateLayout() {
        Animator animator = AnimUtil.alpha(titleLayout, 250, 0.0f, 1.0f);
        animator.addListener(new FadeAnimatorListener(titleLayout) {
            @Override
            public void onAnimationStart(Animator animation) {
                // The title row is made visible when the fade starts, since showDateLayout left it
                // INVISIBLE and the alpha animation alone would not show it.
                titleLayout.setVisibility(VISIBLE);
            }
        });
        animator.start();
        dateLayout.setVisibility(INVISIBLE);
        // Clearing selection and list means the next showDateLayout starts from an empty list and
        // a fresh request.
        selectedIndex = -1;
        dateAdapter.clear();
        dateAdapter.notifyDataSetChanged();
        // 重置
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(0);
        }
    }

    public void setChildId(ChildBean bean) {
        childId = bean.getId();
        if (bean.getIntegralInfo() != null) {
            // Positive totals get an explicit plus; zero prints as 0 and negatives keep their own
            // minus, so 7 shows +7 and -3 shows -3. Without integral info the title text is left
            // unchanged.
            if (bean.getIntegralInfo().getIntegral() > 0) {
                tasksTitleView.setText(String.format(Locale.CHINA, "+%d", bean.getIntegralInfo().getIntegral()));
            } else {
                tasksTitleView.setText(String.format(Locale.CHINA, "%d", bean.getIntegralInfo().getIntegral()));
            }
        }
    }

    /**
     * 设置当前选中日期获得的分数
     */
    public void setIntegralOfTheDay(int integral) {
        // Ignored when no date is selected; otherwise the selected item's score is replaced and
        // only its row is redrawn.
        if (selectedIndex >= 0) {
            DailyIntegralBean item = dateAdapter.getItem(selectedIndex);
            item.setIntegral(integral);
            dateAdapter.notifyItemChanged(selectedIndex);
        }
    }

    public void setOnDateChangedListener(OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    public void setSelfTranslationY(int translationY) {
        // Moves the widget up by the given amount, capped at 202dp. Example at density 2, where
        // 202dp is 404px: 100 gives -100 and 500 gives -404.
        if (DensityUtil.dp2px(getContext(), 202) > translationY) {
            setTranslationY(-translationY);
        } else {
            setTranslationY(-DensityUtil.dp2px(getContext(), 202));
        }

    }

    /**
     * Hiding uses INVISIBLE, so the widget keeps its space in the layout; the state checks skip
     * setVisibility when nothing would change.
     */
    public void setWidgetVisible(boolean visible) {
        if (visible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(INVISIBLE);
            }
        }
    }
}
