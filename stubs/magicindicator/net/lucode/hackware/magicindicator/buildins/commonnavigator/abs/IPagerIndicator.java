// Stand-in for MagicIndicator (library not served by any registry): the mark under the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Hands over where each tab title sits, in the navigator's coordinates.
     */
    void onPositionDataProvide(List<PositionData> dataList);
}
