/*
 * Tab page that shows course categories as a ViewPager of child pages, with a MagicIndicator tab
 * strip kept in step with it. The inherited hooks set it up in stages: loadData builds both
 * adapters and the navigator, prepareView finds the views, bindEvents attaches the pager adapter
 * and links the indicator, and bindData wires tab clicks and starts the category request. The code
 * needs prepareView to run before loadData, which uses magicIndicator, and loadData to run before
 * bindEvents and bindData, which use the adapters. Categories come from cache or network and fill
 * both adapters only while the pager has no pages.
 */
package app.university;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.course.player.CourseSortPagerAdapter;
import app.course.player.CourseTabAdapter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseSortBean;

import app.api.CourseCategoryRequest;

import androidx.annotation.NonNull;

import index.IndexTabFragment;

import java.util.List;

import toast.ToastUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * The two adapters always receive the same category list, so a tab index and a page index point to
 * the same category.
 */
public class CourseSortFragment extends IndexTabFragment {

    public CourseSortPagerAdapter pagerAdapter;
    public CourseTabAdapter navigatorAdapter;

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_sort;
    }

    @Override
    public void loadData() {
        // The child fragment manager hosts each category page inside this fragment rather than in
        // the activity.
        pagerAdapter = new CourseSortPagerAdapter(getChildFragmentManager());
        navigatorAdapter = new CourseTabAdapter();

        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdapter(navigatorAdapter);
        // magicIndicator must already be found by prepareView here, or this line throws.
        magicIndicator.setNavigator(navigator);
    }

    @Override
    public void prepareView(@NonNull View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        viewPager.setAdapter(pagerAdapter);
        // ViewPagerHelper.bind passes page scroll and selection events to the indicator so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void bindData(@NonNull View view) {
        // A tab click only moves the pager; the indicator then follows through the binding made in
        // bindEvents.
        navigatorAdapter.setListener(this::onTabSelected);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // firstLoad belongs to this one listener instance, so the first-settle step below runs
            // once for each added listener.
            public boolean firstLoad = true;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 首次停止滚动时回调选中第一页
                if (firstLoad && positionOffset == 0 && positionOffsetPixels == 0) {
                    // Runs on the first scroll callback with zero offset, meaning the pager is
                    // resting on a page, and then clears firstLoad so later resting callbacks skip
                    // it.
                    onPageSelected(0);
                    firstLoad = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        loadCategories();
    }

    /**
     * Only position is used; index and view come from the listener signature.
     */
    private void onTabSelected(int index, View view, int position) {
        viewPager.setCurrentItem(position);
    }


    private void loadCategories() {
        CourseCategoryRequest bodyRequest = new CourseCategoryRequest();
        // The subscription goes into the inherited disposables; the request may be answered from
        // cache or from the network.
        disposables.add(HttpTool.requestCacheOrNetwork(context, bodyRequest, new DialogCallback<List<CourseSortBean>>() {

            @Override
            public void onStart(int code) {
            }

            @Override
            public void onSuccess(List<CourseSortBean> list) {
                if (list == null) {
                    // A null list takes the failure path with code -1000, so the same empty-pager
                    // check decides whether the message toast appears.
                    onFailure(-1000, "分类列表为空");
                    return;
                }
                // onLoadResult also calls loadCategories, so a list can arrive more than once; it
                // is shown only while pagerAdapter.getCount() is 0.
                if (pagerAdapter.getCount() == 0) {
                    showCategories(list);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A toast appears only when isSuccess() is false and no categories are showing
                // yet, so a failed later refresh stays silent over a filled pager.
                if (!isSuccess()) {
                    if (pagerAdapter.getCount() == 0) {
                        ToastUtil.show(context, msg);
                    }
                }
            }
        }));
    }

    private void showCategories(List<CourseSortBean> categories) {
        // An empty or null list leaves both adapters at zero pages, so the next onLoadResult still
        // passes the getCount() check and can fill them.
        if (categories == null || categories.size() == 0) {
            return;
        }
        // Pages and tabs are filled from the same list in the same order before either adapter is
        // notified.
        pagerAdapter.addSorts(categories);
        pagerAdapter.notifyDataSetChanged();

        navigatorAdapter.addSorts(categories);
        navigatorAdapter.notifyDataSetChanged();

        // The first category flagged as selected becomes the current page without animation. For
        // example, with four categories where only the third is selected, the pager opens on index
        // 2. If none is flagged, it stays on page 0.
        for (int currentIndex = 0; currentIndex < categories.size(); currentIndex++) {
            if (categories.get(currentIndex).isSelected()) {
                viewPager.setCurrentItem(currentIndex, false);
                break;
            }
        }
    }

    @Override
    public void onPrepare() {
        // Only the page currently shown by the pager is told to refresh.
        pagerAdapter.refreshFragment(viewPager.getCurrentItem());
    }

    @Override
    public void onLoadResult(boolean first) {
        // Every load result sends a new request, and onSuccess drops the list once pages exist.
        loadCategories();
    }

    @Override
    public String getPageTitle() {
        return "课程";
    }
}
