/*
 * Keeps a user widget's author data in step with follow and unfollow events. While attached to a
 * window, it listens on the default EventBus for NameFlagHolder events. When an event names this
 * author's display id, it updates the bean's follow flag and follow count and calls
 * refreshFollowState. Events are ignored until setInfo has stored a bean.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.widgets.UserWidget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.NameFlagHolder;

import org.greenrobot.eventbus.ThreadMode;

public class AuthorWidget extends UserWidget {

    public UniversityAuthorBean author;

    public AuthorWidget(Context context) {
        this(context, null, 0);
    }

    public AuthorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so only widgets currently on screen
        // receive follow events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUser(NameFlagHolder holder) {
        if (author == null)
            return;
        // Example: an event with flag true and a follow count of 10 sets the count to 11; flag
        // false sets it to 9.
        if (holder.getName().equals(author.getDisplayId())) {
            author.setHasFlow(holder.isFlag());
            if (holder.isFlag()) {
                author.setFollowCount(author.getFollowCount() + 1);
            } else {
                author.setFollowCount(author.getFollowCount() - 1);
            }
            refreshFollowState();
        }
    }

    public void setInfo(UniversityAuthorBean bean) {
        if (bean == null)
            return;
        this.author = bean;
        // The nested author info's name is copied onto the bean's display name before the bean is
        // passed to the base setInfo.
        if (author.getAuthorInfo() != null)
            this.author.setDisplayName(author.getAuthorInfo().getName());
        super.setInfo(bean);
    }

}
