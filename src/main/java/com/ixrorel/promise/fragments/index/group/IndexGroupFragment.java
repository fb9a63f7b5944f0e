/*
 * Shows a paged feed of group news in a RecyclerView with pull-to-refresh, publishing, comments
 * and media viewing. Setup is spread over overridden hooks: loadData creates the player, adapter
 * and publish callback, prepareView looks up views, bindEvents configures the list and lifecycle
 * observers, and bindData attaches listeners and registers the callback with GroupNewsListAdapter.
 * loadNews pages through the feed with the cursor field, which a reload resets to 0 and each
 * response replaces. Results from the detail and comment screens come back through
 * onActivityResult and patch the matching adapter item in place. ViewStubs for the no-child and
 * empty states are inflated the first time they are needed.
 */
package com.ixrorel.promise.fragments.index.group;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupNewsAdapter;
import app.bean.ContentDraft;
import app.common.GroupNewsListAdapter;
import app.common.RequestCallback;
import app.dialog.PublishTypeDialog;
import app.dimen.DensityUtils;
import app.event.PageEvent;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.request3.UserMomentListRequest;
import app.response.ResponseDataBean;
import app.rx.ItemCounter;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.PublishNewsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.ui.editChild.ManageChildActivity;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.ui.message.FriendsCircleMessageActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.NoChildBottomView;
import com.ixrorel.promise.widgets.group.IndexGroupNoticeWidget;
import com.ixrorel.promise.widgets.task.IndexGroupEmptyWidget;
import com.google.android.material.appbar.PullLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import index.IndexTabFragment;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexGroupFragment extends IndexTabFragment {

    /**
     * Request codes tell onActivityResult which screen returned: the comment editor or the news
     * detail screen.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_NEWS_DETAIL = 2;

    // 空页面
    public NoChildBottomView emptyView;

    // 空场景
    public IndexGroupEmptyWidget emptyWidget;
    public ImageButton manageButton;
    public ImageButton publishButton;
    public AutoClearAnimationFrameLayout emptyContainer;
    /**
     * Paging position sent as the "cursor" header; a reload resets it to 0 and each successful
     * page replaces it with the server's cursor.
     */
    public long cursor = 0L;
    public RecyclerView recyclerView;
    public IndexGroupNoticeWidget noticeWidget;
    public PullLayout refreshLayout;
    public GroupNewsAdapter adapter;
    /**
     * Kept in a field so the instance registered in bindData is the one removed in onDestroyView.
     */
    public RequestCallback<GroupNewsBean> newsCallback;
    public SinglePlayer player;

    private void onManageChildClick(View v) {
        startActivity(new Intent(context, ManageChildActivity.class));
    }

    private void refreshNews() {
        loadNews(true);
    }

    private void loadMoreNews() {
        loadNews(false);
    }

    private void onPublishClick(View view) {
        showPublishDialog();
    }

    public final void showPublishDialog() {
        PublishTypeDialog.Builder builder = new PublishTypeDialog.Builder(context);
        builder.listener = this::onPublishTypeChosen;
        builder.create().show();
    }

    /**
     * A negative which only dismisses the dialog. 0 opens the publish screen with no extra, and a
     * positive value is passed as "p": choosing 2 starts PublishNewsActivity with p=2.
     */
    private void onPublishTypeChosen(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which < 0) {
            return;
        }
        Intent intent = new Intent(getContext(), PublishNewsActivity.class);
        if (which > 0) {
            intent.putExtra("p", which);
        }
        startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.anim_bottom_in, R.anim.anim_empty).toBundle());
    }

    /**
     * Action 1 reloads from the start; any other value opens the publish dialog.
     */
    private void onEmptyAction(int action) {
        if (action == 1) {
            // 重新加载
            loadNews(true);
        } else {
            // 去发布
            showPublishDialog();
        }
    }

    /**
     * Both views are inflated lazily, so either may still be null and is skipped.
     */
    public final void hideEmptyViews() {
        // 隐藏孩子不存在页面
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // 隐藏空页面
        if (emptyWidget != null) {
            emptyWidget.removeAllViews();
        }
    }

    /**
     * On a reload the loading placeholder appears only if the list is empty, and paging restarts
     * at cursor 0. Loading more keeps the cursor from the last response. The call passes whether
     * the adapter is empty and whether this is a reload.
     */
    public final void loadNews(boolean isReload) {
        if (isReload && adapter.getDataCount() == 0) {
            emptyContainer.showLoading();
        }
        if (isReload) {
            cursor = 0L;
        }
        BaseRequest<ResponseDataBean<GroupNewsBean>> request =
                new UserMomentListRequest(isVisible());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(
                HttpTool.requestOptionalCache(
                        context,
                        adapter.getDataCount() == 0,
                        isReload,
                        request,
                        new DialogCallback<ResponseDataBean<GroupNewsBean>>(isReload) {
                            @Override
                            public void onStart(int cacheType) {
                                // The cache type is kept in state. When isCancelable() returns
                                // true, the current items are cleared, so the incoming page
                                // replaces the list instead of being appended to it.
                                this.state = cacheType;
                                if (isCancelable()) {
                                    adapter.clearItems();
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onProgress(int total) {
                                // The refresh indicator and the placeholders in emptyContainer are
                                // cleared when total is 0 or items are already shown; otherwise
                                // they stay.
                                if (total == 0 || adapter.getDataCount() > 0) {
                                    refreshLayout.setRefresh(false);
                                    emptyContainer.removeAllViews();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // Once isSuccess() returns true, failures change nothing on
                                // screen.
                                if (isSuccess()) {
                                    return;
                                }
                                // A 404 with an empty list and an ItemCounter count of 0 shows the
                                // no-child view. Any other failure with an empty list shows the
                                // empty widget with the code, and a failure while items are shown
                                // leaves them in place.
                                if (code == 404 &&
                                        adapter.getDataCount() == 0 &&
                                        ItemCounter.count() == 0) {
                                    // 孩子数量为0 ，说明孩子不存在
                                    adapter.setShowNoMore(false);
                                    showNoChildView();
                                } else if (adapter.getDataCount() == 0) {
                                    showEmptyView(code, msg);
                                }

                            }

                            @Override
                            public void onSuccess(ResponseDataBean<GroupNewsBean> responseData) {
                                if (!isSuccess()) {
                                    MessageManager.getInstance().getOrderBus().clear();
                                }
                                // With 10 items before and 5 received, positions 10 to 14 are
                                // inserted.
                                int position = adapter.getDataCount();
                                adapter.addAllItems(responseData.getList());
                                adapter.notifyItemRangeInserted(position, responseData.getList().size());
                                // The "no more" footer is shown only when the server reports no
                                // further pages and more than 4 items are loaded: with 3 items and
                                // hasMore false, no footer is shown.
                                adapter.setHasMore(responseData.isHasMore());
                                if (!responseData.isHasMore() && adapter.getDataCount() > 4) {
                                    adapter.setShowNoMore(true);
                                }
                                cursor = responseData.getCursor();
                                // A page arrived, so both the no-child and empty views are hidden.
                                hideEmptyViews();
                            }
                        })
        );
    }

    /**
     * ViewStub.inflate can run only once, so the inflated view is kept in emptyView and later
     * calls only make it visible. Without a root view, nothing is shown.
     */
    public final void showNoChildView() {
        if (emptyView == null) {
            View view = getView();
            if (view == null) {
                return;
            }
            emptyView = (NoChildBottomView) ((ViewStub) view.findViewById(R.id.widget_empty_child)).inflate();
            emptyView.setPosition(2);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the no-child view so that only one empty state is visible. The widget is inflated and
     * wired to onEmptyAction on first use, then shown with the code, the message and the publish
     * prompt.
     */
    public final void showEmptyView(int code, String message) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (emptyWidget == null) {
            View view = getView();
            if (view == null) {
                return;
            }
            emptyWidget = (IndexGroupEmptyWidget) ((ViewStub) view.findViewById(R.id.widget_empty)).inflate();
            emptyWidget.setOnClickListener(this::onEmptyAction);
        }
        emptyWidget.show(code, message, "发布第一条动态");
    }

    public static IndexGroupFragment newInstance() {
        return new IndexGroupFragment();
    }

    /**
     * A result code of -1 is Activity.RESULT_OK. For a comment, the returned CommentBean goes to
     * the head of that item's comment list, which is created if null, and its count goes up by one
     * (3 becomes 4). For a detail result, a missing "news" extra removes the item, and a present
     * one replaces it. Positions outside the adapter's range are ignored.
     */
    @Override
    public void onActivityResult(int i, int i1, @Nullable Intent intent) {
        super.onActivityResult(i, i1, intent);

        if (i == REQUEST_COMMENT && i1 == -1 && intent != null) {
            int position = intent.getIntExtra("position", -1);
            CommentBean commentBean = intent.getParcelableExtra("content");
            if (position >= 0 && position < adapter.getDataCount() && commentBean != null) {
                if (adapter.getItem(position).getCommentList() == null) {
                    adapter.getItem(position).setCommentList(new ArrayList<>());
                }
                adapter.getItem(position)
                        .getCommentList()
                        .add(0, commentBean);
                adapter.getItem(position)
                        .setCommentCount(adapter.getItem(position).getCommentCount() + 1);
                adapter.notifyItemChanged(position);
            }
        } else if (i == REQUEST_NEWS_DETAIL && i1 == -1 && intent != null) {
            int position = intent.getIntExtra("position", -1);
            if (position < 0 || position >= adapter.getDataCount()) {
                return;
            }
            GroupNewsBean newsBean = intent.getParcelableExtra("news");
            if (newsBean == null) {
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            } else {
                adapter.setItem(position, newsBean);
                adapter.notifyItemChanged(position, true);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_group;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        // The player observes this fragment's lifecycle and is shared with the adapter that plays
        // the feed's media.
        player = new SinglePlayer(context);
        getLifecycle().addObserver(player);
        adapter = new GroupNewsAdapter(player, null, false);
        newsCallback = new RequestCallback<GroupNewsBean>() {

            @Override
            public void onSubscribe(Disposable disposable, ContentDraft requestBean) {

            }

            @Override
            public void onProgress(ContentDraft requestBean, float progress) {

            }

            @Override
            public void onSuccess(ContentDraft requestBean, GroupNewsBean responseData) {
                // The published item may arrive on another thread, so it is moved to the main
                // thread. There it is inserted at position 0, the empty views are hidden and the
                // list scrolls to the top. Errors are only mapped to their message and then
                // dropped.
                disposables.add(
                        Observable.just(responseData)
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        data -> {
                                            adapter.insertItem(0, data);
                                            adapter.notifyDataSetChanged();
                                            hideEmptyViews();
                                            recyclerView.smoothScrollToPosition(0);
                                        },
                                        Throwable::getMessage));
            }

            @Override
            public void onError(ContentDraft requestBean, Throwable throwable) {
            }
        };
    }

    @Override
    public void prepareView(@NonNull View view) {
        manageButton = view.findViewById(R.id.btn_child_manager);
        refreshLayout = view.findViewById(R.id.container_pull);
        emptyContainer = view.findViewById(R.id.container_empty);
        recyclerView = view.findViewById(R.id.recycler_view);
        noticeWidget = view.findViewById(R.id.widget_group_notice);
        publishButton = view.findViewById(R.id.btn_go_publish);

    }

    @Override
    public void bindEvents(@NonNull View view) {
        // The refresh header height is given in dp and converted to pixels for this screen's
        // density.
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(
                new EdgeSpacingDecoration(RecyclerView.VERTICAL,
                        DensityUtils.dpToPxInt(context, 10),
                        DensityUtils.dpToPxInt(context, 30))
        );
        recyclerView.setAdapter(adapter);
        noticeWidget.setPullLayout(refreshLayout);
        // The progress widget and the notice widget are both registered to receive this fragment's
        // lifecycle events.
        getLifecycle().addObserver((androidx.lifecycle.LifecycleObserver) view.findViewById(R.id.widget_group_news_progress));
        getLifecycle().addObserver(noticeWidget);
        // The publish button is shown only when UserManager holds at least one child. INVISIBLE
        // keeps its space in the layout.
        if (UserManager.getInstance().getChildren().size() > 0) {
            publishButton.setVisibility(View.VISIBLE);
        } else {
            publishButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadResult(boolean hasLogged) {
        if (hasLogged || adapter.getDataCount() == 0) {
            loadNews(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in bindData, so published news no longer reaches this
        // fragment's adapter and views after they are destroyed.
        GroupNewsListAdapter.getInstance().removeListener(newsCallback);
        super.onDestroyView();
    }

    @Override
    public void bindData(@NonNull View view) {
        manageButton.setOnClickListener(this::onManageChildClick);
        noticeWidget.setOnEventChangedListener(new IndexGroupNoticeWidget.OnEventChangedListener() {
            @Override
            public void onNoticeClicked() {
                Intent intent = new Intent(getContext(), FriendsCircleMessageActivity.class);
                startActivity(intent);
            }

            @Override
            public void onVisibilityChanged() {
                // 动态消息隐藏、显示，需要重新布局
                if (adapter.getDataCount() > 0) {
                    adapter.notifyItemChanged(0);
                }
            }
        });
        // Pull-to-refresh restarts from cursor 0, while load-more continues from the stored
        // cursor.
        refreshLayout.setOnRefreshCallback(this::refreshNews);
        adapter.setOnLoadMoreListener(this::loadMoreNews);
        publishButton.setOnClickListener(this::onPublishClick);
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onVideoClick(int newsPosition, View imageView, int videoPosition) {
                // The shared-element transition needs getActivity(), so nothing opens when it is null.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                // The list and the tapped index go to the media screen, and the tapped view is the
                // shared element named "videos".
                intent.putExtra("videos", adapter.getItem(newsPosition).getVideos());
                intent.putExtra("position", videoPosition);

                startActivity(
                        intent,
                        androidx.core.app.ActivityOptionsCompat
                                .makeSceneTransitionAnimation(getActivity(), imageView, "videos")
                                .toBundle());
            }

            @Override
            public void onImageClick(int newsPosition, View imageView, int photoPosition) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("images", adapter.getItem(newsPosition).getImgs());
                intent.putExtra("position", photoPosition);
                startActivity(
                        intent,
                        androidx.core.app.ActivityOptionsCompat
                                .makeSceneTransitionAnimation(getActivity(), imageView, "images")
                                .toBundle());
            }


            @Override
            public void onMediaClick(int position, View view, int index, int type) {

            }

            @Override
            public void onNewsClick(int newsPosition) {
                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                intent.putExtra("position", newsPosition);
                intent.putExtra("news", adapter.getItem(newsPosition));
                startActivityForResult(intent, REQUEST_NEWS_DETAIL);
            }

            @Override
            public void onCommentClick(int newsPosition, @Nullable CommentBean commentBean) {
                GroupNewsBean groupNewsBean = adapter.getItem(newsPosition);
                Intent intent = new Intent(context, CommentSubmitActivity.class);
                // contact_id takes the moment id and contact_uid the child id. The position comes
                // back in the result so onActivityResult can update the right item, and reply may
                // be null.
                intent.putExtra("businessId", "60005");
                intent.putExtra("contact_id", groupNewsBean.getMomentId());
                intent.putExtra("contact_uid", groupNewsBean.getChildId());
                intent.putExtra("position", newsPosition);
                intent.putExtra("reply", commentBean);
                Bundle option = ActivityOptions
                        .makeCustomAnimation(
                                context,
                                R.anim.anim_alpha_in,
                                R.anim.anim_alpha_out)
                        .toBundle();
                startActivityForResult(intent, REQUEST_COMMENT, option);
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {

            }
        });

        GroupNewsListAdapter.getInstance().addListener(newsCallback);
    }

    @Override
    public void onHiddenChanged(boolean isVisible) {
        // The player is cleared only when isAdded() holds, whatever isVisible says.
        if (isAdded()) {
            player.clear();
        }
    }

    @Override
    public void onPrepare() {
        if (recyclerView.computeVerticalScrollOffset() == 0) {
            refreshLayout.setRefresh(true);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onStop() {
        // A PageEvent with no payload and value 2 is posted on the default EventBus before the
        // stop is passed on.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PageEvent(null, 2));
        super.onStop();
    }

    @Override
    public void dispatchSharedElements(Intent data, List<String> names, Map<String, View> sharedElements) {
        if (data == null) {
            return;
        }
        int position = data.getIntExtra("position", -1);
        if (position < 0 || position >= 9) {
            return;
        }
        View view = sharedElements.get("images");
        if (view != null) {
            sharedElements.put("images", ((ViewGroup) view.getParent()).getChildAt(position));
        }
    }
}
