/*
 * Search panel that shows recommended keywords and recent searches as tappable tags in two flexbox
 * layouts. setBusinessType picks the recommendation request and loads saved history, but only for
 * TYPE_TWO. addHistory updates the in-memory list and saves it as JSON in UserStore, under a key
 * ending in the business type, then rebuilds the tags. Tapping any tag passes its keyword to the
 * OnQuicklySearchListener. businessType starts at 0, so calling addHistory before setBusinessType
 * stores the history under "search_history_0".
 */
package com.ixrorel.promise.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.google.android.flexbox.FlexboxLayout;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import api.request.HotWordRequest;

import app.group.request.SearchHotListRequest;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import app.json.GsonProvider;

import app.net.BaseRequest;

import app.store.UserStore;

import com.google.gson.reflect.TypeToken;

/**
 * 搜索的历史记录，推荐搜索词
 */
public class SearchHistoryWidget extends ConstraintLayout {

    /**
     * SOURCE retention means these are only compile-time constants, compared by plain int equality
     * below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BusinessType {
        int TYPE_ONE = 1;
        int TYPE_TWO = 2;
    }

    public OnQuicklySearchListener quicklySearchListener;

    public FlexboxLayout recommendList, historyLayout;
    /**
     * addHistory keeps this newest-first, without repeats, and at most ten long; loadHistory
     * appends to it as it is.
     */
    public List<String> historyList = new ArrayList<>();
    public int businessType;

    /**
     * Tag paddings, converted from dp to pixels once in the constructor.
     */
    public int paddingHorizontal;
    public int paddingVertical;

    public SearchHistoryWidget(Context context) {
        this(context, null, 0);
    }

    public SearchHistoryWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public SearchHistoryWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Consumes every touch the children do not handle, so touches do not fall through to views
        // beneath the panel; tag clicks still reach the tags first.
        setOnTouchListener((view, motionEvent) -> true);

        LayoutInflater.from(context).inflate(R.layout.widget_search_history, this);

        recommendList = findViewById(R.id.layout_recommend_list);
        // 搜索记录
        historyLayout = findViewById(R.id.layout_history);

        paddingHorizontal = DensityUtils.dpToPxInt(context, 16);
        paddingVertical = DensityUtils.dpToPxInt(context, 3);

        // 清楚搜索历史
        findViewById(R.id.btn_clear).setOnClickListener((view) -> {
            // Clears both memory and storage for the current type only. INVISIBLE keeps the
            // section's space in the layout.
            historyList.clear();
            UserStore.getInstance().remove("search_history_" + businessType);
            findViewById(R.id.tv_title2).setVisibility(INVISIBLE);
            findViewById(R.id.btn_clear).setVisibility(INVISIBLE);
            historyLayout.setVisibility(INVISIBLE);
            historyLayout.removeAllViews();
        });
    }

    /**
     * 推荐搜索词
     */
    public final void loadRecommendations(BaseRequest<List<String>> request) {
        // The success handler ignores an empty result and fills the list only while it has no
        // children, so a second successful load adds no duplicate tags.
        HttpTool.requestCacheOrNetwork(getContext(), request, new DialogCallback<List<String>>(true) {
            @Override
            public void onSuccess(List<String> list) {
                if (CollectionUtils.sizeOf(list) == 0) return;
                if (recommendList.getChildCount() <= 0) {
                    for (String hotWord : list) {
                        recommendList.addView(createHistoryTag(hotWord));
                    }
                }
            }
        });
    }

    /**
     * 类型
     */

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
        // TYPE_ONE uses HotWordRequest; every other value, including TYPE_TWO and 0, uses
        // SearchHotListRequest.
        if (businessType == BusinessType.TYPE_ONE) {
            loadRecommendations(new HotWordRequest(getContext()));
        } else {
            loadRecommendations(new SearchHotListRequest(getContext()));
        }
        if (businessType == BusinessType.TYPE_TWO) {
            loadHistory(businessType);
        }
    }

    /**
     * 添加搜索历史
     */
    public void addHistory(String keyword) {
        // Removing first moves a repeated keyword to the front instead of duplicating it, e.g. [b,
        // a] plus "a" gives [a, b]; an eleventh entry pushes out the oldest at the end.
        historyList.remove(keyword);
        historyList.add(0, keyword);

        if (historyList.size() > 10) {
            historyList.remove(historyList.size() - 1);
        }

        UserStore
                .getInstance()
                .putString("search_history_" + businessType, GsonProvider.createGson().toJson(historyList));

        // All tags are rebuilt from the list, so their order always follows historyList.
        historyLayout.removeAllViews();

        for (String s : historyList) {
            historyLayout.addView(createHistoryTag(s));
        }

        // The title, clear button and list are revealed together, only when the list was hidden.
        if (historyLayout.getVisibility() != VISIBLE) {
            findViewById(R.id.tv_title2).setVisibility(VISIBLE);
            findViewById(R.id.btn_clear).setVisibility(VISIBLE);
            historyLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Builds tags for both the recommendation and history layouts; text size 15 is in sp.
     */
    public final TextView createHistoryTag(String keyword) {
        TextView text = new TextView(getContext());
        text.setTextSize(15f);
        text.setTextColor(0x80334054);
        text.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        text.setText(keyword);
        text.setBackgroundResource(R.drawable.shape_color_f3f3f3_r22);
        text.setOnClickListener(new HistoryTagClickListener(keyword));
        return text;
    }


    /**
     * Keeps the keyword fixed when the tag was made, but reads quicklySearchListener at click
     * time, so the listener can be set after the tags exist.
     */
    public class HistoryTagClickListener implements View.OnClickListener {

        public String keyword;

        public HistoryTagClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View view) {
            if (quicklySearchListener != null) {
                quicklySearchListener.onSearch(this.keyword);
            }
        }
    }

    /**
     * 查询历史
     */
    public final void loadHistory(int businessType) {

        // An empty JSON array is the default, so nothing stored yet means nothing is added.
        String json = UserStore.getInstance().getString("search_history_" + businessType, "[]");

        // A parse failure is swallowed and leaves the history section unchanged.
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> temp = GsonProvider.createGson().fromJson(json, type);
            if (temp != null && temp.size() > 0) {
                // Appends rather than replaces, and adds the tags after any already in the layout.
                historyList.addAll(temp);
                for (String s : temp) {
                    historyLayout.addView(createHistoryTag(s));
                }
                findViewById(R.id.tv_title2).setVisibility(VISIBLE);
                findViewById(R.id.btn_clear).setVisibility(VISIBLE);
                historyLayout.setVisibility(VISIBLE);
            }
        } catch (Exception ignored) {

        }
    }

    public void setOnQuicklySearchListener(OnQuicklySearchListener quicklySearchListener) {
        this.quicklySearchListener = quicklySearchListener;
    }

    public interface OnQuicklySearchListener {
        void onSearch(String keyword);
    }

}
