/*
 * Follow button for feed items that shows and toggles whether the current user follows an author.
 * setUser stores the author and paints the state. A tap sends a follow or unfollow request, and on
 * success posts a NameFlagHolder event with the author's display id and new flag. Every attached
 * instance, the sender included, receives that event and syncs its own user when the id matches,
 * so several buttons for one author stay in step. Event bus registration and pending requests are
 * both tied to the window attach and detach cycle.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.view.SubmitButton;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.NameFlagHolder;

import org.greenrobot.eventbus.ThreadMode;

import app.account.FollowRequest;
import app.account.UnfollowRequest;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import androidx.core.content.ContextCompat;

/**
 * Feed流关注按钮。
 */
public class ItemFollowButton extends SubmitButton {

    /**
     * Null until setUser is given a non-null author. Click handling, follow, unfollow and event
     * handling all return early while it is null.
     */
    public UserBean user;

    public CompositeDisposable disposables = new CompositeDisposable();

    public ItemFollowButton(Context context) {
        this(context, null);
    }

    public ItemFollowButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemFollowButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Appearance is fixed in code; the selected state drives the followed look through the
        // background drawable and the colour state list.
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setBackgroundResource(R.drawable.btn_item_follow);
        setTextColor(ContextCompat.getColorStateList(context, R.color.btn_item_follow));
        setOnClickListener(this::onFollowButtonClick);
    }

    /**
     * A null author hides the button but keeps its layout space, since INVISIBLE is used rather
     * than GONE.
     */
    public void setUser(UniversityAuthorBean authorBean) {
        if (authorBean == null) {
            // 不显示
            setVisibility(INVISIBLE);
            return;
        }
        // When nested author info is present, its display name is copied onto the bean before the
        // bean is stored.
        if (authorBean.getAuthorInfo() != null) {
            authorBean.setDisplayName(authorBean.getAuthorInfo().getDisplayName());
        }
        this.user = authorBean;
        refreshFollowState();
        setVisibility(VISIBLE);
    }

    /**
     * 刷新关注状态。
     */
    public final void refreshFollowState() {
        // Requires a non-null user. Both the text and the selected state come from the single
        // hasFlow flag.
        setSelected(user.isHasFlow());
        if (user.isHasFlow()) {
            setText("已关注");
        } else {
            setText("关注");
        }
    }

    /**
     * 关注事件处理。
     *
     * @param v 被点击的视图
     */
    private void onFollowButtonClick(View v) {
        if (user == null) {
            return;
        }

        if (user.isHasFlow()) {
            unfollow();
        } else {
            follow();
        }
    }

    /**
     * 取消关注。
     */
    public void unfollow() {
        if (user == null) {
            return;
        }
        BaseRequest unfollowRequest = new UnfollowRequest(true);
        unfollowRequest.addHeader("displayFollowId", user.getDisplayId());
        disposables.add(HttpTool.requestWithCallback(unfollowRequest, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int totalByte) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean data) {
                // 刷新关注状态
                refreshFollowState();
                user.setHasFlow(false);
                // The broadcast lets other buttons showing the same author switch to not followed.
                EventBus.getDefault().post(new NameFlagHolder(user.getDisplayId(), false));
            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

    /**
     * 关注。
     */
    public void follow() {
        if (user == null) {
            return;
        }
        BaseRequest followRequest = new FollowRequest(true);
        followRequest.addHeader("displayFollowId", user.getDisplayId());
        disposables.add(HttpTool.requestWithCallback(followRequest, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int totalByte) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean data) {
                // The flag is set before refreshing so the button shows 已关注 at once; the event
                // then updates other instances.
                user.setHasFlow(true);
                refreshFollowState();
                // 发布事件
                EventBus.getDefault().post(new NameFlagHolder(user.getDisplayId(), true));
            }

            @Override
            public void onFailure(int code, String message) {
                setSelected(false);
            }
        }));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so detached buttons receive no follow events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending requests are disposed and the subscriber is removed, matching the registration
        // done in onAttachedToWindow.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 接收关注事件。
     *
     * @param nameFlagHolder 用户关注状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUser(NameFlagHolder nameFlagHolder) {
        if (user == null) {
            return;
        }
        // Matching is by display id string. The event's name must be non-null because equals is
        // called on it.
        if (nameFlagHolder.getName().equals(user.getDisplayId())) {
            user.setHasFlow(nameFlagHolder.isFlag());
            refreshFollowState();
        }
    }
}
