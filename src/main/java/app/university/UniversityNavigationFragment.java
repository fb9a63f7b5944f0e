/*
 * Shows the classroom category grid, with a banner header above it and pull-to-refresh.
 * onLoadResult shows a loading view and fetches the banner and the category list. The request runs
 * on a background scheduler and reports on the main thread through a DialogCallback, whose
 * handlers hide the state overlay and then fill the adapter or show an empty state. Refreshing
 * from the pull layout repeats the same full load. Tapping an item opens the navigation activity
 * at that item's index.
 */
package app.university;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.EmptyContentLayouts;
import app.course.player.UniversityNavAdapter;
import app.dimen.DensityUtils;
import app.http.ChannelListByStyleRequest;
import app.http2.DialogCallback;
import app.http2.ExecuteTransformer;
import app.http2.SchedulerTransformer;
import app.params.ResponseConsumer;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexUniversityNavigationActivity;
import com.ixrorel.promise.beans.university.UniversitySortBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.university.UniversityNavigationBannerWidget;
import com.google.android.material.appbar.PullLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import index.IndexTabFragment;

import java.util.List;


/**
 * 课程分类导航
 */
public class UniversityNavigationFragment extends IndexTabFragment {

    public static BaseFragment newInstance() {
        return new UniversityNavigationFragment();
    }

    public RecyclerView recyclerView;
    public PullLayout refreshLayout;
    public AutoClearAnimationFrameLayout stateContainer;

    public GridLayoutManager layoutManager;
    public UniversityNavAdapter navigationAdapter;

    public UniversityNavigationBannerWidget bannerWidget;

    @Override
    public String getPageTitle() {
        return "课堂";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_university_navigation;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        refreshLayout = rootView.findViewById(R.id.layout_pull);
        recyclerView = rootView.findViewById(R.id.recycler_view_parent);
        stateContainer = rootView.findViewById(R.id.layout_state_container);

        bannerWidget = new UniversityNavigationBannerWidget(context);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean isTouched) {
        // The loading view covers the list until the callback's onStart hides the state container.
        showLoadingState();
        loadSortList(true);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        layoutManager = new GridLayoutManager(requireContext(), 2);
        navigationAdapter = new UniversityNavAdapter();
        // The banner widget is the adapter's header, so the banner is reloaded on refresh without
        // touching the list items.
        navigationAdapter.setNoMore(false);
        navigationAdapter.setHeaderView(bannerWidget);

        recyclerView.setLayoutManager(layoutManager);
        // Two columns; position 0 is the banner header and spans both, and every category item
        // takes one.
        layoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 第一项占满整行
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setAdapter(navigationAdapter);

        // Pull-to-refresh stays off until the first successful load makes the layout scrollable.
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(getContext(), 1));
        refreshLayout.setScrollable(false);
    }

    @Override
    public void bindData(@NonNull View rootView) {

        refreshLayout.setOnRefreshCallback(this::reloadSortList);
        navigationAdapter.setOnItemClickListener(recyclerView, (type, view, index) -> openUniversityByIndex(type, view, index));

    }

    private void reloadSortList() {
        loadSortList(true);
    }

    /**
     * 获取轮播图和列表
     */
    public final void loadSortList(boolean isRefresh) {
        // Only a refresh reloads the banner; the category request is sent either way.
        if (isRefresh) {
            // 加载顶部轮播
            bannerWidget.loadBanner("classroom_banner");
        }
        Observable flowable = ExecuteTransformer
                .executeRequest(SchedulerTransformer.subscribeOnBackground(Observable.just(new ChannelListByStyleRequest(true))))
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is kept in disposables so the base fragment can dispose of it along
        // with the fragment.
        disposables.add(flowable.subscribe(new ResponseConsumer<>(new DialogCallback<List<UniversitySortBean>>() {

            @Override
            public void onStart(int state) {
                this.state = state;
                // Hides the loading or empty overlay and ends any pull-to-refresh animation before
                // the result is handled.
                stateContainer.setVisibility(View.GONE);
                refreshLayout.setRefresh(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // The empty state appears only when nothing is shown yet, so a failed refresh
                // keeps the existing grid.
                if (navigationAdapter.getDataCount() == 0) {
                    showEmptyState(message);
                }
                navigationAdapter.updateNoMore(false, true);
            }

            @Override
            public void onSuccess(List<UniversitySortBean> data) {
                // A null or empty result leaves the current items as they are and keeps
                // pull-to-refresh in its current state.
                if (data == null || data.isEmpty()) {
                    return;
                }
                // A refresh replaces the list, and any other load appends to it.
                if (isRefresh) {
                    navigationAdapter.clearItems();
                    navigationAdapter.notifyDataSetChanged();
                }

                refreshLayout.setScrollable(true);
                navigationAdapter.addAllItems(data);
                navigationAdapter.notifyDataSetChanged();

            }

        })));
    }


    /**
     * 显示空状态
     */
    public final void showEmptyState(String message) {
        // Replaces whatever the state container held with a centred message view and makes it
        // visible over the grid.
        EmptyContentWidget noNetworkWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(noNetworkWidget, message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(noNetworkWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载状态
     */
    public final void showLoadingState() {
        // Replaces any previous state view with a centred loading widget and makes the container
        // visible.
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    private void openUniversityByIndex(int type, View view, int index) {
        // Only the adapter position is passed on; the type and the clicked view are not used.
        IndexUniversityNavigationActivity.start(requireActivity(), index);
    }

}
