/*
 * Builds the interaction bar of a group news item in code: a "说点什么" input-style button, like and
 * comment counters and a share icon on one 32dp row, with a teacher-review card and a wrapping
 * likes area stacked beneath it. One ConstraintSet, applied at the end of the constructor,
 * positions all of them. The like button, comment button and likes layout go into fields inherited
 * from GroupNewsInteractionBaseWidget, while the review card stays in this class. Reviews are
 * shown one at a time: setTeacherReviews binds the head of the list, and an event from the card
 * drops that head and rebinds, so the next review appears.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.NumberTextView;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import androidx.annotation.Nullable;

import java.util.List;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

/**
 * 动态列表项互动控件
 */

public class GroupNewsInteractionItemWidget extends GroupNewsInteractionBaseWidget {

    public TeacherReviewsItemWidget reviewsWidget;

    /**
     * Kept by reference: removeFirstReview removes items from this same list object, so the
     * caller's list is changed in place and must support remove.
     */
    public List<TeacherReviewsBean> teacherReviews;

    public GroupNewsInteractionItemWidget(Context context) {
        this(context, null, 0);
    }

    public GroupNewsInteractionItemWidget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GroupNewsInteractionItemWidget(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        int space12 = DensityUtils.dpToPxInt(context, 12);
        int space32 = DensityUtils.dpToPxInt(context, 32);
        Button goCommentButton = createGoCommentButton(context);
        likeButton = createLikeButton(context);
        commentButton = createCommentButton(context);
        ImageView shareButton = createShareButton(context);
        reviewsWidget = createReviewsWidget(context);
        likesLayout = createLikePeoplesLayout(context);
        // Views are added before the ConstraintSet is built and applied, and the set finds them
        // only by id, so each id given in a create method must match the ids used below.
        addView(goCommentButton);
        addView(likeButton);
        addView(commentButton);
        addView(shareButton);
        addView(reviewsWidget);
        addView(likesLayout);

        setButtonClick(shareButton);
        reviewsWidget.setMediaClickListener(this::dispatchMediaClick);
        // Any event from the card advances to the next review; the int it passes is ignored.
        reviewsWidget.setOnEventListener(this::removeFirstReview);

        // 边：3 上，4 下，6 起始，7 结束；0 表示父布局。宽高：0 按约束填充，-2 自适应
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        // Width 0 with both start and end connected makes the input button stretch over all space
        // left of the like counter, so the counters keep their natural widths and the button takes
        // the rest.
        constraintSet.constrainWidth(R.id.btn_go_comment, 0);
        constraintSet.constrainHeight(R.id.btn_go_comment, space32);
        constraintSet.connect(R.id.btn_go_comment, 6, 0, 6, 0);
        constraintSet.connect(R.id.btn_go_comment, 3, 0, 3, 0);
        constraintSet.connect(R.id.btn_go_comment, 7, R.id.btn_like, 6, space12);

        constraintSet.constrainWidth(R.id.btn_like, -2);
        constraintSet.constrainHeight(R.id.btn_like, space32);
        constraintSet.connect(R.id.btn_like, 3, R.id.btn_go_comment, 3, 0);
        constraintSet.connect(R.id.btn_like, 7, R.id.btn_comment, 6, space12);
        constraintSet.connect(R.id.btn_like, 4, R.id.btn_go_comment, 4, 0);

        constraintSet.constrainWidth(R.id.btn_comment, -2);
        constraintSet.constrainHeight(R.id.btn_comment, space32);
        constraintSet.connect(R.id.btn_comment, 3, R.id.btn_go_comment, 3, 0);
        constraintSet.connect(R.id.btn_comment, 7, R.id.btn_share, 6, DensityUtils.dpToPxInt(getContext(), 10));
        constraintSet.connect(R.id.btn_comment, 4, R.id.btn_go_comment, 4, 0);

        // The share icon is the one fixed-width control, pinned to the parent's top-end corner;
        // the row is chained leftward from it: comment before share (10dp gap), like before
        // comment, input button before like (12dp gaps).
        constraintSet.constrainWidth(R.id.btn_share, DensityUtils.dpToPxInt(context, 26));
        constraintSet.constrainHeight(R.id.btn_share, space32);
        constraintSet.connect(R.id.btn_share, 3, 0, 3, 0);
        constraintSet.connect(R.id.btn_share, 7, 0, 7, 0);

        constraintSet.constrainWidth(R.id.widget_reviews, 0);
        constraintSet.constrainHeight(R.id.widget_reviews, -2);
        // The card sits 12dp below the input row and spans the full width; when setTeacherReviews
        // makes it GONE, ConstraintLayout collapses it so the likes area moves up under the row.
        constraintSet.connect(R.id.widget_reviews, 3, R.id.btn_go_comment, 4, space12);
        constraintSet.connect(R.id.widget_reviews, 6, 0, 6, 0);
        constraintSet.connect(R.id.widget_reviews, 7, 0, 7, 0);

        // tv_like_peoples is the id that createLikePeoplesLayout gives the FlexboxLayout, so these
        // constraints place that layout: full width, under the card, and tied to the parent
        // bottom.
        constraintSet.constrainWidth(R.id.tv_like_peoples, 0);
        constraintSet.constrainHeight(R.id.tv_like_peoples, -2);
        constraintSet.connect(R.id.tv_like_peoples, 3, R.id.widget_reviews, 4, space12);
        constraintSet.connect(R.id.tv_like_peoples, 6, 0, 6, 0);
        constraintSet.connect(R.id.tv_like_peoples, 7, 0, 7, 0);
        constraintSet.connect(R.id.tv_like_peoples, 4, 0, 4, 0);

        constraintSet.applyTo(this);
    }

    public final Button createGoCommentButton(Context context) {
        int space8 = DensityUtils.dpToPxInt(context, 8);
        Button button = new Button(context);
        button.setId(R.id.btn_go_comment);
        button.setText("说点什么");
        button.setTextColor(0x4d334054);
        button.setTextSize(13);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(space8, 0, space8, 0);
        button.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 10));
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_edit, 0, 0, 0);
        button.setBackgroundResource(R.drawable.shape_color_334054_a05_r6);
        return button;
    }

    /**
     * Text colour comes from a colour state list and the icon from a selector, so both follow the
     * view's drawable state rather than being swapped in code here.
     */
    public final TextView createLikeButton(Context context) {
        NumberTextView textView = new NumberTextView(context);
        textView.setId(R.id.btn_like);
        textView.setTextColor(context.getResources().getColorStateList(R.color.btn_like));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 6));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_group_news_like, 0, 0, 0);
        return textView;
    }

    public final TextView createCommentButton(Context context) {
        NumberTextView textView = new NumberTextView(context);
        textView.setId(R.id.btn_comment);
        textView.setTextColor(context.getResources().getColorStateList(R.color.btn_like));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 6));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_comment, 0, 0, 0);
        return textView;
    }

    /**
     * Sized 26dp by 32dp by the constraints; CENTER draws the icon unscaled in the middle of that
     * box.
     */
    public final ImageView createShareButton(Context context) {
        ImageButton button = new ImageButton(context);
        button.setId(R.id.btn_share);
        button.setContentDescription("分享");
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setImageResource(R.drawable.icon_group_news_share);
        return button;
    }

    public final TeacherReviewsItemWidget createReviewsWidget(Context context) {
        TeacherReviewsItemWidget reviewsItemWidget = new TeacherReviewsItemWidget(context);
        reviewsItemWidget.setId(R.id.widget_reviews);
        reviewsItemWidget.setBackgroundResource(R.drawable.shape_bg_widget_teacher_reviews_display);
        return reviewsItemWidget;
    }

    public final TextView createLikePeoplesText(Context context) {
        TextView textView = new TextView(context);
        textView.setId(R.id.tv_like_peoples);
        textView.setTextColor(0xff576b95);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 8));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_likes_people, 0, 0, 0);
        return textView;
    }

    /**
     * WRAP lets the children of the likes area flow onto new lines when they exceed its width.
     */
    public final FlexboxLayout createLikePeoplesLayout(Context context) {
        FlexboxLayout flexboxLayout = new FlexboxLayout(context);
        flexboxLayout.setId(R.id.tv_like_peoples);
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        return flexboxLayout;
    }

    @Override
    public void setPlayer(SinglePlayer player) {
        reviewsWidget.setPlayer(player);
    }

    @Override
    public void setTeacherReviews(@Nullable List<TeacherReviewsBean> data) {
        teacherReviews = data;
        // Null and empty lists are treated alike: the card is hidden and nothing is bound. With
        // three reviews only element 0 is bound; the rest wait until removeFirstReview drops the
        // head.
        boolean show = data != null && data.size() > 0;
        reviewsWidget.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            reviewsWidget.bindReview(0, data.get(0));
        }
    }

    private void dispatchMediaClick(View widget, int index, int type) {
        if (mediaClickListener != null) {
            mediaClickListener.onMediaClick(widget, index, type);
        }
    }

    private void removeFirstReview(int which) {
        // Trace: with reviews [A, B], one event removes A and binds B; a second removes B, leaving
        // an empty list, and the call below hides the card. The size check keeps a null or already
        // empty list untouched.
        if (CollectionUtils.sizeOf(teacherReviews) > 0) {
            teacherReviews.remove(0);
        }
        // Rebinding runs even when nothing was removed, so the card's visibility is re-synced with
        // the list in every case.
        setTeacherReviews(teacherReviews);
    }

}
