/*
 * Binds a UniversityFeedNormalBean payload into a video row with title, author, relative time and
 * first cover. It adds a video tag and the first video's duration only for payloads that are
 * UniversityFeedVideoBean at feed position 1. The constructor caches the views. bind sets the tag
 * and duration each time, so rebinding never keeps an earlier item's overlay.
 */
package app.university.adapter;

import android.view.View;
import android.widget.TextView;

import app.course.player.FeedViewHolder;
import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoItemViewHolder extends FeedViewHolder {

    public TextView titleView;
    public TextView fromView;
    public TextView dateTimeView;
    public SimpleDraweeView cover;
    public TextView durationView;
    public View videoTag;

    public VideoItemViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);

        titleView = itemView.findViewById(R.id.tv_title);
        cover = itemView.findViewById(R.id.iv_cover);
        videoTag = itemView.findViewById(R.id.tag_video);
        durationView = itemView.findViewById(R.id.tv_duration);
        fromView = itemView.findViewById(R.id.tv_from);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // The cast requires a UniversityFeedNormalBean. A null payload returns before any view
        // changes.
        UniversityFeedNormalBean normalBean = (UniversityFeedNormalBean) data.getPayload();
        if (normalBean == null) {
            return;
        }
        titleView.setText(normalBean.getTitle());
        bindTeacherName(fromView, normalBean.getAuthor());
        dateTimeView.setText(TimeUtils.formatRelativeTime(normalBean.getPublishTime()));
        // The first cover's nested cover URL wins over getImage. Without covers the image view
        // keeps its last image.
        if (normalBean.getCovers() != null
                && normalBean.getCovers().size() > 0) {
            ImageBean imageBean = normalBean.getCovers().get(0);
            if (imageBean.getCover() != null) {
                cover.setImageURI(imageBean.getCover().getUrl());
            } else {
                cover.setImageURI(imageBean.getImage());
            }
        }
        // The instanceof check guards the later cast, so a plain normal bean at position 1 takes
        // the else branch instead of throwing.
        if (data.getPosition() == 1 && data.getPayload() instanceof UniversityFeedVideoBean) {
            videoTag.setVisibility(View.VISIBLE);
            UniversityFeedVideoBean videoBean = (UniversityFeedVideoBean) data.getPayload();
            if (videoBean.getVideos() != null && videoBean.getVideos().size() > 0) {
                VideoBean firstVideo = videoBean.getVideos().get(0);
                // The duration is narrowed to int by the cast before TimeUtils.formatDuration.
                durationView.setText(TimeUtils.formatDuration((int) firstVideo.getDuration()));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space of the tag and duration in the layout.
            videoTag.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
        }
    }
}
