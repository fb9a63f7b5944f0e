/*
 * Supplies tab titles from a category list to a MagicIndicator common navigator and provides no
 * indicator. Each title is built in code with fixed colours, size and padding. Clicking a title
 * calls the registered TabClickCallback with that tab's index. addItems only appends to the list,
 * so redrawing the navigator afterwards is up to the caller.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ixrorel.promise.view.ColorAndSizePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import app.bean.task.DefaultCategoryBean;
import app.dimen.DensityUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TabNavAdapter extends CommonNavigatorAdapter {

    public interface TabClickCallback {
        void onTabClick(int position);
    }

    public List<DefaultCategoryBean> items = new ArrayList<>();
    public TabClickCallback tabClickListener;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        // The base padding is 11dp, and the first and last tabs double their outer side. The first
        // tab gets 22dp on the left and 11dp on the right. With a single tab, index 0 matches the
        // first branch, so only its left side is doubled.
        int padding = DensityUtils.dpToPxInt(context, 11);
        ColorAndSizePagerTitleView simplePagerTitleView = new ColorAndSizePagerTitleView(context);
        // Unselected titles are slate at alpha 128 of 255; selected titles are fully opaque blue.
        simplePagerTitleView.setNormalColor(Color.argb(128, 0x33, 0x40, 0x54));
        simplePagerTitleView.setSelectedColor(Color.argb(255, 0x58, 0x8b, 0xdb));
        simplePagerTitleView.setText(items.get(index).getName());
        simplePagerTitleView.setTextSize(15);
        if (index == 0) {
            simplePagerTitleView.setPadding(padding * 2, 0, padding, 0);
        } else if (index == getCount() - 1) {
            simplePagerTitleView.setPadding(padding, 0, padding * 2, 0);
        } else {
            simplePagerTitleView.setPadding(padding, 0, padding, 0);
        }
        simplePagerTitleView.setOnClickListener(new TabClickListener(index));
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // With no indicator, the selected tab is marked only by its title colour.
        return null;
    }

    public class TabClickListener implements View.OnClickListener {

        /**
         * The index is captured when the title is built. The callback is read at click time, so a
         * callback set later still applies.
         */
        public int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (tabClickListener != null) {
                tabClickListener.onTabClick(position);
            }
        }
    }

    public void addItems(List<DefaultCategoryBean> data) {
        // Null input is ignored and duplicates are not filtered out.
        if (data == null) {
            return;
        }
        items.addAll(data);
    }

    public void setTabClickListener(TabClickCallback tabClickListener) {
        this.tabClickListener = tabClickListener;
    }
}
