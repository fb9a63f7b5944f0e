/*
 * Supplies a MagicIndicator CommonNavigator with tab titles and a line indicator, reading from a
 * mutable titles list. getCount and getTitleView both read that list, so the navigator only sees
 * changes when it asks for the count and views again. Tab taps go through TabClickListener to the
 * optional OnTabSelectListener, which receives the tab index.
 */
package family;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.dimen.DensityUtils;

import app.listener.ClickListener;

import com.ixrorel.promise.view.ColorAndSizePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class FamilyTabAdapter extends CommonNavigatorAdapter {
    public List<String> titles = new ArrayList<>();
    public OnTabSelectListener listener;


    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorAndSizePagerTitleView simplePagerTitleView = new ColorAndSizePagerTitleView(context);
        // Unselected titles use an alpha of 128 out of 255, about half opacity, while selected
        // titles are opaque black.
        simplePagerTitleView.setNormalColor(Color.argb(128, 0x33, 0x40, 0x54));
        simplePagerTitleView.setSelectedColor(Color.argb(255, 0x00, 0x00, 0x00));
        simplePagerTitleView.setText(titles.get(index));
        simplePagerTitleView.setTextSize(16);
        // Each title view gets its own listener holding the index captured when the view was
        // created.
        simplePagerTitleView.setOnClickListener(new TabClickListener(index));
        return simplePagerTitleView;
    }

    /**
     * titles is initialised at declaration, so the null check only matters if a caller sets the
     * public field to null.
     */
    public void clearTitles() {
        if (titles != null)
            titles.clear();
    }

    /**
     * Appends rather than replaces, so clearTitles should be called first to avoid duplicates. For
     * example, adding ["A","B"] twice gives four tabs. A null list is ignored.
     */
    public void addTitles(List<String> titles) {
        if (titles != null) {
            this.titles.addAll(titles);
        }
    }

    public class TabClickListener extends ClickListener {

        public int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onViewClick(View view) {
            // With no listener set, tab taps do nothing.
            if (listener != null) {
                listener.onTabSelected(position);
            }
        }
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The ff alpha byte makes the indicator line fully opaque.
        int color = 0xffff912a;
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setRoundRadius(5);
        // The width is 17 dp converted to pixels for the device's density.
        indicator.setLineWidth(DensityUtils.dpToPx(context, 17));
        indicator.setColors(color);
        indicator.setMode(2);
        // Separate interpolators for the line's start and end make its two edges move at different
        // rates as it travels between tabs.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0F));
        return indicator;
    }

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}
