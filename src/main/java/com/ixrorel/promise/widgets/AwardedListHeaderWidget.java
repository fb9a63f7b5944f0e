/*
 * Builds the header of an awards list page: it inflates three AwardedListWidget sections and an
 * empty-state widget, gives each section its title at construction, and exposes all four through
 * getters so the page can fill them.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

public class AwardedListHeaderWidget extends LinearLayout {
    public AwardedListWidget awardedListWidget;//获奖名单
    public AwardedListWidget hobbyRankListWidget;//宝贝排名
    public AwardedListWidget awardedTestimonialsWidget;//获奖感言
    public EmptyContentWidget emptyWidget;//空

    public AwardedListHeaderWidget(Context context) {
        super(context);
        initView(context);
    }

    public AwardedListHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AwardedListHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so the child widgets and their titles exist before any getter
     * is used.
     */
    public final void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.widget_awarded_list_header_layout,this,true);
        awardedListWidget =findViewById(R.id.awarded_list);
        hobbyRankListWidget=findViewById(R.id.hobby_rank_list);
        awardedTestimonialsWidget=findViewById(R.id.awarded_testimonials);
        emptyWidget=findViewById(R.id.empty_widget);

        // Only the winners list shows the check-all label; the ranking and testimonials sections
        // hide it.
        awardedListWidget.setCheckAllTvShow(true);
        awardedListWidget.setSmallTitleTv("获奖名单");

        hobbyRankListWidget.setCheckAllTvShow(false);
        hobbyRankListWidget.setSmallTitleTv("宝贝排名");

        awardedTestimonialsWidget.setCheckAllTvShow(false);
        awardedTestimonialsWidget.setSmallTitleTv("获奖感言");

    }

    public AwardedListWidget getAwardedListWidget() {
        return awardedListWidget;
    }

    public AwardedListWidget getAwardedTestimonialsWidget() {
        return awardedTestimonialsWidget;
    }

    public AwardedListWidget getHobbyRankListWidget() {
        return hobbyRankListWidget;
    }

    public EmptyContentWidget getEmptyContentWidget() {
        return emptyWidget;
    }
}
