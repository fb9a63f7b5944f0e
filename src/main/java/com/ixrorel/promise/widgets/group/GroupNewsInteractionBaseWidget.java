/*
 * Shows the like, comment and share controls for one group moment, filling them from a
 * GroupNewsBean in setData and letting subclasses build the actual views and the teacher review
 * area. Subclasses must assign likeButton, commentButton and likesLayout before setData,
 * setButtonClick or a detach run, because those methods use the fields directly. Liking and
 * unliking change the button and the bean's hasDig flag first, then send a request. On success the
 * request changes the count and the liker list and rebuilds the names; on failure it restores the
 * flag and selection. Sharing picks its request by whether setGroupInfo gave a non-empty group id.
 * Every request subscription goes into one CompositeDisposable that is cleared when the view
 * detaches.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.google.android.flexbox.FlexboxLayout;

import app.share.PowerSetDialog;
import app.share.GroupMomentShareDialog;

import androidx.annotation.Nullable;

import app.request3.ShareMomentRequest;

import app.group.request.MomentShareRequest;

import app.comment.DigRequest;
import app.comment.UnDigRequest;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.dimen.DensityUtils;

import app.json.GsonProvider;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import toast.ToastUtil;

import user.UserManager;

import app.viewmodel.HobbyDetailViewModel;

/**
 * 群动态交互小部件
 */
public abstract class GroupNewsInteractionBaseWidget extends ConstraintLayout {


    /**
     * Moment currently shown, set by setData; the share and like click handlers return early while
     * it is null.
     */
    public GroupNewsBean news;
    /**
     * Receives taps on teacher review media; subclasses forward item clicks to it and skip
     * forwarding when it is null.
     */
    public TeacherReviewsItemWidget.MediaClickListener mediaClickListener;
    // 点赞按钮
    public TextView likeButton;
    // 评论按钮
    public TextView commentButton;
    // 点赞列表
    public FlexboxLayout likesLayout;
    /**
     * Holds the share, like and unlike request subscriptions so they can all be disposed together
     * in onDetachedFromWindow.
     */
    public CompositeDisposable disposables = new CompositeDisposable();


    public GroupNewsInteractionBaseWidget(Context context) {
        this(context, null, 0);
    }

    public GroupNewsInteractionBaseWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupNewsInteractionBaseWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setTeacherReviewsMediaClickListener(TeacherReviewsItemWidget.MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Disposing pending requests means their onStart may never run, so the next line
        // re-enables the like button, which like() and unlike() disable.
        disposables.clear();
        likeButton.setClickable(true);
        super.onDetachedFromWindow();
    }

    public abstract void setPlayer(SinglePlayer player);

    /**
     * 设置数据
     *
     * @param newsBean 动态 bean
     */
    public void setData(GroupNewsBean newsBean) {
        // Stored before anything else because refreshLikes and the later click handlers read the
        // field, not the argument.
        news = newsBean;
        // Selection mirrors the server's liked flag; like() and unlike() later flip both together.
        likeButton.setSelected(news.isHasDig());
        likeButton.setText(String.valueOf(news.getDigCount()));
        refreshLikes();
        commentButton.setText(String.valueOf(newsBean.getCommentCount()));
        setTeacherReviews(news.getTeacherCommentList());
    }

    /**
     * 设置老师点评
     *
     * @param teacherReviews 老师点评列表
     */
    public abstract void setTeacherReviews(@Nullable List<TeacherReviewsBean> teacherReviews);

    /**
     * Null or empty selects the plain share request; any other value selects the group request and
     * is also sent as a header.
     */
    public String groupId;
    /**
     * Passed on to the share dialog as its source argument, but only on the group share path.
     */
    public boolean groupFlag;

    /**
     * 设置群信息
     *
     * @param groupId 群id
     * @param source  传给分享弹窗的标记
     */
    public void setGroupInfo(String groupId, boolean source) {
        this.groupId = groupId;
        this.groupFlag = source;


    }

    /**
     * 设置按钮的点击事件
     *
     * @param shareButton 分享按钮
     */
    public void setButtonClick(View shareButton) {
        shareButton.setOnClickListener(this::onShareClick);
        // A do-nothing listener still makes the row clickable, so taps on empty parts of the row
        // are consumed here instead of reaching a parent view.
        setOnClickListener(GroupNewsInteractionBaseWidget::ignoreClick);
        likeButton.setOnClickListener(this::onLikeCountClick);
    }

    private void onShareClick(View view) {
        if (news == null) {
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            loadShareInfo();
        } else {
            loadShareInfoForGroup();
        }

    }

    private void onLikeCountClick(View view) {
        if (news == null) {
            return;
        }
        // The toggle follows the bean's hasDig flag, which like() and unlike() set before their
        // requests finish, so a quick second tap reverses the first.
        if (news.isHasDig()) {
            unlike();
        } else {
            like();
        }
    }

    /**
     * 获取分享信息
     */
    public final void loadShareInfo() {
        // The moment id travels as a request header rather than a body parameter.
        BaseRequest request = new ShareMomentRequest(getContext());
        request.addHeader("momentId", news.getMomentId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ShareDefaultBean response) {
                // A null body is sent through onFailure with a fixed message, so the user sees a
                // toast instead of an empty dialog.
                if (response == null) {
                    onFailure(404, "获取分享信息失败");
                    return;
                }
                // Outside a group the dialog gets an empty group id and a false source flag.
                showShareDialog(response, "", false);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtil.show(getContext(), errorMessage);
            }
        }));
    }

    /**
     * Same flow as loadShareInfo, but it also sends groupId and passes groupId and groupFlag to
     * the dialog.
     */
    public final void loadShareInfoForGroup() {
        BaseRequest request = new MomentShareRequest(getContext());
        request.addHeader("momentId", news.getMomentId());
        request.addHeader("groupId", groupId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ShareDefaultBean response) {
                if (response == null) {
                    onFailure(404, "获取分享信息失败");
                    return;
                }
                showShareDialog(response, groupId, groupFlag);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtil.show(getContext(), errorMessage);
            }
        }));
    }

    private static void ignoreClick(View view) {
    }


    public final void showShareDialog(ShareDefaultBean share, String groupId, boolean source) {
        GroupMomentShareDialog dialog = new GroupMomentShareDialog(getContext(), R.style.DialogBottom, share, "10");
        dialog.bindData(news, groupId, source);
        // Of the three callbacks only onVisibilityChanged acts: it opens a PowerSetDialog for the
        // same moment and group. Delete and update do nothing here.
        dialog.momentActionListener = new GroupMomentShareDialog.OnMomentActionListener() {
            @Override
            public void onDeleted(int mode) {

            }

            @Override
            public void onVisibilityChanged() {
                // 设置动态权限
                PowerSetDialog powerSetDialog = new PowerSetDialog(getContext(), R.style.DialogBottom);
                powerSetDialog.bindData(news, groupId);
                powerSetDialog.show();
            }

            @Override
            public void onUpdated(GroupNewsBean bean, int mode) {

            }
        };
        dialog.show();
    }

    public final void refreshLikes() {
        // A null bean, null list or empty list hides the likers row and leaves its old child views
        // in place; they are cleared on the next non-empty rebuild.
        if (news == null || news.getDigList() == null || news.getDigList().size() == 0) {
            likesLayout.setVisibility(GONE);
            return;
        }
        // refreshLikes runs after every like and unlike, so old name views are removed first to
        // avoid showing names twice.
        likesLayout.removeAllViews();
        likesLayout.setVisibility(VISIBLE);
        boolean isLike = true;
        // Each liker gets its own TextView so each name can be tapped. For likers A (remark "R")
        // and B, the views read "A(R)" with the likers icon, then "、B".
        for (AuthorBean authorBean : news.getDigList()) {
            StringBuilder authorInfo = new StringBuilder();
            TextView textView = new TextView(getContext());
            if (isLike) {
                isLike = false;
                textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(getContext(), 8));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_likes_people, 0, 0, 0);

            } else {
                authorInfo.append("、");
            }
            authorInfo.append(authorBean.getDisplayName());
            if (!TextUtils.isEmpty(authorBean.getRemark())) {
                authorInfo.append("(").append(authorBean.getRemark()).append(")");
            }
            textView.setTextColor(0xFF576B95);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(authorInfo);
            // Each name opens AdultActivity, passing that liker's display id under the "userId"
            // extra.
            textView.setOnClickListener(view -> openAuthorProfile(authorBean, view));
            likesLayout.addView(textView);
        }

    }

    private void openAuthorProfile(AuthorBean authorBean, View view) {
        Intent intent = new Intent(getContext(), AdultActivity.class);
        intent.putExtra("userId", authorBean.getDisplayId());
        getContext().startActivity(intent);
    }

    public void like() {
        // Ignores the call if the moment is already liked, so a repeated like is never sent.
        if (news.isHasDig()) {
            return;
        }
        // The change is shown before the server answers. The count and liker list change only in
        // onSuccess, and onFailure undoes the selection and the flag.
        likeButton.setSelected(true);
        likeButton.setClickable(false);
        // 点赞操作
        news.setHasDig(true);
        DigRequest digRequest = new DigRequest(getContext());
        digRequest.setDigParams("70005", news.getMomentId());
        digRequest.addHeader("toUserId", news.getChildId());
        // ext参数  区别来源
        Map<String, String> ext = new HashMap<>();
        if (groupId != null) {
            ext.put("source", "group");
            ext.put("groupId", groupId);
        }
        // ext参数  是否代表宝宝点赞
        ChildBean hobbyChild = HobbyDetailViewModel.currentHobbyChild;
        if (hobbyChild == null) {
            if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
                ext.put("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
            }
        } else {
            ext.put("childId", hobbyChild.getChildId());
        }

        // The map is sent as a JSON string in the "ext" header; an empty map is still sent.
        digRequest.addHeader("ext", GsonProvider.createGson().toJson(ext));
        disposables.add(HttpTool.requestWithCallback(digRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int requestCode) {
                likeButton.setClickable(true);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String response) {
                // 添加点赞数量
                news.setDigCount(news.getDigCount() + 1);
                likeButton.setText(String.valueOf(news.getDigCount()));
                // 添加用户名称到列表
                UserBean userBean = UserManager.getInstance().getAccountManager().getCurrentUser();
                AuthorBean authorBean = new AuthorBean();
                authorBean.displayId = userBean.getDisplayId();
                authorBean.displayName = userBean.getDisplayName();
                if (news.getDigList() == null) {
                    news.setDigList(new ArrayList<>());
                }
                news.getDigList().add(authorBean);
                refreshLikes();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The count and list were never changed before success, so only the flag and the
                // selection need restoring.
                likeButton.setSelected(false);
                news.setHasDig(false);
                ToastUtil.show(getContext(), errorMessage);
            }
        }));
    }

    /**
     * Unlike like(), there is no early return on the hasDig flag; onLikeCountClick only calls this
     * when the flag is set.
     */
    public final void unlike() {
        likeButton.setSelected(false);
        likeButton.setClickable(false);
        news.setHasDig(false);
        UnDigRequest unDigRequest = new UnDigRequest(getContext());
        unDigRequest.setUnDigParams("70005", news.getMomentId());
        disposables.add(HttpTool.requestWithCallback(unDigRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int requestCode) {
                likeButton.setClickable(true);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String response) {
                // The count never goes below zero: 3 becomes 2, and 0 stays 0.
                if (news.getDigCount() > 0) {
                    news.setDigCount(news.getDigCount() - 1);
                }
                likeButton.setText(String.valueOf(news.getDigCount()));
                // 删除点赞用户数据
                if (news.getDigList() == null) {
                    news.setDigList(new ArrayList<>());
                }
                String uid = UserManager.getInstance().getAccountManager().getCurrentUser().getDisplayId();
                // Removes only the first entry whose display id equals the current user's; the
                // break stops after one removal even if duplicates exist.
                Iterator<AuthorBean> authorBeanIterator = news.getDigList().iterator();
                while (authorBeanIterator.hasNext()) {
                    AuthorBean authorBean = authorBeanIterator.next();
                    if (authorBean.getDisplayId().equals(uid)) {
                        authorBeanIterator.remove();
                        break;
                    }
                }
                refreshLikes();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Restores the liked state; the count and list stay as they were because they
                // change only on success.
                likeButton.setSelected(true);
                news.setHasDig(true);
                ToastUtil.show(getContext(), errorMessage);
            }
        }));
    }
}
