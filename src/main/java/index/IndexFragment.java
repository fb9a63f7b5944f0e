package index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import badge.BadgeUtil;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.params.ResponseConsumer;
import app.event.ChildHolder;
import app.event.TabSwitchEvent;
import app.fragments.AbstractSharedElementFragment;
import app.album.PersonIndexFragment;
import app.index.task.IndexTaskFragment;
import app.university.UniversitySortFragment;
import app.rx.RequestFilter;
import app.cache.CacheOrNetworkMapper;
import app.json.GsonProvider;
import app.http.ChannelListByStyleRequest;
import app.rx.SchedulerTransformer;
import app.event2.MessageStatistics;
import app.http2.ExecuteTransformer;

import com.ixrorel.promise.R;
import com.ixrorel.promise.fragments.index.IndexViewModel;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.widgets.BottomNavigationBWidget;
import com.umeng.analytics.MobclickAgent;

import deeplink.DeepLinkRouter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import listener.CountListener;

import ui.hobby.HobbySearchFragment;
import ui.message.MessageListFragment;


import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the bottom-navigation tabs in R.id.layout_container. Home is attached when events are
 * bound. Every other tab is created and attached on its first selection and reused after that.
 */
public class IndexFragment extends AbstractSharedElementFragment {

    public BottomNavigationBWidget bottomNavigation;
    public IndexViewModel indexViewModel;

    public IndexTabFragment homeFragment;
    public IndexTabFragment agendaFragment;
    public IndexTabFragment messageFragment;
    public IndexTabFragment mineFragment;
    public IndexTabFragment courseFragment;
    public IndexTabFragment currentFragment;
    public DeepLinkRouter linkHandler;
    // 标记当前 fragment 索引
    public int currentIndex = 1;

    /**
     * Created in loadData and registered in bindData. W0 removes them only when they are non-null.
     */
    public MessageCountListener messageCountListener;
    public CourseCountListener courseCountListener;

    public ChatListener messageEventListener;
    public ChatListener courseEventListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void prepareView(View rootView) {
        bottomNavigation = rootView.findViewById(R.id.widget_bottom_navigation);
    }

    @Override
    public void loadData() {
        courseCountListener = new CourseCountListener();
        messageCountListener = new MessageCountListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where loadData never assigned the listeners.
        if (courseCountListener != null) {
            MessageManager.getInstance().getOrderBus().removeListener(courseCountListener);
        }
        if (messageCountListener != null) {
            MessageManager.getInstance().getNoticeBus().removeListener(messageCountListener);
        }
    }

    @Override
    public void bindEvents(View rootView) {
        // Without getActivity(), indexViewModel and linkHandler stay null. This is why bindData and
        // applyIntent check them before use.
        if (getActivity() != null) {
            indexViewModel = new ViewModelProvider(getActivity()).get(IndexViewModel.class);
            getActivity().getLifecycle().addObserver(indexViewModel);
            linkHandler = new DeepLinkRouter(context);
            linkHandler.routeUri(getActivity().getIntent().getData());
        }

        FragmentManager fragmentManager = getChildFragmentManager();

        //首页
        homeFragment = new HobbySearchFragment();
        fragmentManager.beginTransaction()
                .add(R.id.layout_container, homeFragment)
                .commitNow();
        // Keeps currentFragment in step with currentIndex 1. Tab switches move away from this
        // fragment.
        currentFragment = homeFragment;
    }

    @Override
    public void onLoadResult(boolean isEmpty) {

        // Only an empty load triggers the ChannelListByStyleRequest. Its result goes to a
        // ResponseConsumer with a null callback, and errors are only printed.
        if (isEmpty) {
            disposables.add(ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.timer(3L, TimeUnit.SECONDS))
                            .map(ignore -> new ChannelListByStyleRequest(true))
                            .takeWhile(new RequestFilter<>(context)))
                    .map(new CacheOrNetworkMapper<>(context))
                    .subscribe(new ResponseConsumer<>(null), error -> ((Throwable) error).printStackTrace()));
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        ChatClient.getInstance().getDispatcher().unregisterAll(courseEventListener);
        ChatClient.getInstance().getDispatcher().unregisterAll(messageEventListener);
        // 直接置位生命周期回调标记，不调用父类实现
        super.onDestroyView();
    }

    @Override
    public void bindData(View rootView) {
        bottomNavigation.setOnItemClickListener(new BottomNavigationBWidget.OnItemClickListener() {
            @Override
            public void onItemSelected(View view, int position) {
                FragmentManager fragmentManager = getChildFragmentManager();
                EventBus.getDefault().post(new TabSwitchEvent(position));

                // Leaving tab 3 calls switchPlayback(true), and entering it calls
                // switchPlayback(false). Both checks read the old currentIndex, so the update at
                // the end must stay after them.
                if (currentIndex == 3 && courseFragment != null) {
                    if (position != currentIndex) {
                        courseFragment.switchPlayback(true);
                    }
                }

                if (position == 3) {
                    if (currentIndex != position) {
                        // On the first entry to tab 3, courseFragment is still null because the
                        // switch creates it below, so switchPlayback(false) is skipped that time.
                        if (courseFragment != null) {
                            courseFragment.switchPlayback(false);
                        }
                    }
                }

                // Positions: 1 home, 2 agenda, 3 course, 4 message, 5 mine. Any other position
                // leaves currentFragment unchanged, but currentIndex still takes the value.
                switch (position) {
                    case 1:
                        if (homeFragment == null) {
                            break;
                        }
                        fragmentManager.beginTransaction().hide(currentFragment)
                                .show(homeFragment)
                                .commitAllowingStateLoss();
                        currentFragment = homeFragment;
                        MobclickAgent.onEvent(context, "index_navigation", "首页");
                        break;
                    case 3: {
                        // Attached to the container once. Later selections reuse this instance.
                        if (courseFragment == null) {
                            courseFragment = UniversitySortFragment.newInstance(1);
                            fragmentManager.beginTransaction().add(R.id.layout_container, courseFragment)
                                    .commitAllowingStateLoss();
                        }
                        fragmentManager.beginTransaction().hide(currentFragment)
                                .show(courseFragment)
                                .commitAllowingStateLoss();
                        currentFragment = courseFragment;
                        MobclickAgent.onEvent(context, "index_navigation", "第二课堂");
                        break;
                    }
                    case 2: {
                        if (agendaFragment == null) {
                            agendaFragment = IndexTaskFragment.newInstance();
                            fragmentManager.beginTransaction().add(R.id.layout_container, agendaFragment)
                                    .commitAllowingStateLoss();
                        }
                        fragmentManager.beginTransaction().hide(currentFragment)
                                .show(agendaFragment)
                                .commitNowAllowingStateLoss();
                        currentFragment = agendaFragment;
                        MobclickAgent.onEvent(context, "index_navigation", "代办");
                        break;
                    }
                    case 4: {
                        if (messageFragment == null) {
                            messageFragment = MessageListFragment.newInstance();
                            fragmentManager.beginTransaction().add(R.id.layout_container, messageFragment)
                                    .commitNowAllowingStateLoss();
                        }
                        fragmentManager.beginTransaction().hide(currentFragment)
                                .show(messageFragment)
                                .commitNowAllowingStateLoss();
                        currentFragment = messageFragment;
                        MobclickAgent.onEvent(context, "index_navigation", "消息");
                        break;
                    }
                    case 5: {
                        if (mineFragment == null) {
                            mineFragment = PersonIndexFragment.newInstance();
                            fragmentManager.beginTransaction().add(R.id.layout_container, mineFragment)
                                    .commitAllowingStateLoss();
                        }
                        fragmentManager.beginTransaction().hide(currentFragment)
                                .show(mineFragment)
                                .commitAllowingStateLoss();
                        currentFragment = mineFragment;
                        MobclickAgent.onEvent(context, "index_navigation", "我的");
                        break;
                    }
                }
                // Must run last so the playback checks above compare against the previous tab.
                currentIndex = position;
            }

            @Override
            public void onItemReselected(View view, int position) {
                // Selecting the current tab again only calls onPrepare, which does nothing unless
                // the tab overrides it.
                if (currentFragment != null) {
                    currentFragment.onPrepare();
                }
            }
        });
        if (indexViewModel != null) {
            indexViewModel.loadChildren(context, true);
        }

        MessageManager.getInstance().getOrderBus().addListener(courseCountListener);
        MessageManager.getInstance().getNoticeBus().addListener(messageCountListener);

        // Event 10305 feeds tab 4 and the launcher badge. Negative counts are clamped, so a
        // myTotal of -1 shows as 0.
        ChatClient.getInstance().getDispatcher().register(10305, messageEventListener = (eventType, message) -> {
            MessageStatistics messageStatistics = GsonProvider.createGson().fromJson(message, MessageStatistics.class);
            disposables.add(Observable.just(messageStatistics)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(statistics -> {
                        bottomNavigation.setItemRedNumber(4, Math.max(statistics.getMyTotal(), 0));
                        BadgeUtil.setBadgeCount(Math.max(statistics.getDeskTopTotal(), 0), context);
                    }));
        });

        // Event 10301 feeds tab 3 with getTotal unclamped, while the launcher badge is clamped at
        // 0. Tabs 3 and 4 are also written by the count listeners, so whichever update arrives
        // last is shown.
        ChatClient.getInstance().getDispatcher().register(10301, courseEventListener = (eventType, message) -> {
            MessageStatistics messageStatistics = GsonProvider.createGson().fromJson(message, MessageStatistics.class);
            disposables.add(Observable.just(messageStatistics)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(statistics -> {
                        bottomNavigation.setItemRedNumber(3, statistics.getTotal());
                        BadgeUtil.setBadgeCount(Math.max(statistics.getDeskTopTotal(), 0), context);
                    }, Throwable::printStackTrace));
        });
    }

    /**
     * A transaction hiding the tab shown, if any.
     */


    /**
     * Runs on the main thread, as set by ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChild(ChildHolder child) {
        indexViewModel.handleEvent(context, child);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void mapSharedElements(Intent startIntent, List<String> sharedNames, Map<String, View> sharedElements) {
        // Only the tab currently shown takes part in shared-element mapping. The base
        // implementation adds nothing.
        if (currentFragment != null) {
            currentFragment.dispatchSharedElements(startIntent, sharedNames, sharedElements);
        }
    }

    @Override
    public void applyIntent(Intent startIntent) {
        // Intents are ignored until bindEvents has created linkHandler.
        if (linkHandler != null) {
            linkHandler.routeUri(startIntent.getData());
        }
    }

    /**
     * Writes the notice-bus count to tab 4 as given, with no clamping.
     */
    public class MessageCountListener implements CountListener {

        @Override
        public void refreshCount(int count) {
            disposables.add(Observable.just(count)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(total -> bottomNavigation.setItemRedNumber(4, total)));
        }
    }

    /**
     * Writes the order-bus count to tab 3 as given, with no clamping.
     */
    public class CourseCountListener implements CountListener {

        @Override
        public void refreshCount(int count) {
            disposables.add(Observable.just(count)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(total -> bottomNavigation.setItemRedNumber(3, total)));
        }
    }
}
