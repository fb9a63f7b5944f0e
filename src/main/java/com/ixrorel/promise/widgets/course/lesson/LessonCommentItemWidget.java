/*
 * Shows one lesson comment row from an inflated layout and handles its praise, unpraise and delete
 * actions as HTTP requests whose callbacks update the row. setComment reads showReplyCount,
 * showReplyButton and ownerId only once, to decide which views are visible, so set them before
 * binding. Praise and unpraise change the selected state and the bean's flag at once and undo both
 * on failure. Each request is held in a CompositeDisposable that is cleared when the view
 * detaches. Clicks and a successful delete go out through OnEventListener, and the host decides
 * what to do with them.
 */
package com.ixrorel.promise.widgets.course.lesson;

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

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import app.comment.CommentDeleteRequest;
import app.comment.DigRequest;
import app.comment.UnDigRequest;
import app.display.NumberFormatter;
import app.dimen.TimeUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.json.GsonProvider;
import app.params.BaseRequest;

import toast.ToastUtil;

import user.UserManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LessonCommentItemWidget extends ConstraintLayout {

    /**
     * Read only inside setComment. Changing it afterwards has no effect until the next setComment
     * call.
     */
    public boolean showReplyButton;
    public boolean showReplyCount;
    /**
     * 展示主人标记
     */
    public String ownerId;
    /**
     * 点赞
     */
    public TextView praiseView;
    /**
     * 头像
     */
    public SimpleDraweeView avatarView;
    /**
     * 标记
     */
    public View ownerTagView;
    /**
     * 昵称
     */
    public TextView nameView;
    /**
     * 日期
     */
    public TextView dateView;
    /**
     * 评论内容
     */
    public TextView contentView;
    public TextView replyCountView;
    public TextView replyButton;
    public SubmitButton deleteButton;

    /**
     * Holds the pending delete, praise and unpraise requests so they can be dropped together on
     * detach.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The bound bean. Praise and unpraise update its flag and count directly, so the caller's
     * object sees those changes.
     */
    public com.ixrorel.promise.beans.course.LessonCommentBean comment;
    /**
     * May be null. Each place that reports an event checks for null first and does nothing without
     * a listener.
     */
    public OnEventListener eventListener;

    public LessonCommentItemWidget(Context context) {
        this(context, null);
    }

    public LessonCommentItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonCommentItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_university_comment, this);
        avatarView = findViewById(R.id.iv_avatar);
        ownerTagView = findViewById(R.id.tag_owner);
        // 昵称
        nameView = findViewById(R.id.tv_name);
        // 日期
        dateView = findViewById(R.id.tv_date_time);
        // 内容
        contentView = findViewById(R.id.tv_content);
        // 点赞
        praiseView = findViewById(R.id.tv_praise);
        // 回复
        replyCountView = findViewById(R.id.btn_reply_count);
        replyButton = findViewById(R.id.tv_comment);
        // 删除
        deleteButton = findViewById(R.id.btn_delete);

        // A click on the whole row counts as an item click. Child views with their own listeners
        // take their own taps and do not reach this one.
        setOnClickListener(this::onContentClick);
        // One shared listener, so the reply-count label and the reply button both report the same
        // onReplyClick event.
        View.OnClickListener onReplyClick = this::onReplyClick;
        avatarView.setOnClickListener(this::onAvatarClick);
        replyCountView.setOnClickListener(onReplyClick);
        replyButton.setOnClickListener(onReplyClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        praiseView.setOnClickListener(this::onPraiseClick);
    }

    private void onContentClick(View view) {
        if (eventListener != null) {
            eventListener.onItemClick(this);
        }
    }

    private void onReplyClick(View view) {
        if (eventListener != null) {
            eventListener.onReplyClick(this);
        }
    }

    /**
     * Nothing happens without a listener, a comment and an author. A non-empty extension child id
     * is passed with the flag true. Otherwise the author's display id is passed with the flag
     * false.
     */
    private void onAvatarClick(View view) {
        if (eventListener != null && comment != null && comment.getAuthor() != null) {
            String userExtId = null;
            if (comment.getExtension() != null && comment.getExtension().getChildId() != null) {
                userExtId = comment.getExtension().getChildId();
            }
            boolean isBindKiteSchool = !TextUtils.isEmpty(userExtId);
            eventListener.onAvatarClick(
                    isBindKiteSchool,
                    !isBindKiteSchool ? comment.getAuthor().getDisplayId() : userExtId
            );
        }
    }

    private void onDeleteClick(View view) {
        submitDelete();
    }

    private void onPraiseClick(View view) {
        // The selected state is set by setComment and by the immediate update in praise or
        // cancelPraise, so it decides which way the toggle goes.
        if (view.isSelected()) {
            cancelPraise();
        } else {
            praise();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // clear() disposes the pending requests but leaves the container usable, so a row that is
        // attached again can still start new requests.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Requires a bound comment. The request carries the comment's content id and comment id. On
     * success the listener is told, so it can remove the row. On failure the server message is
     * shown as a toast.
     */
    public final void submitDelete() {
        deleteButton.startLoading();
        CommentDeleteRequest commentDeleteRequest = new CommentDeleteRequest();
        commentDeleteRequest.addHeader("businessId", "60015");
        commentDeleteRequest.setDeleteParams(comment.getContentId(), comment.getCommentId());
        disposables.add(
                HttpTool.requestWithCallback(commentDeleteRequest, new ResponseCallback<CommentBean>() {
                    @Override
                    public void onSuccess(CommentBean bean) {
                        if (eventListener != null) {
                            eventListener.onDeleteSuccess(LessonCommentItemWidget.this);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtil.show(getContext(), message);
                    }

                    @Override
                    public void onStart(int forToken) {
                        deleteButton.stopLoading();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                })
        );
    }

    /**
     * Returns null for a null name. With no reply target the result is "name：". With a target,
     * "Ann" replying to "Bob" gives "Ann回复Bob："; the colour span runs from index 3 to 5 and covers
     * only the two-character reply word.
     */
    public final SpannableString buildNameSpan(String displayName, AuthorBean toAuthor) {
        if (displayName == null) {
            return null;
        } else {
            if (toAuthor == null || toAuthor.getDisplayName() == null) {
                return new SpannableString(String.format(Locale.CHINA, "%s：", displayName));
            } else {
                String text = String.format(Locale.CHINA, "%s回复%s：", displayName, toAuthor.getDisplayName());
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(
                        new ForegroundColorSpan(0xFF334054),
                        displayName.length(),
                        displayName.length() + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                return spannableString;
            }
        }
    }

    public void setComment(LessonCommentBean comment) {
        this.comment = comment;
        // True when the comment's user id equals the logged-in user's display id. Assumes a
        // current user exists.
        boolean is2Me = comment.getUserId() != null && comment.getUserId().equals(UserManager.getInstance().getAccountManager().getCurrentUser().getDisplayId());
        boolean hasReply = comment.getReplayCount() > 0;
        if (comment.getAuthor() != null) {
            if (comment.getAuthor().getAvatar() != null) {
                avatarView.setImageURI(comment.getAuthor().getAvatar().getUrl());
            }
            String name = comment.getAuthor().getDisplayName();
            nameView.setText(buildNameSpan(name, comment.getToAuthor()));
            // The owner tag is shown only when ownerId is non-empty and equals the author's
            // display id. An empty or unset ownerId always hides it.
            if (!TextUtils.isEmpty(ownerId) && ownerId.equals(comment.getAuthor().getDisplayId())) {
                ownerTagView.setVisibility(VISIBLE);
            } else {
                ownerTagView.setVisibility(GONE);
            }
        } else {
            // 隐藏标记
            ownerTagView.setVisibility(GONE);
        }
        contentView.setText(comment.getContent());
        // 时间
        dateView.setText(TimeUtils.formatRelativeTime(comment.getCreateTime()));

        // For example, a count of 3 is shown as "3回复". The label is hidden whenever there are no
        // replies, even if showReplyCount is true.
        if (hasReply && showReplyCount) {
            replyCountView.setText(String.format(Locale.CHINA, "%d回复", comment.getReplayCount()));
            replyCountView.setVisibility(VISIBLE);
        } else {
            replyCountView.setVisibility(GONE);
        }

        // The reply button is offered only on comments with no replies, written by someone other
        // than the current user, and only when showReplyButton is enabled.
        if (!hasReply && !is2Me && showReplyButton) {
            replyButton.setVisibility(VISIBLE);
        } else {
            replyButton.setVisibility(GONE);
        }

        // An own comment with 2 replies and showReplyCount false hides delete. With 0 replies,
        // delete shows whatever the flag is.
        if (is2Me && (showReplyCount || comment.getReplayCount() == 0)) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
        }
        // 点赞
        praiseView.setSelected(comment.isHasDig());
        praiseView.setText(NumberFormatter.formatCompact(comment.getDigCount()));
    }


    /**
     * Does nothing without a bound comment or when it is already praised. The row is marked
     * selected and the flag is set before the request, and the view stays unclickable until
     * onStart makes it clickable again, which stops repeated taps from sending duplicate requests.
     */
    public void praise() {
        if (comment == null) {
            return;
        }
        if (comment.isHasDig()) {
            return;
        }
        praiseView.setSelected(true);
        praiseView.setClickable(false);
        comment.setHasDig(true);
        BaseRequest baseRequest = new DigRequest(getContext(), "70001");
        baseRequest.addHeader("toUserId", comment.getUserId());
        baseRequest.addHeader("contentId", comment.getCommentId());
        // Serialised with Gson. When there is no current child the map stays empty and the ext
        // header becomes "{}".
        Map<String, Object> digExtra = new HashMap<>();
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            digExtra.put("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }
        baseRequest.addHeader("ext", GsonProvider.createGson().toJson(digExtra));
        disposables.add(
                HttpTool.requestWithCallback(baseRequest, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String bean) {
                        if (comment == null) {
                            return;
                        }
                        // The count changes only on success, so the shown number can trail the
                        // selected state until the response arrives.
                        comment.setDigCount(comment.getDigCount() + 1);
                        praiseView.setText(NumberFormatter.formatCompact(comment.getDigCount()));
                        UserBean login = UserManager.getInstance().getAccountManager().getCurrentUser();
                        AuthorBean author = new AuthorBean();
                        author.displayId = login.getDisplayId();
                        author.displayName = login.getDisplayName();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Undoes the immediate update, so the selection and the bean flag return
                        // to not praised.
                        praiseView.setSelected(false);
                        comment.setHasDig(false);
                        ToastUtil.show(getContext(), message);
                    }

                    @Override
                    public void onStart(int forToken) {
                        praiseView.setClickable(true);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                })
        );
    }

    /**
     * Mirrors praise(): it needs a bound, already praised comment. It clears the selection and
     * flag at once and sends only the comment id.
     */
    public final void cancelPraise() {
        if (comment == null) {
            return;
        }
        if (!comment.isHasDig()) {
            return;
        }
        praiseView.setSelected(false);
        praiseView.setClickable(false);
        comment.setHasDig(false);

        BaseRequest baseRequest = new UnDigRequest(getContext(), "70001");
        baseRequest.addHeader("contentId", comment.getCommentId());
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String object) {
                // Decrements with a floor at zero, so a count of 0 stays 0 instead of going
                // negative.
                if (comment.getDigCount() > 0) {
                    comment.setDigCount(comment.getDigCount() - 1);
                }
                praiseView.setText(NumberFormatter.formatCompact(comment.getDigCount()));
            }

            @Override
            public void onFailure(int code, String message) {
                // Restores the praised state that was removed before the request was sent.
                praiseView.setSelected(true);
                comment.setHasDig(true);
                ToastUtil.show(getContext(), message);
            }

            @Override
            public void onStart(int forToken) {
                praiseView.setClickable(true);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    /**
     * Replaces any earlier listener. Events fired before this call are dropped.
     */
    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Set this before setComment, because the owner tag is decided only during binding.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setShowReplyButton(boolean showReplyButton) {
        this.showReplyButton = showReplyButton;
    }

    public void setShowReplyCount(boolean showReplyCount) {
        this.showReplyCount = showReplyCount;
    }

    /**
     * onAvatarClick receives the extension child id when its flag is true and the author's display
     * id when it is false.
     */
    public interface OnEventListener {
        void onItemClick(View view);

        void onReplyClick(View view);

        void onDeleteSuccess(View view);

        void onAvatarClick(boolean isBindKiteSchool, String userId);
    }
}
