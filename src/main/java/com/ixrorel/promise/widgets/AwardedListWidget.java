/*
 * Builds a ranking card with a small title, a "check all" text and a RecyclerView, and fills the
 * list according to a rank type. setRankList picks the layout manager and adapter for the type and
 * loads the given list into a new adapter. It also routes each item tap back to the RankBean at
 * that index in the same list. Both the "check all" tap and item taps go to the one
 * OnEventClickListener set through setOnEventClickListener, and nothing happens while it is null.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AwardedListAdapter;
import app.adapter.AwardedTestimonialsAdapter;
import app.recycler.StartSpacingDecoration;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RankBean;

import java.util.List;

/**
 * 获奖排行榜
 */
public class AwardedListWidget extends LinearLayout {
    /**
     * These view references are filled once by initViews from the inflated layout, before any
     * setter can use them.
     */
    public TextView smallTitleTv;
    public RecyclerView awardedListView;
    public TextView checkAllTv;
    /**
     * Receives both the "check all" tap and item taps; null is allowed and makes taps do nothing.
     */
    public OnEventClickListener eventClickListener;

    public AwardedListWidget(Context context) {
        super(context);
        initViews(context);
    }

    public AwardedListWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AwardedListWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs; attachToRoot
     * true makes the inflated views direct children of this LinearLayout.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_awarded_list_layout, this, true);

        smallTitleTv = findViewById(R.id.small_title_tv);
        checkAllTv = findViewById(R.id.check_all_awarded_list_tv);
        awardedListView = findViewById(R.id.awarded_list_view);
        checkAllTv.setOnClickListener(this::onCheckAllClicked);
    }

    public void setCheckAllTvShow(boolean isShow) {
        // INVISIBLE rather than GONE keeps the text's space in the layout, so hiding it does not
        // move the views around it.
        checkAllTv.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * 按榜单类型设置列表数据
     */
    public void setRankList(List<RankBean> dataList, int type) {
        // Types 1 and 2 use a vertical list with AwardedListAdapter built with that type. Type 3
        // uses a two-column grid with AwardedTestimonialsAdapter. Any other type leaves the
        // current layout manager and adapter as they were.
        switch (type) {
            case 1:
                awardedListView.setLayoutManager(new LinearLayoutManager(awardedListView.getContext()));
                AwardedListAdapter awardedAdapter = new AwardedListAdapter(1);
                awardedListView.setAdapter(awardedAdapter);
                // Items are added after the adapter is attached, and notifyDataSetChanged makes
                // the list show them; because each call builds a new adapter, rows from an earlier
                // call go away with the old adapter.
                awardedAdapter.addAllItems(dataList);
                awardedAdapter.notifyDataSetChanged();
                awardedAdapter.recyclerView = awardedListView;
                // The lambda holds the same dataList reference, so a tap at index 2 reports
                // dataList.get(2); if the caller changes that list later, the lookup sees the
                // changed list.
                awardedAdapter.onItemClickListener =
                        (viewType, itemView, index) -> dispatchAwardedListClick(dataList, viewType, itemView, index);
                break;
            case 2:
                awardedListView.setLayoutManager(new LinearLayoutManager(awardedListView.getContext()));
                AwardedListAdapter hobbyRankAdapter = new AwardedListAdapter(2);
                awardedListView.setAdapter(hobbyRankAdapter);
                hobbyRankAdapter.addAllItems(dataList);
                hobbyRankAdapter.notifyDataSetChanged();
                hobbyRankAdapter.recyclerView = awardedListView;
                hobbyRankAdapter.onItemClickListener =
                        (viewType, itemView, index) -> dispatchHobbyRankClick(dataList, viewType, itemView, index);
                break;
            case 3:
                awardedListView.setLayoutManager(new GridLayoutManager(awardedListView.getContext(), 2));
                // Walking from the last index down keeps the lower indices valid while removing;
                // clearing earlier StartSpacingDecoration instances stops repeated type 3 calls
                // from stacking extra spacing.
                for (int i = awardedListView.getItemDecorationCount() - 1; i >= 0; i--) {
                    if (awardedListView.getItemDecorationAt(i) instanceof StartSpacingDecoration) {
                        awardedListView.removeItemDecorationAt(i);
                    }
                }
                awardedListView.addItemDecoration(new StartSpacingDecoration(
                        0, 4));
                awardedListView.addItemDecoration(new StartSpacingDecoration(
                        1, 6));
                AwardedTestimonialsAdapter testimonialsAdapter = new AwardedTestimonialsAdapter();
                awardedListView.setAdapter(testimonialsAdapter);
                testimonialsAdapter.addAllItems(dataList);
                testimonialsAdapter.notifyDataSetChanged();
                testimonialsAdapter.recyclerView = awardedListView;
                testimonialsAdapter.onItemClickListener =
                        (viewType, itemView, index) -> dispatchTestimonialsClick(dataList, viewType, itemView, index);
                break;
        }
    }

    public void setSmallTitleTv(String title) {
        smallTitleTv.setText(title);
    }

    private void onCheckAllClicked(View v) {
        if (eventClickListener != null) {
            eventClickListener.onCheckAllClick();
        }
    }

    /**
     * The three dispatch methods have the same body: each passes the tap data plus the bean at
     * index, and get throws IndexOutOfBoundsException if index is outside dataList.
     */
    private void dispatchAwardedListClick(List<RankBean> dataList, int viewType, View itemView, int index) {
        if (eventClickListener != null) {
            eventClickListener.onItemClick(viewType, itemView, index, dataList.get(index));
        }
    }

    private void dispatchHobbyRankClick(List<RankBean> dataList, int viewType, View itemView, int index) {
        if (eventClickListener != null) {
            eventClickListener.onItemClick(viewType, itemView, index, dataList.get(index));
        }
    }

    private void dispatchTestimonialsClick(List<RankBean> dataList, int viewType, View itemView, int index) {
        if (eventClickListener != null) {
            eventClickListener.onItemClick(viewType, itemView, index, dataList.get(index));
        }
    }

    public void setOnEventClickListener(OnEventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    /**
     * Callback for the card; onItemClick receives the adapter's view type, the row view, its
     * position and the matching RankBean.
     */
    public interface OnEventClickListener {
        void onCheckAllClick();

        void onItemClick(int viewType, View itemView, int index, RankBean rankBean);
    }
}
