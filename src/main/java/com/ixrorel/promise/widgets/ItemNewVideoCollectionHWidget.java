/*
 * Shows one video entry with cover, title, play count with publish date, and duration, and reports
 * how long the entry stayed attached. bindVideo fills the views and keeps the video.
 * onAttachedToWindow stamps the time, and onDetachedFromWindow passes the elapsed milliseconds to
 * reportWatchDuration, which sends a CollectionRecord through EventRouter. The two-argument
 * constructor inflates the views, and the one-argument one delegates to it.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import app.collect.CollectionRecord;

import app.dimen.TimeUtils;

import app.display.NumberFormatter;

import app.logging.EventRouter;

import user.UserManager;

public class ItemNewVideoCollectionHWidget extends ConstraintLayout {

    public SimpleDraweeView coverView;
    public TextView titleView;
    public TextView timeView;
    public TextView durationView;
    public UniversityFeedVideoBean video;

    /**
     * Wall-clock milliseconds at the latest attach; 0 until the view is first attached.
     */
    public long attachTime;

    public ItemNewVideoCollectionHWidget(@NonNull Context context) {
        this(context, null);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_video_widget_collection, this);
        coverView = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        timeView = findViewById(R.id.tv_time);
        durationView = findViewById(R.id.tv_duration);

    }


    public final void reportWatchDuration(long viewTime) {
        // Views shorter than 1000 ms, or with no bound video, are not reported.
        if (viewTime < 1000 || video == null) {
            return;
        }

        CollectionRecord collection = new CollectionRecord();

        // Uses the video from bindVideo.
        collection.collectionId = video.getContentId();
        collection.businessId = 70011;
        collection.userId = UserManager.getInstance().getUser().getUserId();
        collection.viewTime = viewTime;

        // Reached only after the checks above; a view attached at 10,000 ms and detached at 12,500
        // ms reports a viewTime of 2,500.
        EventRouter.report(1, 80002, "create", collection);
    }

    /**
     * 绑定数据
     */
    public void bindVideo(UniversityFeedVideoBean video, String contentId) {
        // Stored before the null check, so binding null also stops later reports, and the views
        // keep their previous content.
        this.video = video;
        if (video != null) {
            try {
                titleView.setText(video.getTitle());

                // Duration and cover come only from the first entry of the video list, and only
                // when that list is non-empty.
                if (video.getVideos() != null && video.getVideos().size() > 0) {
                    durationView.setText(
                            TimeUtils.formatDuration(video.getVideos().get(0).getDuration())
                    );
                    coverView.setImageURI(video.getVideos().get(0).getCover() != null ? video.getVideos().get(0).getCover().getUrl() : null);
                }

                // The entry whose content id equals contentId gets the highlight title color; all
                // others get the normal one.
                if (video.getContentId().equals(contentId)) {
                    titleView.setTextColor(Color.parseColor("#FFB33C"));
                } else {
                    titleView.setTextColor(Color.parseColor("#334054"));
                }
                timeView.setText(String.format(
                        Locale.CHINA, "%s次播放·%s",
                        NumberFormatter.formatCompact(video.getPlayCount()),
                        TimeUtils.formatDate(video.getPublishTime())
                ));
            } catch (Exception e) {
                // Any exception stops the remaining steps, and views updated before it keep their
                // new values.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachTime = System.currentTimeMillis();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Measured from the most recent attach, so each attach-detach cycle reports separately.
        long viewTime = System.currentTimeMillis() - attachTime;
        reportWatchDuration(viewTime);
    }

    public ItemNewVideoCollectionHWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
