package app.university.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.course.player.FeedViewHolder;

import java.util.List;

import app.dimen.TimeUtils;

/**
 * Binds one university feed item with a title, source, relative time and up to three cover images
 * in fixed slots.
 */
public class UniversityFeedViewHolder extends FeedViewHolder {

    public TextView titleView;
    public SimpleDraweeView imageView1, imageView2, imageView3;
    public TextView sourceView;
    public TextView dateTimeView;

    public UniversityFeedViewHolder(@NonNull View itemView, boolean isForChild) {
        super(itemView, isForChild);
        titleView = itemView.findViewById(R.id.tv_title);
        imageView1 = itemView.findViewById(R.id.iv_1);
        imageView2 = itemView.findViewById(R.id.iv_2);
        imageView3 = itemView.findViewById(R.id.iv_3);
        sourceView = itemView.findViewById(R.id.tv_from);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean feedBean, int position, @NonNull List<Object> payloads) {
        // Items whose payload is null return before any view is touched, so the recycled views
        // keep what the previous bind set.
        UniversityFeedNormalBean item = (UniversityFeedNormalBean) feedBean.getPayload();
        if (item == null) {
            return;
        }

        titleView.setText(item.getTitle());
        bindTeacherName(sourceView, item.getAuthor());
        dateTimeView.setText(TimeUtils.formatRelativeTime(item.getPublishTime()));

        // A null cover list hides all three slots with GONE, freeing their space. A shorter list
        // hides only the missing slots with INVISIBLE, so the shown ones keep their places. For
        // example, two covers fill iv_1 and iv_2 and leave iv_3 invisible.
        if (item.getCovers() != null) {
            if (item.getCovers().size() > 0) {
                ImageBean imageBean = item.getCovers().get(0);
                loadImage(imageView1, imageBean);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
            }
            if (item.getCovers().size() > 1) {
                ImageBean imageBean = item.getCovers().get(1);
                loadImage(imageView2, imageBean);
            } else {
                imageView2.setVisibility(View.INVISIBLE);
            }
            if (item.getCovers().size() > 2) {
                ImageBean imageBean = item.getCovers().get(2);
                loadImage(imageView3, imageBean);
            } else {
                imageView3.setVisibility(View.INVISIBLE);
            }
        } else {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the cover's URL and falls back to the image field. imageBean must be non-null
     * because it is read without a check.
     */
    public final void loadImage(SimpleDraweeView view, ImageBean imageBean) {
        if (imageBean.getCover() != null) {
            view.setImageURI(imageBean.getCover().getUrl());
        } else {
            view.setImageURI(imageBean.getImage());
        }
        // A recycled holder may have hidden this slot for a shorter list, so it is made visible
        // again.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
