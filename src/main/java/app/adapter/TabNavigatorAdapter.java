/*
 * Supplies the tab titles, title views and indicator for a MagicIndicator CommonNavigator. The
 * titles sit in a mutable list that drives both getCount and getTitleView. Each title view gets
 * its own TabItemClickListener holding its index, which forwards a tap to whatever
 * OnTabClickListener is set at that moment.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.dimen.DensityUtils;

import com.ixrorel.promise.view.ColorAndSizePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TabNavigatorAdapter extends CommonNavigatorAdapter {

    public List<String> titles = new ArrayList<>();

    /**
     * Appends rather than replaces, and ignores a null list. To replace the tabs, call clearTitles
     * first. The navigator is not notified of the change here.
     */
    public void addTitles(List<String> tabs) {
        if (tabs != null)
            titles.addAll(tabs);
    }

    public void clearTitles() {
        titles.clear();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // One dp converted to pixels, used for both the X and the Y offset of the indicator.
        float jumpHeight = UIUtil.dip2px(context, 1.0);
        // With a line height of 34dp and a 12dp corner radius, the indicator draws as a tall
        // rounded bar rather than a thin underline.
        indicator.setLineHeight(UIUtil.dip2px(context, 34.0));
        indicator.setRoundRadius(DensityUtils.dpToPx(context, 12.0F));
        indicator.setYOffset(jumpHeight);
        indicator.setXOffset(jumpHeight);
        indicator.setColors(Color.parseColor("#FFFFFF"));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ColorAndSizePagerTitleView simplePagerTitleView = new ColorAndSizePagerTitleView(context);
        // Unselected titles use 0x334054 at alpha 128, about half opacity. The selected title is
        // opaque black.
        simplePagerTitleView.setNormalColor(Color.argb(128, 0x33, 0x40, 0x54));
        simplePagerTitleView.setSelectedColor(Color.argb(255, 0, 0, 0));
        simplePagerTitleView.setText(titles.get(index));
        simplePagerTitleView.setTextSize(15.0F);
        simplePagerTitleView.setOnClickListener(new TabItemClickListener(index));
        return simplePagerTitleView;
    }

    public class TabItemClickListener implements View.OnClickListener {

        public int position;

        public TabItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The listener is read at tap time, so one set after the title views are built still
            // receives taps. With no listener set, the tap is dropped.
            OnTabClickListener current = listener;
            if (current != null) {
                current.onTabClick(position);
            }
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public OnTabClickListener listener;

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
