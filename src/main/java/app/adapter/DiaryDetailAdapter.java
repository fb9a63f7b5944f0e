/*
 * Lays out diary records as a vertical timeline. Each row has a dot, a title, an optional comment,
 * and a media strip built in code from the record's images or, when there are none, from its
 * videos. Position 0 is styled as the head of the timeline, with a larger bold title, a special
 * dot image and its top connector hidden; the last position hides its bottom connector. Because
 * holders are recycled, each styling branch undoes what the other branch sets, and the media strip
 * is cleared before every rebuild. Taps on a photo or a video cover go to onItemClick with the
 * tapped view, and each photo carries its index as its tag.
 */
package app.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DiaryDetailBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;
import app.view.ViewInflater;

import java.util.List;

/**
 * 记录本明细
 */
public class DiaryDetailAdapter extends LoadMoreAdapter<DiaryDetailBean, DiaryDetailAdapter.DiaryDetailViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new DiaryDetailViewHolder(ViewInflater.inflate(parent, R.layout.item_diary_detail, parent, false));
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull DiaryDetailViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        DiaryDetailBean item = getItem(position);
        if (item == null) {
            return;
        }

        // 第一项用特殊标记与字体
        if (position == 0) {
            holder.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Builds a res scheme URI from the drawable id, so the drawee loads a local resource
            // through its usual URI path.
            holder.getDotView().setImageURI(new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.iv_diary_first))
                    .build());
            // INVISIBLE rather than GONE keeps the space's height, so the first row stays aligned
            // while its upper connector is hidden.
            holder.getTopSpace().setVisibility(View.INVISIBLE);
            holder.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            // Reverts the size, top space, typeface and dot set for position 0, because this
            // holder may have shown the first row before.
            holder.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.getTopSpace().setVisibility(View.VISIBLE);
            holder.getTitleView().setTypeface(null);
            holder.getDotView().setImageURI("");
        }

        holder.getTitleView().setText(item.getContent());

        // The comment line is hidden when the comment is null or empty, and shown with its text
        // otherwise.
        if (TextUtils.isEmpty(item.getComment())) {
            holder.getDescView().setVisibility(View.GONE);
        } else {
            holder.getDescView().setVisibility(View.VISIBLE);
            holder.getDescView().setText(item.getComment());
        }

        // Clears the strip and hides the video icon up front; only the video branch shows the icon
        // again.
        holder.getImageContainer().removeAllViews();
        holder.getVideoIcon().setVisibility(View.GONE);

        // Images take precedence. Videos are shown only when the image list is null or empty, and
        // with neither the strip is hidden.
        if (item.getImages() != null && item.getImages().size() > 0) {

            for (int i = 0; i < item.getImages().size(); i++) {
                SimpleDraweeView imageView = new SimpleDraweeView(holder.getVideoIcon().getContext());
                imageView.setImageURI(item.getImages().get(i).getImage());
                // A zero width or height falls back to about 16:9, which also avoids dividing by
                // zero. Otherwise the ratio is width / height, so 1200×800 gives 1.5.
                if (item.getImages().get(i).getWidth() == 0 || item.getImages().get(i).getHeight() == 0) {
                    imageView.setAspectRatio(1.7777778f);
                } else {
                    imageView.setAspectRatio((float) item.getImages().get(i).getWidth() / item.getImages().get(i).getHeight());
                }


                // Each picture fills the strip's width, and its height follows from the aspect
                // ratio set above.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // 6dp gap above every picture in the strip.
                layoutParams.topMargin = DensityUtils.dpToPxInt(holder.getVideoIcon().getContext(), 6);
                imageView.setLayoutParams(layoutParams);
                // The tag is the photo's index in the record's image list.
                imageView.setTag(i);
                imageView.setOnClickListener(v -> {
                    onPhotoClicked(holder, imageView, v);
                });
                holder.getImageContainer().addView(imageView);
            }
            holder.getImageContainer().setVisibility(View.VISIBLE);
        } else if (item.getVideos() != null && item.getVideos().size() > 0) {

            for (int i = 0; i < item.getVideos().size(); i++) {
                SimpleDraweeView imageView = new SimpleDraweeView(holder.getVideoIcon().getContext());
                imageView.setImageURI(item.getVideos().get(i).getVideoCover());
                // Same fallback and ratio rule as for photos, applied to each video's own width
                // and height.
                if (item.getVideos().get(i).getWidth() == 0 || item.getVideos().get(i).getHeight() == 0) {
                    imageView.setAspectRatio(1.7777778f);
                } else {
                    imageView.setAspectRatio((float) item.getVideos().get(i).getWidth() / item.getVideos().get(i).getHeight());
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.topMargin = DensityUtils.dpToPxInt(holder.getVideoIcon().getContext(), 6);
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(v -> {
                    onVideoTapped(holder, imageView, v);
                });
                holder.getImageContainer().addView(imageView);
            }
            // A single video icon on the holder is shown however many videos the record has.
            holder.getVideoIcon().setVisibility(View.VISIBLE);
            holder.getImageContainer().setVisibility(View.VISIBLE);
        } else {
            holder.getImageContainer().setVisibility(View.GONE);
        }

        // Compares the position with getItemCount() - 1 to find the last row, whose lower
        // connector is hidden, again with INVISIBLE so the row keeps its height.
        if (position == getItemCount() - 1) {
            holder.getBottomSpace().setVisibility(View.INVISIBLE);
        } else {
            holder.getBottomSpace().setVisibility(View.VISIBLE);
        }
    }

    private void onPhotoClicked(DiaryDetailViewHolder diaryDetailViewHolder, SimpleDraweeView photoView, View v) {
        onItemClick(0, diaryDetailViewHolder, photoView);
    }

    private void onVideoTapped(DiaryDetailViewHolder diaryDetailViewHolder, SimpleDraweeView videoCoverView, View v) {
        onItemClick(0, diaryDetailViewHolder, videoCoverView);
    }

    /**
     * Caches the timeline views from item_diary_detail once per holder.
     */
    public class DiaryDetailViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView dotView;

        private TextView titleView;

        private TextView descView;

        private View bottomSpace;

        private View topSpace;

        private LinearLayout imageContainer;

        private ImageView videoIcon;

        public DiaryDetailViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            dotView = itemView.findViewById(R.id.iv_yellow_point);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            bottomSpace = itemView.findViewById(R.id.space);
            topSpace = itemView.findViewById(R.id.space1);
            imageContainer = itemView.findViewById(R.id.ll_images);
            videoIcon = itemView.findViewById(R.id.iv_video);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public SimpleDraweeView getDotView() {
            return dotView;
        }

        public View getTopSpace() {
            return topSpace;
        }

        public TextView getDescView() {
            return descView;
        }

        public LinearLayout getImageContainer() {
            return imageContainer;
        }

        public ImageView getVideoIcon() {
            return videoIcon;
        }

        public View getBottomSpace() {
            return bottomSpace;
        }
    }
}
