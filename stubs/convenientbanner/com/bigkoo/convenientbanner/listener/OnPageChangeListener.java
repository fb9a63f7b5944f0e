// Stand-in for ConvenientBanner (library not served by any registry): page and scroll events of a banner.
package com.bigkoo.convenientbanner.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnPageChangeListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /**
     * @param index position in the page list
     */
    void onPageSelected(int index);
}
