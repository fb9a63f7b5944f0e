/*
 * Builds a group news interaction bar entirely in code: a "say something" entry, like and comment
 * counters, a share icon, and a line listing who liked the post, all positioned with a
 * ConstraintSet. setData stores a GroupNewsBean, and the click handlers and network callbacks then
 * read and change that same object in place. Like and unlike flip the selected state and the
 * hasDig flag before the request is sent. On success they adjust the count and the liker list; on
 * failure they put the flag back. Every request goes into one CompositeDisposable, which is
 * cleared on detach, and applyCompactLayout can re-arrange the existing children afterwards.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.GroupNewsBean;
import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.NumberTextView;

import app.module.base.http.DataLoader;
import app.module.base.http.HttpCallback;
import app.module.base.http.request.BaseRequest;
import toast.ToastUtil;
import app.dimen.DensityUtils;
import app.module.main.api.like.LikeRequest;
import app.module.main.api.like.UnlikeRequest;
import app.module.main.api.share.ShareInfoRequest;
import app.module.main.dialog.share.ShareDialog;
import app.module.main.model.ShareInfoBean;
import user.AccountManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图文互动条
 */
public class GroupNewsInteractionWidget extends ConstraintLayout {

    // 动态信息
    public GroupNewsBean news;

    /**
     * Collects each like, unlike and share request; clear() in onDetachedFromWindow disposes them
     * but leaves the container usable for requests made after a later reattach.
     */
    public CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Kept as fields because setData and the like and unlike callbacks update their text and
     * selected state after construction.
     */
    public TextView likeButton, commentButton;
    /**
     * Shown only while the bean has at least one liker; updateLikePeoples toggles it.
     */
    public TextView likePeoplesView;

    public GroupNewsInteractionWidget(Context context) {
        this(context, null, 0);
    }

    public GroupNewsInteractionWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are created and added before the ConstraintSet is applied, because applyTo only
     * lays out children that exist with matching ids.
     */
    public GroupNewsInteractionWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float padding8 = DensityUtils.dpToPx(context, 8);
        int padding12 = (int) DensityUtils.dpToPx(context, 12);
        int itemHeight = (int) DensityUtils.dpToPx(context, 32);

        Button goCommentButton = createGoCommentButton(context);
        likeButton = createLikeButton(context);
        commentButton = createCommentButton(context);
        ImageView shareButton = createShareButton(context);
        likePeoplesView = createLikePeoplesView(context);

        addView(goCommentButton);
        addView(likeButton);
        addView(commentButton);
        addView(shareButton);
        addView(likePeoplesView);

        // An empty listener still makes the whole bar clickable, so taps that land between the
        // buttons are consumed by the bar.
        setOnClickListener(view -> {
        });
        // news is null until setData runs, so early taps do nothing; hasDig decides whether the
        // tap sends an unlike or a like request.
        likeButton.setOnClickListener(view -> {
            if (news == null) {
                return;
            }
            if (news.getHasDig()) {
                unlike();
            } else {
                like();
            }
        });
        shareButton.setOnClickListener(view -> {
            if (news != null) {
                share();
            }
        });

        // Width 0 lets the comment entry stretch from the parent start to the like button, while
        // like, comment and share are chained end to end with share pinned to the parent end. For
        // example, on a 360dp bar with a 40dp like and a 40dp comment, the entry gets 360 - 26 -
        // 10 - 40 - 12 - 40 - 12 = 220dp.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.constrainWidth(R.id.btn_go_comment, 0);
        constraintSet.constrainHeight(R.id.btn_go_comment, itemHeight);
        constraintSet.connect(R.id.btn_go_comment, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.btn_go_comment, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_go_comment, ConstraintSet.END, R.id.btn_like, ConstraintSet.START, padding12);

        constraintSet.constrainWidth(R.id.btn_like, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.btn_like, itemHeight);
        // Like and comment copy the entry's top and bottom, so all three share one 32dp row.
        constraintSet.connect(R.id.btn_like, ConstraintSet.TOP, R.id.btn_go_comment, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_like, ConstraintSet.END, R.id.btn_comment, ConstraintSet.START, padding12);
        constraintSet.connect(R.id.btn_like, ConstraintSet.BOTTOM, R.id.btn_go_comment, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainWidth(R.id.btn_comment, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.btn_comment, itemHeight);
        constraintSet.connect(R.id.btn_comment, ConstraintSet.TOP, R.id.btn_go_comment, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_comment, ConstraintSet.END, R.id.btn_share, ConstraintSet.START, (int) DensityUtils.dpToPx(getContext(), 10));
        constraintSet.connect(R.id.btn_comment, ConstraintSet.BOTTOM, R.id.btn_go_comment, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainWidth(R.id.btn_share, (int) DensityUtils.dpToPx(context, 26));
        constraintSet.constrainHeight(R.id.btn_share, itemHeight);
        // Share hangs from the parent top rather than the entry, and its fixed 32dp height keeps
        // it level with the row.
        constraintSet.connect(R.id.btn_share, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_share, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);

        constraintSet.constrainWidth(R.id.tv_like_peoples, 0);
        constraintSet.constrainHeight(R.id.tv_like_peoples, ConstraintSet.WRAP_CONTENT);
        // The liker line sits 12dp under the row and reaches the parent bottom, so a wrap-content
        // bar is 32dp + 12dp + the text height tall.
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.TOP, R.id.btn_go_comment, ConstraintSet.BOTTOM, padding12);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
    }


    // 创建评论按钮
    private Button createGoCommentButton(Context context) {

        int padding8 = (int) DensityUtils.dpToPx(context, 8);

        NumberTextView button = new NumberTextView(context);

        // The ids set in these factory methods are the ones both ConstraintSets refer to; changing
        // one detaches that view from its constraints.
        button.setId(R.id.btn_go_comment);
        button.setText("说点什么");
        button.setTextColor(0x4d334054);
        button.setTextSize(13);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(padding8, 0, padding8, 0);
        button.setCompoundDrawablePadding((int) DensityUtils.dpToPx(context, 10));
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_edit, 0, 0, 0);
        button.setBackgroundResource(R.drawable.shape_0d334054_r6);

        return button;
    }

    // 创建点赞按钮
    private TextView createLikeButton(Context context) {

        // The text holds the like count; setSelected drives both the colour state list and the
        // selector icon.
        NumberTextView button = new NumberTextView(context);

        button.setId(R.id.btn_like);
        button.setTextColor(context.getResources().getColorStateList(R.color.btn_like));
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setCompoundDrawablePadding((int) DensityUtils.dpToPx(context, 6));
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_group_news_like, 0, 0, 0);

        return button;
    }

    // 创建点赞人显示
    private TextView createLikePeoplesView(Context context) {
        TextView textView = new TextView(context);

        textView.setId(R.id.tv_like_peoples);
        textView.setTextColor(0xff576b95);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding((int) DensityUtils.dpToPx(context, 8));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_likes_people, 0, 0, 0);

        return textView;
    }

    // 创建评论按钮
    private TextView createCommentButton(Context context) {

        NumberTextView button = new NumberTextView(context);

        button.setId(R.id.btn_comment);
        button.setTextColor(context.getResources().getColorStateList(R.color.btn_like));
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setCompoundDrawablePadding((int) DensityUtils.dpToPx(context, 6));
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_comment, 0, 0, 0);

        return button;
    }

    // 创建分享按钮
    private ImageView createShareButton(Context context) {
        // The icon is centred without scaling inside the 26dp by 32dp box the constraints give it.
        ImageButton button = new ImageButton(context);

        button.setId(R.id.btn_share);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageResource(R.drawable.icon_group_news_share);

        return button;
    }

    // 更新点赞人
    private void updateLikePeoples() {

        // A null bean, a null list and an empty list all hide the line.
        if (news == null || news.getDigList() == null || news.getDigList().size() == 0) {
            likePeoplesView.setVisibility(View.GONE);
            return;
        }
        if (likePeoplesView.getVisibility() != View.VISIBLE) {
            likePeoplesView.setVisibility(View.VISIBLE);
        }


        // Names are joined with "、", and each name is followed by its nickname in parentheses when
        // the nickname is non-empty. For example, liker A with no nickname and liker B with
        // nickname b give "A、B(b)".
        StringBuilder builder = new StringBuilder();

        boolean first = true;
        for (AuthorBean author : news.getDigList()) {
            if (first) {
                first = false;
            } else {
                builder.append("、");
            }
            builder.append(author.getName());
            if (!TextUtils.isEmpty(author.getNickname())) {
                builder.append("(");
                builder.append(author.getNickname());
                builder.append(")");
            }
        }

        likePeoplesView.setText(builder.toString());
    }

    // 开始分享
    private void share() {
        // The share request is keyed by the moment id; news is known non-null here because the
        // click handler checks it first.
        BaseRequest request = new ShareInfoRequest();
        request.put("momentId", news.getMomentId());

        subscriptions.add(
                DataLoader.load(request, new HttpCallback<ShareInfoBean>() {
                    @Override
                    public void onSucceed(ShareInfoBean shareInfo) {
                        // A null body is sent through onFailure, so it reaches the user through
                        // the same toast as any other error.
                        if (shareInfo == null) {
                            onFailure(404, "获取分享信息失败");
                            return;
                        }

                        // 打开分享确认弹窗
                        new ShareDialog(getContext(), R.style.DialogBottom, shareInfo, "10")
                                .show();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtil.show(getContext(), message);
                    }
                })
        );
    }

    // 隐藏评论输入框，互动按钮靠左排列
    public void applyCompactLayout() {
        DensityUtils.dpToPx(getContext(), 8);
        int padding12 = (int) DensityUtils.dpToPx(getContext(), 12);
        int itemHeight = (int) DensityUtils.dpToPx(getContext(), 32);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.setVisibility(R.id.btn_go_comment, GONE);

        constraintSet.constrainWidth(R.id.btn_like, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.btn_like, itemHeight);
        // The like button still refers to the hidden entry for its top.
        constraintSet.connect(R.id.btn_like, ConstraintSet.TOP, R.id.btn_go_comment, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_like, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);

        constraintSet.constrainWidth(R.id.btn_comment, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.btn_comment, itemHeight);
        constraintSet.connect(R.id.btn_comment, ConstraintSet.TOP, R.id.btn_like, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_comment, ConstraintSet.START, R.id.btn_like, ConstraintSet.END, (int) DensityUtils.dpToPx(getContext(), 10));
        constraintSet.connect(R.id.btn_comment, ConstraintSet.BOTTOM, R.id.btn_like, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainWidth(R.id.btn_share, (int) DensityUtils.dpToPx(getContext(), 26));
        constraintSet.constrainHeight(R.id.btn_share, itemHeight);
        constraintSet.connect(R.id.btn_share, ConstraintSet.TOP, R.id.btn_like, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_share, ConstraintSet.START, R.id.btn_comment, ConstraintSet.END, padding12);
        constraintSet.connect(R.id.btn_share, ConstraintSet.BOTTOM, R.id.btn_like, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainWidth(R.id.tv_like_peoples, 0);
        constraintSet.constrainHeight(R.id.tv_like_peoples, ConstraintSet.WRAP_CONTENT);
        // The liker line now hangs 12dp under the like button instead of under the hidden entry.
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.TOP, R.id.btn_like, ConstraintSet.BOTTOM, padding12);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
    }

    // 开始点赞
    public void like() {
        // The guard stops a second like from being counted, because like() is public and can be
        // called without going through the click toggle.
        if (news.getHasDig()) {
            return;
        }
        // The state is set before the request. Disabling clicks blocks a second tap until the
        // loader's setLoading callback runs.
        likeButton.setSelected(true);
        likeButton.setClickable(false);
        news.setHasDig(true);

        // The request targets the post author's child id and carries the moment id as the content.
        BaseRequest request = new LikeRequest("70005");
        request.put("toUserId", news.getChildId());
        request.put("contentId", news.getMomentId());
        subscriptions.add(
                DataLoader.load(request, new HttpCallback<String>() {

                    @Override
                    public void setLoading(boolean isLoading) {
                        // Clicks come back whenever the loader reports its loading state, whatever
                        // isLoading says.
                        likeButton.setClickable(true);
                    }

                    @Override
                    public void onSucceed(String data) {
                        // The count is raised locally instead of being read from the response: 4
                        // becomes 5, and the button shows "5".
                        news.setDigCount(news.getDigCount() + 1);
                        likeButton.setText(String.valueOf(news.getDigCount()));

                        // The current user is added with their nickname as the name and no
                        // nickname set, so the liker line shows them without parentheses; a null
                        // list is created first.
                        UserBean userBean = AccountManager.getInstance().getUser();
                        AuthorBean author = new AuthorBean();
                        author.setUserId(userBean.getUserId());
                        author.setName(userBean.getNickname());
                        if (news.getDigList() == null) {
                            news.setDigList(new ArrayList<>());
                        }
                        news.getDigList().add(author);
                        updateLikePeoples();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // Only the flag and the selected state are rolled back; the count and the
                        // list change only on success, so they need no undo.
                        likeButton.setSelected(false);
                        news.setHasDig(false);
                        ToastUtil.show(getContext(), message);
                    }
                }));
    }

    // 取消点赞
    private void unlike() {

        likeButton.setSelected(false);
        // As in like(), the state is changed before the request and clicks stay off until
        // setLoading.
        likeButton.setClickable(false);
        news.setHasDig(false);

        // Unlike sends only the content id, with no target user.
        BaseRequest request = new UnlikeRequest("70005");
        request.put("contentId", news.getMomentId());
        subscriptions.add(
                DataLoader.load(request, new HttpCallback<String>() {

                    @Override
                    public void setLoading(boolean isLoading) {
                        likeButton.setClickable(true);
                    }

                    @Override
                    public void onSucceed(String data) {
                        // The decrement stops at zero, so a count of 0 stays 0 instead of going
                        // negative.
                        if (news.getDigCount() > 0) {
                            news.setDigCount(news.getDigCount() - 1);
                        }
                        likeButton.setText(String.valueOf(news.getDigCount()));
                        if (news.getDigList() == null) {
                            news.setDigList(new ArrayList<>());
                        }
                        List<AuthorBean> list = news.getDigList();
                        Iterator<AuthorBean> iterator = list.iterator();

                        // Only the first entry whose userId equals the current user's id is
                        // removed, and the break stops the scan there.
                        String userId = AccountManager.getInstance().getUser().getUserId();
                        while (iterator.hasNext()) {
                            AuthorBean author = iterator.next();
                            if (author.getUserId().equals(userId)) {
                                iterator.remove();
                                break;
                            }
                        }
                        // The liker line is refreshed after the removal, so it hides once the last
                        // liker is gone.
                        updateLikePeoples();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // Restores the liked state because the server did not confirm the unlike.
                        likeButton.setSelected(true);
                        news.setHasDig(true);
                        ToastUtil.show(getContext(), message);
                    }
                }));
    }

    /**
     * Must run before the buttons do anything. The reference is kept rather than copied, so later
     * like and unlike callbacks change the caller's bean.
     */
    public void setData(GroupNewsBean newsBean) {
        news = newsBean;
        likeButton.setSelected(newsBean.getHasDig());
        likeButton.setText(String.valueOf(newsBean.getDigCount()));
        updateLikePeoples();
        commentButton.setText(String.valueOf(newsBean.getCommentCount()));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing disposes any pending requests. Clicks are re-enabled here in case a cleared
        // like or unlike never reached its setLoading callback, which would leave the button
        // disabled after a reattach.
        subscriptions.clear();
        likeButton.setClickable(true);
        super.onDetachedFromWindow();
    }
}
