/*
 * Shows a load-more list of RankBean items. Each row is inflated from one layout, and its holder
 * looks up the cover, duration, avatar and name views once. bindItem fills those views from the
 * item's media and child on every bind. A row click goes through the holder to the adapter's
 * shared onItemClick, together with the holder and the row view.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MediaBean;
import com.ixrorel.promise.beans.RankBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.binding.ChildBinder;
import app.dimen.TimeUtils;
import app.view.ViewInflater;

import java.util.List;

/**
 * @describe 优秀作品列表
 */
public class AwardedTestimonialsAdapter extends LoadMoreAdapter<RankBean,AwardedTestimonialsAdapter.RankViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, because viewType is never read.
        return new RankViewHolder(ViewInflater.inflate(parent, R.layout.item_awarded_testimonials_layout, parent, false));
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are found once in the constructor and kept in final fields, so a bind never
         * has to search the row again.
         */
        public final SimpleDraweeView coverImage;
        public final TextView durationText;
        public final SimpleDraweeView headImage;
        public final TextView bodyNameText;


        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.tv_awarded_cover);
            durationText = itemView.findViewById(R.id.tv_duration);
            headImage = itemView.findViewById(R.id.body_head_image);
            bodyNameText = itemView.findViewById(R.id.tv_body_name);
            // Clicks report type 0 with the whole row as the view.
            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onItemClick(View view, View clickedView) {
            // The call must be qualified with AwardedTestimonialsAdapter.this. This private method
            // has the same name, so an unqualified call would resolve to the two-argument method
            // here and would not compile. The clickedView argument is not used.
            AwardedTestimonialsAdapter.this.onItemClick(0, RankViewHolder.this, view);
        }

        public SimpleDraweeView getCoverImage() {
            return coverImage;
        }

        public TextView getDurationText() {
            return durationText;
        }

        public TextView getBodyNameText() {
            return bodyNameText;
        }

        public SimpleDraweeView getHeadImage() {
            return headImage;
        }
    }

    @Override
    public void bindItem(@NonNull RankViewHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {
        // The item is read by outerPosition, not innerPosition. It has no null check, so getItem
        // must return a bean here.
        RankBean rankBean = getItem(outerPosition);
        MediaBean media = rankBean.getMedia();
        ChildDetailBean childSimple = rankBean.getGroupRankChild();
        // Media type 2 uses the image cover and hides the duration. Type 1 uses the video cover
        // and shows the formatted duration. Null media or any other type leaves the cover and
        // duration as they were.
        if (media !=null&&media.getMediaType() == 2 ){
            // An empty or missing URL keeps the previously set image rather than clearing it.
            if (media.getImgs()!=null && !TextUtils.isEmpty(media.getImgs().getUrl())){
                holder.getCoverImage().setImageURI(media.getImgs().getUrl());
            }
            // A row recycled from a type 1 item had its duration shown, so type 2 must hide it
            // again.
            holder.getDurationText().setVisibility(View.GONE);
        }else if (media !=null && media.getMediaType() == 1){
            if (media.getVideoCovers()!=null && !TextUtils.isEmpty(media.getVideoCovers().getUrl())){
                holder.getCoverImage().setImageURI(media.getVideoCovers().getUrl());
            }
            holder.getDurationText().setVisibility(View.VISIBLE);
            // The duration text is reset on each type 1 bind, so a recycled row never keeps
            // another item's duration.
            holder.getDurationText().setText(TimeUtils.formatDuration(media.getDuration()));
        }
        // Without a child, the name and avatar are not updated.
        if (childSimple !=null){
            holder.getBodyNameText().setText(childSimple.getName());
            // The avatar goes through ChildBinder, and the name is set directly from the child.
            ChildBinder.bindAvatar(childSimple, holder.headImage);
        }

    }
}
