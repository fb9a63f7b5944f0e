/*
 * Renders one comment row and handles its three network actions: delete, like and unlike. The host
 * sets the listener, owner id and reply-count flag, then calls setComment. setComment stores the
 * bean and derives each child view's text and visibility from it and those fields. Row, avatar and
 * reply taps are only forwarded to the listener, while delete and like requests go through
 * HttpTool. Each request's disposable is kept in one container that is cleared on detach, and like
 * and unlike change the view and bean before the request and undo that on failure.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.comment.CommentDeleteRequest;
import app.comment.DigRequest;
import app.comment.UnDigRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.dimen.TimeUtils;

import toast.ToastUtil;

import app.json.GsonProvider;

import user.UserManager;

import app.display.NumberFormatter;

import java.util.HashMap;
import java.util.Locale;

public class UniversityCommentItemWidget extends ConstraintLayout {

    // 评论事件监听器
    public interface OnCommentActionListener {
        /**
         * 被点击
         */
        void onItemClicked(View itemView);

        /**
         * 删除
         */
        void onDeleted(View itemView);

        /**
         * 个人主页
         */
        void onAvatarClicked(String displayId);

        /**
         * 回复被点击
         */
        void onReplyClicked(View itemView);
    }

    /**
     * May stay null; every dispatch checks it first, so taps without a listener do nothing.
     */
    public OnCommentActionListener eventListener;
    /**
     * Read only inside setComment, so it must be set before the comment to take effect; it gates
     * the reply count and, for comments with replies, the delete button.
     */
    public boolean showReplyCount;
    /**
     * Compared with the author's display id in setComment to show the owner tag; a null or empty
     * value always hides the tag.
     */
    public String ownerId;
    /**
     * Null until setComment; the avatar, like and unlike paths check for null, but deleteComment
     * dereferences it directly.
     */
    public CommentBean comment;
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView contentView;
    public TextView dateTimeView;
    public TextView replyCountView;
    public View ownerTag;
    public TextView commentLabelView;
    public SubmitButton deleteButton;
    public TextView praiseView;
    /**
     * Holds the requests started by delete, like and unlike so they can all be cancelled together
     * when the view leaves the window.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public UniversityCommentItemWidget(Context context) {
        this(context, null);
    }

    public UniversityCommentItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversityCommentItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_university_comment, this);
        avatarView = findViewById(R.id.iv_avatar);
        ownerTag = findViewById(R.id.tag_owner);
        nameView = findViewById(R.id.tv_name);
        dateTimeView = findViewById(R.id.tv_date_time);
        contentView = findViewById(R.id.tv_content);
        praiseView = findViewById(R.id.tv_praise);
        replyCountView = findViewById(R.id.btn_reply_count);
        commentLabelView = findViewById(R.id.tv_comment);
        deleteButton = findViewById(R.id.btn_delete);
        // Taps on the row that no child consumes become item clicks; the reply count and the
        // comment label share one listener, so both report onReplyClicked.
        setOnClickListener(this::dispatchItemClick);

        OnClickListener onReplyClickListener = this::dispatchReplyClick;
        avatarView.setOnClickListener(this::dispatchAvatarClick);
        replyCountView.setOnClickListener(onReplyClickListener);
        commentLabelView.setOnClickListener(onReplyClickListener);
        deleteButton.setOnClickListener(this::onDeleteClick);
        praiseView.setOnClickListener(this::onPraiseClick);
    }

    /**
     * 设置事件监听器
     */
    public void setOnEventListener(OnCommentActionListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 设置主人id
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setShowReplyCount(boolean showReplyCount) {
        this.showReplyCount = showReplyCount;
    }

    /**
     * 点击目标对象
     */
    private void dispatchItemClick(View v) {
        if (eventListener != null) {
            eventListener.onItemClicked(this);
        }
    }

    /**
     * 点击回复
     */
    private void dispatchReplyClick(View v) {
        if (eventListener != null) {
            eventListener.onReplyClicked(this);
        }
    }

    private void dispatchAvatarClick(View v) {
        // The display id comes from the comment's author, so without a comment or author the tap
        // is ignored.
        if (eventListener != null && comment != null && comment.getAuthor() != null) {
            eventListener.onAvatarClicked(comment.getAuthor().getDisplayId());
        }
    }

    /**
     * 删除
     */
    private void onDeleteClick(View v) {
        deleteComment();
    }

    @Override
    public void onDetachedFromWindow() {
        // clear() disposes pending requests so their callbacks stop touching this view, yet leaves
        // the container usable if the row is attached again.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * 删除评论动作
     */
    public final void deleteComment() {
        // Precondition: setComment has run, since the request parameters are the stored comment's
        // content id and comment id.
        deleteButton.startLoading();
        CommentDeleteRequest request = new CommentDeleteRequest();
        request.addHeader("businessId", "60006");
        request.setDeleteParams(comment.getContentId(), comment.getCommentId());
        // Success only notifies the listener with this widget, leaving removal of the row to it; a
        // failure shows the server's hint as a toast.
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<CommentBean>() {
            @Override
            public void onSuccess(CommentBean data) {
                if (eventListener != null) {
                    eventListener.onDeleted(UniversityCommentItemWidget.this);
                }
            }

            @Override
            public void onStart(int requestId) {
                deleteButton.stopLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int errorCode, String errorHint) {
                ToastUtil.showToast(getContext(), errorHint);
            }
        }));
    }

    /**
     * Returns null for a null nickname, plain "name：" when there is no reply target or it has no
     * name, and otherwise "name回复target：".
     */
    public final SpannableString buildAuthorText(String userNickname, AuthorBean author) {
        if (userNickname == null) {
            return null;
        } else if (author == null || author.getDisplayName() == null) {
            return new SpannableString(String.format(Locale.CHINA, "%s：", userNickname));
        }
        final String contentText = String.format(Locale.CHINA, "%s回复%s：", userNickname, author.getDisplayName());
        // 设置颜色
        SpannableString spannableString = new SpannableString(contentText);
        // Colours only the two characters of 回复: for nickname "Ann" (length 3) the span covers
        // indexes 3 to 5, leaving both names in the view's own colour.
        spannableString.setSpan(
                new ForegroundColorSpan(0xFF334054),
                userNickname.length(),
                userNickname.length() + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannableString;
    }

    /**
     * 设置评论信息
     */
    public void setComment(CommentBean comment) {
        this.comment = comment;

        // Own comment only when its user id equals the logged-in user's id; a null user id on the
        // comment never counts as own.
        boolean isSelfComment = comment.getUserId() != null
                && comment.getUserId().equals(UserManager.getInstance().getUser().getUserId());

        // Despite the name, this is true whenever the comment has at least one reply.
        boolean isLevelTwoComment = comment.getReplayCount() > 0;

        // 基础信息设置
        if (comment.getAuthor() != null) {
            if (comment.getAuthor().getAvatar() != null) {
                avatarView.setImageURI(comment.getAuthor().getAvatar().getUrl());
            }
            nameView.setText(
                    buildAuthorText(comment.getAuthor().getDisplayName(), comment.getToAuthor())
            );
            // Marks the author as the owner when the configured owner id matches the author's
            // display id.
            if (!TextUtils.isEmpty(ownerId) && ownerId.equals(comment.getAuthor().getDisplayId())) {
                ownerTag.setVisibility(VISIBLE);
            } else {
                ownerTag.setVisibility(GONE);
            }
        } else {
            ownerTag.setVisibility(GONE);
        }
        contentView.setText(comment.getContent());

        dateTimeView.setText(TimeUtils.formatRelativeTime(comment.getCreateTime()));
        // 二级评论
        if (isLevelTwoComment && showReplyCount) {
            // With 12 replies and showReplyCount set this reads "12回复"; with no replies or the
            // flag off the view is hidden.
            replyCountView.setText(
                    String.format(Locale.CHINA, "%d回复", comment.getReplayCount())
            );
            replyCountView.setVisibility(VISIBLE);
        } else {
            replyCountView.setVisibility(GONE);
        }
        // The comment label is offered only on other users' comments that have no replies.
        if (!isLevelTwoComment && !isSelfComment) {
            commentLabelView.setVisibility(VISIBLE);
        } else {
            commentLabelView.setVisibility(GONE);
        }
        // Example: an own comment with 3 replies shows delete only when showReplyCount is true,
        // while an own comment with 0 replies always shows it.
        if (isSelfComment && (showReplyCount || comment.getReplayCount() == 0)) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
        }
        // The selected state mirrors hasDig, and onPraiseClick later reads it to choose between
        // like and unlike.
        praiseView.setSelected(comment.isHasDig());
        praiseView.setText(NumberFormatter.formatCompact(comment.getDigCount()));
    }

    // 事件处理
    private void onPraiseClick(View v) {
        // The view's selected state picks the action; likeComment and unlikeComment then recheck
        // hasDig and return early if it already matches.
        if (v.isSelected()) {
            unlikeComment();
        } else {
            likeComment();
        }
    }

    public void likeComment() {
        if (comment == null) {
            return;
        }
        if (comment.isHasDig()) {
            return;
        }
        // Optimistic update: selection and hasDig flip before the request, and the view stays
        // unclickable until the request's onStart restores it.
        praiseView.setSelected(true);
        praiseView.setClickable(false);
        comment.setHasDig(true);

        BaseRequest request = new DigRequest(getContext(), "70001");
        request.addHeader("toUserId", comment.getUserId());
        request.addHeader("contentId", comment.getCommentId());
        // ext is always sent as JSON; with no current child it is the empty object {}.
        HashMap<String, Object> ext = new HashMap<>();
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            ext.put("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }
        request.addHeader("ext", GsonProvider.createGson().toJson(ext));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (comment == null) {
                    return;
                }
                // The count rises locally only after success, so a failed like never changes it.
                comment.setDigCount(comment.getDigCount() + 1);
                praiseView.setText(NumberFormatter.formatCompact(comment.getDigCount()));

                UserBean userBean = UserManager.getInstance().getUser();
                UserBean authorBean = new AuthorBean();
                authorBean.displayId = userBean.getDisplayId();
                authorBean.displayName = userBean.getDisplayName();
            }

            @Override
            public void onFailure(int errorCode, String errorHint) {
                // Undoes the optimistic flip and shows the hint; the count was untouched, so
                // nothing else needs reverting.
                praiseView.setSelected(false);
                comment.setHasDig(false);
                ToastUtil.showToast(getContext(), errorHint);
            }

            @Override
            public void onStart(int requestId) {
                praiseView.setClickable(true);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    public final void unlikeComment() {
        if (comment == null) {
            return;
        }
        if (!comment.isHasDig()) {
            return;
        }
        // Same optimistic pattern as liking, in the other direction.
        praiseView.setSelected(false);
        praiseView.setClickable(false);

        comment.setHasDig(false);

        BaseRequest request = new UnDigRequest(getContext(), "70001");
        request.addHeader("contentId", comment.getCommentId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Keeps the count from going negative: a count already at 0 stays 0.
                if (comment.getDigCount() > 0) {
                    comment.setDigCount(comment.getDigCount() - 1);
                }
                praiseView.setText(NumberFormatter.formatCompact(comment.getDigCount()));
            }

            @Override
            public void onFailure(int errorCode, String errorHint) {
                // Restores the liked state that was cleared before the request.
                praiseView.setSelected(true);
                comment.setHasDig(true);
                ToastUtil.showToast(getContext(), errorHint);
            }

            @Override
            public void onStart(int requestId) {
                praiseView.setClickable(true);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }
}
