/*
 * A list item for a recommended video that shows its title, its play count with publish date, its
 * author name, a duration and a cover. It times each attach-to-detach span the same way as the
 * collection item, and reports spans under one second nowhere. setVideoBean both fills the views
 * and stores the bean that the detach report reads.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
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

import java.util.Locale;

import app.dimen.TimeUtils;
import app.display.NumberFormatter;
import app.collect.CollectionRecord;
import user.UserManager;
import app.logging.EventRouter;

public class ItemNewVideoRecommendWidget extends ConstraintLayout {

    public SimpleDraweeView coverImage;
    public TextView         titleText;
    public TextView         playTimeText;
    public TextView         organizationText;
    public TextView         durationText;

    /**
     * Last value passed to setVideoBean, null included. reportWatchDuration reads it when the view
     * detaches.
     */
    public UniversityFeedVideoBean videoBean;

    public long startTime;

    public ItemNewVideoRecommendWidget(@NonNull Context context) {
        this(context, null);
    }

    public ItemNewVideoRecommendWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_video_recommend, this);
        coverImage = findViewById(R.id.iv_cover);
        titleText = findViewById(R.id.tv_title);
        playTimeText = findViewById(R.id.tv_play_time);
        organizationText = findViewById(R.id.tv_organization);
        durationText = findViewById(R.id.tv_duration);
    }

    public final void reportWatchDuration(long duration) {
        // Nothing is reported for less than one second (1000 ms) or without a bound item.
        if (duration < 1000 || videoBean == null) {
            return;
        }

        CollectionRecord collectionRecord = new CollectionRecord();
        collectionRecord.collectionId = videoBean.getContentId();
        collectionRecord.businessId = 70011;
        collectionRecord.userId = UserManager.getInstance().getCurrentUser().getUserId();
        collectionRecord.viewTime = duration;
        // The event code 80003 marks this item type; the collection item sends 80002 with the same
        // business id.
        EventRouter.report(1, 80003, "create", collectionRecord);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Elapsed time since the last attach. Example: attached at 5,000 ms and detached at 9,200
        // ms gives 4,200 ms.
        reportWatchDuration(System.currentTimeMillis() - startTime);
    }

    /**
     * A null bean is stored, which stops later reports, and leaves every view showing its previous
     * content.
     */
    public void setVideoBean(UniversityFeedVideoBean videoBean) {
        this.videoBean = videoBean;

        // Exceptions are printed and swallowed, so a failure part-way leaves the later views
        // showing stale content.
        try {
            if (videoBean != null) {
                titleText.setText(videoBean.getTitle());
                // The line is built as "<compact play count>次播放·<publish date>". Locale.CHINA
                // fixes the formatting rules rather than using the device locale.
                playTimeText.setText(String.format(Locale.CHINA, "%s次播放·%s", NumberFormatter.formatCompact(videoBean.getPlayCount()), TimeUtils.formatDate(videoBean.getPublishTime())));

                // A missing author leaves the previous organization text in place.
                if (videoBean.getAuthor() != null) {
                    organizationText.setText(videoBean.getAuthor().getName());
                }

                // Unlike the collection item, the duration is set whenever a first video exists. A
                // missing cover passes a null URL instead of keeping the previous one.
                if (videoBean.getVideos() != null && videoBean.getVideos().size() > 0) {
                    durationText.setText(TimeUtils.formatDuration(((VideoBean) videoBean.getVideos().get(0)).getDuration()));
                    coverImage.setImageURI(((VideoBean) videoBean.getVideos().get(0)).getCover() != null ? ((VideoBean) videoBean.getVideos().get(0)).getCover().getUrl() : null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
