/*
 * Vertical header for a regular post: a title, an author row, an HTML body in a WebView, and an
 * interaction bar, each inset 16dp from both sides. setContent fills the title, author and body.
 * setDetail passes detail data to the interaction bar.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.basic.view.web.WebView;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class HeaderNormalWidget extends LinearLayout {

    public TextView titleText;
    public NormalAuthorWidget author;
    public WebView contentWeb;
    public InteractiveWidget interaction;

    public HeaderNormalWidget(Context context) {
        this(context, null, 0);
    }

    public HeaderNormalWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderNormalWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // A single 16dp inset is used for the left and right margins of every child.
        int padding = DensityUtils.dpToPxInt(context, 16);

        titleText = new TextView(context);
        titleText.setTextColor(0xFF334054);
        titleText.setTextSize(20);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = padding;
        titleParams.leftMargin = padding;
        titleParams.topMargin = DensityUtils.dpToPxInt(context, 16);
        addView(titleText, titleParams);

        author = new NormalAuthorWidget(context);
        // The author row has a fixed 56dp height and sits 16dp below the title.
        LayoutParams authorParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 56));
        authorParams.rightMargin = padding;
        authorParams.leftMargin = padding;
        authorParams.topMargin = DensityUtils.dpToPxInt(context, 16);
        addView(author, authorParams);

        contentWeb = new WebView(context);
        // The scrollbar is off, and the WebView's height wraps its content.
        contentWeb.setVerticalScrollBarEnabled(false);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.rightMargin = padding;
        contentParams.leftMargin = padding;
        addView(contentWeb, contentParams);

        interaction = new InteractiveWidget(context);
        // The interaction bar is 56dp tall and sits 20dp below the body.
        LayoutParams interactionParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 56));
        interactionParams.rightMargin = padding;
        interactionParams.leftMargin = padding;
        interactionParams.topMargin = DensityUtils.dpToPxInt(context, 20);
        addView(interaction, interactionParams);

        // Placeholder title until setContent runs.
        titleText.setText("标题");
    }

    public void setContent(UniversityFeedNormalBean bean) {
        titleText.setText(bean.getTitle());
        author.bindAuthor(bean.getAuthor(), bean.getPublishTime());

        // The body is the abstracts field, loaded as UTF-8 HTML with no base URL, so relative
        // links in it have nothing to resolve against.
        contentWeb.loadDataWithBaseURL(null, bean.getAbstracts(), "text/html", "UTF-8", null);
    }

    public void setDetail(ContentNormalDetailBean bean) {
        // Detail data goes only to the interaction bar.
        if (interaction != null)
            interaction.setContentNormalDetailBean(bean);
    }
}
