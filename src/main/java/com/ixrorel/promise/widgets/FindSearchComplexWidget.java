/*
 * Inflates a titled section with a horizontal list and a more view, and exposes the list through
 * getListView. The title text comes from the layout attribute at styleable index 0.
 * setOnClickListener is overridden, so the stored listener fires only when the more view is
 * tapped.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.CustomHorizontalRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 探索详情  综合
 */
public class FindSearchComplexWidget extends FrameLayout {
    public View.OnClickListener clickListener;
    public final CustomHorizontalRecyclerView recyclerView;

    public FindSearchComplexWidget(@NonNull Context context) {
        this(context, null);
    }

    private void onMoreClicked(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public FindSearchComplexWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindSearchComplexWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_find_search_complex, this);
        recyclerView = findViewById(R.id.recycler_apply);
        TextView title = findViewById(R.id.tv_title1);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FindSearchComplexWidget);
            // With no such attribute, getString returns null and the title is left empty.
            title.setText(typedArray.getString(0));
            typedArray.recycle();
        }
        // Taps on the more view go through onMoreClicked, which passes the more view itself to
        // clickListener and does nothing while that is null.
        findViewById(R.id.tv_more).setOnClickListener(this::onMoreClicked);
    }

    public RecyclerView getListView() {
        return recyclerView;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
