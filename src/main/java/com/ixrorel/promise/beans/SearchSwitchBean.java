package com.ixrorel.promise.beans;

/**
 * Answer of /group/app/searchSwitch: whether the search page shows its extra tabs.
 */
public class SearchSwitchBean {

    public boolean open;

    public boolean isOpen() {
        return open;
    }
}
