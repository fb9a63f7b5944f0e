/*
 * Widget row for image and video tutorials that shows a cover and, for videos, a duration before
 * the parent fills the title and dates. Images are checked before videos, so a tutorial with both
 * shows its first image's cover.
 */
package hobby;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import androidx.annotation.NonNull;

import java.util.List;

public class TutorialWidgetMediaViewHolder extends TutorialWidgetViewHolder {

    public TextView durationView;
    public SimpleDraweeView coverView;

    public TutorialWidgetMediaViewHolder(@NonNull View itemView) {
        super(itemView);
        this.durationView = itemView.findViewById(R.id.tv_duration);
        coverView = itemView.findViewById(R.id.iv_cover);
    }


    @Override
    public void bind(TutorialsBean bean, int position, @NonNull List<Object> payloads) {
        if (bean.getImgs() != null && bean.getImgs().size() > 0) {
            if (bean.getImgs().get(0).getCover() != null) {
                coverView.setImageURI(bean.getImgs().get(0).getCover().getUrl());
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
            durationView.setVisibility(View.GONE);
        } else if (bean.getVideos() != null && bean.getVideos().size() > 0) {
            // A video row shows its cover and duration only together; without a cover, both are
            // hidden.
            if (bean.getVideos().get(0).getCover() != null) {
                coverView.setImageURI(bean.getVideos().get(0).getCover().getUrl());
                durationView.setText(TimeUtils.formatDuration(bean.getVideos().get(0).getDuration()));
                coverView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            }
        } else {
            coverView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        }
        super.bind(bean, position, payloads);
    }
}
