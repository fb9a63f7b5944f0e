/*
 * Shows a vertical section holding a horizontally scrolling row of Pendant items, spaced 10dp
 * apart. setMedalData replaces the row's contents and shows the section, or hides the whole
 * section when given null or an empty list.
 */
package com.ixrorel.promise.widgets.dataAnalysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;

import app.analysis.adapter.MedalAdapter;
import app.recycler.StartSpacingDecoration;
import app.report2.Pendant;
import app.dimen.DensityUtils;

import java.util.List;

public class MedalAnalysisWidget extends LinearLayout {

    public RecyclerView recyclerView;

    public MedalAdapter adapter;

    public MedalAnalysisWidget(Context context) {
        this(context, null);
    }

    public MedalAnalysisWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_data_analysis_medal, this);

        // Set after inflating so that it applies to the children the layout just added.
        setOrientation(VERTICAL);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new MedalAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
        // 设置item之间间隔
        recyclerView.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 10)));
    }

    public void setMedalData(List<Pendant> data) {
        if (data != null && data.size() > 0) {
            setVisibility(VISIBLE);
            // Clearing first makes each call replace the row instead of appending to it.
            adapter.clearItems();
            adapter.addAllItems(data);
            adapter.notifyDataSetChanged();
        } else {
            setVisibility(GONE);
        }
    }
}
