/*
 * Binds a UniversityFeedLiveBean payload into a live-stream row. It shows the title, the author
 * name via the inherited bindTeacherName, the relative publish time, the first cover image and a
 * live status widget. The constructor only looks up views, and all data flows through bind.
 */
package app.university.adapter;

import android.view.View;
import android.widget.TextView;

import app.course.player.FeedViewHolder;
import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import com.ixrorel.promise.widgets.university.LiveStatusWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class LiveItemViewHolder extends FeedViewHolder {

    public TextView titleView;
    public TextView fromView;
    public TextView dateTimeView;
    public SimpleDraweeView cover;
    public LiveStatusWidget liveStatus;

    public LiveItemViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);
        titleView = itemView.findViewById(R.id.tv_title);
        cover = itemView.findViewById(R.id.iv_cover);
        liveStatus = itemView.findViewById(R.id.widget_live_status);
        fromView = itemView.findViewById(R.id.tv_from);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // Other payload types make this cast throw. A null payload leaves the row unchanged.
        UniversityFeedLiveBean liveBean = (UniversityFeedLiveBean) data.getPayload();
        if (liveBean == null) {
            return;
        }
        titleView.setText(liveBean.getTitle());
        bindTeacherName(fromView, liveBean.getAuthor());
        dateTimeView.setText(TimeUtils.formatRelativeTime(liveBean.getPublishTime()));
        List<ImageBean> covers = liveBean.getCovers();
        // Only the first cover is used, preferring its nested cover URL and falling back to
        // getImage. With no covers the image stays as before.
        if (covers != null && covers.size() > 0) {
            ImageBean imageBean = covers.get(0);
            if (imageBean.getCover() != null) {
                cover.setImageURI(imageBean.getCover().getUrl());
            } else {
                cover.setImageURI(imageBean.getImage());
            }
        }
        // Only a live status of exactly 1 sets the widget to true; every other value sets false.
        liveStatus.setStatus(liveBean.getLiveStatus() == 1);
    }
}
