/*
 * Gson-mapped tab with an id, a name and a sort value, read from the tabId, name and sort keys.
 */
package app.bean.task;

import com.google.gson.annotations.SerializedName;

public class TabBean {
    @SerializedName(value = "tabId")
    public int tabId;
    @SerializedName(value = "name")
    public String name;
    /**
     * Gson leaves this at 0 when the sort key is absent, as it does for tabId.
     */
    @SerializedName(value = "sort")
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
