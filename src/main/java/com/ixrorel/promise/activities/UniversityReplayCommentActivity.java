/*
 * Shows the replies to one comment in a sheet that slides up from the bottom and can be dragged
 * closed. The parent comment is always the adapter's first item, and replies are appended after it
 * page by page through loadComments. New replies come back from CommentSubmitActivity and are
 * inserted just below the parent. Both ways of closing, the slide-out animation and the drag
 * dismissal, return the caller's list position and the updated reply count, but only when
 * commentChanged was set.
 */
package com.ixrorel.promise.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.AnimationCallback;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.course.player.CommentAdapter;
import app.dimen.DeviceUtils;
import app.http.ReplyCommentListRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.DragCloseFrameLayout;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * 回复评论界面
 */
public class UniversityReplayCommentActivity extends BaseActivity {

    public ConstraintLayout contentLayout;
    public TextView titleView;
    public RecyclerView recyclerView;
    public DragCloseFrameLayout dragLayout;
    public CommentAdapter adapter;

    /**
     * Holds the last page requested; loadComments pre-increments it, so the first request after a
     * refresh asks for page 1.
     */
    public int page = 0;
    /**
     * The comment's index in the caller's list, -1 when absent; it is only echoed back in the
     * result Intent.
     */
    public int position;
    public CommentBean comment;

    /**
     * Set whenever the reply count changes here, and it decides whether the exit paths call
     * setResult(RESULT_OK).
     */
    public boolean commentChanged;

    public static final int REQUEST_CODE_SUBMIT = 1;

    @Override
    public void initViews() {
        Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        contentLayout = findViewById(R.id.layout_content);
        contentLayout.startAnimation(inAnimation);
        dragLayout = findViewById(R.id.layout_drag_close);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        position = getIntent().getIntExtra("position", -1);
        comment = getIntent().getParcelableExtra("comment_bean");
        if (comment == null) {
            return false;
        }
        // The adapter is created here because both initData and initListeners use it; it is given
        // the parent comment's user id.
        adapter = new CommentAdapter(comment.getUserId(),false);
        return true;
    }

    @Override
    public void initData() {
        // The parent comment goes in first, which is why new replies are inserted at index 1 and
        // refreshes re-add it after clearing.
        adapter.addItem(comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        updateTitle();
        // With reply_now set, the composer opens at once to reply to the parent; position -1 marks
        // a reply that is not to a listed reply.
        if (getIntent().getBooleanExtra("reply_now", false)) {
            startSubmit(-1, comment);
        }
        dragLayout.setDragView(findViewById(R.id.layout_root));
        // Alpha 179 of 255 is about 70 percent opacity; onDragProgress scales this same colour by
        // the drag fraction.
        dragLayout.setBackgroundColor(Color.argb(179, 51, 64, 84));
    }

    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(() -> {
            loadComments(false);
        });
        adapter.attach(recyclerView, new CommentAdapter.CommentActionListener() {
            @Override
            public void onLike(int position) {
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
                comment.setReplayCount(comment.getReplayCount() - 1);
                updateTitle();
                commentChanged = true;
            }

            @Override
            public void onUserClick(String id) {
                Intent intent = new Intent(activity, AdultActivity.class);
                intent.putExtra("userId", id);
                startActivity(intent);
            }

            @Override
            public void onDelete(int position) {
                startSubmit(position, adapter.getItem(position));
            }

            @Override
            public void onReply(int position) {

            }
        });
        dragLayout.setOnEventListener(new DragCloseFrameLayout.DragCloseFrameLayoutListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragProgress(float dragProgress) {
                // For example, a dragProgress of 0.5 gives an alpha of (int) 89.5 = 89.
                dragLayout.setBackgroundColor(Color.argb((int) (dragProgress * 179), 51, 64, 84));
            }

            @Override
            public void onDismiss() {
                animateDragClose();
            }
        });
    }

    /**
     * The parent's content id and comment id identify the thread, while the contact_uid field
     * takes the user id of the comment being answered.
     */
    public final void startSubmit(int position, CommentBean reply) {
        Intent intent = new Intent(activity, CommentSubmitActivity.class);
        intent.putExtra("businessId", "60006");
        intent.putExtra("contact_id", comment.getContentId());
        intent.putExtra("reply_parent_Id", comment.getCommentId());
        intent.putExtra("contact_uid", reply.getUserId());
        intent.putExtra("position", position);
        intent.putExtra("reply", reply);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        startActivityForResult(intent, REQUEST_CODE_SUBMIT, options.toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this screen's own submit request is handled here; a result
        // without a "content" bean is ignored.
        if (requestCode == REQUEST_CODE_SUBMIT && resultCode == RESULT_OK) {
            if (data != null) {
                CommentBean replay = data.getParcelableExtra("content");
                if (replay != null) {
                    adapter.notifyItemInserted(1);
                    adapter.insertItem(1, replay);
                    // Every reply below the new one has shifted down one row, so rows from 2 to
                    // the end are rebound; with 5 items after the insert, that means rows 2 to 4,
                    // a count of 3.
                    adapter.notifyItemRangeChanged(2, adapter.getDataCount() - 2);
                    comment.setReplayCount(comment.getReplayCount() + 1);
                    updateTitle();
                    commentChanged = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitWithAnimation();
                break;
            case R.id.btn_comment:
                startSubmit(-1, comment);
                break;
        }
    }

    /**
     * The result is set and finish is called only in onAnimationEnd, so the sheet finishes sliding
     * out before the activity closes.
     */
    public final void exitWithAnimation() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Without a change no result is set, and the caller receives the default cancelled
                // result.
                if (commentChanged) { // 有变化才主动刷新界面
                    Intent result = new Intent();
                    result.putExtra("position", position);
                    result.putExtra("comment_count", comment.getReplayCount());
                    setResult(RESULT_OK, result);
                }
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    public final void animateDragClose() {
        View dragView = findViewById(R.id.layout_root);
        // Slides layout_root from its current drag offset to the full screen width over 250 ms,
        // moving it completely off the right edge.
        ObjectAnimator animator = ViewAnimators.translationXWithDuration(
                dragView,
                250,
                dragView.getTranslationX(),
                DeviceUtils.getDisplayMetrics(activity).widthPixels);
        animator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (commentChanged) {
                    Intent result = new Intent();
                    result.putExtra("position", position);
                    result.putExtra("comment_count", comment.getReplayCount());
                    setResult(RESULT_OK, result);
                }
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        animator.start();
    }

    /**
     * 加载数据
     *
     * @param refresh 是否刷新，true：清数据、loadMore false：不清数据
     */
    public final void loadComments(boolean refresh) {
        if (refresh) {
            page = 0;
        }
        ReplyCommentListRequest request = new ReplyCommentListRequest(isVisible());
        request.addHeader("businessId", "60006");
        request.setReplyCommentListParams(comment.getContentId(), comment.getCommentId());
        // Pre-increment: after a refresh resets page to 0 the request asks for page 1, and each
        // later load-more call asks for the next page.
        request.addHeader("page", String.valueOf(++page));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<CommentBean>>(refresh) {

            @Override
            public void onSuccess(ResponseDataBean<CommentBean> data) {
                // When isCancelable() holds and items exist, the list is reset to the parent
                // comment alone before the new page is appended.
                if (isCancelable() && adapter.getDataCount() > 0) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                    adapter.addItem(comment);
                }
                // The start index is read before adding, so the insert notification covers exactly
                // the new rows; with 1 existing item and 10 new ones, rows 1 to 10 are inserted.
                int startCount = adapter.getDataCount();
                int rangeCount = data.getList().size();
                adapter.addAllItems(data.getList());
                adapter.notifyItemRangeInserted(startCount, rangeCount);
                adapter.setNoMore(data.isHasMore());
                if (!data.isHasMore() && adapter.getDataCount()>7){
                    adapter.setLoading(true);
                }
                if (isCancelable()) {
                    // Under the same isCancelable() condition, the server's total replaces the
                    // locally tracked reply count.
                    comment.setReplayCount(data.getTotal());
                    updateTitle();
                }
            }

            @Override
            public void onFailure(int code, String mess) {
                if (adapter.getDataCount()>7){
                    adapter.setLoading(true);
                }
                adapter.updateNoMore(false, true);
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_university_replay_comment;
    }

    @Override
    public void onDelayedInit() {
        // The first page is loaded through the refresh path, so page starts from 0.
        loadComments(true);
    }

    @Override
    public void onBackPressed() {
        // The system back press uses the same animated exit as the back button, so a changed count
        // is still returned.
        exitWithAnimation();
    }

    public final void updateTitle() {
        // Formats the count with Locale.CHINA; for example, 12 replies shows "12条回复".
        titleView.setText(String.format(Locale.CHINA, "%d条回复", comment.getReplayCount()));
    }
}
