/*
 * Callback pair a pager reports to: page selection and page scrolling, each with a position.
 */
package app.callback;

public interface PageChangeListener {
    void onPageSelected(int position);

    void onPageScrolled(int position);
}
