/*
 * Shows the big cover image of a UniversityAdBean payload. Taps on the whole item are reported
 * through the inherited notifyItemClick with code 0.
 */
package app.university.adapter;

import android.view.View;

import app.course.player.CourseFeedHolder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAdBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class UniversityAdViewHolder extends CourseFeedHolder {
    public SimpleDraweeView cover;

    public UniversityAdViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);
        cover = itemView.findViewById(R.id.iv_cover);
        itemView.setOnClickListener(v -> onClick(v));
    }


    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        // A null payload or a null cover object leaves the image as the previous bind set it.
        UniversityAdBean adBean = (UniversityAdBean) data.getPayload();
        if (adBean == null) {
            return;
        }
        if (adBean.getCover() != null) {
            cover.setImageURI(adBean.getCover().getBig());
        }
    }


    /**
     * Passes code 0, this holder and the tapped view.
     */
    private void onClick(View v) {
        notifyItemClick(0, this, v);
    }
}
