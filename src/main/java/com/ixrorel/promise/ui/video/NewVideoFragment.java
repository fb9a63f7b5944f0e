/*
 * Hosts a two-tab pager with an intro page and a comment page, linked to a MagicIndicator tab bar,
 * plus a slide-in collection panel. bindEvents builds the tabs, pages and pager adapter. bindData
 * then picks the starting tab and registers observers on NewVideoViewModel. Those observers update
 * the comment-count title, the panel title, the panel contents and the panel visibility. Choosing
 * a video in the panel writes it back into the view model's current video.
 */
package com.ixrorel.promise.ui.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.widgets.NewVideoCollectionWidgets;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;

import family.FamilyTabAdapter;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import ui.video.VideoCommentFragment;
import ui.video.VideoIntroFragment;

/**
 * This fragment shows the intro and comment tabs and the collection panel. Both fragments get
 * NewVideoViewModel from new ViewModelProvider(getActivity()), so they share state only when getActivity() returns the
 * same owner.
 */
public class NewVideoFragment extends BaseFragment {
    public NewVideoViewModel viewModel;

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public FamilyTabAdapter navigatorAdapter;
    public NewVideoCollectionWidgets collectionWidgets;

    /**
     * The order of this list must match the tab titles: index 0 is the intro page and index 1 is
     * the comment page. Both switchPage and setCurrentItem(1) depend on that order.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_video;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean success) {

    }

    @Override
    public void prepareView(@NonNull View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
        collectionWidgets = view.findViewById(R.id.widget_collection);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // bindData dereferences viewModel without a check, so this fragment must be bound while
        // getActivity() is non-null.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(NewVideoViewModel.class);
        }

        // 初始化标题
        navigatorAdapter = new FamilyTabAdapter();
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        // These two titles line up with the two fragments added below. updateTabTitles rebuilds
        // them in the same order.
        navigatorAdapter.addTitles(Arrays.asList("简介", "评论"));
        navigatorAdapter.notifyDataSetChanged();

        // 初始化viewpage
        fragments.add(new VideoIntroFragment());
        fragments.add(new VideoCommentFragment());
        // getCount() and getItem() read from fragments, so both pages are added before the adapter is set.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), 0) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // 数据绑定
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void bindData(@NonNull View view) {
        // Opens on the comment tab when the hosting activity's intent carries a non-empty
        // commentId extra. Otherwise the pager stays on the intro tab.
        if (getActivity() != null && getActivity().getIntent() != null && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("commentId"))) {
            viewPager.setCurrentItem(1);
        }
        navigatorAdapter.setListener(this::switchPage);
        // 更新总数
        viewModel.getPageCount().observe(getViewLifecycleOwner(), this::updateTabTitles);
        // 当前选中的
        viewModel.getPage().observe(getViewLifecycleOwner(), this::updateCollection);
        // 标题
        viewModel.getErrorMessage().observe(getViewLifecycleOwner(), this::updateTitle);
        // 是否显示收集窗口
        viewModel.getTotalCount().observe(getViewLifecycleOwner(), this::showCollection);
        collectionWidgets.setListener(new NewVideoCollectionWidgets.CollectionListener() {
            @Override
            public void onClose() {
                // Slides the panel down by its own height over 200 ms. It ends INVISIBLE rather
                // than GONE, so it keeps its laid-out height for the next slide-up in
                // showCollection.
                ObjectAnimator animator = ViewAnimators.translationYWithDuration(
                        collectionWidgets,
                        200L,
                        0.0F,
                        collectionWidgets.getHeight()
                );
                animator.addListener(new PassthroughAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        collectionWidgets.setVisibility(View.INVISIBLE);
                    }
                });
                animator.start();
            }

            @Override
            public void onVideoSelected(UniversityFeedVideoBean videoBean) {
                // NewVideoTopFragment observes getCurrentVideo() and loads the chosen video when
                // both fragments share the same view model.
                viewModel.getCurrentVideo().setValue(videoBean);
            }
        });
    }

    private void updateTitle(String title) {
        collectionWidgets.setTitle(title);
    }

    /**
     * The current video and video list are read at the moment the page changes, so either may
     * still be null if the view model has not set them yet.
     */
    private void updateCollection(Integer currentPage) {
        collectionWidgets.showCollection(
                viewModel.getCurrentVideo().getValue(),
                viewModel.getVideoList().getValue(),
                currentPage
        );
    }

    private void showCollection(Integer state) {
        // Only the value 3 opens the panel. Any other value leaves the panel as it is, so closing
        // happens only through onClose.
        if (state == 3) {
            collectionWidgets.setVisibility(View.VISIBLE);
            View view = collectionWidgets;
            // This mirrors onClose by sliding the panel from one panel height below into place
            // over 200 ms.
            ViewAnimators.translationYWithDuration(
                    view,
                    200L,
                    view.getHeight(),
                    0.0F
            ).start();
        }
    }

    private void updateTabTitles(Integer pageCount) {
        navigatorAdapter.clearTitles();
        // Both titles are rebuilt on each count change. For example, a count of 12 gives "评论12",
        // while 0 gives the plain "评论".
        navigatorAdapter.addTitles(Arrays.asList("简介", pageCount != 0 ? "评论" + pageCount : "评论"));
        navigatorAdapter.notifyDataSetChanged();
    }

    private void switchPage(int index) {
        viewPager.setCurrentItem(index);
    }
}
