/*
 * Shows one piece of content with its paged comment list, a favorite button, share and comment
 * buttons, and a collapsible app bar header; subclasses fill the header through onDetailLoaded.
 * Once loading reports success, onLoadResult requests comment page 1 and the content detail; both
 * requests read feedBean's token, so feedBean must already be set. detailBean stays null until the
 * detail request succeeds, and sharing and favoriting do nothing until then. The comment-submit
 * and reply screens report back through onActivityResult, which edits the adapter rows in place
 * instead of reloading the list.
 */
package app.university;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import user.ChildManager;
import app.comment.DigRequest;
import app.comment.UnDigRequest;
import app.course.player.CommentAdapter;
import app.http.CommentListRequest;
import app.http.ContentDetailRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import app.share.ReportShareDialog;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.UniversityReplayCommentActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.widgets.university.CommentInfoWidget;
import com.ixrorel.promise.widgets.university.UniversityFavoriteButton;
import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;

import toast.ToastUtil;

public abstract class UniversityDetailBaseFragment extends BaseFragment {

    //请求评论
    public static final int REQUEST_SUBMIT_COMMENT = 1;

    // 评论回复
    public static final int REQUEST_REPLY_COMMENT = 2;

    /**
     * Id handed to the comment adapter and sent as contact_uid when submitting a comment;
     * subclasses fill it from the author, and while it is null openCommentSubmit refuses with a
     * toast.
     */
    public String contentUid;

    /**
     * Its token is used as the comment list key, the detail contentId and the submit contact_id,
     * so every request path assumes it is non-null.
     */
    public UniversityFeedBean feedBean;

    /**
     * Null until loadContentDetail succeeds; after that toggleFavorite flips its favorite flag
     * locally on each successful request.
     */
    public ContentNormalDetailBean detailBean;

    public AppBarLayout appBarLayout;

    public CommentInfoWidget commentInfo;

    public UniversityFavoriteButton favoriteButton;

    public RecyclerView recyclerView;

    public CommentAdapter commentAdapter;

    /**
     * Last page number requested; loadComments pre-increments it, so a refresh (reset to 0) sends
     * page 1, and after two pages a load-more sends page 3.
     */
    public int pageIndex;

    @Override
    public void loadData() {
        // The adapter is built here because bindEvents and bindData attach it and set listeners on
        // it; it captures contentUid as it is at this moment.
        commentAdapter = new CommentAdapter(contentUid, true);
    }

    @Override
    public void prepareView(@NonNull View view) {
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        commentInfo = view.findViewById(R.id.widget_comment_info);
        recyclerView = view.findViewById(R.id.recycler_view);
        favoriteButton = view.findViewById(R.id.btn_favorite);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    public void onLoadResult(boolean result) {
        // 加载数据
        if (result) {
            // Both requests are started independently; their callbacks may arrive in either order.
            loadComments(true);
            loadContentDetail();
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        view.findViewById(R.id.btn_comment).setOnClickListener(this::onCommentClick);
        view.findViewById(R.id.btn_go_comment).setOnClickListener(this::onGoCommentClick);
        view.findViewById(R.id.btn_share).setOnClickListener(this::onShareClick);
        favoriteButton.setOnClickListener(this::onFavoriteClick);
        // Reaching the list end calls loadComments(false), which appends the next page without
        // clearing.
        commentAdapter.setLoadMoreListener(this::onRefreshComments);
        commentAdapter.attach(recyclerView, new CommentAdapter.CommentActionListener() {
            @Override
            public void onLike(int position) {
                commentAdapter.removeItem(position);
                commentAdapter.notifyItemRemoved(position);
                commentInfo.addComments(-1);
            }

            @Override
            public void onReply(int position) {
                Intent intent = new Intent(context, UniversityReplayCommentActivity.class);
                intent.putExtra("businessId", "60006");
                intent.putExtra("position", position);
                // The reply screen receives the row's bean and its position; the same position
                // comes back in the result so only that row is updated.
                intent.putExtra("comment_bean", commentAdapter.getItem(position));
                Bundle optionsCompat = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_REPLY_COMMENT, optionsCompat);
            }

            @Override
            public void onUserClick(String userId) {
                Intent intent = new Intent(context, AdultActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }

            @Override
            public void onDelete(int position) {
                Intent intent = new Intent(context, UniversityReplayCommentActivity.class);
                intent.putExtra("businessId", "60006");
                intent.putExtra("position", position);
                intent.putExtra("comment_bean", commentAdapter.getItem(position));
                // Same launch as onReply plus the reply_now extra; the result goes through the
                // same REQUEST_REPLY_COMMENT branch.
                intent.putExtra("reply_now", true);
                Bundle optionsCompat = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_REPLY_COMMENT, optionsCompat);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 删除、添加评论回调
        if (requestCode == REQUEST_SUBMIT_COMMENT && resultCode == Activity.RESULT_OK && intent != null) {
            // -1 means a new top-level comment (the comment button passes -1); any other in-range
            // position is a reply to that row, which only raises its reply count.
            int position = intent.getIntExtra("position", -1);
            CommentBean commentBean = intent.getParcelableExtra("content");
            if (commentBean != null) {
                if (position == -1) {
                    // The new comment goes to the top and the count grows by one; rows after it
                    // are marked changed, e.g. 5 items after the insert give rows 1 to 4.
                    commentInfo.addComments(1);
                    commentAdapter.notifyItemInserted(0);
                    commentAdapter.insertItem(0, commentBean);
                    commentAdapter.notifyItemRangeChanged(1, commentAdapter.getDataCount() - 1);
                } else if (position < commentAdapter.getDataCount()) {
                    CommentBean bean = commentAdapter.getItem(position);
                    bean.setReplayCount(bean.getReplayCount() + 1);
                    commentAdapter.notifyItemChanged(position);
                }
            }
        }
        if (requestCode == REQUEST_REPLY_COMMENT && resultCode == Activity.RESULT_OK && intent != null) {
            int position = intent.getIntExtra("position", -1);
            // Missing position defaults to -1 and is skipped; the row's reply count is replaced by
            // the returned comment_count, which is 0 when absent.
            if (position > -1 && position < commentAdapter.getDataCount()) {
                commentAdapter.getItem(position).setReplayCount(intent.getIntExtra("comment_count", 0));
                commentAdapter.notifyItemChanged(position);
            }
        }
    }

    private void onCommentClick(View view) {
        openCommentSubmit(-1, null);
    }

    private void onGoCommentClick(View view) {
        // 滑动到评论区
        toggleAppBarExpand();
    }

    private void onShareClick(View view) {
        // 分享
        showShareDialog();
    }

    private void onFavoriteClick(View view) {
        // 收藏操作
        toggleFavorite();
    }

    private void onRefreshComments() {
        loadComments(false);
    }

    public void showShareDialog() {
        // Needs both a loaded detail and its share info; otherwise the tap does nothing.
        if (detailBean != null && detailBean.getShareInfo() != null) {
            new ReportShareDialog(context, R.style.DialogBottom, detailBean.getShareInfo(), "11").show();
        }
    }

    public final void openCommentSubmit(int position, CommentBean reply) {
        if (contentUid == null) {
            ToastUtil.show(context, "系统错误，不能评论");
            return;
        }
        Intent intent = new Intent(context, CommentSubmitActivity.class);
        intent.putExtra("businessId", "60006");
        // position and reply are sent along so the submit screen can return them, and
        // onActivityResult uses position to tell new comments from replies.
        intent.putExtra("contact_id", feedBean.getToken());
        intent.putExtra("contact_uid", contentUid);
        intent.putExtra("position", position);
        intent.putExtra("reply", reply);
        Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
        startActivityForResult(intent, REQUEST_SUBMIT_COMMENT, bundle);
    }

    public final void toggleFavorite() {
        if (detailBean != null && detailBean.getAuthor() != null) {
            // Disabled so repeated taps cannot fire overlapping requests for the same toggle.
            favoriteButton.setEnabled(false);
            BaseRequest request;
            // The request kind follows the current local state: favorited sends the undo request,
            // otherwise the favorite request.
            if (detailBean.isHasFavorite()) {
                request = new UnDigRequest(isVisible(), "70007");
            } else {
                request = new DigRequest(isVisible(), "70007");
            }
            HashMap<String, Object> map = new HashMap<>();
            // The ext header is the JSON of this map, holding childId only when a current child
            // exists and an empty object "{}" otherwise.
            if (ChildManager.getInstance().getCurrentChild() != null) {
                map.put("childId", ChildManager.getInstance().getCurrentChild().getChildId());
            }
            request.addHeader("ext", GsonProvider.createGson().toJson(map));
            request.addHeader("toUserId", detailBean.getAuthor().getDisplayId());
            request.addHeader("contentId", detailBean.getContentId());
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    // Both reads use the pre-flip value: the button gets the negated old state
                    // first, then the bean flips; doing these in the other order would set the
                    // button back to the old state.
                    favoriteButton.setFavorite(!detailBean.isHasFavorite());
                    detailBean.setHasFavorite(!detailBean.isHasFavorite());
                }

                @Override
                public void onStart(int requestCode) {
                    // the button is enabled again once the request has finished
                    favoriteButton.setEnabled(true);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // On failure only a toast is shown; the button and detailBean keep their
                    // current state.
                    ToastUtil.show(getContext(), errorMessage);
                }
            }));
        }
    }

    public final void loadComments(boolean clearBeforeNewData) {
        // A refresh restarts paging so the pre-increment below sends page 1.
        if (clearBeforeNewData) {
            pageIndex = 0;
        }
        CommentListRequest request = new CommentListRequest(true);
        request.addHeader("businessId", "60006");
        request.setCommentListParams(feedBean.getToken());
        request.addHeader("page", String.valueOf(++pageIndex));
        // onSuccess checks isCancelable() to decide whether this result replaces the list and the
        // total count or only appends to them.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<CommentBean>>(clearBeforeNewData) {

            @Override
            public void onSuccess(ResponseDataBean<CommentBean> bean) {
                // Old rows are cleared only on that path and only when there are any, so an empty
                // list skips the full change notification.
                if (isCancelable()) {
                    if (commentAdapter.getDataCount() > 0) {
                        commentAdapter.clearItems();
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                // Starts at the current count, e.g. 10 items give an inserted range starting
                // at 10.
                int insertStartIndex = commentAdapter.getDataCount();
                // The inserted range starts at the old count and spans the page size, e.g. 10
                // existing rows plus 10 new give rows 10 to 19.
                int size = bean.getList().size();
                commentAdapter.addAllItems(bean.getList());
                commentAdapter.notifyItemRangeInserted(insertStartIndex, size);
                commentAdapter.setNoMore(bean.isHasMore());
                // The footer loading state is set only when no further page is reported and more
                // than 7 rows are shown.
                if (!bean.isHasMore() && commentAdapter.getDataCount() > 7) {
                    commentAdapter.setLoading(true);
                }
                if (isCancelable()) {
                    // The total count comes only from the replacing path, so appending pages never
                    // overwrites it.
                    commentInfo.updateCount(bean.getTotal(), false);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // For this one status code, and only while the list is empty, the count widget is
                // set to 0 with the second flag true.
                if (statusCode == 100111004 && commentAdapter.getDataCount() == 0) {
                    commentInfo.updateCount(0, true);
                }
                if (commentAdapter.getDataCount() > 7) {
                    commentAdapter.setLoading(true);
                }
                // Every failure updates the adapter's footer state, whatever the code.
                commentAdapter.updateNoMore(false, true);
            }

            @Override
            public void onStart(int requestCode) {
            }
        }));
    }

    /**
     * Called with the fresh response before detailBean is assigned, so implementations should read
     * the argument rather than the field.
     */
    public abstract void onDetailLoaded(ContentNormalDetailBean bean);

    public final void loadContentDetail() {
        BaseRequest request = new ContentDetailRequest(true);
        request.addHeader("contentId", feedBean.getToken());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ContentNormalDetailBean>() {
            @Override
            public void onSuccess(ContentNormalDetailBean response) {
                // The subclass hook runs first; detailBean is assigned right after, and the button
                // then shows the server's favorite state.
                onDetailLoaded(response);
                detailBean = response;
                favoriteButton.setFavorite(response.isHasFavorite());
            }

            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onProgress(int progress) {
            }

            // Failures are ignored, so detailBean stays null and share and favorite stay inactive.
            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        }));
    }

    // 切换评论区可见区域
    public final void toggleAppBarExpand() {
        // The cast assumes the app bar sits directly in a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            // offset is how far the bar has scrolled up; total is the collapsed position that
            // still leaves the comment info bar visible, e.g. an 800 bar with a 120 widget gives
            // 680, so at 680 it expands and otherwise collapses.
            int offset = -((AppBarLayout.Behavior) behavior).getTopAndBottomOffset();
            int total = appBarLayout.getHeight() - commentInfo.getHeight();
            if (offset == total) {
                appBarLayout.setExpanded(true, true);
            } else {
                appBarLayout.setExpanded(false, true);
            }
        }
    }

    /**
     * These static accessors return fields of the given fragment; every Context getter returns the
     * same context field.
     */
    public static Context getReplyNowContext(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.context;
    }

    public static CommentAdapter getCommentAdapter(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.commentAdapter;
    }

    public static Context getSubmitContext(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.context;
    }

    public static Context getReplyContext(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.context;
    }

    public static Context getShareContext(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.context;
    }

    public static CommentInfoWidget getCommentInfo(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.commentInfo;
    }

    public static Context getProfileContext(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.context;
    }

    public static UniversityFavoriteButton getFavoriteButton(UniversityDetailBaseFragment universityDetailBaseFragment) {
        return universityDetailBaseFragment.favoriteButton;
    }

}
