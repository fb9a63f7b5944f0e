/*
 * Author row for a live page. It inflates its own layout and fills the avatar, name and
 * follow-button fields inherited from AuthorWidget. A tap on the follow button chooses unfollow or
 * follow from the author's current flag. When shouldSkipFollowUpdate gets true, it hides the
 * follow button with an animated transition and stretches the name to the parent's end.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import com.ixrorel.promise.R;

import app.dimen.DensityUtils;

/**
 * 直播信息
 */
public class LiveAuthorWidget extends AuthorWidget {

    public LiveAuthorWidget(Context context) {
        this(context, null);
    }

    public LiveAuthorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveAuthorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_university_live_author, this);

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        followButton = findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this::onFollowButtonClick);
    }

    /**
     * 关注事件处理。
     *
     * @param v 被点击的视图
     */
    private void onFollowButtonClick(View v) {
        if (author == null) {
            return;
        }
        if (author.isHasFlow()) {
            unfollow();
        } else {
            follow();
        }
    }

    @Override
    public boolean shouldSkipFollowUpdate(boolean followState) {
        // Cloning copies the current constraints, so only the button's visibility and the name's
        // end edge change; the name then ends 14dp from the parent's end instead of at the button.
        // Returns true only in that case; otherwise it returns false and changes nothing.
        if (followState) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.setVisibility(R.id.btn_follow, View.GONE);
            // 7 = 结束边，0 = 父布局
            constraintSet.connect(R.id.tv_name, 7, 0, 7, DensityUtils.dpToPxInt(getContext(), 14));

            // beginDelayedTransition must run before applyTo so that the layout change is
            // animated.
            TransitionManager.beginDelayedTransition(this);
            constraintSet.applyTo(this);
            return true;
        }
        return false;
    }
}
