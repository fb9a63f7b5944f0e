/*
 * Shows the author header for university content on top of AuthorWidget: it inflates the avatar,
 * name, description and follow button views into the base fields. bindAuthor hands the author to
 * the base setInfo, shows a relative update time and makes avatar taps open AdultActivity with the
 * author's display id. The follow button calls unfollow or follow depending on isHasFlow.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;

public class NormalAuthorWidget extends AuthorWidget {

    public TextView descriptionView;
    // click author
    public class AuthorClickListener implements OnClickListener {

        public UniversityAuthorBean author;

        public AuthorClickListener(UniversityAuthorBean author) {
            this.author = author;
        }

        @Override
        public void onClick(View view) {
            if (author == null) {
                return;
            }
            // 去往用户主页
            Intent intent = new Intent(getContext(), AdultActivity.class);
            // The profile screen receives the display id under the key "userId".
            intent.putExtra(
                    "userId",
                    author.getDisplayId()
            );
            getContext().startActivity(intent);
        }
    }

    public NormalAuthorWidget(Context context) {
        this(context, null, 0);
    }

    public NormalAuthorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalAuthorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_university_author, this);

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        descriptionView = findViewById(R.id.tv_description);
        followButton = findViewById(R.id.btn_follow);

        followButton.setOnClickListener(this::onFollowClick);
    }

    // 点击事件
    private void onFollowClick(View view) {
        // author comes from the base class, and taps before any bind are ignored.
        if (author == null) {
            return;
        }
        if (author.isHasFlow()) {
            // 取消关注
            unfollow();
        } else {
            // 关注
            follow();
        }
    }

    public void bindAuthor(UniversityAuthorBean author, long updateTime) {
        super.setInfo(author);
        // An updateTime of 0 or less leaves the description text unchanged.
        if (updateTime > 0) {
            descriptionView.setText(
                    TimeUtils.formatRelativeTime(updateTime)
            );
        }
        // A null author does not touch the avatar's click listener.
        if (author != null) {
            avatarView.setOnClickListener(new AuthorClickListener(author));
        }
    }
}
