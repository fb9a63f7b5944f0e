/*
 * Teacher card built on UserWidget. It inflates its own layout into the inherited avatar, name and
 * follow-button fields and adds a description line showing the teacher's role name. Clicking the
 * follow button switches between follow and unfollow.
 */
package com.ixrorel.promise.widgets.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.TeacherBean;
import com.ixrorel.promise.widgets.UserWidget;

public class TeacherWidget extends UserWidget {

    public TextView descriptionText;

    public TeacherWidget(Context context) {
        this(context, null);
    }

    public TeacherWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.widget_course_teacher, this);

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        descriptionText = findViewById(R.id.tv_description);
        followButton = findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this::onFollowClick);
    }

    public void setInfo(TeacherBean teacher) {
        // A null teacher is ignored, and the previous content stays.
        if (teacher == null)
            return;
        super.setInfo(teacher);
        descriptionText.setText(teacher.getRoleName());
    }

    private void onFollowClick(View view) {
        if (userBean == null)
            return;
        // Unfollows when the bound user is already followed and follows otherwise; a click with no
        // user bound does nothing.
        if (userBean.isHasFlow())
            unfollow();
        else
            follow();
    }

    @Override
    public boolean shouldSkipFollowUpdate(boolean isFollowed) {
        // Followed teachers have no follow button; the method returns true in both cases.
        followButton.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
        return true;
    }
}
