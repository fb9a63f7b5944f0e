/*
 * Shows the albums of the child chosen in a shared view model as a pull-to-refresh list that pages
 * with a server cursor. Each child change or error in the view model sets or clears childBean and
 * calls loadAlbums, which sends the cursor and child id as request headers and merges each page
 * into the adapter. One overlay frame, emptyLayout, swaps between loading, empty and network-error
 * widgets, and loadAlbums' start callback hides it again. The merged album list is published to
 * AlbumLiveDataHolder after each page and reset to null when the fragment is destroyed. bindData
 * needs the adapter made in loadData, the views found in prepareView and the view model fetched in
 * bindEvents.
 */
package app.fragment.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AlbumDetailActivity;
import com.ixrorel.promise.beans.album.AlbumBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.album.AlbumLiveDataHolder;
import app.adapter.AlbumAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.bean.TitledEntry;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.fragments.SharedElementFragment;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.ChildAlbumRequest;
import app.response.ResponseDataBean;
import ui.scroll.OffsetController;

import java.util.List;
import java.util.Map;

public class ChildAlbumFragment extends SharedElementFragment {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Overlay host above the list; each show method replaces its single child widget and makes it
     * visible.
     */
    public AutoClearAnimationFrameLayout emptyLayout;

    public AlbumAdapter albumAdapter;
    public DiaryChildViewModel viewModel;
    /**
     * Null until the view model delivers a child and again after onChildError; while null,
     * loadAlbums sends nothing and empties the list.
     */
    @Nullable
    public ChildDetailBean childBean;
    /**
     * Paging position sent as the cursor header; set to 0 on refresh and replaced by the cursor
     * each successful response returns.
     */
    public long cursor = 0;

    /**
     * 处理事件。
     *
     * @param type     表示点击的部件。
     * @param view     被点击的控件。
     * @param position 下标。
     */
    private void onAlbumItemClick(int type, View view, int position) {
        // Items without a non-empty tag open nothing; the tag's string is handed to the detail
        // screen as the current extra.
        if (view.getTag() == null || TextUtils.isEmpty(view.getTag().toString())) {
            return;
        }
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("current", view.getTag().toString());
        startActivity(intent);
    }

    /**
     * 刷新专辑。
     */
    private void reloadAlbums() {
        loadAlbums(true);
    }

    /**
     * 加载更多专辑。
     */
    private void loadMoreAlbums() {
        // Keeps the current cursor, so the request continues after the last page already shown.
        loadAlbums(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comp_dynamic;
    }

    @Override
    public void loadData() {
        // The adapter exists before bindEvents attaches it to the list and before bindData
        // registers its listeners.
        albumAdapter = new AlbumAdapter();
    }


    @Override
    public void prepareView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null) {
            // The provider is scoped to the activity, so this fragment shares one
            // DiaryChildViewModel instance with the activity's other fragments.
            ViewModelProvider provider = new ViewModelProvider(getActivity());
            viewModel = provider.get(DiaryChildViewModel.class);
        }

        OffsetController headerView = view.findViewById(R.id.refresh_header_view);

        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Spacing is given in dp and converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(context, 6),
                DensityUtils.dpToPxInt(context, 30)));
        recyclerView.setAdapter(albumAdapter);
    }

    @Override
    public void bindData(@NonNull View view) {
        // Pull-to-refresh restarts paging at cursor 0, while the adapter's load-more keeps the
        // cursor.
        refreshLayout.setOnRefreshListener(this::reloadAlbums);
        albumAdapter.setLoadMoreListener(this::loadMoreAlbums);
        albumAdapter.setOnItemClickListener(recyclerView, this::onAlbumItemClick);
        // Observing with the view lifecycle owner detaches the observers when the view goes away;
        // LiveData delivers the latest value on observe, so a child already chosen starts the
        // first load.
        viewModel.getChildDetail().observe(getViewLifecycleOwner(), this::onChildChanged);
        // Any value from getDiaryList clears the child and reloads, which ends in the empty view
        // with a cleared list.
        viewModel.getDiaryList().observe(getViewLifecycleOwner(), this::onChildError);
    }

    @Override
    public void onLoadResult(boolean success) {

    }

    /**
     * 根据返回的位置更新共享元素。
     *
     * @param intent         返回的数据。
     * @param names          共享元素名称。
     * @param sharedElements 共享元素视图。
     */
    @Override
    public void mapSharedElements(
            @Nullable Intent intent,
            List<String> names,
            Map<String, View> sharedElements) {
        if (intent == null) {
            return;
        }
        // A missing extra gives -1 and is ignored, as is any position from 9 upward, so only 0
        // through 8 are mapped.
        int position = intent.getIntExtra("position", -1);
        if (position < 0 || position >= 9) {
            return;
        }
        View view = sharedElements.get("images");
        // Swaps the images element for its sibling at the returned position in the same parent;
        // for position 3 the parent's fourth child becomes the transition target.
        if (view != null) {
            sharedElements.put("images",
                    ((ViewGroup) view.getParent()).getChildAt(position));
        }

    }

    /**
     * 加载数据。
     *
     * @param refresh 表示是否重新加载更新数据。
     */
    public final void loadAlbums(boolean refresh) {

        // Without a child no request is made; the message is shown and stale albums are removed.
        if (childBean == null) {
            showEmptyView("网络异常,请检查网络");
            albumAdapter.clearItems();
            albumAdapter.notifyDataSetChanged();
            return;
        }

        if (refresh) {
            cursor = 0;
        }

        // The loading widget covers only an empty list, so paging below items already shown leaves
        // them visible.
        if (albumAdapter.getDataCount() == 0) {
            showLoadingView();
        }

        BaseRequest request = new ChildAlbumRequest(true);
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("childId", childBean.getChildId());
        // The request is added to disposables so it can be disposed with the fragment; the
        // callback is built with the refresh flag, and onStart clears the items only when
        // isCancelable returns true.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<AlbumBean>>(refresh) {
            @Override
            public void onStart(int code) {
                if (isCancelable()) {
                    albumAdapter.clearItems();
                }
                // Once the request starts, the refresh spinner stops and the overlay is hidden.
                refreshLayout.setRefreshing(false);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseDataBean<AlbumBean> response) {
                // The next load-more request uses this cursor.
                cursor = response.getCursor();

                // 解决日期重复的问题
                if (albumAdapter.getItems() != null
                        && response.getList() != null
                        && albumAdapter.getItems().size() > 0
                        && response.getList().size() > 0
                        && albumAdapter.getItem(albumAdapter.getDataCount() - 1).getDateTime()
                        == response.getList().get(0).getDateTime()) {

                    // If the new page's first group has the same date time as the last loaded
                    // group, its entries join that group and the page's copy is dropped; a last
                    // group with 3 entries and a matching first group with 2 become one group of
                    // 5.
                    albumAdapter.getItem(albumAdapter.getDataCount() - 1)
                            .getData()
                            .addAll(response.getList().get(0).getData());
                    response.getList().remove(0);
                }

                albumAdapter.setNoMore(response.isHasMore());
                // The remaining groups go after the existing ones, so the list stays in page
                // order.
                albumAdapter.addAllItems(response.getList());
                if (!response.isHasMore()) {
                    albumAdapter.setLoading(true);
                }
                if (!response.isHasMore()) {
                    albumAdapter.setLoading(true);
                }
                albumAdapter.notifyDataSetChanged();
                // Publishes the full merged list, not just this page, so readers of the holder see
                // every album loaded so far.
                AlbumLiveDataHolder.getInstance().getAlbums().setValue(albumAdapter.getItems());
            }

            @Override
            public void onFailure(int code, String message) {
                // The network-error view appears only for codes other than 404 when the network
                // type is 0; otherwise the empty view appears only if nothing is loaded, so a
                // failed page keeps earlier albums on screen.
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkErrorView(this::retry);
                } else if (albumAdapter.getDataCount() == 0) {
                    showEmptyView(message);
                }
                albumAdapter.setNoMore(false);
                albumAdapter.notifyDataSetChanged();
            }

            private void retry(View view) {
                // Retrying restarts from the first page.
                loadAlbums(true);
            }
        }));
    }

    /**
     * 隐藏其他视图，显示空视图。
     *
     * @param content 显示提示信息。
     */
    public final void showEmptyView(@NonNull String content) {
        EmptyContentWidget widget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(widget, content, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyLayout.removeAllViews();
        emptyLayout.addView(widget, layoutParams);

        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏其他视图，显示网络错误视图。
     *
     * @param clickListener 网络错误后点击事件处理。
     */
    public final void showNetworkErrorView(View.OnClickListener clickListener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(widget, clickListener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyLayout.removeAllViews();
        emptyLayout.addView(widget, layoutParams);

        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载UI。
     *
     */
    public final void showLoadingView() {
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyLayout.removeAllViews();
        emptyLayout.addView(widget, layoutParams);

        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onChildChanged(ChildDetailBean childBean) {
        this.childBean = childBean;
        // A new child resets paging and reloads from cursor 0.
        loadAlbums(true);
    }

    private void onChildError(TitledEntry errorBean) {
        this.childBean = null;
        loadAlbums(true);
    }

    public static ChildAlbumFragment newInstance() {
        return new ChildAlbumFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空共享的专辑数据
        AlbumLiveDataHolder.getInstance().getAlbums().setValue(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
