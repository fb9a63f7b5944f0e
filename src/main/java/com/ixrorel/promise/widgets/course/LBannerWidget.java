/*
 * A vertical section with a title row above a horizontally scrolling RecyclerView. The constructor
 * inflates the layout, gives the list a horizontal layout manager, and applies the title text and
 * the title row's left and right padding from XML attributes. Callers fill and wire the list,
 * title and more button through the getters.
 */
package com.ixrorel.promise.widgets.course;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;

public class LBannerWidget extends LinearLayout {

    public RecyclerView lessonList;
    public TextView moreButton;
    public TextView titleText;

    public LBannerWidget(Context context) {
        this(context, null);
    }

    public LBannerWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_l_banner, this);
        titleText = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.btn_more);
        lessonList = findViewById(R.id.list_lesson);
        lessonList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        FrameLayout titleLayout = findViewById(R.id.layout_title);
        // When the view is created from code with null attrs, the title and the title row padding
        // stay as the layout defines them.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LBannerWidget);
            // 标题
            titleText.setText(typedArray.getString(typedArray.getIndex(2)));
            // getDimension returns pixels as a float, which is truncated here, so 12.7 becomes 12.
            int paddingLeft = (int) typedArray.getDimension(typedArray.getIndex(1), 0);
            int paddingRight = (int) typedArray.getDimension(typedArray.getIndex(0), 0);
            titleLayout.setPadding(paddingLeft, 0, paddingRight, 0);

            // recycle returns the TypedArray to its shared pool, and the array must not be used
            // after this.
            typedArray.recycle();
        }
    }

    public RecyclerView getLessonList() {
        return lessonList;
    }

    public TextView getMoreButton() {
        return moreButton;
    }

    public TextView getTitleText() {
        return titleText;
    }
}
