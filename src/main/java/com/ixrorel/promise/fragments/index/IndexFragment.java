/*
 * Hosts the four bottom-navigation tabs in R.id.layout_container and keeps currentFragment
 * pointing at the one last selected. initData creates the home tab, the SchemeRouter and the
 * IndexViewModel; the other three tabs are created on their first selection and then reused.
 * Reselecting a tab asks the current one to scroll to top. MessageManager counts feed the badges
 * of tabs 2 and 3, the same positions the selection switch uses for discovery and study, and
 * intent data from creation and from onNewIntent both go to the same router.
 */
package com.ixrorel.promise.fragments.index;

import a.b.g0;
import a.o.a.j_2;
import a.r.d0;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.widgets.BottomNavigationWidget;

import app.shared.base.ui.BaseFragment;
import app.shared.base.thread.ThreadSchedulers;
import app.shared.base.util.ToastUtil;
import app.shared.base.request.RequestManager;
import app.shared.base.network.SortListMapper;
import app.shared.base.network.callback.SortListConsumer;
import app.shared.main.event.index.TabSelectedEvent;
import app.shared.main.fragment.tab.BaseTabFragment;
import app.shared.main.fragment.tab.mine.MineFragment;
import app.shared.main.fragment.tab.study.StudyFragment;
import app.shared.main.fragment.tab.home.HomeFragment;
import app.shared.main.bean.request.SortListBean;
import app.shared.main.router.SchemeRouter;
import app.shared.main.ui.discovery.DiscoveryFragment;

import e.a.c1.b_2;
import e.a.q0.d.a_2;
import e.a.z;
import j.a.a.c_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 首页
 */
public class IndexFragment extends BaseFragment {

    // 底部导航
    public BottomNavigationWidget bottomNavigation;
    // 首页
    public BaseTabFragment homeFragment;
    // 发现
    public BaseTabFragment discoveryFragment;
    // 学习
    public BaseTabFragment studyFragment;
    // 我的
    public BaseTabFragment mineFragment;
    // 当前显示的
    public BaseTabFragment currentFragment;

    /**
     * Stays null when j() returned null in initData, and onNewIntent then does nothing.
     */
    public SchemeRouter router;

    /**
     * Set under the same j() check as router, and refreshed by lazyLoad when visibility is true.
     */
    public IndexViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void initView(@g0 View view) {
        bottomNavigation = view.findViewById(R.id.widget_bottom_navigation);
    }

    @Override
    public void initData(@g0 View view) {
        if (j() != null) {
            viewModel = d0.a(j()).a(IndexViewModel.class);
            j().a().a(viewModel);

            router = new SchemeRouter();
            router.init(mContext, bottomNavigation);
            // Hands the data of j().getIntent() to the router; intents passed to onNewIntent go
            // through the same handle call.
            router.handle(j().getIntent().getData());
        }


        j_2 fragmentManager = v();
        if (fragmentManager != null) {
            // Only the home tab is created here; it becomes currentFragment, which case 1 and
            // onItemReselected rely on.
            homeFragment = HomeFragment.newInstance();
            fragmentManager.b()
                    .a(R.id.layout_container, homeFragment)
                    .h();
            currentFragment = homeFragment;
        }

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initListener(@g0 View view) {

        bottomNavigation.setOnItemClickListener(new BottomNavigationWidget.OnItemClickListener() {
            @Override
            public void onItemSelected(View view, int position) {
                // A null result shows the 系统错误 toast and leaves currentFragment unchanged.
                j_2 fragmentManager = v();
                if (null == fragmentManager) {
                    ToastUtil.show(mContext, "系统错误");
                    return;
                }
                // The TabSelectedEvent is passed to c_2.f().c before the switch, so it goes out
                // for every position, including any that match no case and change nothing.
                c_2.f().c(new TabSelectedEvent(position));
                switch (position) {
                    // Positions start at 1; case 1 has no creation step because initData already
                    // made homeFragment.
                    case 1:
                        fragmentManager.b()
                                .c(currentFragment)
                                .f(homeFragment)
                                .h();
                        currentFragment = homeFragment;
                        break;
                    case 2:
                        // The first selection creates and adds the tab in its own transaction;
                        // tapping 2, then 1, then 2 creates DiscoveryFragment once and reuses it
                        // on the second visit.
                        if (null == discoveryFragment) {
                            discoveryFragment = DiscoveryFragment.newInstance();
                            fragmentManager.b()
                                    .a(R.id.layout_container, discoveryFragment)
                                    .h();
                        }
                        // The outgoing currentFragment and the target go into a second
                        // transaction, and only then does currentFragment move to the target.
                        fragmentManager.b()
                                .c(currentFragment)
                                .f(discoveryFragment)
                                .h();
                        currentFragment = discoveryFragment;
                        break;
                    case 3:
                        if (null == studyFragment) {
                            studyFragment = StudyFragment.newInstance();
                            fragmentManager.b()
                                    .a(R.id.layout_container, studyFragment)
                                    .h();
                        }

                        fragmentManager.b()
                                .c(currentFragment)
                                .f(studyFragment)
                                .h();
                        currentFragment = studyFragment;
                        break;
                    case 4:
                        if (null == mineFragment) {
                            mineFragment = MineFragment.newInstance();
                            fragmentManager.b()
                                    .a(R.id.layout_container, mineFragment)
                                    .h();
                        }
                        fragmentManager.b()
                                .c(currentFragment)
                                .f(mineFragment)
                                .h();
                        currentFragment = mineFragment;
                        break;
                }
            }

            @Override
            public void onItemReselected(View view, int position) {
                // Acts on whichever tab the last selection or initData made current.
                currentFragment.scrollToTop();
            }
        });

        // 角标数量在主线程更新到底部导航
        MessageManager.getInstance().getDiscoveryCount().addListener(count -> disposables.b(z.n(count)
                .a(a_2.a())
                .i(value -> bottomNavigation.setBadgeCount(2, value))));
        // Tab 2 gets both a badge count and a dot count, from separate MessageManager sources.
        MessageManager.getInstance().getDiscoveryDotCount().addListener(count -> disposables.b(z.n(count)
                .a(a_2.a())
                .i(value -> bottomNavigation.setDotCount(2, value))));
        // Tab 3 gets only a badge count; tabs 1 and 4 get none here.
        MessageManager.getInstance().getStudyCount().addListener(count -> disposables.b(z.n(count)
                .a(a_2.a())
                .i(value -> bottomNavigation.setBadgeCount(3, value))));
    }

    @Override
    public void lazyLoad(boolean visibility) {

        // The refresh happens only when visibility is true, but the request chain below is set up
        // on every call.
        if (visibility) {
            viewModel.refresh();
        }

        // Built from 3 and TimeUnit.SECONDS, the chain runs the RequestManager request keyed
        // university_sort_list_request with an empty argument and tests its text with
        // TextUtils.isEmpty. It then substitutes a new SortListBean, maps it through
        // SortListMapper and ends in a SortListConsumer built with null, printing the stack trace
        // of any error.
        disposables.b(z.r(3, TimeUnit.SECONDS)
                .a(b_2.a(ThreadSchedulers.mainThread()))
                .v(aLong -> RequestManager.getInstance().request("university_sort_list_request", ""))
                .c(s -> TextUtils.isEmpty(s))
                .v(s -> new SortListBean())
                .v(new SortListMapper())
                .b(new SortListConsumer(null), Throwable::printStackTrace));
    }


    @Override
    public void i0() {
        super.i0();
    }

    /**
     * Routes the data of intents delivered after creation; does nothing if initData never created
     * the router.
     */
    public void onNewIntent(Intent intent) {
        if (router != null) {
            router.handle(intent.getData());
        }
    }

    /**
     * Forwards shared-element mapping to the current tab; with no current tab, the names and map
     * are left as given.
     */
    public void onMapSharedElements(Intent data, List<String> names, Map<String, View> sharedElements) {
        if (currentFragment != null) {
            currentFragment.onMapSharedElements(data, names, sharedElements);
        }
    }
}
