/*
 * Fills the info block of a video page from a feed video bean. It sets the title, prefixed with a
 * drawn badge when the video belongs to a collection, the author's name and avatar, and a follow
 * button bound to the author. A static field shares one badge drawable across all instances; the
 * first constructor creates it with a fixed label and a 36 by 22 dp bound. Each title wraps it in
 * a VerticalDrawableSpan with a 4 dp corner radius.
 */
package com.ixrorel.promise.widgets.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.widgets.university.ItemFollowButton;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import codec.MessageCodec;

import app.dimen.DensityUtils;
import app.span.TextBadgeDrawable;
import app.span.VerticalDrawableSpan;

/**
 * 视频播放页面的信息
 */
public class ItemPlayerVideoInfoWidget extends ConstraintLayout {

    public final TextView titleView;
    public final SimpleDraweeView avatarView;
    public final TextView fromView;
    public ItemFollowButton followButton;

    public final float cornerRadius;
    /**
     * Static and created once, so later instances reuse the same drawable, and the first
     * instance's Context fixes its pixel size.
     */
    public static Drawable tagDrawable;

    public ItemPlayerVideoInfoWidget(@NonNull Context context) {
        this(context, null);
    }

    public ItemPlayerVideoInfoWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPlayerVideoInfoWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_item_player_video_info, this);
        titleView = findViewById(R.id.tv_title);
        avatarView = findViewById(R.id.iv_avatar);
        fromView = findViewById(R.id.tv_from);
        followButton = findViewById(R.id.btn_follow);

        cornerRadius = DensityUtils.dpToPx(context, 4.0F);
        if (tagDrawable == null) {
            tagDrawable = new TextBadgeDrawable(
                    "合集",
                    0xffff9331,
                    DensityUtils.dpToPx(context, 12.0F),
                    0x1aff9331
            );
            tagDrawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxInt(context, 36), DensityUtils.dpToPxInt(context, 22)));
        }
    }

    public void setInfo(UniversityFeedVideoBean videoBean) {
        CharSequence title = videoBean.getTitle();
        // A collectionId above 0 adds the badge; 0 or below shows the plain title.
        if (videoBean.getCollectionId() > 0) {
            title = buildTitleWithTag(videoBean.getTitle());
        }
        titleView.setText(title);
        fromView.setText(getAuthorName(videoBean.getAuthor()));
        avatarView.setImageURI(getAvatarUrl(videoBean.getAuthor()));
        // The follow button receives the author as is, even when it is null.
        followButton.setUser(videoBean.getAuthor());
    }

    public String getAvatarUrl(UniversityAuthorBean authorBean) {
        if (authorBean != null && authorBean.getAvatar() != null) {
            return authorBean.getAvatar().getUrl();
        }
        // With no author or no avatar, setImageURI gets an empty string instead of null.
        return "";
    }

    /**
     * Same fallback order as the bottom player: the authorInfo name, then the author's name, then
     * the fixed label when there is no author.
     */
    public CharSequence getAuthorName(UniversityAuthorBean authorBean) {
        if (authorBean == null) {
            return "讲师";
        }
        if (authorBean.getAuthorInfo() == null) {
            return authorBean.getName();
        }
        return authorBean.getAuthorInfo().getName();
    }

    /**
     * 构建标签
     *
     * @param title 标题
     * @return 结果
     */
    public final CharSequence buildTitleWithTag(String title) {
        // Two spaces lead the title: the first is replaced by the badge span, and the second
        // leaves a gap before the text.
        SpannableString spannableString = new SpannableString(MessageCodec.concat("  ", title));

        if (tagDrawable != null) {
            VerticalDrawableSpan playSpan = new VerticalDrawableSpan(
                    tagDrawable,
                    cornerRadius
            );
            // The span covers index 0 to 1 only, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
            // at its edges out of the span.
            spannableString.setSpan(playSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
