/*
 * Builds a vertical block of two text views created in code, a larger coloured title above a
 * subtitle, and fills them from a university feed bean. All constructors lead to the
 * three-argument one, which creates both views, so setContent can be called any time after
 * construction and replaces both texts each time.
 */
package com.ixrorel.promise.widgets.course.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;

import app.dimen.DensityUtils;

public class HeaderVideoWidget extends LinearLayout {

    public TextView titleView;
    public TextView subtitleView;

    public HeaderVideoWidget(Context context) {
        this(context, null);
    }

    public HeaderVideoWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderVideoWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Converted once from 16dp to pixels and used as the left and right margin of both rows,
        // so title and subtitle line up on the same edges.
        int margin = DensityUtils.dpToPxInt(context, 16);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF334054);
        titleView.setTextSize(20);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 4);
        addView(titleView, layoutParams);
        subtitleView = new TextView(context);
        subtitleView.setVerticalScrollBarEnabled(false);
        // A new LayoutParams object is needed here because the title view keeps the instance it
        // was added with. Changing that instance would also move the title to the subtitle's 13dp
        // top margin.
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 13);
        addView(subtitleView, layoutParams);
        // Placeholder texts appear only in the layout editor preview, so the block has visible
        // height there.
        if (isInEditMode()) {
            titleView.setText("标题标题");
            subtitleView.setText("描述");
        }
    }

    /**
     * Expects a non-null bean. A null title or abstract leaves that text view empty.
     */
    public void setContent(UniversityFeedNormalBean universityFeedNormalBean) {
        titleView.setText(universityFeedNormalBean.getTitle());
        subtitleView.setText(universityFeedNormalBean.getAbstracts());
    }
}
