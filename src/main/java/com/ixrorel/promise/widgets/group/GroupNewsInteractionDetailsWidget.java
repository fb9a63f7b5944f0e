/*
 * A concrete version of the interaction row that builds all of its views in code: like and comment
 * counters, a share icon, a teacher review list and a wrapping row of liker names. One
 * ConstraintSet in the constructor places them. setTeacherReviews fills the review list with
 * TeacherReviewsItemWidget rows separated by thin lines. Each row gets the current player, sends
 * media taps to the base class listener, and can ask for its review to be removed, which deletes
 * it from the stored list and rebuilds every row.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.NumberTextView;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import androidx.annotation.Nullable;

import java.util.List;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

/**
 * 群动态的交互组件
 */
public class GroupNewsInteractionDetailsWidget extends GroupNewsInteractionBaseWidget {

    /**
     * The same list object last passed to setTeacherReviews; removeReview deletes from it in place
     * and then re-renders it.
     */
    public List<TeacherReviewsBean> teacherReviews;
    public LinearLayout reviewsContainer;
    /**
     * Copied into each review row only when the row is created, so calling setPlayer after the
     * reviews are rendered does not reach existing rows.
     */
    public SinglePlayer player;


    public GroupNewsInteractionDetailsWidget(Context context) {
        this(context, null, 0);
    }

    public GroupNewsInteractionDetailsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupNewsInteractionDetailsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 间距
        int paddingPx = DensityUtils.dpToPxInt(context, 12);
        // 图标大小
        int iconSize = DensityUtils.dpToPxInt(context, 32);

        // The base class fields are assigned here because its setData, setButtonClick and detach
        // code use them directly. The ids set inside the create methods are the keys the
        // ConstraintSet below uses.
        likeButton = createLikeButton(context);
        commentButton = createCommentButton(context);
        ImageView shareButton = createShareButton(context);
        likesLayout = createLikesLayout(context);
        reviewsContainer = new LinearLayout(context);
        reviewsContainer.setId(R.id.reviews_container);
        reviewsContainer.setOrientation(LinearLayout.VERTICAL);
        reviewsContainer.setBackgroundResource(R.drawable.shape_bg_widget_teacher_reviews_display);
        // Hidden at start. setTeacherReviews shows it when there are reviews and hides it
        // otherwise.
        reviewsContainer.setVisibility(GONE);

        addView(likeButton);
        addView(commentButton);
        addView(shareButton);
        addView(reviewsContainer);
        addView(likesLayout);

        // Runs after likeButton is assigned, since setButtonClick attaches a listener to it.
        setButtonClick(shareButton);

        // Layout: the like button sits at the top left, the comment button is 10dp to its right,
        // and the share button is 12dp beyond that, all with the same top and bottom. Below them
        // come the full-width reviews box and then the full-width likers row, 12dp apart. The
        // likers row's bottom is pinned to the parent.
        ConstraintSet constraintSet = new ConstraintSet();
        // 点赞
        constraintSet.constrainWidth(R.id.btn_like, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.btn_like, iconSize);
        constraintSet.connect(R.id.btn_like, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_like, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        // 评论
        constraintSet.constrainWidth(R.id.btn_comment, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(R.id.btn_comment, iconSize);
        constraintSet.connect(R.id.btn_comment, ConstraintSet.TOP, R.id.btn_like, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_comment, ConstraintSet.START, R.id.btn_like, ConstraintSet.END, DensityUtils.dpToPxInt(getContext(), 10));
        constraintSet.connect(R.id.btn_comment, ConstraintSet.BOTTOM, R.id.btn_like, ConstraintSet.BOTTOM, 0);
        // 分享
        constraintSet.constrainWidth(R.id.btn_share, DensityUtils.dpToPxInt(getContext(), 26));
        constraintSet.constrainHeight(R.id.btn_share, iconSize);
        constraintSet.connect(R.id.btn_share, ConstraintSet.TOP, R.id.btn_like, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.btn_share, ConstraintSet.START, R.id.btn_comment, ConstraintSet.END, paddingPx);
        constraintSet.connect(R.id.btn_share, ConstraintSet.BOTTOM, R.id.btn_like, ConstraintSet.BOTTOM, 0);
        // 老师评论
        constraintSet.constrainWidth(R.id.reviews_container, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.reviews_container, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.connect(R.id.reviews_container, ConstraintSet.TOP, R.id.btn_like, ConstraintSet.BOTTOM, paddingPx);
        constraintSet.connect(R.id.reviews_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.reviews_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        // 喜欢列表
        constraintSet.constrainWidth(R.id.tv_like_peoples, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.tv_like_peoples, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.TOP, R.id.reviews_container, ConstraintSet.BOTTOM, paddingPx);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.tv_like_peoples, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // 约束布局
        constraintSet.applyTo(this);

    }

    /**
     * Only delegates to the base like().
     */
    @Override
    public void like() {
        super.like();
    }

    @Override
    public void setPlayer(SinglePlayer player) {
        this.player = player;
    }

    @Override
    public void setTeacherReviews(@Nullable List<TeacherReviewsBean> teacherReviews) {
        this.teacherReviews = teacherReviews;

        // Old rows are removed before the empty check, so an empty or null list also clears the
        // rows it replaces.
        if (reviewsContainer.getChildCount() > 0) {
            reviewsContainer.removeAllViews();
        }
        if (CollectionUtils.isEmpty(teacherReviews)) {
            reviewsContainer.setVisibility(GONE);
            return;
        }
        reviewsContainer.setVisibility(VISIBLE);

        // A separator goes before every row except the first. Three reviews give five children:
        // review, line, review, line, review. Each line is 0.5dp tall with 10dp side margins.
        for (int i = 0; i < teacherReviews.size(); i++) {
            if (i != 0) {
                View lineView = new View(getContext());
                lineView.setBackgroundColor(0x4DFFB33C);
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(getContext(), 0.5f));
                lineLayoutParams.leftMargin = lineLayoutParams.rightMargin = DensityUtils.dpToPxInt(getContext(), 10);
                reviewsContainer.addView(lineView, lineLayoutParams);
            }
            // The loop index becomes the row's position, so a later remove request can delete the
            // matching entry from teacherReviews.
            TeacherReviewsItemWidget reviewsItemWidget = createReviewItem(getContext(), i, teacherReviews.get(i));
            reviewsContainer.addView(reviewsItemWidget,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            );
        }
    }

    public final TextView createLikeButton(Context context) {
        // 点赞按钮
        NumberTextView textView = new NumberTextView(context);
        textView.setId(R.id.btn_like);
        // Text colour comes from a colour state list, so setSelected on this view can change its
        // colour as well as its drawable.
        textView.setTextColor(context.getResources().getColorStateList(R.color.btn_like));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 6));
        // The icon is a selector drawable, which is why the base class shows the liked state by
        // calling setSelected.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_group_news_like, 0, 0, 0);
        return textView;
    }

    public final TextView createCommentButton(Context context) {
        // 评论按钮
        NumberTextView textView = new NumberTextView(context);
        textView.setId(R.id.btn_comment);
        textView.setTextColor(context.getResources().getColorStateList(R.color.btn_like));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 6));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_comment, 0, 0, 0);
        return textView;
    }

    public final ImageView createShareButton(Context context) {
        // 分享按钮
        ImageView imageView = new ImageButton(context);
        imageView.setId(R.id.btn_share);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.icon_group_news_share);
        return imageView;
    }

    public final FlexboxLayout createLikesLayout(Context context) {
        // 点赞的人
        FlexboxLayout flexboxLayout = new FlexboxLayout(context);
        flexboxLayout.setId(R.id.tv_like_peoples);
        // Wrapping lets refreshLikes' separate name views move to new lines when the row is full.
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        return flexboxLayout;
    }

    /**
     * Builds a single text view with the same colour, size and likers icon as the name views that
     * refreshLikes creates.
     */
    public final TextView createLikesCountView(Context context) {
        // 点赞的人
        TextView textView = new TextView(context);
        textView.setId(R.id.tv_like_peoples);
        textView.setTextColor(0xFF576B95);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 8));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_news_likes_people, 0, 0, 0);
        return textView;
    }


    /**
     * Each row takes the player as it is at creation time and reports media taps and remove
     * requests back to this widget.
     */
    public final TeacherReviewsItemWidget createReviewItem(Context context, int position, TeacherReviewsBean reviewsBean) {
        // 评论 item
        TeacherReviewsItemWidget reviewsItemWidget = new TeacherReviewsItemWidget(context);
        reviewsItemWidget.bindReview(position, reviewsBean);
        reviewsItemWidget.setPlayer(player);
        reviewsItemWidget.setMediaClickListener(this::onReviewMediaClick);
        reviewsItemWidget.setOnEventListener(this::removeReview);
        return reviewsItemWidget;
    }

    private void onReviewMediaClick(View view, int index, int type) {
        // Read once into a local, then called only when a listener has been set.
        TeacherReviewsItemWidget.MediaClickListener listener = mediaClickListener;
        if (listener != null) {
            listener.onMediaClick(view, index, type);
        }
    }

    private void removeReview(int index) {
        // An index outside the list is ignored, but the list is still re-rendered so the rows
        // match teacherReviews.
        if (CollectionUtils.isValidIndex(index, teacherReviews)) {
            teacherReviews.remove(index);
        }
        setTeacherReviews(teacherReviews);
    }
}
