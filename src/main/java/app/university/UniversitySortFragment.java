/*
 * Hosts a tabbed pager of channel pages that share one player, plus a bottom mini player. bindData
 * fetches the category list from cache or network, and the first non-empty list builds both the
 * pages and the tabs; later lists are ignored. Opening the video detail detaches the player
 * observer and orientation listener through onCancel, and the result brings them back through
 * onConfirm and restores the bottom player. EventBus registration runs from onViewCreated to
 * onDestroyView, and a TextHolder event selects a tab by channel id.
 */
package app.university;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.course.player.PlayerPagerAdapter;
import app.course.player.UniversityTabAdapter;
import app.display.ScreenOrientationDetector;
import app.display.ScreenOrientationManager;
import app.event.BottomPlayEvent;
import app.event.PlayerChangedEvent;
import app.event.TextHolder;
import app.http.ChannelListByStyleRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.viewmodel.FeedVideoCache;
import index.IndexTabFragment;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.beans.university.UniversitySortBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.widgets.media.BottomVideoPlayerWidget;

import java.util.List;

import toast.ToastUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.ThreadMode;

public class UniversitySortFragment extends IndexTabFragment implements ConfirmCallback {

    public static final int REQUEST_PLAYER = 1;

    public UniversityTabAdapter tabAdapter;
    public PlayerPagerAdapter pagerAdapter;

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public BottomVideoPlayerWidget bottomPlayer;

    public OnePlayer player;
    public ScreenOrientationDetector.OrientationListener playStateListener;

    /**
     * -1 means restore the tab whose bean is marked selected; a non-negative value forces that tab
     * in loadSortTabs.
     */
    public int navigationIndex = -1;

    public static UniversitySortFragment create() {
        return new UniversitySortFragment();
    }

    public static UniversitySortFragment newInstance(int navIndex) {
        UniversitySortFragment fragment = new UniversitySortFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("navigationIndex", navIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sort_university;
    }

    @Override
    public void loadData() {
        // The index must be read before the category list arrives, because loadSortTabs uses it.
        if (getArguments() != null) {
            navigationIndex = getArguments().getInt("navigationIndex", -1);
        }
        pagerAdapter = new PlayerPagerAdapter(getChildFragmentManager());
        tabAdapter = new UniversityTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        if (getContext() != null) {
            // The player is a shared instance and is only taken when a context is attached; it
            // follows this fragment's lifecycle as an observer.
            player = OnePlayer.getInstance(getContext());
            getLifecycle().addObserver(player);
        }
        // Orientation changes go to notifyPlayerChanged, which ignores 0 and posts an event for
        // any other value.
        playStateListener = orientation -> notifyPlayerChanged(orientation);
    }

    @Override
    public void prepareView(@NonNull View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
        bottomPlayer = view.findViewById(R.id.widget_bottom_video_player);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        viewPager.setAdapter(pagerAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The mini player drives the same player instance as the pages.
        bottomPlayer.setPlayer(player);
        getLifecycle().addObserver(bottomPlayer);
    }

    @Override
    public void bindData(@NonNull View view) {
        ScreenOrientationManager.getInstance().addListener(playStateListener);
        tabAdapter.setListener(this::onTabClicked);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // the first settled scroll counts as selecting page 0
            public boolean resume = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (resume && positionOffset == 0 && positionOffsetPixels == 0) {
                    onPageSelected(0);
                    resume = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Every page selection resumes or starts the bottom player.
                bottomPlayer.resumeOrPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bottomPlayer.setOnClickListener(this::openVideoDetail);
        //获取分类list
        ChannelListByStyleRequest request = new ChannelListByStyleRequest(true);
        disposables.add(HttpTool.requestCacheOrNetwork(context, request, new DialogCallback<List<UniversitySortBean>>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The toast shows only when isSuccess() is false and no pages exist yet.
                if (!isSuccess() && pagerAdapter.getCount() == 0) {//缓存失败，网络失败，有缓存不提示
                    ToastUtil.show(context, errorMessage);
                }
            }

            @Override
            public void onSuccess(List<UniversitySortBean> universitySortBeans) {
                if (universitySortBeans == null) {
                    // A null list goes through the failure path with the local code -1000.
                    onFailure(-1000, "分类列表为空");
                    return;
                }
                // Tabs are built only while the pager is empty, so a second list delivered later
                // cannot add duplicate pages.
                if (pagerAdapter.getCount() == 0) {
                    loadSortTabs(universitySortBeans);
                }
            }

            @Override
            public void onStart(int requestCode) {
            }
        }));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, only that data came back; onConfirm undoes the onCancel done
        // in openVideoDetail.
        if (requestCode == REQUEST_PLAYER && data != null) {
            onConfirm();
            // The default is -2 so a missing extra is skipped; only -1, the position
            // openVideoDetail passes, is handled.
            int position = data.getIntExtra("position", -2);
            boolean isPlaying = data.getBooleanExtra("isPlaying", false);
            UniversityFeedVideoBean videoBean = data.getParcelableExtra("bean");
            if (position == -1 && videoBean != null) {
                UniversityFeedNormalBean oldFeed = FeedVideoCache.getInstance().getFeedVideo();
                // The cache and mini-player info are replaced when nothing is cached or the
                // content id differs; the same id keeps them as they are.
                if (oldFeed == null || (videoBean.getContentId() != null && !videoBean.getContentId().equals(oldFeed.getContentId()))) {
                    //改变数据
                    FeedVideoCache.INSTANCE.setFeed(-1, videoBean);
                    //修改ui
                    bottomPlayer.setInfo(videoBean);
                }
                // The mini player then plays or pauses to match the detail screen's state.
                if (isPlaying) {
                    bottomPlayer.play();
                } else {
                    bottomPlayer.pause();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated and removes the orientation listener added
        // in bindData.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        ScreenOrientationManager.getInstance().removeListener(playStateListener);
        super.onDestroyView();
    }

    @Override
    public void onConfirm() {
        // Mirror of onCancel: it reattaches the lifecycle observer, clears the leave flag and
        // re-adds the orientation listener.
        getLifecycle().addObserver(player);
        bottomPlayer.setLeavePage(false);
        ScreenOrientationManager.getInstance().addListener(playStateListener);
    }

    @Override
    public void onCancel() {
        getLifecycle().removeObserver(player);
        bottomPlayer.setLeavePage(true);
        ScreenOrientationManager.getInstance().removeListener(playStateListener);
    }

    //弹播播放底动事件
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.POSTING)
    public void onBottomPlayVideo(BottomPlayEvent bottomPlayEvent) {
        // POSTING runs this on whichever thread posted the event.
        bottomPlayer.play();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectTabEvent(TextHolder textHolder) {
        // Matches the event text against channel ids, jumps without animation to each match and
        // clears the selected flag on all others; if several match, the last one wins.
        if (textHolder != null && !TextUtils.isEmpty(textHolder.getText()) && sortList != null && sortList.size()!=0) {
            int size = sortList.size();
                for (int i = 0; i < size; i++) {
                    if (sortList.get(i).getChannelId().equals(textHolder.getText())) {
                        sortList.get(i).setSelected(true);
                        viewPager.setCurrentItem(i,false);
                        continue;
                    }
                    sortList.get(i).setSelected(false);
            }
        }
    }


    private void onTabClicked(int position, View tabView, int viewPosition) {
        // Only viewPosition is used to move the pager.
        viewPager.setCurrentItem(viewPosition);
    }

    private void openVideoDetail(View view) {
        // Detaches the player first so this fragment stops driving it while the detail screen
        // plays; the -1 position comes back through onActivityResult.
        onCancel();
        UniversityFeedVideoBean universityFeedVideoBean = FeedVideoCache.getInstance().getFeedVideo();
        NewVideoDetailActivity.startFromFragment(this, universityFeedVideoBean, view.findViewById(R.id.zoom_video_view), -1, REQUEST_PLAYER);
    }

    public List<UniversitySortBean> sortList;
    /**
     * Null or empty lists are ignored; pages and tabs come from the same list, so indexes line up
     * with sortList in onSelectTabEvent.
     */
    public final void loadSortTabs(List<UniversitySortBean> sortBeans) {
        if (sortBeans == null || sortBeans.size() == 0)
            return;
        this.sortList = sortBeans;
        pagerAdapter.addPages(player, sortBeans);
        pagerAdapter.notifyDataSetChanged();

        tabAdapter.addSorts(sortBeans);
        tabAdapter.notifyDataSetChanged();
        // With no forced index, the first bean marked selected is shown; if none is marked, the
        // pager stays where it is.
        if(navigationIndex < 0){
            //切换到上次点击
            for (int i = 0; i < sortBeans.size(); i++) {
                if(sortBeans.get(i).isSelected()){
                    viewPager.setCurrentItem(i,false);
                    break;
                }
            }
        } else {
            viewPager.setCurrentItem(navigationIndex);
        }
    }

    public void switchPlayback(boolean playback) {
        // true pauses and detaches the player and the orientation listener; false reattaches both
        // and starts it again.
        if (playback) {
            getLifecycle().removeObserver(player);
            player.autoPause();
            ScreenOrientationManager.getInstance().removeListener(playStateListener);
        } else {
            getLifecycle().addObserver(player);
            player.autoStart();
            ScreenOrientationManager.getInstance().addListener(playStateListener);
        }
    }

    @Override
    public void onPrepare() {
        // Starts playback on whichever page is current.
        pagerAdapter.playAt(viewPager.getCurrentItem());
    }

    public static void notifyPlayerChanged(int orientation) {
        if (orientation == 0) {
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerChangedEvent());
    }

    @Override
    public void onLoadResult(boolean result) {

    }

    @Override
    public String getPageTitle() {
        return "育儿馆";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registration happens before super.onViewCreated and is undone in onDestroyView.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public static BottomVideoPlayerWidget getBottomPlayer(UniversitySortFragment universitySortFragment) {
        return universitySortFragment.bottomPlayer;
    }

    public static PlayerPagerAdapter getPagerAdapter(UniversitySortFragment universitySortFragment) {
        return universitySortFragment.pagerAdapter;
    }

    /**
     * The raw list is passed straight on without any element type check.
     */
    public static void applySortList(UniversitySortFragment universitySortFragment, List list) {
        universitySortFragment.loadSortTabs(list);
    }

    public static Context getContext(UniversitySortFragment universitySortFragment) {
        return universitySortFragment.context;
    }
}
