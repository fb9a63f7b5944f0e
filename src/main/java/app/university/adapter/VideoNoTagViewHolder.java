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

/**
 * Like VideoItemViewHolder without the video tag. It uses the small cover URL and passes duration
 * uncast to formatDuration.
 */
public class VideoNoTagViewHolder extends FeedViewHolder {

    public TextView titleView;
    public TextView fromView;
    public TextView dateTimeView;
    public SimpleDraweeView cover;
    public TextView durationView;

    public VideoNoTagViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);

        // Views are looked up once here; bind only refills them.
        titleView = itemView.findViewById(R.id.tv_title);
        cover = itemView.findViewById(R.id.iv_cover);
        durationView = itemView.findViewById(R.id.tv_duration);
        fromView = itemView.findViewById(R.id.tv_from);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // Needs a UniversityFeedNormalBean payload. When the payload is null, the row keeps its
        // previous contents.
        UniversityFeedNormalBean normalBean = (UniversityFeedNormalBean) data.getPayload();
        if (normalBean == null) {
            return;
        }
        titleView.setText(normalBean.getTitle());
        bindTeacherName(fromView, normalBean.getAuthor());
        dateTimeView.setText(TimeUtils.formatRelativeTime(normalBean.getPublishTime()));
        // Only the first cover is read, with its nested small URL preferred and getImage as the
        // fallback. With no covers the old image stays.
        if (normalBean.getCovers() != null
                && normalBean.getCovers().size() > 0) {
            ImageBean imageBean = normalBean.getCovers().get(0);
            if (imageBean.getCover() != null) {
                cover.setImageURI(imageBean.getCover().getSmall());
            } else {
                cover.setImageURI(imageBean.getImage());
            }
        }
        // When getPosition() equals 1, the payload is cast to UniversityFeedVideoBean with no
        // instanceof check. At that position it must be that type, or ClassCastException is
        // thrown.
        if (data.getPosition() == 1) {
            UniversityFeedVideoBean videoBean = (UniversityFeedVideoBean) data.getPayload();
            // A null or empty video list hides the duration. Otherwise only the first video's
            // duration is shown.
            if (videoBean.getVideos() != null && videoBean.getVideos().size() > 0) {
                VideoBean firstVideo = videoBean.getVideos().get(0);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(TimeUtils.formatDuration(firstVideo.getDuration()));
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Every other position hides the duration with INVISIBLE, which keeps its layout
            // space, so a reused row never shows a stale value.
            durationView.setVisibility(View.INVISIBLE);
        }
    }
}
