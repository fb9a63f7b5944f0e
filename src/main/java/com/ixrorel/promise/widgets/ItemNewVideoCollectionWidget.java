/*
 * A list item that shows one video collection and reports how long the item stayed attached to the
 * window. It shows the collection's cover, its duration, and a title with a count badge in front.
 * The constructor inflates the layout and fills the three view fields, which bindData later
 * writes. bindData also stores the bean that reportWatchDuration reads. onAttachedToWindow stamps
 * a start time and onDetachedFromWindow passes the elapsed milliseconds to reportWatchDuration, so
 * each report covers one attach-to-detach span.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.TimeUtils;
import app.dimen.DensityUtils;
import app.collect.CollectionRecord;
import user.UserManager;
import app.span.TextBadgeDrawable;
import app.span.VerticalDrawableSpan;
import app.logging.EventRouter;

public class ItemNewVideoCollectionWidget extends ConstraintLayout {

    public SimpleDraweeView coverImage;
    public TextView        titleText;
    public TextView        durationText;

    /**
     * Set by bindData, even to null, and read by reportWatchDuration when the view detaches. The
     * report therefore names whatever item was bound last.
     */
    public UniversityFeedVideoBean videoBean;

    /**
     * Wall-clock milliseconds at the most recent attach. It stays 0 until the view is first
     * attached.
     */
    public long startTime;

    public ItemNewVideoCollectionWidget(@NonNull Context context) {
        this(context, null);
    }

    public ItemNewVideoCollectionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from the constructor. It must run before bindData, because bindData writes to the
     * view fields filled here.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_video_collection, this);
        coverImage = findViewById(R.id.iv_cover);
        titleText = findViewById(R.id.tv_title);
        durationText = findViewById(R.id.tv_duration);
    }

    /**
     * Spans under 1000 ms (one second) are dropped, so brief attach/detach cycles during fast
     * scrolling send nothing. It reads videoBean, and sends nothing while no bean is bound.
     */
    public final void reportWatchDuration(long duration) {
        if (duration < 1000 || videoBean == null) {
            return;
        }

        // The record carries the bound content id, the current user id and the elapsed
        // milliseconds. The event code 80002 differs from the 80003 sent by
        // ItemNewVideoRecommendWidget, while the business id is the same in both.
        CollectionRecord collectionRecord = new CollectionRecord();
        collectionRecord.collectionId = videoBean.getContentId();
        collectionRecord.businessId = 70011;
        collectionRecord.userId = UserManager.getInstance().getCurrentUser().getUserId();
        collectionRecord.viewTime = duration;
        EventRouter.report(1, 80002, "create", collectionRecord);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Example: attached at 10,000 ms and detached at 13,500 ms reports 3,500 ms. Attached at
        // 10,000 ms and detached at 10,600 ms gives 600 ms, which reportWatchDuration drops.
        reportWatchDuration(System.currentTimeMillis() - startTime);
    }

    /**
     * collectionId is the id to highlight: a bean whose content id equals it gets an orange title.
     * A null bean returns early, so the views keep whatever they showed before.
     */
    public void bindData(UniversityFeedVideoBean feedVideoBean, String collectionId) {
        this.videoBean = feedVideoBean;

        if (videoBean == null) {
            return;
        }

        // Any exception is printed and swallowed. Views set before the failing step keep their new
        // values and later ones keep their old values.
        try {

            // The badge text is the collection number. Both colours share the #334054 base of the
            // unselected title, at two alpha levels.
            Drawable badgeDrawable = new TextBadgeDrawable(String.valueOf(feedVideoBean.getCollectionNumber()),
                    0xb3334054,
                    DensityUtils.dpToPx(getContext(), 12.0f),
                    0x1a334054);
            // Fixed 24×18 dp bounds give the badge the size the span draws it at. A Drawable with
            // empty bounds draws nothing.
            badgeDrawable.setBounds(new Rect(0, 0, DensityUtils.dpToPxInt(getContext(), 24),
                    DensityUtils.dpToPxInt(getContext(), 18)));
            // The two leading spaces make room for the badge. The span covers only index 0 to 1,
            // so the first space is replaced by the badge and the second stays as a gap. Example:
            // the title "Basics" becomes "  Basics" with the badge on character 0.
            SpannableString ssb = new SpannableString("  " + feedVideoBean.getTitle());
            VerticalDrawableSpan mDrawableSpan = new VerticalDrawableSpan(badgeDrawable, DensityUtils.dpToPx(getContext(), 4.0f));
            ssb.setSpan(mDrawableSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(ssb);

            // Duration and cover are written only when a first video exists and has a cover.
            // Otherwise both keep their previous values.
            if (feedVideoBean.getVideos() != null && feedVideoBean.getVideos().size() > 0 && ((VideoBean) feedVideoBean.getVideos().get(0)).getCover() != null) {
                durationText.setText(TimeUtils.formatDuration(((VideoBean) feedVideoBean.getVideos().get(0)).getDuration()));
                coverImage.setImageURI(((VideoBean) feedVideoBean.getVideos().get(0)).getCover().getUrl());
            }

            // Current collection in #FFB33C; every other collection in #334054.
            if (feedVideoBean.getContentId().equals(collectionId)) {
                titleText.setTextColor(Color.parseColor("#FFB33C"));
            } else {
                titleText.setTextColor(Color.parseColor("#334054"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
