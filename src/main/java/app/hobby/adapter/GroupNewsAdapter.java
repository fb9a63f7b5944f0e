/*
 * Shows a fixed header row at position 0, then one row per GroupNewsBean, so adapter positions run
 * one ahead of item indices. getItemViewType and onCreateViewHolder pair position 0 with a
 * CoverViewHolder and every other position with a VideoViewHolder, and onBindViewHolder relies on
 * that pairing when it casts. The header content and each row title are not filled here but handed
 * to the GroupNewsListener. The adapter itself sets only the row cover image and the duration
 * label, taken from the first video or else the first image.
 */
package app.hobby.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import app.dimen.CollectionUtils;
import app.dimen.TimeUtils;
import app.recycler.DataAdapter;

public class GroupNewsAdapter extends DataAdapter<GroupNewsBean, RecyclerView.ViewHolder> {

    public final static int VIEW_TYPE_COVER = 0x101;
    public final static int VIEW_TYPE_PHOTOS = VIEW_TYPE_COVER + 1;

    /**
     * Called without a null check on every header and row bind, so it must not be null.
     */
    public final GroupNewsListener listener;

    public GroupNewsAdapter(GroupNewsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
        // 第 0 项为封面
        if (index == 0) {
            // The cast holds because getItemViewType gives VIEW_TYPE_COVER only to position 0, and
            // onCreateViewHolder builds a CoverViewHolder for that type.
            CoverViewHolder holder = (CoverViewHolder) viewHolder;
            listener.onCoverBound(
                    holder.getTitle(),
                    holder.getCover(),
                    holder.getBackground()
            );
            return;
        }
        // Shift past the header: position 3 reads item index 2. A null item returns with the
        // holder untouched.
        GroupNewsBean groupNewsBean = getItem(index - 1);
        if (groupNewsBean == null) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) viewHolder;

        listener.onTitleBound(holder.getTitle());
        // Clear the cover first so a recycled row does not keep the previous item's image when the
        // returns below skip loading.
        holder.getCover().setImageURI((String) null);
        // 视频或图片
        if (CollectionUtils.sizeOf(groupNewsBean.getVideos()) > 0) {
            // If the first video has no cover, return early. The cover stays cleared and the
            // duration is hidden.
            if (groupNewsBean.getVideos().get(0).getCover() == null) {
                holder.getDuration().setVisibility(View.INVISIBLE);
                return;
            }
            holder.getCover().setImageURI(groupNewsBean.getVideos().get(0).getCover().getUrl());
            holder.getDuration().setText(TimeUtils.formatDuration(
                    groupNewsBean.getVideos().get(0).getDuration()
            ));
            holder.getDuration().setVisibility(View.VISIBLE);
        } else {
            // Image rows hide the duration label.
            holder.getDuration().setVisibility(View.INVISIBLE);
            // With neither videos nor images, the cover stays cleared.
            if (CollectionUtils.sizeOf(groupNewsBean.getImgs()) <= 0) {
                return;
            }
            if (groupNewsBean.getImgs().get(0).getCover() == null) {
                return;
            }
            holder.getCover().setImageURI(groupNewsBean.getImgs().get(0).getCover().getUrl());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_COVER) {
            // Both layouts are inflated without a parent, so layout params are set here; the
            // header fills the RecyclerView in both directions.
            View itemView = View.inflate(viewGroup.getContext(), R.layout.item_index_hobby_feed_recommend_cover, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return new CoverViewHolder(itemView);
        }
        View itemView = View.inflate(viewGroup.getContext(), R.layout.item_index_hobby_feed_recommend_photos, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return new VideoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (getItems() != null) {
            // One slot is added for the header, so three items give 4 and a null list still gives
            // 1.
            return 1 + getItems().size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_COVER;
        }
        return VIEW_TYPE_PHOTOS;
    }

    public static class CoverViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView cover;
        public final SimpleDraweeView background;
        public final TextView title;

        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            background = itemView.findViewById(R.id.iv_background);
            title = itemView.findViewById(R.id.tv_title);
        }

        TextView getTitle() {
            return title;
        }

        SimpleDraweeView getCover() {
            return cover;
        }

        SimpleDraweeView getBackground() {
            return background;
        }
    }

    /**
     * Holds a row's cover, title and duration views; it is used for image rows as well as video
     * rows.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public final SimpleDraweeView cover;
        public final TextView title;
        public final TextView duration;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            duration = itemView.findViewById(R.id.tv_duration);
        }

        TextView getTitle() {
            return title;
        }

        SimpleDraweeView getCover() {
            return cover;
        }

        TextView getDuration() {
            return duration;
        }
    }

    /**
     * Lets the owner fill what the adapter leaves empty: the header views on each header bind, and
     * each row's title view before that row's image is set.
     */
    public interface GroupNewsListener {
        void onCoverBound(TextView title, SimpleDraweeView cover, SimpleDraweeView background);

        void onTitleBound(TextView textView);
    }

}
