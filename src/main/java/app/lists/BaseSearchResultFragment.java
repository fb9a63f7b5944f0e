/*
 * Base for search result pages, made of a pull-to-refresh layout, a list and a state container
 * that overlays one message widget at a time (loading, empty or network error). setKeyword records
 * whether the keyword changed, resets the shown state and calls search. search loads only while
 * resumed; otherwise onResume runs it later while keywordChanged is still true. bindEvents
 * rebuilds the last empty or error message when the view is recreated for the same keyword.
 * Pull-to-refresh and the retry button both call the subclass's loadData(true).
 */
package app.lists;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import app.fragment.BaseFragment;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.google.android.material.appbar.PullLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseSearchResultFragment extends BaseFragment {

    public PullLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Holds at most one state widget, because every show method empties it before adding. state is
     * 0 for none, 1 after showEmptyState and 2 after showNetworkError; showLoadingState leaves it
     * untouched.
     */
    public FrameLayout stateContainer;
    // 当前组件的容器状态
    public int state;

    public String keyword;
    /**
     * True from setKeyword until the keyword is marked loaded; while it is true, onResume repeats
     * the search.
     */
    public boolean keywordChanged;

    public long requestTime;

    /**
     * Loads only when isResumed() is true. Otherwise keywordChanged stays set and onResume runs the search
     * later.
     */
    public void search(String keyword) {
        if (!isResumed()) {
            return;
        }
        loadData(true);
    }

    /**
     * If a pending request is cleared here before its callback resets keywordChanged, the flag
     * stays true and onResume searches again.
     */
    @Override
    public void onPause() {
        disposables.clear();
        super.onPause();
    }

    public final void setKeyword(String keyword) {
        // A null current keyword always counts as a change. For example, with keyword "cat",
        // setKeyword("cat") sets the flag false and returns, while setKeyword("dog") resets the
        // page and searches.
        keywordChanged = this.keyword == null || !this.keyword.equals(keyword);
        if (!keywordChanged) {
            return;
        }
        this.keyword = keyword;
        disposables.clear();
        // Resetting state to 0 and emptying the container stop bindEvents from restoring a message
        // that belonged to the old keyword; the null check covers a call before prepareView.
        state = 0;
        if (stateContainer != null) {
            stateContainer.removeAllViews();
        }
        search(keyword);
    }

    /**
     * Like the other show methods, this needs stateContainer and so can only run after
     * prepareView.
     */
    public void showEmptyState() {
        state = 1;
        // 空
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, "未搜索到相关内容", ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingState() {
        // 加载中
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keywordChanged) {
            search(keyword);
        }
    }

    public void showNetworkError(View.OnClickListener listener) {
        state = 2;
        // 网络不可用
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find_search_result;
    }

    @Override
    public void prepareView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.layout_pull);
        recyclerView = view.findViewById(R.id.recycler);

        stateContainer = view.findViewById(R.id.container_state);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 1));
        // 设置列表
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        // 状态恢复
        if (state == 1 && !keywordChanged) {
            // The message is restored only for an unchanged keyword; with a changed keyword, the
            // pending search in onResume rebuilds the page instead.
            showEmptyState();
        } else if (state == 2 && !keywordChanged) {
            showNetworkError(this :: onRetryClick);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void bindData(@NonNull View view) {
        // 下拉刷新
        refreshLayout.setOnRefreshCallback(this :: onRetry);
    }

    private void onRetryClick(View view) {
        loadData(true);
    }

    private void onRetry() {
        loadData(true);
    }

    /**
     * Every caller in this class passes true: search, the retry button and pull-to-refresh.
     */
    public abstract void loadData(boolean fromRetry);
}
