package app.bean.task;

import ni.c_2;

/**
 * sort is stored as received, and nothing in this class orders tabs by it.
 */
public class TabBean {
    @c_2(value = "tabId")
    public int tabId;
    @c_2(value = "name")
    public String name;
    @c_2(value = "sort")
    public int sort;

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public int getTabId() {
        return tabId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

}
