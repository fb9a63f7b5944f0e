/*
 * Shows one group news post with its paged comment list, and lets the user comment, reply, delete
 * their own comments and delete the post if they wrote it. The post comes from the intent and is
 * drawn by a header widget added as the first adapter row, so each comment's row is its data index
 * plus one. Comments load page by page through loadComments, and the comment-submit screen reports
 * new comments back through onActivityResult. The post object is kept in step with every comment
 * that is added or removed. finish returns the post, its list position and the video play position
 * to the caller.
 */
package com.ixrorel.promise.activities;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.GroupNewsBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.refresh.HeaderRefreshHolder;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.group.GroupNewsDetailsHeaderWidget;

import common.lib.app.adapter.CommentAdapter;
import common.lib.app.module.account.AccountManager;
import common.lib.app.module.ui.dialog.ActionSheetDialog;
import common.lib.app.module.ui.dialog.DialogItem;
import common.lib.app.request.comment.CommentListRequest;
import common.lib.app.request.comment.DeleteCommentRequest;
import common.lib.app.request.moment.DeleteMomentRequest;
import common.lib.app.view.dialog.LoadingDialog;
import common.lib.basic.data.ResponseData;
import common.lib.basic.network.DataLoader;
import common.lib.basic.network.HttpCallback;
import common.lib.basic.network.request.BaseRequest;
import common.lib.basic.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GroupNewsDetailsActivity extends BaseActivity {

    /**
     * Request code for the comment-submit screen, checked in onActivityResult.
     */
    public static final int REQUEST_COMMENT = 1;

    public GroupNewsDetailsHeaderWidget headerWidget;
    public SubmitButton deleteButton;
    public RefreshLayout refreshLayout;
    public HeaderRefreshHolder headerRefreshHolder;
    public RecyclerView recyclerView;
    public CommentAdapter adapter;

    /**
     * Last requested page. It is 0 before any load, so the first request asks for page 1.
     */
    public int currentPage; // 评论当前页码
    /**
     * -1 when the caller supplies none. It is returned unchanged from finish and after the post is
     * deleted.
     */
    public int position; // 当前新闻所在列表中的位置
    public GroupNewsBean news;
    /**
     * Where video playback resumes; a value of 0 or less means no seek.
     */
    public long videoPosition; // 视频播放位置

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_news_details;
    }

    @Override
    public void findViews() {
        // The header is built in code rather than found in the layout, because it is added to the
        // adapter as a header row.
        headerWidget = new GroupNewsDetailsHeaderWidget(activity);
        deleteButton = findViewById(R.id.btn_delete);
        refreshLayout = findViewById(R.id.layout_refresh);
        headerRefreshHolder = findViewById(R.id.refresh_header_view);
        recyclerView = findViewById(R.id.list_view);
    }

    @Override
    public boolean parseIntent() {
        position = getIntent().getIntExtra("position", -1);
        news = getIntent().getParcelableExtra("news");
        videoPosition = getIntent().getLongExtra("video_position", 0);
        return true;
    }

    @Override
    public void initViews() {
        // The header needs RecyclerView layout params to sit in the list as a row: full width,
        // with height taken from its content.
        RecyclerView.LayoutParams layoutManager = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        headerWidget.setLayoutParams(layoutManager);
        adapter = new CommentAdapter();
        adapter.addHeaderView(headerWidget);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setViewHolder(headerRefreshHolder);
        refreshLayout.setRecyclerView(recyclerView);
        refreshLayout.getScrollHelper().bindAdapter(adapter);
        // 填充
        headerWidget.setData(news);
        if (videoPosition > 0)
            headerWidget.setPlayPosition(videoPosition);

        // The delete button keeps its space but stays invisible unless the current user wrote the
        // post. This needs a logged-in user with a non-null id.
        deleteButton.setVisibility(AccountManager.getInstance().getCurrentUser().getUserId().equals(news.getUserId()) ?
                View.VISIBLE : View.INVISIBLE);
        a().a(headerWidget);
    }

    @Override
    public void loadData() {
        loadComments(true);
    }

    @Override
    public void initListeners() {
        adapter.setOnLoadMoreListener(() -> loadComments(false));
        // Tapping your own comment offers to delete it; tapping anyone else's opens a reply to it.
        // A comment with no user id is ignored.
        adapter.setOnItemClickListener(recyclerView, (index, view, position) -> {
            CommentBean comment = (CommentBean) adapter.getItem(position);
            if (comment == null || comment.getUserId() == null)
                return;
            if (comment.getUserId().equals(AccountManager.getInstance().getCurrentUser().getUserId())) {
                ActionSheetDialog.Builder dialogBuilder = new ActionSheetDialog.Builder(activity);
                // The delete entry is item index 0, which is the index DeleteCommentListener
                // checks for.
                dialogBuilder.setItems(new DialogItem[]{new DialogItem("删除",
                        false,
                        17,
                        Color.RED)});
                dialogBuilder.setCancelItem(new DialogItem("取消",
                        false,
                        17,
                        0));
                dialogBuilder.setOnItemClickListener(new DeleteCommentListener(position, comment));
                dialogBuilder.build().show();
            } else {
                startReply(position, (CommentBean) adapter.getItem(position));
            }
        });

        refreshLayout.setOnRefreshListener(() -> loadComments(true));
        headerWidget.setOnEventListener(new GroupNewsDetailsHeaderWidget.OnEventListener() {
            @Override
            public void onCommentClick(@Nullable CommentBean comment) {
                // The comment passed from the header is ignored; this always opens a new top-level
                // comment, not a reply.
                startReply(0, null);
            }

            @Override
            public void onImageClick(View view, int position) {
                // Opens the post's images at the tapped index, using a shared-element transition
                // named "images".
                Intent intent = new Intent(activity,
                        MediaDetailsActivity.class);
                intent.putExtra("images", news.getImages());
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        GroupNewsDetailsActivity.this, view, "images");
                startActivity(intent, options.toBundle());
            }
        });
    }

    /**
     * Each exit through finish, including the back button, reports the possibly updated post, its
     * list position and the current video position, so the caller's list can sync.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("news", news);
        intent.putExtra("position", position);
        intent.putExtra("play_position", headerWidget.getVideoPlayPosition());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only if it is positive, carries a position of 0 or more, and
        // contains a comment. The new comment goes to the front of both the post's own list and
        // the adapter.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            if (position < 0 || commentBean == null)
                return;
            if (news.getCommentList() == null) {
                news.setCommentList(new ArrayList<>());
            }
            news.getCommentList().add(0, commentBean);
            news.setCommentCount(news.getCommentCount() + 1);
            headerWidget.refreshComment();
            headerWidget.showEmptyView(false);
            adapter.add(0, commentBean);
            // Adapter row 1 holds the first comment, because row 0 is the header. The rows after
            // it shift down and are rebound: with 5 comments after the insert, rows 2 to 5 are
            // notified (count 4).
            adapter.notifyItemInserted(1);
            adapter.notifyItemRangeChanged(2, adapter.getDataCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_comment:
                startReply(0, null);
                break;

            case R.id.btn_delete:
                ActionSheetDialog.Builder dialogBuilder = new ActionSheetDialog.Builder(activity);
                dialogBuilder.setItems(new DialogItem[]{new DialogItem("删除",
                        false,
                        17,
                        Color.RED)});
                dialogBuilder.setCancelItem(new DialogItem("取消",
                        false,
                        17,
                        0));
                // Only index 0, the delete item, acts; the cancel item does nothing.
                dialogBuilder.setOnItemClickListener((di, i) -> {
                    if (i == 0)
                        deleteNews();
                });
                dialogBuilder.build().show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        a().b(headerWidget);
        super.onDestroy();
    }

    /**
     * On success this calls the base finish directly, skipping this class's finish, so the caller
     * receives only the position and no news extra.
     */
    private void deleteNews() {
        deleteButton.showLoading();
        BaseRequest request = new DeleteMomentRequest();
        request.addParams("momentId", news.getMomentId());
        disposables.b(DataLoader.load(request, new HttpCallback<Boolean>() {
            @Override
            public void onWillComplete(boolean isStart) {
                deleteButton.hideLoading();
            }

            @Override
            public void onSuccess(Boolean bean) {
                Intent intent = new Intent();
                intent.putExtra("position", GroupNewsDetailsActivity.this.position);
                setResult(RESULT_OK, intent);
                GroupNewsDetailsActivity.super.finish();
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(activity, message);
            }
        }));
    }

    /**
     * 加载评论信息
     *
     * @param fresh 是否从第一页重新加载
     */
    private void loadComments(boolean fresh) {
        // A fresh load restarts at page 1. The page counter advances on every call and steps back
        // when the request fails.
        if (fresh)
            currentPage = 0;
        CommentListRequest comment = new CommentListRequest(fresh);
        comment.addParams("businessId", "60005");
        comment.setContactId(news.getMomentId());
        // A fresh load moves currentPage from 0 to 1, and each later load-more asks for 2, 3 and
        // so on.
        comment.addParams("page", String.valueOf(++currentPage));

        disposables.b(DataLoader.load(comment, new HttpCallback<ResponseData<CommentBean>>() {
            // Keeps the flag passed to onWillComplete, so that onSuccess clears the list before
            // adding when it is set.
            public boolean isRefresh;

            @Override
            public void onWillComplete(boolean isStart) {
                isRefresh = isStart;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseData<CommentBean> response) {
                if (isRefresh) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                // The first new row is the data count plus one for the header. For example, with
                // 10 comments loaded, 20 new ones are inserted at rows 11 to 30.
                int start = adapter.getDataCount() + 1;
                int size = response.getList().size();
                adapter.addAll((Collection<CommentBean>) response.getList());
                adapter.setHasMore(response.hasMore());
                adapter.notifyItemRangeInserted(start, size);
                headerWidget.showEmptyView(adapter.getDataCount() == 0);
                // The no-more-data state is set only when the list is non-empty, so a post with no
                // comments shows just the header's empty view.
                if (!response.hasMore() && adapter.getDataCount() > 0)
                    adapter.setNoMoreData(true);
            }

            @Override
            public void onFailure(int code, String message) {
                // Undoes the pre-increment, so the next load-more asks for the same page again.
                currentPage--;
                headerWidget.showEmptyView(adapter.getDataCount() == 0);
            }
        }));
    }

    /**
     * Position 0 with a null comment means a new top-level comment; otherwise the tapped comment
     * is the reply target. The result comes back through onActivityResult under REQUEST_COMMENT.
     */
    private void startReply(int position, CommentBean comment) {
        Intent intent = new Intent(activity, CommentSubmitActivity.class);
        intent.putExtra("businessId", "60005");
        intent.putExtra("contact_id", news.getMomentId());
        intent.putExtra("contact_uid", news.getUserId());
        intent.putExtra("position", position);
        intent.putExtra("reply", comment);
        startActivityForResult(intent, REQUEST_COMMENT,
                ActivityOptions.makeCustomAnimation(activity,
                        R.anim.anim_alpha_in,
                        R.anim.anim_alpha_out).toBundle());
    }

    /**
     * Shows a loading dialog while the delete request runs; the callback dismisses it and removes
     * the comment at position.
     */
    private void deleteComment(int position, CommentBean comment) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        DeleteCommentRequest request = new DeleteCommentRequest();
        request.addParams("businessId", "60005");
        request.setIds(news.getMomentId(), comment.getCommentId());
        disposables.b(DataLoader.load(request, new DeleteCommentCallback(dialog, position)));
    }

    /**
     * Receives the action-sheet choice for one comment and deletes it only when item 0, the delete
     * entry, is picked.
     */
    public class DeleteCommentListener implements DialogInterface.OnClickListener {

        public int position;
        public CommentBean comment;

        public DeleteCommentListener(int position, CommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0)
                deleteComment(position, comment);
        }
    }


    /**
     * Updates the list and the post locally once the server confirms the deletion.
     */
    public class DeleteCommentCallback implements HttpCallback<CommentBean> {

        public Dialog dialog;
        public int position;

        public DeleteCommentCallback(Dialog dialog, int position) {
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onWillComplete(boolean isStart) {
            dialog.dismiss();
        }

        @Override
        public void onSuccess(CommentBean data) {
            // position is a data index, so the adapter row is one higher because of the header.
            adapter.remove(position);
            adapter.notifyItemRemoved(position + 1);
            // When the post has a comment list and position is below the comment count, the list
            // is rebuilt from up to the first three remaining adapter items. For example, deleting
            // the second of five leaves the first, third and fourth.
            if (news.getCommentList() != null && position < news.getCommentCount()) {
                news.getCommentList().clear();
                for (int i = 0; i < 3 && i < adapter.getDataCount(); i++) {
                    news.getCommentList().add(adapter.getItem(i));
                }
            }
            // The comment count drops by one whether or not the preview list was rebuilt.
            news.setCommentCount(news.getCommentCount() - 1);
            headerWidget.refreshComment();
        }

        @Override
        public void onFailure(int code, String message) {
            // On failure the comment stays in the list, and the server's message is shown.
            ToastUtil.show(activity, message);
        }
    }
}
