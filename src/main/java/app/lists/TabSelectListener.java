/*
 * Implemented by the host context; ComplexSearchFragment calls it with the tab index to select.
 */
package app.lists;

public interface TabSelectListener {

    void onTabSelected(int tab);
}
