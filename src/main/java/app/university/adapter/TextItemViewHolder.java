/*
 * Binds a UniversityFeedNormalBean payload into a text-only row. It shows the title, the author
 * via the inherited bindTeacherName, and the publish time formatted by
 * TimeUtils.formatRelativeTime. Views are looked up once in the constructor and refilled on each
 * bind.
 */
package app.university.adapter;

import android.view.View;
import android.widget.TextView;

import app.course.player.FeedViewHolder;
import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;

import androidx.annotation.NonNull;

import java.util.List;

public class TextItemViewHolder extends FeedViewHolder {

    public TextView titleView;
    public TextView fromView;
    public TextView dateTimeView;

    public TextItemViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);
        titleView = itemView.findViewById(R.id.tv_title);
        fromView = itemView.findViewById(R.id.tv_from);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // A payload that is not a UniversityFeedNormalBean fails this cast. A null payload returns
        // early and leaves the three text views unchanged.
        UniversityFeedNormalBean normalBean = (UniversityFeedNormalBean) data.getPayload();
        if (normalBean == null) {
            return;
        }
        titleView.setText(normalBean.getTitle());
        bindTeacherName(fromView, normalBean.getAuthor());
        dateTimeView.setText(TimeUtils.formatRelativeTime(normalBean.getPublishTime()));
    }
}
