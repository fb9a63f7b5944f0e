/*
 * Renders one group news post as a card: author child, satisfaction and score, task, text,
 * pictures, videos, voice clips, interactions and comments. Taps become navigation, delete
 * requests or callbacks on an OnEventListener. The caller configures it with setGroupId,
 * setCanShowEssence, setRoles, setPlayer and setOnEventListener, then calls bindData, which stores
 * the bean that later click handlers and delete requests read. Five of the tap handlers share one
 * lastClickTime, so an accepted tap on any of them blocks those five for a second. Post and
 * comment deletions go through HttpTool with inner callback classes, and their handles sit in a
 * CompositeDisposable that is cleared when the view leaves its window.
 */
package com.ixrorel.promise.widgets.group;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.GroupNewsChildBean;
import com.ixrorel.promise.beans.group.GroupNewsTaskBean;
import com.ixrorel.promise.beans.hobby.RolesBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.widgets.DisplayMultiPictureWidget;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import app.share.MessageLoadingDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;

import app.dimen.TimeUtils;

import api.request.TaskBeanRequest;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;
import app.request3.DeleteMomentRequest;
import app.comment.CommentDeleteRequest;
import user.UserManager;
import app.listener.ClickListener;
import toast.ToastUtil;

public class GroupNewsItemWidget extends FrameLayout {

    public final SimpleDraweeView avatarView;
    public final SimpleDraweeView avatarDressView;
    public final SimpleDraweeView medalView;
    public final ImageView satisfactionView;
    public final TextView nameView;
    public final TextView deleteButton;
    public final TextView scoreView;
    public final TextView essenceView;
    public final TextView descriptionView;
    public final TextView contentView;
    public final DisplayMultiPictureWidget multiPictureWidget;
    public final PublishNewsDisplayVideoWidget videoWidget;
    public final VoicePlayerItemWidget voiceWidget;
    public final GroupNewsItemTaskInfoWidget taskInfoWidget;
    public final GroupNewsInteractionItemWidget interactionWidget;
    public final GroupNewsItemCommentListWidget commentListWidget;
    public final CenterButton hobbyReviewButton;

    /**
     * Optional; every call through it is null-checked, so events are silently dropped until
     * setOnEventListener is called.
     */
    public OnEventListener eventListener;

    /**
     * Set only by bindData; the avatar, delete and task handlers read it, so they assume a bind
     * has already happened.
     */
    public GroupNewsBean newsBean;

    /**
     * One timestamp shared by the item, avatar, delete, comment-button and comment-item handlers,
     * so a tap on one also throttles the others.
     */
    public long lastClickTime;

    /**
     * Holds the delete-post and delete-comment requests so onDetachedFromWindow can cancel them
     * together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Optional; deleteNews sends it as a header only when non-empty.
     */
    public String groupId;

    /**
     * Must be set before bindData, since bindData only touches the essence label when this is
     * true.
     */
    public boolean canShowEssence;

    public GroupNewsItemWidget(@NonNull Context context) {
        this(context, null);
    }

    public GroupNewsItemWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so inflation and listener wiring happen once
     * whichever constructor the framework uses.
     */
    public GroupNewsItemWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.drawable.bg_mask_r12_white);

        // Inflating with this as root attaches the layout as children, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.item_group_news, this);

        avatarView = findViewById(R.id.iv_avatar);
        avatarDressView = findViewById(R.id.iv_avatar_dress);
        medalView = findViewById(R.id.iv_medal);
        satisfactionView = findViewById(R.id.iv_satisfaction);
        nameView = findViewById(R.id.tv_name);
        deleteButton = findViewById(R.id.btn_delete);
        scoreView = findViewById(R.id.tv_score);
        essenceView = findViewById(R.id.tv_essence);
        descriptionView = findViewById(R.id.tv_description);
        contentView = findViewById(R.id.tv_content);
        multiPictureWidget = findViewById(R.id.widget_multi_picture);
        videoWidget = findViewById(R.id.widget_display_video);
        voiceWidget = findViewById(R.id.widget_voice_player);
        taskInfoWidget = findViewById(R.id.widget_task_info);
        interactionWidget = findViewById(R.id.widget_interaction);
        commentListWidget = findViewById(R.id.widget_comments);
        hobbyReviewButton = findViewById(R.id.btn_hobby_group_new_reviews);

        // 设置事件
        setOnClickListener(this::onItemClick);
        avatarView.setOnClickListener(this::onAvatarClick);
        deleteButton.setOnClickListener(v -> onDeleteClick(context, v));
        // One listener instance serves both comment buttons, so they behave identically and pass
        // no specific comment.
        View.OnClickListener commentClickListener = this::onCommentClick;
        findViewById(R.id.btn_go_comment).setOnClickListener(commentClickListener);
        findViewById(R.id.btn_comment).setOnClickListener(commentClickListener);
        interactionWidget.setTeacherReviewsMediaClickListener(this::onTeacherReviewsMediaClick);
        commentListWidget.setOnCommentClickListener((index, bean) -> onCommentItemClick(context, index, bean));
        // Not checked against lastClickTime; the widget itself is passed so the listener knows
        // which card was tapped.
        hobbyReviewButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (eventListener != null) {
                    eventListener.onHobbyReviewClick(GroupNewsItemWidget.this);
                }
            }
        });
        // Also outside the one-second throttle, so repeated taps can start several task loads.
        taskInfoWidget.setOnClickListener(this::onTaskClick);
    }

    /**
     * Throttle: with lastClickTime 5000 ms, a tap at 5600 gives 600 < 1000 and is ignored, while a
     * tap at 6000 gives exactly 1000 and is accepted and becomes the new lastClickTime.
     */
    private void onItemClick(View view) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000)
            return;
        lastClickTime = nowTime;
        if (eventListener != null) {
            eventListener.onItemClicked(GroupNewsItemWidget.this);
        }
    }


    private void onAvatarClick(View view) {
        // 防止多次点击
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000)
            return;
        lastClickTime = nowTime;
        // 跳转到
        Intent intent = new Intent(getContext(), ChildDynamicActivity.class);
        // Reads the bound bean directly, so bindData must have run before the avatar can be
        // tapped.
        intent.putExtra("childID", newsBean.getChildId());
        getContext().startActivity(intent);
    }

    private void onDeleteClick(Context context, View view) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000)
            return;
        lastClickTime = nowTime;
        // The sheet has a single item, so index 0 is delete; cancel is a separate item and does
        // not reach onDeleteConfirm as index 0.
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(context);
        builder.items = new StyledText[]{new StyledText("删除", false, 17f, 0xFFFF0000)};
        builder.cancelItem = new StyledText("取消", false, 17f, 0);
        builder.itemListener = this::onDeleteConfirm;
        builder.create().show();
    }

    private void onDeleteConfirm(DialogInterface dialog, int which) {
        switch (which) {
            // Case 0 falls through into the empty default, which does nothing, so only index 0
            // starts a deletion.
            case 0:
                deleteNews();
            default:
        }
    }

    private void onCommentClick(View view) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000)
            return;
        lastClickTime = nowTime;
        if (eventListener != null) {
            // Null is passed because these buttons comment on the post as a whole, not on any one
            // comment.
            eventListener.onCommentLongPress(null);
        }
    }

    /**
     * Forwarded unthrottled, with the item and picture indexes passed through unchanged.
     */
    private void onTeacherReviewsMediaClick(View view, int index, int childIndex) {
        if (eventListener != null) {
            eventListener.onMediaClick(view, index, childIndex);
        }
    }

    private void onCommentItemClick(Context context, int index, CommentBean commentBean) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000)
            return;
        lastClickTime = nowTime;
        // The throttle timestamp is already updated, so a tap on a comment without a user id is
        // dropped yet still blocks other taps for a second.
        if (commentBean == null || commentBean.getUserId() == null) {
            return;
        }
        // Assumes a current user exists; the user's own comments get a delete sheet, anyone else's
        // are forwarded to the listener with the comment.
        if (commentBean.getUserId().equals(UserManager.getInstance().getCurrentUser().getUserId())) {
            ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(context);
            builder.items = new StyledText[]{new StyledText("删除", false, 17f, 0xFFFF0000)};
            builder.cancelItem = new StyledText("取消", false, 17f, 0);
            builder.itemListener = new DeleteCommentClickListener(index, commentBean);
            builder.create().show();
        } else {
            if (eventListener != null) {
                eventListener.onCommentLongPress(commentBean);
            }
        }
    }

    private void onTaskClick(View view) {
        // Both the bound bean and its task extension are needed; without them the tap does
        // nothing.
        if (newsBean != null && newsBean.getExt() != null) {
            loadTask(newsBean.getExt().getTaskId());
        }
    }

    /**
     * Deletes the bound post: disables the delete button, shows a loading dialog, and sends
     * momentId (plus groupId when set) as headers; DeleteNewsCallback undoes the button and
     * dialog.
     */
    public final void deleteNews() {

        // Keeps further taps from queuing more delete requests until DeleteNewsCallback.onStart
        // re-enables it.
        deleteButton.setClickable(false);

        Dialog loadingDialog = new MessageLoadingDialog(getContext());
        loadingDialog.show();

        BaseRequest request = new DeleteMomentRequest(getContext());
        request.addHeader("momentId", newsBean.getMomentId());
        if (!TextUtils.isEmpty(groupId))
            request.addHeader("groupId", groupId);
        // Registering the handle lets onDetachedFromWindow cancel the request if the card leaves
        // the window first.
        disposables.add(HttpTool.requestWithCallback(request, new DeleteNewsCallback(loadingDialog)));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // clear disposes the pending requests but leaves the composite usable, unlike dispose, so
        // the widget can add new requests after being attached again.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Fetches the task by id and, on success, opens TaskDetailActivity with the returned task
     * bean.
     */
    public final void loadTask(String taskId) {
        BaseRequest request = new TaskBeanRequest(getContext());
        request.addHeader("taskId", taskId);
        // This call's handle is not added to disposables. Failure shows a toast and no loading
        // dialog is shown.
        HttpTool.requestWithCallback(request, new ResponseCallback<TaskBean>() {
            @Override
            public void onStart(int totalBytes) {

            }

            @Override
            public void onSuccess(TaskBean taskBean) {
                Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                // The child extra is added only when a current child exists, so the activity may
                // receive the task alone.
                if (UserManager.getInstance().getCurrentChild() != null) {
                    intent.putExtra("child_bean", UserManager.getInstance().getCurrentChild());
                }
                intent.putExtra("task_bean", taskBean);
                getContext().startActivity(intent);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(getContext(), message);
            }
        });
    }

    /**
     * 设置播放器
     *
     * @param player 播放器
     */
    public void setPlayer(SinglePlayer player) {
        voiceWidget.setPlayer(player);
        interactionWidget.setPlayer(player);
    }

    /**
     * Fills every sub-view from the bean and resets views for missing data, so a reused widget
     * does not keep values from its previous post.
     */
    public void bindData(GroupNewsBean newsBean, @NonNull List<Object> payloads) {
        this.newsBean = newsBean;
        // When canShowEssence is false the label is left as it was. Top wins over essence: a post
        // that is both shows "置顶".
        if (canShowEssence) {
            // 是否精华
            if (newsBean.isTop()) {
                essenceView.setText("置顶");
                essenceView.setVisibility(View.VISIBLE);
            } else if (newsBean.isEssence()) {
                essenceView.setText("精华");
                essenceView.setVisibility(View.VISIBLE);
            } else {
                essenceView.setVisibility(View.GONE);
            }
        }
        // 设置孩子信息
        GroupNewsChildBean newsChild = newsBean.getChildResponse();
        // With no child info, the avatar, name and description are cleared.
        if (newsChild != null) {
            // 设置头像
            if (newsChild.getAvatars() != null) {
                avatarView.setImageURI(newsChild.getAvatars().getUrl());
            }
            // The dress frame needs a non-null cover and a non-empty URL, while the medal below is
            // shown whenever its cover object is non-null.
            if (newsChild.getBorderCovers() != null && !TextUtils.isEmpty(newsChild.getBorderCovers().getImageUrl())) {
                avatarDressView.setImageURI(newsChild.getBorderCovers().getImageUrl());
                avatarDressView.setVisibility(View.VISIBLE);
            } else {
                avatarDressView.setVisibility(View.GONE);
            }
            // 勋章
            if (newsChild.getMedalCovers() != null) {
                medalView.setImageURI(newsChild.getMedalCovers().getImageUrl());
                medalView.setVisibility(View.VISIBLE);
            } else {
                medalView.setVisibility(View.GONE);
            }
            // 设置昵称
            nameView.setText(newsChild.getName());
            // 设置描述信息
            if (TextUtils.isEmpty(newsChild.getUserRelation())) {
                // With user name U and time text T this gives "UT "; with a relation R the branch
                // below gives "U（R）T ". Both end in a space.
                descriptionView.setText(String.format(Locale.CHINA, "%s%s ", newsChild.getUserName(), TimeUtils.formatRelativeTime(newsBean.getCreateTime())));
            } else {
                descriptionView.setText(String.format(Locale.CHINA, "%s（%s）%s ", newsChild.getUserName(), newsChild.getUserRelation(), TimeUtils.formatRelativeTime(newsBean.getCreateTime())));
            }
        } else {
            // The cast selects the String overload of setImageURI, clearing the avatar rather than
            // keeping the previous post's image.
            avatarView.setImageURI((String) null);
            avatarDressView.setVisibility(View.GONE);
            medalView.setVisibility(View.GONE);
            nameView.setText("");
            descriptionView.setText("");
        }

        // 删除按钮
        deleteButton.setVisibility(UserManager.getInstance().getCurrentUser().getUserId().equals(newsBean.getUserId()) ? View.VISIBLE : View.INVISIBLE);

        // 设置成绩
        GroupNewsTaskBean taskBean = newsBean.getExt();
        if (taskBean != null) {
            // Only 6, 8 and 10 map to drawables; 0 and any other value such as 7 hide the icon
            // while keeping its space.
            int fraction = taskBean.getSatisfied();
            switch (fraction) {
                case 6:
                    satisfactionView.setImageResource(R.drawable.icon_score_pass);
                    satisfactionView.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    satisfactionView.setImageResource(R.drawable.icon_score_good);
                    satisfactionView.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    satisfactionView.setImageResource(R.drawable.icon_score_excellent);
                    satisfactionView.setVisibility(View.VISIBLE);
                    break;
                case 0:
                default:
                    satisfactionView.setVisibility(View.INVISIBLE);
                    break;
            }
            // 是否没有分数
            if (taskBean.getScore() == 0) {
                scoreView.setVisibility(View.INVISIBLE);
            } else if (taskBean.getScore() > 0) {
                scoreView.setText(String.format(Locale.CHINA, "+%d", taskBean.getScore()));
                scoreView.setVisibility(View.VISIBLE);
                scoreView.setTextColor(0xFFFFBB41);
            } else {
                scoreView.setText(String.format(Locale.CHINA, "%d", taskBean.getScore()));
                scoreView.setVisibility(View.VISIBLE);
                scoreView.setTextColor(0xFF334054);
            }
            // 设置任务信息
            taskInfoWidget.setVisibility(View.VISIBLE);
            // Shown only when the post has a task extension, which is also what onTaskClick needs
            // to load the task.
            taskInfoWidget.setData(taskBean.getIcon(), taskBean.getTaskName());
        } else {
            satisfactionView.setVisibility(View.INVISIBLE);
            scoreView.setVisibility(View.INVISIBLE);
            // 任务信息
            taskInfoWidget.setVisibility(View.GONE);
        }

        // 设置文本描述
        if (TextUtils.isEmpty(newsBean.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(newsBean.getContent());
            contentView.setVisibility(View.VISIBLE);
        }

        // 设置多媒体信息
        multiPictureWidget.setImages(newsBean.getImgs());
        // 设置视频内容
        videoWidget.setVideos(newsBean.getVideos());
        // 设置语音内容
        voiceWidget.setVoices(newsBean.getAudios());
        // 更新播放容器
        if (!payloads.isEmpty()) {
            voiceWidget.resumeIfRecentlyPlayed();
        }
        // 播放配置
        if (newsBean.getChildResponse() != null && newsBean.getAudios() != null && newsBean.getAudios().size() > 0) {
            voiceWidget.setCover(newsBean.getChildResponse().getAvatars());
        }
        // 交互数据
        interactionWidget.setData(newsBean);
        // 设置评论数据
        commentListWidget.setComments(newsBean.getCommentCount(), newsBean.getCommentList());
    }

    /**
     * Stores groupId for deleteNews and passes it with the hobby flag to the interaction widget.
     */
    public void setGroupId(String groupId, boolean hobby) {
        this.groupId = groupId;
        interactionWidget.setGroupInfo(groupId, hobby);
    }

    public void setCanShowEssence(boolean canShowEssence) {
        this.canShowEssence = canShowEssence;
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The review button shows only for a non-null roles bean whose hasFlagFour is true; otherwise
     * it is GONE and takes no space.
     */
    public void setRoles(RolesBean rolesBean) {
        hobbyReviewButton.setVisibility(rolesBean != null && rolesBean.hasFlagFour() ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks the host supplies; the widget null-checks the listener before every call.
     */
    public interface OnEventListener {

        /**
         * 点击评论
         *
         * @param commentBean 评论对象
         */
        void onCommentLongPress(@Nullable CommentBean commentBean);

        /**
         * 媒体资源点击事件，用于老师点评的图片
         *
         * @param view       视图
         * @param index      所在条目的位置
         * @param childIndex 图片的位置
         */
        void onMediaClick(View view, int index, int childIndex);

        /**
         * 条目被点击
         */
        void onItemClicked(GroupNewsItemWidget groupNewsItemWidget);

        /**
         * 爱好点评列表点击事件
         *
         * @param groupNewsItemWidget 动态列表面板
         */
        void onHobbyReviewClick(GroupNewsItemWidget groupNewsItemWidget);

        /**
         * 删除事件
         */
        void onDelete();
    }

    /**
     * Response handler for deleteNews; it owns the loading dialog created there.
     */
    public class DeleteNewsCallback implements ResponseCallback<Boolean> {

        public final Dialog dialog;

        public DeleteNewsCallback(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onStart(int totalBytes) {
            // Re-enabling and dismissal happen in onStart, not in onSuccess or onFailure, so both
            // occur whenever HttpTool reports the start.
            deleteButton.setClickable(true);
            dialog.dismiss();
        }

        @Override
        public void onSuccess(Boolean s) {
            if (eventListener != null) {
                // onDelete carries no arguments, so the listener must track which card asked for
                // the deletion.
                eventListener.onDelete();
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFailure(int code, String message) {
            // A failed deletion only shows the server message; the post stays as it was.
            ToastUtil.show(getContext(), message);
        }
    }

    /**
     * Created per tap with the comment, its index and the news item captured when the sheet
     * opened.
     */
    public class DeleteCommentClickListener implements DialogInterface.OnClickListener {

        public final int position;
        public final CommentBean commentBean;
        /**
         * This initializer runs when the listener is created, capturing the post bound at that
         * moment even if the widget is rebound before the user confirms.
         */
        private final GroupNewsBean targetBean = newsBean;

        public DeleteCommentClickListener(int position, CommentBean commentBean) {
            this.position = position;
            this.commentBean = commentBean;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // Index 0 is the sheet's single delete item; any other index falls into the
                    // empty default.
                    Dialog loadingDialog = new MessageLoadingDialog(getContext());
                    loadingDialog.show();

                    CommentDeleteRequest request = new CommentDeleteRequest();
                    // The header value is a fixed literal sent with every comment deletion.
                    request.addHeader("businessId", "60005");
                    request.setDeleteParams(targetBean.getMomentId(), commentBean.getCommentId());
                    DeleteCommentCallback callback = new DeleteCommentCallback(loadingDialog, position);
                    // Overrides the callback's own snapshot so the callback updates the same post
                    // the sheet was opened for, not whatever is bound when it is constructed.
                    callback.targetBean = targetBean;
                    disposables.add(HttpTool.requestWithCallback(request, callback));
                    break;
                default:
            }
        }
    }

    /**
     * Removes the deleted comment from the captured post and refreshes the views only if that post
     * is still bound.
     */
    public class DeleteCommentCallback implements ResponseCallback<CommentBean> {

        public final Dialog dialog;
        public final int position;
        /**
         * Starts as the currently bound post; DeleteCommentClickListener replaces it right after
         * construction.
         */
        private GroupNewsBean targetBean = newsBean;

        public DeleteCommentCallback(Dialog dialog, int position) {
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onStart(int totalBytes) {
            // The loading dialog closes at start, while the list change waits for onSuccess.
            dialog.dismiss();
        }

        @Override
        public void onSuccess(CommentBean s) {
            // With a count of 3, position 2 is removed and position 3 is skipped; a null list is
            // skipped too. Either way the count below is still reduced by one.
            if (targetBean.getCommentList() == null || position >= targetBean.getCommentCount()) {
                // 评论集合数据不存在
            } else {
                targetBean.getCommentList().remove(position);
            }
            // 更新评论数量
            targetBean.setCommentCount(targetBean.getCommentCount() - 1);
            // 更新评论数据
            if (targetBean == newsBean) {
                interactionWidget.setData(newsBean);
                commentListWidget.setComments(newsBean.getCommentCount(), newsBean.getCommentList());
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFailure(int code, String message) {
            // On failure the comment list and count are left untouched and only the message is
            // shown.
            ToastUtil.show(getContext(), message);
        }
    }
}
