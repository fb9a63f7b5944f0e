/*
 * Reuses the hobby detail ranking widget on the class detail page, changing only how its tag
 * looks: after the parent constructor has built the views, the tag text gets a fixed opaque color
 * and the tag arrow gets a different drawable.
 */
package com.ixrorel.promise.widgets.course.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.widgets.hobby.detail.HobbyDetailRankingWidget;

public class ClassDetailRankingWidget extends HobbyDetailRankingWidget {
    public ClassDetailRankingWidget(Context context) {
        this(context, null);
    }

    public ClassDetailRankingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassDetailRankingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((TextView) findViewById(R.id.tv_tag)).setTextColor(0xFF334054);
        ((ImageView) findViewById(R.id.iv_tag)).setImageResource(R.drawable.ic_arrow_next_334054_a70_16dp);
    }
}
