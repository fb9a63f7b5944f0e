/*
 * Row with a user's avatar, display name and a follow button, which sends follow and unfollow
 * requests for the user given to setInfo. Each request carries the user's display id in a
 * displayFollowId header. On success it updates the bean's followed flag, redraws the button
 * through refreshFollowState and posts a NameFlagHolder event on the default EventBus for other
 * subscribers. Pending requests share one CompositeDisposable, which is cleared when the view
 * leaves the window.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.FollowRequest;
import app.account.UnfollowRequest;
import app.event.NameFlagHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

import com.ixrorel.promise.library.bean.UserBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class UserWidget extends ConstraintLayout {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public SubmitButton followButton;
    /**
     * Holds every request that has been started. It is cleared on detach, which disposes them.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only by setInfo. follow and unfollow return early while it is null.
     */
    public UserBean userBean;

    public UserWidget(Context context) {
        this(context, null, 0);
    }

    public UserWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void follow() {
        if (userBean == null) {
            return;
        }
        // The button is marked selected before the response arrives, and onFailure reverts it.
        followButton.setSelected(true);
        followButton.startLoading();
        BaseRequest request = new FollowRequest(true);
        request.addHeader("displayFollowId", userBean.getDisplayId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int totalTime) {
                // The loading indicator stops when the request reports onStart, not when it
                // completes.
                followButton.stopLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean data) {
                userBean.setHasFlow(true);
                refreshFollowState();
                // Tells other subscribers that this display id is now followed.
                EventBus.getDefault().post(new NameFlagHolder(userBean.getDisplayId(), true));
            }

            @Override
            public void onFailure(int code, String message) {
                followButton.setSelected(false);
            }
        }));
    }

    /**
     * Expects userBean to be set. It reads the followed flag, lets shouldSkipFollowUpdate veto the
     * update, then sets the selected state and the label from the flag.
     */
    public void refreshFollowState() {
        if (shouldSkipFollowUpdate(userBean.isHasFlow()))return;
        followButton.setSelected(userBean.isHasFlow());
        if (userBean.isHasFlow()) {
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }

    }

    /**
     * Hook that returns false here, so the button is always updated. A subclass can override it to
     * leave the button unchanged for a given state.
     */
    public boolean shouldSkipFollowUpdate(boolean hasFlow){
        return false;
    }

    public void unfollow() {
        if (userBean == null) {
            return;
        }
        // Unlike follow, the selected state is not changed up front. It changes only through
        // refreshFollowState on success, and a failure leaves the button as it was.
        followButton.startLoading();
        BaseRequest request = new UnfollowRequest(true);
        request.addHeader("displayFollowId", userBean.getDisplayId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int totalTime) {
                followButton.stopLoading();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean data) {
                userBean.setHasFlow(false);
                refreshFollowState();
                EventBus.getDefault().post(new NameFlagHolder(userBean.getDisplayId(), false));
            }

            @Override
            public void onFailure(int code, String message) {

            }

        }));
    }

    @Override
    public void onDetachedFromWindow() {
        // clear disposes the requests but keeps the container usable, so new requests can be added
        // after the view is reattached.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    public void setInfo(UserBean playerInfo) {
        // A null user is ignored, and the previous user and contents stay shown.
        if (playerInfo == null) {
            return;
        }
        userBean = playerInfo;
        // Without an avatar, the image view keeps whatever it showed before.
        if (playerInfo.getAvatar() != null) {
            avatarView.setImageURI(playerInfo.getAvatar().getUrl());
        }
        nameView.setText(playerInfo.getDisplayName());
        refreshFollowState();
    }
}
