/*
 * Shows one user's profile screen: a header widget above a pager of feed tabs, with a centered
 * overlay for loading and empty states. The user id comes in as an intent extra and gates setup.
 * After the overlay appears, the profile request fills the header and title, then requests the tab
 * codes, which rebuild the shared fragment and title lists behind both the indicator and the
 * pager. Pull-to-refresh and matching follow events reload the profile, and the tabs are reloaded
 * with it.
 */
package com.ixrorel.promise.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AdultBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.library.BaseActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.AdultHeadWidget;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.google.android.material.appbar.PullLayout;

import app.request.UserTabListRequest;
import app.request.ShareRequest;

import family.FamilyTabAdapter;

import app.share.TypedShareDialog;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.http.UserRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.fragments.FeedListFragment;

import app.binding.EmptyContentLayouts;

import app.event.NameFlagHolder;

import app.params.BaseRequest;

import app.dimen.DeviceUtils;

/**
 * The activity, disposables and the overridden setup hooks come from BaseActivity; initListeners
 * reads titleAdapter, so it needs initData to have run first.
 */
public class AdultActivity extends BaseActivity {

    public AdultHeadWidget authorHeadWidget;
    public PullLayout appBarLayout;
    public TopNavigationWidgets toolbar;
    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public AutoClearAnimationFrameLayout contentContainer;

    /**
     * Backs the pager adapter and lines up index for index with tabTitles; loadTabs clears and
     * refills both lists together.
     */
    public List<BaseFragment> tabFragments = new ArrayList<>();
    public List<String> tabTitles = new ArrayList<>();
    public FamilyTabAdapter titleAdapter;

    public String userId;

    /**
     * Set once the header height has been applied; nothing in this class clears it, so later
     * layout passes leave the app bar alone.
     */
    public boolean headHeightSet;

    /**
     * Held in a field so that registerHeadLayoutListener removes the same instance it adds; a new
     * method reference each time would not match the removal.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener headLayoutListener = this::updateHeadHeight;

    /**
     * Runs on a global layout pass, after the header has been measured; before layout its height
     * would still be zero.
     */
    private void updateHeadHeight() {
        if (!headHeightSet) {
            appBarLayout.setNormalHeadHeight(authorHeadWidget.getHeight());
            headHeightSet = true;
        }
    }

    /**
     * Starts this screen for the given user id; shouldInitData reads the id back under the same
     * extra key.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, AdultActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_university_author;
    }

    @Override
    public String getPageName() {
        return "成人详情页";
    }

    /**
     * Does nothing without a user id; the dialog opens only when the share data arrives, and a
     * failed request shows nothing.
     */
    public final void showShareDialog() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // 分享
        BaseRequest shareRequest = new ShareRequest(true);
        shareRequest.addHeader("userId", userId);
        shareRequest.addHeader("position", ShareRequest.shareCodeOne);
        // The request is tracked in disposables along with the profile and tab requests.
        disposables.add(HttpTool.requestWithCallback(shareRequest, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int responseCode) {

            }

            @Override
            public void onSuccess(ShareDefaultBean shareDefaultBean) {
                new TypedShareDialog(activity, R.style.DialogBottom, shareDefaultBean, "1").show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

    /**
     * Replaces whatever overlay is in contentContainer with a centered empty-state widget;
     * removeAllViews keeps only one overlay child.
     */
    public final void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(emptyContentWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showEmptyView but with a spinner; onDelayedInit uses it to cover the screen until
     * the profile arrives.
     */
    public final void showLoadingView() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        authorHeadWidget = findViewById(R.id.author_head);
        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        // contentContainer is the overlay layer that the loading and empty widgets go into and
        // that hideContentWithAnimation hides.
        contentContainer = findViewById(R.id.layout_refresh);
    }

    /**
     * Returns false when the extra is missing or empty, and every request in this class sends this
     * id.
     */
    @Override
    public boolean shouldInitData() {
        userId = getIntent().getStringExtra("userId");
        return TextUtils.isEmpty(userId) == false;
    }

    @Override
    public void initData() {
        titleAdapter = new FamilyTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(titleAdapter);
        commonNavigator.setAdjustMode(false);
        magicIndicator.setNavigator(commonNavigator);
        // The adapter reads tabFragments on each call, so loadTabs only has to notify it after
        // refilling the list; 0 is the BEHAVIOR_SET_USER_VISIBLE_HINT mode.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }
        });
        // Keeps the indicator's selection and scroll in step with the pager's page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onDelayedInit() {
        // The overlay goes up before the request so it covers the screen until the response hides
        // it or swaps it for the empty view.
        showLoadingView();
        loadAuthorInfo(userId);
    }

    @Override
    public void initListeners() {
        // Tapping a title moves the pager to the same index, which holds because titles and
        // fragments are added in the same order.
        titleAdapter.setListener(position -> setCurrentTab(position));
        // A pull reloads the profile, and a successful profile load reloads the tabs as well.
        appBarLayout.setOnRefreshCallback(this::onRefresh);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_share) {
            showShareDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUser(NameFlagHolder holder) {
        // Only reloads when the event's name equals this screen's user id, so events for other
        // users are ignored.
        if (holder.getName().equals(userId)) {
            loadAuthorInfo(userId);
        }
    }

    /**
     * Server codes are one-based and the fragment type is zero-based, e.g. code 3 gives type 2.
     * The adapters are not notified here; loadTabs does that after the loop.
     */
    public final void addTab(String tabName, int type) {
        tabTitles.add(tabName);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("type", type);
        FeedListFragment feedListFragment = new FeedListFragment();
        feedListFragment.setArguments(bundle);
        tabFragments.add(feedListFragment);
    }


    public final void hideContentWithAnimation() {
        if (contentContainer.getVisibility() == View.VISIBLE) {
            DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics(activity);
            // Shifting right by one halves the width; on a 1080 by 2400 screen the circle starts
            // at x 540, y 800 and grows to radius 2400.
            int cx = displayMetrics.widthPixels >> 1;
            int cy = displayMetrics.heightPixels / 3;
            int radius = displayMetrics.heightPixels;
            Animator animator = ViewAnimationUtils.createCircularReveal(findViewById(R.id.layout_container), cx, cy, 0, radius);
            // The 800 ms reveal runs on layout_container while the overlay is set GONE at once, so
            // the page underneath grows out from the circle.
            animator.setDuration(800);
            animator.start();
            contentContainer.setVisibility(View.GONE);
        }
    }

    public final void loadAuthorInfo(String userId) {
        // Used both for the first load and for every refresh or follow reload.
        BaseRequest request = new UserRequest(isVisible());
        request.addHeader("userId", userId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<AdultBean>() {
            @Override
            public void onStart(int responseCode) {
                // Ends the pull-to-refresh state as soon as the request starts rather than on
                // completion.
                appBarLayout.setRefresh(false);
            }

            @Override
            public void onSuccess(AdultBean adultBean) {
                // A null bean skips every step, leaving whatever overlay is showing. On success
                // the order is: bind the header, request the tabs, watch for the header layout,
                // and hide the overlay.
                if (authorHeadWidget != null && adultBean != null) {
                    authorHeadWidget.setAuthorBean(adultBean);
                    toolbar.setTitle(adultBean.getAuthorName());
                    loadTabs();
                    registerHeadLayoutListener();
                    hideContentWithAnimation();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {
                // The empty view replaces the loading spinner; pulling to refresh calls
                // loadAuthorInfo again.
                showEmptyView("请重试");
            }
        }));
    }

    /**
     * Rebuilds the tabs from a list of server codes. For example, [1, 3] gives two tabs with types
     * 0 and 2. On failure the previous tabs stay.
     */
    public final void loadTabs() {
        BaseRequest userTabListRequest = new UserTabListRequest(true);
        userTabListRequest.addHeader("userId", userId);
        disposables.add(HttpTool.requestWithCallback(userTabListRequest, new ResponseCallback<List<Integer>>() {
            @Override
            public void onStart(int responseCode) {

            }

            @Override
            public void onSuccess(List<Integer> data) {
                // Clearing first keeps repeated refreshes from stacking duplicate tabs.
                tabFragments.clear();
                tabTitles.clear();
                // Codes outside 1 to 7 match no case and add no tab, while a repeated code adds
                // the same tab twice.
                for (int tabType : data) {
                    switch (tabType) {
                        case 1:
                            addTab("文章", tabType - 1);
                            continue;
                        case 2:
                            addTab("动态", tabType - 1);
                            continue;
                        case 3:
                            addTab("兴趣组", tabType - 1);
                            continue;
                        case 4:
                            addTab("点评", tabType - 1);
                            continue;
                        case 5:
                            addTab("课程", tabType - 1);
                            continue;
                        case 6:
                            addTab("报名中", tabType - 1);
                            continue;
                        case 7:
                            addTab("已结束", tabType - 1);
                            continue;
                    }
                }
                // Titles are replaced wholesale and both the indicator and the pager are notified,
                // so they show the same count.
                titleAdapter.clearTitles();
                titleAdapter.addTitles(tabTitles);
                titleAdapter.notifyDataSetChanged();
                // requireNonNull throws if the pager has no adapter, which is set in initData.
                Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

    private void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    private void onRefresh() {
        loadAuthorInfo(userId);
    }

    public final void registerHeadLayoutListener() {
        // Called on every successful load; the same listener is removed before it is added, so only
        // one stays registered. The flag in updateHeadHeight keeps it from applying the height again.
        authorHeadWidget.getViewTreeObserver().removeOnGlobalLayoutListener(headLayoutListener);
        authorHeadWidget.getViewTreeObserver().addOnGlobalLayoutListener(headLayoutListener);
    }
}
