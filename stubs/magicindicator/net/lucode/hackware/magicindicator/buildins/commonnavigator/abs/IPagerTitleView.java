// Stand-in for MagicIndicator (library not served by any registry): a tab title that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * @param leavePercent 0 while this tab is the current one, 1 once it is fully left
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /**
     * @param enterPercent 0 while this tab is not reached, 1 once it is the current one
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
