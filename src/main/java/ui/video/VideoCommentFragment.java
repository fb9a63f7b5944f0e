/*
 * Shows the comments for whichever video the shared NewVideoViewModel emits through getNextVideo.
 * Each video that has an author gets a fresh adapter and a first-page load. If the activity's
 * intent carries a commentId, that comment's reply screen is opened once. The comment count lives
 * in the view model's page count LiveData: a refresh sets it from the server total, local actions
 * move it by one, and its value decides whether the sofa button shows. The submit and reply
 * screens are started for a result, and onActivityResult uses the returned position either to
 * insert a new comment at the top or to update one row's reply count.
 */
package ui.video;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.course.player.CommentAdapter;
import app.http.CommentListRequest;
import app.http.CommentRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.UniversityReplayCommentActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.ui.video.NewVideoViewModel;
import com.ixrorel.promise.widgets.university.UniversityFavoriteButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import toast.ToastUtil;

/**
 * Comment list for the current video, which is taken from the shared NewVideoViewModel. Opening
 * the submit and reply screens comes back through onActivityResult.
 */
public class VideoCommentFragment extends BaseFragment {

    /**
     * These request codes tell the two kinds of result apart in onActivityResult.
     */
    public final static int REQUEST_SUBMIT_COMMENT = 1;
    /**
     * The reply launches from onReply, onDelete and loadCommentById all use this code, so their
     * results go through the same branch.
     */
    public final static int REQUEST_REPLY_COMMENT = 2;
    public RecyclerView recyclerView;
    public CommentAdapter commentAdapter;
    public NewVideoViewModel viewModel;
    /**
     * Last accepted video; it stays null until one with an author arrives, which is the case
     * submitComment guards against.
     */
    public UniversityFeedVideoBean videoBean;
    public Button sofaButton;
    public UniversityFavoriteButton favoriteButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_video_comm;
    }

    @Override
    public void prepareView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        favoriteButton = view.findViewById(R.id.btn_favorite);
        sofaButton = view.findViewById(R.id.btn_sofa);
    }

    @Override
    public void bindEvents(@NonNull View view) {

        if (getActivity() != null) {
            // ViewModelProvider returns one instance per owner and class, so every fragment using
            // getActivity() as owner sees the same NewVideoViewModel.
            viewModel = new ViewModelProvider(getActivity())
                    .get(NewVideoViewModel.class);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void bindData(@NonNull View view) {
        view.findViewById(R.id.btn_comment).setOnClickListener(this::onCommentClick);
        // These three controls are hidden on this screen, though favoriteButton is still given the
        // video's favorite state in onVideoLoaded.
        favoriteButton.setVisibility(View.GONE);
        view.findViewById(R.id.btn_go_comment).setVisibility(View.GONE);
        view.findViewById(R.id.btn_share).setVisibility(View.GONE);
        sofaButton.setOnClickListener(this::onSofaClick);
        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a recreated view does not stack duplicates.
        viewModel.getNextVideo().observe(getViewLifecycleOwner(), this::onVideoLoaded);
        viewModel.getPageCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A count of 0 shows the sofa button; any other count, such as 3, hides it.
                if (integer != 0) {
                    sofaButton.setVisibility(View.GONE);
                } else
                    sofaButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onVideoLoaded(UniversityFeedVideoBean videoBean) {
        // Videos without an author are skipped because setupAdapter and submitComment both read
        // the author's display id.
        if (videoBean == null || videoBean.getAuthor() == null) {
            return;
        }
        this.videoBean = videoBean;
        // A new adapter is created per video, so the previous video's rows are dropped with the
        // old adapter rather than cleared.
        setupAdapter(videoBean);
        loadComments(true);
        favoriteButton.setFavorite(this.videoBean.isHasFavorite());
        // The commentId extra stays on the intent for later videos, so the flag limits the
        // deep-linked comment to the first accepted video.
        if (getActivity() != null && getActivity().getIntent() != null && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("commentId"))) {
            if (!commentIdHandled) {
                commentIdHandled = true;
                loadCommentById(this.videoBean.getContentId(), getActivity().getIntent().getStringExtra("commentId"));
            }
        }
    }

    public boolean commentIdHandled = false;

    /**
     * Fetches a single comment by id and, on success, opens its reply screen; failures are
     * silently ignored.
     */
    public final void loadCommentById(String contentId, String commentId) {
        BaseRequest request = new CommentRequest(true);
        request.addHeader("contentId", contentId);
        request.addHeader("commentId", commentId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<CommentBean>() {
            @Override
            public void onStart(int method) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(CommentBean responseBean) {
                if (responseBean != null) {
                    Intent intent = new Intent(context, UniversityReplayCommentActivity.class);
                    intent.putExtra("businessId", "60006");
                    // Position -1 marks a comment that is not a row in the list. The reply result
                    // for it is ignored by the position > -1 check in onActivityResult.
                    intent.putExtra("position", -1);
                    intent.putExtra("comment_bean", responseBean);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                    startActivityForResult(intent, REQUEST_REPLY_COMMENT, bundle);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        }));
    }

    /**
     * Number of the last requested page. A refresh sets it to 0 and the pre-increment sends page
     * 1; each later load-more sends 2, 3 and so on.
     */
    public int page;

    public final void loadComments(final boolean isRefresh) {
        if (isRefresh) {
            page = 0;
        }
        CommentListRequest request = new CommentListRequest(true);
        request.addHeader("businessId", "60006");
        request.setCommentListParams(videoBean.getContentId());
        request.addHeader("page", String.valueOf(++page));
        // The callback is built with isRefresh, and both the clear step and the publishing of the
        // total in onSuccess are gated on isCancelable().
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<CommentBean>>(isRefresh) {
            @Override
            public void onStart(int method) {

            }

            @Override
            public void onSuccess(ResponseDataBean<CommentBean> responseBean) {
                // On the gated path, old rows are removed before the new page is appended.
                if (isCancelable() && commentAdapter.getDataCount() > 0) {
                    commentAdapter.clearItems();
                    commentAdapter.notifyDataSetChanged();
                }
                // Data index i is adapter position i. With 10 comments loaded and 5 arriving,
                // positions 10 to 14 are announced.
                int startIndex = commentAdapter.getDataCount();
                int itemCount = responseBean.getList().size();
                commentAdapter.addAllItems(responseBean.getList());
                commentAdapter.notifyItemRangeInserted(startIndex, itemCount);
                commentAdapter.setNoMore(responseBean.isHasMore());
                // When the server reports no further page, setLoading(true) is called only for
                // lists longer than 7 rows: 8 rows trigger it, 7 do not.
                if (!responseBean.isHasMore() && commentAdapter.getDataCount() > 7) {
                    commentAdapter.setLoading(true);
                }

                // The total is published only on the gated path, so load-more pages leave the
                // locally adjusted count alone.
                if (isCancelable()) {
                    viewModel.getPageCount().setValue(responseBean.getTotal());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // This error code with an empty list sets the count to 0, and the observer in
                // bindData then shows the sofa button.
                if (errorCode == 100111004 && commentAdapter.getDataCount() == 0) {
                    viewModel.getPageCount().setValue(0);
                }
                if (commentAdapter.getDataCount() > 7) {
                    commentAdapter.setLoading(true);
                }
                // Runs on every failure, whatever the error code or row count.
                commentAdapter.updateNoMore(false, true);
            }
        }));
    }

    /**
     * The author's display id is given to the adapter, load-more fetches the next page, and the
     * action listener handles events from the rows.
     */
    public final void setupAdapter(UniversityFeedVideoBean videoBean) {
        commentAdapter = new CommentAdapter(videoBean.getAuthor().getDisplayId(), true);
        commentAdapter.setLoadMoreListener(() -> loadComments(false));
        commentAdapter.attach(recyclerView, new CommentAdapter.CommentActionListener() {
            @Override
            public void onLike(int position) {
                // The row is removed, and when a count is set it drops by one (12 becomes 11),
                // which the sofa observer then sees.
                commentAdapter.removeItem(position);
                commentAdapter.notifyItemRemoved(position);
                if(viewModel.getPageCount().getValue()!= null)
                viewModel.getPageCount().setValue(viewModel.getPageCount().getValue() - 1);
            }

            @Override
            public void onReply(int position) {
                // The row position goes with the comment so that the returned result can be
                // matched back to this row.
                Intent intent = new Intent(context, UniversityReplayCommentActivity.class);
                intent.putExtra("businessId", "60006");
                intent.putExtra("position", position);
                intent.putExtra("comment_bean", commentAdapter.getItem(position));
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_REPLY_COMMENT, bundle);
            }

            @Override
            public void onUserClick(String uid) {
                Intent intent = new Intent(context, AdultActivity.class);
                intent.putExtra("userId", uid);
                startActivity(intent);
            }

            @Override
            public void onDelete(int position) {
                Intent intent = new Intent(context, UniversityReplayCommentActivity.class);
                intent.putExtra("businessId", "60006");
                intent.putExtra("position", position);
                intent.putExtra("comment_bean", commentAdapter.getItem(position));
                // This launch matches onReply but adds reply_now set to true.
                intent.putExtra("reply_now", true);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_REPLY_COMMENT, bundle);
            }
        });
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean isInit) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying a comment with position -1 takes the new-comment path; any other
        // position is treated as a reply to that row.
        if (requestCode == REQUEST_SUBMIT_COMMENT
                && resultCode == Activity.RESULT_OK
                && data != null) {
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            if (commentBean != null) {
                // The count goes up by one, the comment is inserted at index 0, and the rows after
                // it are marked changed: with 5 rows before, the count becomes 6 and rows 1 to 5
                // are notified.
                if (position == -1) {
                    if(viewModel.getPageCount().getValue() != null) {
                        viewModel.getPageCount().setValue(viewModel.getPageCount().getValue() + 1);
                    }
                    commentAdapter.notifyItemInserted(0);
                    commentAdapter.insertItem(0, commentBean);
                    commentAdapter.notifyItemRangeChanged(1, commentAdapter.getDataCount() - 1);
                } else {
                    // Positions past the current rows are ignored; otherwise the row's reply count
                    // goes up by one.
                    if (position < commentAdapter.getDataCount()) {
                        CommentBean parent = commentAdapter.getItem(position);
                        parent.setReplayCount(parent.getReplayCount() + 1);
                        commentAdapter.notifyItemChanged(position);
                    }
                }
            }
        }

        if (requestCode == REQUEST_REPLY_COMMENT
                && resultCode == Activity.RESULT_OK
                && data != null) {
            int position = data.getIntExtra("position", -1);
            // The row's reply count is replaced by the returned comment_count, which is 0 when
            // that extra is missing.
            if (position > -1 && position < commentAdapter.getDataCount()) {
                CommentBean parent = commentAdapter.getItem(position);
                parent.setReplayCount(data.getIntExtra("comment_count", 0));
                commentAdapter.notifyItemChanged(position);
            }
        }
    }

    private void onCommentClick(View view) {
        // Both the comment button and the sofa button open the submit screen with position -1 and
        // no parent comment.
        submitComment(-1, null);
    }

    private void onSofaClick(View view) {
        submitComment(-1, null);
    }

    private void refreshComments() {
        loadComments(false);
    }

    public final void submitComment(int position, CommentBean replayBean) {
        // Without a video or an author, only a toast is shown and nothing is launched.
        if (videoBean == null || videoBean.getAuthor() == null) {
            ToastUtil.show(context, "系统错误，不能评论");
            return;
        }
        Intent intent = new Intent(context, CommentSubmitActivity.class);
        intent.putExtra("businessId", "60006");
        intent.putExtra("contact_id", videoBean.getContentId());
        intent.putExtra("contact_uid", videoBean.getAuthor().getDisplayId());
        // onActivityResult reads a position from the result, and -1 there selects the top-of-list
        // insert.
        intent.putExtra("position", position);
        intent.putExtra("reply", replayBean);
        Bundle options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
        startActivityForResult(intent, REQUEST_SUBMIT_COMMENT, options);
    }
}
