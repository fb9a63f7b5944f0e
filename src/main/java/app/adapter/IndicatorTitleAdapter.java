/*
 * Supplies the MagicIndicator navigator with tab titles and a rounded-line indicator. Titles build
 * up through addTitles, and getCount and getTitleView read the same list. Each tab view gets its
 * own TabClickListener, which remembers the tab's index and, when clicked, calls whichever
 * OnTabSelectedListener is set at that moment.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ixrorel.promise.view.ColorAndSizePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import app.dimen.DensityUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * tab title
 */
public class IndicatorTitleAdapter extends CommonNavigatorAdapter {

    /**
     * Titles are only appended. getCount() reports their count, and getTitleView() indexes into them.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Null until setListener is called; tab clicks do nothing while it is null.
     */
    private OnTabSelectedListener listener;

    /**
     * Indicator: a white line with 19dp corner radius. Its height and x/y offsets come from
     * UIUtil.dip2px with 34.0 and 1.0.

     */
    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        // The same 1dp value is used for both the vertical and the horizontal offset.
        float padding = UIUtil.dip2px(context, 1.0);
        linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 34.0));
        linePagerIndicator.setRoundRadius(DensityUtils.dpToPx(context, 19));
        linePagerIndicator.setYOffset(padding);
        linePagerIndicator.setXOffset(padding);
        linePagerIndicator.setColors(Color.parseColor("#FFFFFF"));
        return linePagerIndicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ColorAndSizePagerTitleView titleView = new ColorAndSizePagerTitleView(context);
        // Unselected tabs are a half-transparent dark blue-grey (alpha 128 of 255), and the
        // selected tab is opaque black.
        titleView.setNormalColor(Color.argb(128, 51, 64, 84));
        titleView.setSelectedColor(Color.argb(255, 0, 0, 0));
        titleView.setText(titles.get(index));
        titleView.setTextSize(15);
        // Each tab view captures its own index in a new listener.
        titleView.setOnClickListener(new TabClickListener(index));
        return titleView;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public void addTitles(List<String> titleList) {
        // A null list is ignored. Titles are appended without removing duplicates, so tab indices
        // follow the order in which they were added.
        if (titleList != null) {
            this.titles.addAll(titleList);
        }
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    /**
     * An inner class that reads the outer listener when clicked, so calling setListener after the
     * tabs are built still takes effect.
     */
    public class TabClickListener implements View.OnClickListener {

        private int index;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTabSelected(index);
            }
        }
    }
}
