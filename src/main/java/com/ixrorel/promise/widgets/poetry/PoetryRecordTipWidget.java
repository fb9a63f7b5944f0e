/*
 * Fills a scrolling tip panel with a poem's name, author and text. It inflates its layout into
 * itself and caches three text views, and setData copies the bean's fields into them.
 */
package com.ixrorel.promise.widgets.poetry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.poetry.PoetryBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 今日任务
 * 古诗突破-————————题目提示
 */
public class PoetryRecordTipWidget extends NestedScrollView {
    public TextView nameText;
    public TextView authorText;
    public TextView contentText;

    public PoetryRecordTipWidget(@NonNull Context context) {
        this(context, null);
    }

    public PoetryRecordTipWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_poetry_record_tip, this);
        nameText = findViewById(R.id.tv_poetry_name);
        authorText = findViewById(R.id.tv_poetry_author);
        contentText = findViewById(R.id.tv_poetry_content);
    }

    /**
     * poetry is dereferenced without a check, so callers must pass a non-null bean. The author
     * line here shows no dynasty, and no visibility is changed.
     */
    public void setData(PoetryBean poetry) {
        nameText.setText(poetry.getName());
        authorText.setText(poetry.getAuthor());
        contentText.setText(poetry.getPoemInfo());
    }
}
