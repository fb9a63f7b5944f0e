/*
 * Shows one lesson comment with its replies in a bottom panel that slides in, can be dragged
 * closed and loads replies page by page. The parent comment from the launching intent is placed at
 * adapter position 0, with replies after it. New replies returned by LessonCommentSubmitActivity
 * are inserted at position 1, and removed rows lower the reply count. Setup runs from the intent
 * in shouldInitData, through initData and initListeners, to the first network load in
 * onDelayedInit. Both exit paths hand back the intent's position and the updated reply count as a
 * RESULT_OK result, but only when the changed flag was set.
 */
package com.ixrorel.promise.ui.course.lesson;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.anim.AnimationCallback;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import androidx.annotation.Nullable;
import app.api.ReplayCommentListRequest;
import app.course.adapter.LessonCommentAdapter;
import app.course.adapter.ReplyLessonCommentAdapter;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.response.ResponseDataBean;
import app.dimen.DeviceUtils;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.DragCloseFrameLayout;

import java.util.Locale;

public class LessonReplayCommentActivity extends BaseActivity {

    public DragCloseFrameLayout dragCloseLayout;
    public RecyclerView recyclerView;
    public TextView titleView;
    public LessonCommentAdapter adapter;

    /**
     * Parent comment whose replies are listed; its reply count is edited locally and drives both
     * the title and the returned comment_count.
     */
    public LessonCommentBean lessonComment;
    /**
     * Index passed in by the caller (default -1), returned unchanged in the result extras.
     */
    public int position;
    /**
     * Set by any local insert or removal; decides whether an exit sets a result.
     */
    public boolean changed;
    /**
     * Last requested page number; loadComments resets and pre-increments it.
     */
    public int page;
    public static final int REQUEST_SUBMIT = 1;
    public String businessId;
    public String groupId;
    public String childId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_university_replay_comment;
    }

    @Override
    public boolean shouldInitData() {
        // Returns false when no comment_bean parcelable is present, leaving the adapter unset.
        // Otherwise it builds a ReplyLessonCommentAdapter from the parent comment's user id.
        businessId = getIntent().getStringExtra("businessId");
        groupId = getIntent().getStringExtra("group_id");
        childId = getIntent().getStringExtra("child_id");
        position = getIntent().getIntExtra("position", -1);
        lessonComment = getIntent().getParcelableExtra("comment_bean");
        if (lessonComment == null)
            return false;
        adapter = new ReplyLessonCommentAdapter(lessonComment.getUserId(), false);
        return true;
    }

    @Override
    public void initViews() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);
        dragCloseLayout = findViewById(R.id.layout_drag_close);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void initData() {
        // The parent comment becomes row 0 before any reply is loaded.
        adapter.addItem(lessonComment);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        updateTitleText();
        // With reply_now set, the submit screen opens at once as a reply to the parent comment,
        // with index -1.
        if (getIntent().getBooleanExtra("reply_now", false)) {
            startSubmitActivity(-1, lessonComment);
        }
        dragCloseLayout.setDragView(findViewById(R.id.layout_root));
        // Alpha 179 is the same value onDragProgress reaches at a percent of 1.
        dragCloseLayout.setBackgroundColor(Color.argb(179, 51, 64, 84));
    }

    @Override
    public void initListeners() {
        // Later pages are requested through the adapter's load-more hook; only onDelayedInit asks
        // for the first page.
        adapter.setLoadMoreListener(() -> loadComments(false));
        adapter.attach(recyclerView, new LessonCommentAdapter.CommentActionListener() {
            @Override
            public void onReplyClick(int position) {

            }

            @Override
            public void onItemClick(int position) {
                // Removes the tapped row and lowers the parent's reply count by one, then
                // refreshes the title and marks the result as changed.
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
                lessonComment.setReplayCount(lessonComment.getReplayCount() - 1);
                updateTitleText();
                changed = true;
            }

            @Override
            public void onPraiseClick(int position) {
                // Opens the submit screen as a reply to the tapped row, passing its index and
                // bean.
                startSubmitActivity(position, adapter.getItem(position));
            }

            @Override
            public void onCommentSent(boolean result, String userId) {
                // Opens AdultActivity for the user id reported by the adapter; the boolean
                // argument is not used.
                Intent intent = new Intent(activity, AdultActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        dragCloseLayout.setOnEventListener(new DragCloseFrameLayout.DragCloseFrameLayoutListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragProgress(float percent) {
                // The scrim alpha is percent times 179, truncated, so 0.5 gives 89 and 1 gives
                // 179.
                dragCloseLayout.setBackgroundColor(Color.argb(
                        (int) (percent * 179), 51, 64, 84
                ));
            }

            @Override
            public void onDismiss() {
                slideOutAndFinish();
            }
        });
    }

    @Override
    public void onDelayedInit() {
        loadComments(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                exitWithAnimation();
                break;
            case R.id.btn_comment:
                startSubmitActivity(-1, lessonComment);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful submit that carries a content parcelable changes the list.
        if (requestCode == REQUEST_SUBMIT && resultCode == RESULT_OK && data != null) {
            LessonCommentBean bean = data.getParcelableExtra("content");
            if (bean != null) {
                // The new reply goes to position 1, directly under the parent comment. Rows from 2
                // on are rebound because they shifted down; for example, with 6 items after the
                // insert, rows 2 to 5 (count 4) are refreshed.
                adapter.notifyItemInserted(1);
                adapter.insertItem(1, bean);
                adapter.notifyItemRangeChanged(2, adapter.getDataCount() - 2);
                lessonComment.setReplayCount(lessonComment.getReplayCount() + 1);
                updateTitleText();
                changed = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    /**
     * 退出动画
     */
    public final void exitWithAnimation() {
        // Plays the bottom-out animation on the content. The result is set and the activity
        // finished only in the end callback, so the screen stays until the animation completes.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The result carries the caller's position and the current reply count; without a
                // change, no result is set.
                if (changed) {
                    Intent result = new Intent();
                    result.putExtra("position", position);
                    result.putExtra("comment_count", lessonComment.getReplayCount());
                    setResult(RESULT_OK, result);
                }
                finish();
                // Replaces the default close transition with the alpha fade.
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

    /**
     * 通过拖动关闭页面
     */
    public final void slideOutAndFinish() {
        // Slides the root from its current drag offset to the full screen width over 250 ms, then
        // ends the same way as exitWithAnimation.
        View rootView = findViewById(R.id.layout_root);
        //平移
        ObjectAnimator animation = ViewAnimators.translationXWithDuration(
                rootView, 250L,
                rootView.getTranslationX(),
                DeviceUtils.getDisplayMetrics(activity).widthPixels
        );

        //设置动画监听
        animation.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (changed) {
                    Intent result = new Intent();
                    result.putExtra("position", position);
                    result.putExtra("comment_count", lessonComment.getReplayCount());
                    setResult(RESULT_OK, result);
                }
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        //启动动画
        animation.start();
    }

    /**
     * 评论列表
     *
     * @param firstPage 第一页
     */
    public final void loadComments(boolean firstPage) {
        // page is reset to 0 and pre-incremented below, so a first load requests page 1 and each
        // later load asks for the next page, such as 2 and then 3.
        if (firstPage)
            page = 0;
        ReplayCommentListRequest request = new ReplayCommentListRequest();
        request.addHeader("businessId", businessId);
        // The parent comment's content id and comment id select which thread's replies are
        // returned.
        request.putReplayListParams(lessonComment.getContentId(), lessonComment.getCommentId());
        request.addHeader("page", String.valueOf(++page));
        disposables.add(HttpTool.requestWithCallback(
                request,
                new DialogCallback<ResponseDataBean<LessonCommentBean>>(firstPage) {
                    @Override
                    public void onFailure(int code, String err) {
                        // Rolls back the pre-increment so the next load asks for the same page
                        // again.
                        page--;
                        if (adapter.getDataCount() > 7)
                            adapter.setLoading(true);
                        adapter.updateNoMore(false, true);
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<LessonCommentBean> response) {
                        // 头部刷新
                        if (isCancelable() && adapter.getDataCount() > 0) {
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            adapter.addItem(lessonComment);
                        }
                        // Rows are announced from the current data count. For example, with 3
                        // items and 10 new rows, positions 3 to 12 are inserted.
                        int startPosition = adapter.getDataCount();
                        int itemCount = response.getList().size();
                        adapter.addAllItems(response.getList());
                        adapter.notifyItemRangeInserted(startPosition, itemCount);
                        // 设置是否还有更多
                        adapter.setNoMore(response.isHasMore());
                        if (!response.isHasMore()) {
                            if (adapter.getDataCount() > 7)
                                adapter.setLoading(true);
                        }
                        // 同步到评论列表
                        if (isCancelable()) {
                            // The server total replaces the local reply count only on this branch.
                            lessonComment.setReplayCount(response.getTotal());
                            updateTitleText();
                        }
                    }
                }));
    }

    /**
     * 开启评论编辑页面
     *
     * @param replyIndex 回复的index
     * @param replyBean  评论bean
     */
    public final void startSubmitActivity(int replyIndex, LessonCommentBean replyBean) {
        // The thread's content id and comment id always come from the parent comment, while
        // contact_uid and reply come from the bean being answered. replyIndex is -1 when answering
        // the parent.
        Intent intent = new Intent(activity, LessonCommentSubmitActivity.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("contact_id", lessonComment.getContentId());
        intent.putExtra("reply_parent_Id", lessonComment.getCommentId());
        intent.putExtra("contact_uid", replyBean.getUserId());
        intent.putExtra("position", replyIndex);
        intent.putExtra("reply", replyBean);
        intent.putExtra("groupId", groupId);
        intent.putExtra("child_id", childId);
        // Started with REQUEST_SUBMIT so onActivityResult receives the new reply, using the alpha
        // fade as the transition.
        startActivityForResult(
                intent, REQUEST_SUBMIT,
                ActivityOptions.makeCustomAnimation(
                        activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out
                ).toBundle()
        );
    }

    /**
     * 显示标题
     */
    public final void updateTitleText() {
        // Formats the reply count with Locale.CHINA; a count of 12 gives 12条回复.
        titleView.setText(String.format(Locale.CHINA, "%d条回复", lessonComment.getReplayCount()));
    }
}
