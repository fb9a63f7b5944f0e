/*
 * Header view for an author profile that inflates its own layout and fills it from a
 * UniversityAuthorBean. setAuthorBean shows the avatar, name, description, tag and the article and
 * fan counts with a styled suffix, then sets up the follow button. follow and unfollow send a
 * request carrying the author's display id in a "displayFollowId" header. On success they flip
 * hasFlow on the shared bean, redraw the button and post a NameFlagHolder so other subscribers can
 * update. As an OffsetListener the view also moves vertically with the reported scroll offset.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import ui.scroll.OffsetListener;
import app.event.NameFlagHolder;
import app.display.NumberFormatter;
import app.account.FollowRequest;
import app.account.UnfollowRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class AuthorHeadWidget extends FrameLayout implements OffsetListener {
    public UniversityAuthorBean authorBean;
    public SimpleDraweeView avatarView;
    public TextView authorNameView;
    public TextView descView;
    public TextView articleNumberView;
    public TextView fansNumberView;
    public SubmitButton followButton;
    public TextView tagView;

    public AuthorHeadWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AuthorHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_author_head, this, true);
        avatarView = findViewById(R.id.iv_avatar);
        authorNameView = findViewById(R.id.tv_author_name);
        followButton = findViewById(R.id.btn_follow);
        descView = findViewById(R.id.tv_author_desc);
        articleNumberView = findViewById(R.id.tv_article_number);
        fansNumberView = findViewById(R.id.tv_fans_number);
        tagView = findViewById(R.id.tv_author_tag);
    }

    /**
     * A null bean is stored but nothing is redrawn, so the views keep whatever they showed before.
     */
    public void setAuthorBean(UniversityAuthorBean authorBean) {
        this.authorBean = authorBean;
        if (authorBean == null)
            return;
        if (authorBean.getAvatar() != null) {
            avatarView.setImageURI(authorBean.getAvatar().getUrl());
        }
        if (authorBean.getAuthorInfo() != null) {
            authorNameView.setText(authorBean.getAuthorInfo().getName());
            if (TextUtils.isEmpty(authorBean.getAuthorInfo().getDescription())){
                descView.setVisibility(GONE);
            } else {
                descView.setVisibility(VISIBLE);
                // The "%s" format passes the description through unchanged.
                descView.setText(String.format(Locale.CHINA, "%s", authorBean.getAuthorInfo().getDescription()));
            }
            tagView.setText(authorBean.getAuthorInfo().getTag());
        }

        // The spans cover the last three characters, which are the space and the two-character
        // suffix. For example, if formatCompact gives "12", the text "12 文章" has length 5, and
        // characters 2 to 5 get the parsed color and a 13dp size while the number keeps the view's
        // own style.
        SpannableString articleCountText = new SpannableString(NumberFormatter.formatCompact(authorBean.getContentCount()) + " 文章");
        articleCountText.setSpan(new ForegroundColorSpan(Color.parseColor("#80334054")),
                articleCountText.length() - 3,
                articleCountText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        articleCountText.setSpan(new AbsoluteSizeSpan(13,true),
                articleCountText.length() - 3,
                articleCountText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        articleNumberView.setText(articleCountText);

        // Same styling as the article count, applied to the fan suffix.
        SpannableString fansCountText = new SpannableString(NumberFormatter.formatCompact(authorBean.getFansCount()) + " 粉丝");
        fansCountText.setSpan(new ForegroundColorSpan(Color.parseColor("#80334054")),
                fansCountText.length() - 3,
                fansCountText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fansCountText.setSpan(new AbsoluteSizeSpan(13,true),
                fansCountText.length() - 3,
                fansCountText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        fansNumberView.setText(fansCountText);
        updateFollowButton();
    }

    /**
     * Needs a non-null authorBean: setAuthorBean returns before reaching it on null, and the
     * callbacks run only after follow or unfollow has checked the bean. The click listener is set
     * again on each call and reads hasFlow at click time to choose between follow and unfollow.
     */
    private void updateFollowButton() {
        followButton.setSelected(authorBean.isHasFlow());
        if (authorBean.isHasFlow()) {
            followButton.setText("已关注");
        } else {
            followButton.setText("关注");
        }
        followButton.setOnClickListener(v -> {
            if (authorBean.isHasFlow()) {
                unfollow();
            } else {
                follow();
            }
        });
    }

    /**
     * 关注
     */
    public void follow() {
        if (authorBean == null) {
            return;
        }
        // The button is selected before the request. onFailure reverts only the selection, and the
        // text stays unchanged.
        followButton.setSelected(true);
        followButton.startLoading();
        BaseRequest request = new FollowRequest(true);
        request.addHeader(
                "displayFollowId",
                authorBean.getDisplayId());
        // The loading state ends in onProgress, not in onSuccess or onFailure.
        HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                authorBean.setHasFlow(true);
                updateFollowButton();
                EventBus.getDefault().post(new NameFlagHolder(authorBean.getDisplayId(), true));
            }

            @Override
            public void onFailure(int code, String message) {
                followButton.setSelected(false);
            }

            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int state) {
                followButton.stopLoading();
            }
        });
    }

    /**
     * 取消关注
     */
    public void unfollow() {
        if (authorBean == null) {
            return;
        }
        // Unlike follow, the selection is not changed before the request, and onFailure leaves the
        // button as it is.
        followButton.startLoading();
        BaseRequest request = new UnfollowRequest(true);
        request.addHeader(
                "displayFollowId",
                authorBean.getDisplayId());
        HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                authorBean.setHasFlow(false);
                updateFollowButton();
                EventBus.getDefault().post(new NameFlagHolder(authorBean.getDisplayId(), false));
            }

            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int state) {
                followButton.stopLoading();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    public void onOffsetReset(int offset) {
        // onOffsetReset moves the header down by the offset, and onOffsetChanged moves it up.
        setTranslationY(offset);
    }

    @Override
    public void onOffsetChanged(int offset) {
        setTranslationY(-offset);
    }
}
