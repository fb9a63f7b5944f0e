/*
 * Hosts the classroom tab: a ViewPager2 with two pages, course at index 0 and article at index 1,
 * switched only by two toggle buttons. The button selected state is the single record of the
 * active page. Visibility changes and preparation are passed on to the SingleFragmentAdapter.
 */
package app.university;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.course.player.SingleFragmentAdapter;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

import index.IndexTabFragment;

/**
 * 课堂 tab
 */
public class UniversityIndexFragment extends IndexTabFragment {

    public ViewPager2 viewPager;
    public View courseTabButton, articleTabButton;
    public SingleFragmentAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_university;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager_parent);
        courseTabButton = rootView.findViewById(R.id.btn_course);
        articleTabButton = rootView.findViewById(R.id.btn_article);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean isTouched) {

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        // Top padding is the status bar height, or the page_padding_top dimension when that height
        // reads 0.
        viewPager.setPadding(0, DeviceUtils.getStatusBarHeight(context) == 0 ? context.getResources().getDimensionPixelSize(R.dimen.page_padding_top) :DeviceUtils.getStatusBarHeight(context),0,0);
        viewPager.setSaveEnabled(false);
        // With swiping disabled, the page changes only through the two tab buttons, so their
        // selected state stays in step with the pager.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(pagerAdapter = new SingleFragmentAdapter(this));
        courseTabButton.setSelected(true);
    }

    @Override
    public void bindData(@NonNull View rootView) {
        courseTabButton.setOnClickListener(this::selectCourseTab);
        articleTabButton.setOnClickListener(this::selectArticleTab);
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        pagerAdapter.setVisible(visible);
    }

    private void selectCourseTab(View view) {
        // A tap on the already selected tab does nothing, which avoids re-setting the same page.
        if (view.isSelected()) {
            return;
        }
        courseTabButton.setSelected(true);
        articleTabButton.setSelected(false);
        viewPager.setCurrentItem(0);
    }

    private void selectArticleTab(View view) {
        if (view.isSelected()) {
            return;
        }
        courseTabButton.setSelected(false);
        articleTabButton.setSelected(true);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onPrepare() {
        pagerAdapter.refresh();
    }
}
