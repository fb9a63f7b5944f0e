/*
 * Vertical text block for a video post: a title, a description and an interaction bar, each inset
 * 16dp from both sides. It has no author row or web view. setContent fills the title and the
 * description as plain text. setDetail forwards detail data to the interaction bar.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class HeaderVideoWidget extends LinearLayout {

    public TextView titleText;

    public TextView descText;

    public InteractiveWidget interaction;

    public HeaderVideoWidget(Context context) {
        this(context, null, 0);
    }

    public HeaderVideoWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderVideoWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // One 16dp value sets the left and right margins of every child.
        int padding = DensityUtils.dpToPxInt(context, 16);

        titleText = new TextView(context);
        titleText.setTextColor(0xFF334054);
        titleText.setTextSize(20);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = padding;
        titleParams.leftMargin = padding;
        // The title has only a 4dp top margin.
        titleParams.topMargin = DensityUtils.dpToPxInt(context, 4);
        addView(titleText, titleParams);

        descText = new TextView(context);
        // A plain TextView, so the abstracts are shown as raw text and not rendered as HTML.
        descText.setVerticalScrollBarEnabled(false);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.rightMargin = padding;
        contentParams.leftMargin = padding;
        contentParams.topMargin = DensityUtils.dpToPxInt(context, 13);
        addView(descText, contentParams);

        interaction = new InteractiveWidget(context);
        // The interaction bar is 56dp tall and sits 15dp below the description.
        LayoutParams interactionParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 56));
        interactionParams.rightMargin = padding;
        interactionParams.leftMargin = padding;
        interactionParams.topMargin = DensityUtils.dpToPxInt(context, 15);
        addView(interaction, interactionParams);

    }

    public void setContent(UniversityFeedNormalBean bean) {
        titleText.setText(bean.getTitle());

        // The description shows the bean's abstracts field.
        descText.setText(bean.getAbstracts());
    }

    public void setDetail(ContentNormalDetailBean bean) {
        // Detail data goes only to the interaction bar.
        if (interaction != null)
            interaction.setContentNormalDetailBean(bean);
    }
}
