/*
 * Renders each AlbumBean as one month section: a header showing the month, and a flex grid of
 * square thumbnails built in code for every image and video in the section's moments. The header
 * shows only the month for the current year and adds the year for any other year. Each bind clears
 * the grid and rebuilds its child views from scratch, so a recycled holder never keeps thumbnails
 * from the item it showed before. Taps on any thumbnail go to the base adapter's onItemClick with
 * the tapped view, whose tag holds the image URL or the video cover.
 */
package app.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.album.AlbumBean;
import com.ixrorel.promise.beans.album.AlbumImageBean;
import com.ixrorel.promise.beans.album.AlbumVideoBean;
import com.ixrorel.promise.beans.album.MomentBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.dimen.TimeUtils;
import app.view.ViewInflater;

import java.util.Calendar;
import java.util.List;

/**
 * 相册
 */
public class AlbumAdapter extends LoadMoreAdapter<AlbumBean, AlbumAdapter.AlbumViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(ViewInflater.inflate(parent, R.layout.item_album, parent, false));
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull AlbumViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        final AlbumBean item = getItem(position);
        // A null item or null moment list still clears the grid and the header, so a recycled
        // holder shows blank rather than the previous section.
        if (item == null || item.getData() == null) {
            holder.getContentLayout().removeAllViews();
            holder.getTimeView().setText("");
            return;
        }

        // 获取当前年份
        final Calendar currentCalendar = Calendar.getInstance();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getDateTime());

        // Only the calendar years are compared. A date in the current year gets the "M月" pattern,
        // and a date in any other year also gets the year in front.
        if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            holder.getTimeView().setText(TimeUtils.formatDateWithPattern(item.getDateTime(), "M月"));
        } else {
            holder.getTimeView().setText(TimeUtils.formatDateWithPattern(item.getDateTime(), "yyyy年M月"));
        }

        // Cell side is the screen width minus 32dp, split into three columns and truncated by the
        // int cast. For example, 1080px wide at density 3 gives 32dp = 96px and (1080 - 96) / 3 =
        // 328px.
        int screenWidth = (int) ((DeviceUtils.getDisplayMetrics(holder.itemView.getContext()).widthPixels - DensityUtils.dpToPx(holder.itemView.getContext(), 32)) / 3);
        final int imgSize = 20;
        // Side of the video play icon, 20dp converted to pixels once per bind.
        int imgIconSize = (int) DensityUtils.dpToPx(holder.itemView.getContext(), imgSize);

        // Clears the grid before it is rebuilt; without this, thumbnails would pile up each time a
        // holder is rebound.
        holder.getContentLayout().removeAllViews();

        for (int i = 0; i < item.getData().size(); i++) {
            MomentBean bean = item.getData().get(i);
            // A moment's images take precedence. Its videos are drawn only when the image list is
            // null, so a non-null but empty image list draws nothing for that moment.
            if (bean.getImgs() != null) {
                for (int j = 0; j < bean.getImgs().size(); j++) {
                    AlbumImageBean imgBean = bean.getImgs().get(j);
                    SimpleDraweeView imgView = new SimpleDraweeView(holder.itemView.getContext());
                    imgView.getHierarchy().setPlaceholderImage(R.color.default_image_ee);
                    imgView.setAspectRatio(1f);
                    // Shows the cover URL when a cover object exists and falls back to the full
                    // image URL otherwise.
                    if (imgBean.getImageCover() != null) {
                        imgView.setImageURI(imgBean.getImageCover().getUrl());
                    } else {
                        imgView.setImageURI(imgBean.getImageUrl());
                    }
                    // 2dp padding on every side of each square leaves a 4dp gap between
                    // neighbouring thumbnails.
                    imgView.setPadding(DensityUtils.dpToPxInt(holder.itemView.getContext(), 2), DensityUtils.dpToPxInt(holder.itemView.getContext(), 2), DensityUtils.dpToPxInt(holder.itemView.getContext(), 2), DensityUtils.dpToPxInt(holder.itemView.getContext(), 2));
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenWidth);
                    // The tag is always the full image URL, even when the cover URL is the one
                    // displayed.
                    imgView.setTag(imgBean.getImageUrl());
                    imgView.setOnClickListener(v -> {
                        onImageClicked(holder, imgView, v);
                    });
                    holder.getContentLayout().addView(imgView, layoutParams);
                }
            } else if (bean.getVideos() != null) {
                for (int j = 0; j < bean.getVideos().size(); j++) {
                    AlbumVideoBean videoBean = bean.getVideos().get(j);
                    // The FrameLayout stacks the video cover and a centred play icon inside one
                    // grid cell.
                    FrameLayout frameLayout = new FrameLayout(holder.itemView.getContext());

                    SimpleDraweeView videoView = new SimpleDraweeView(holder.itemView.getContext());
                    videoView.getHierarchy().setPlaceholderImage(R.color.default_image_ee);
                    videoView.setAspectRatio(1f);
                    videoView.setImageURI(videoBean.getVideoCover());
                    videoView.setPadding(DensityUtils.dpToPxInt(holder.itemView.getContext(), 2), DensityUtils.dpToPxInt(holder.itemView.getContext(), 2), DensityUtils.dpToPxInt(holder.itemView.getContext(), 2), DensityUtils.dpToPxInt(holder.itemView.getContext(), 2));
                    videoView.setTag(videoBean.getVideoCover());
                    // The listener sits on the cover view, so the view passed on to onItemClick is
                    // the drawee, not the frame.
                    videoView.setOnClickListener(v -> {
                        onVideoClicked(holder, videoView, v);
                    });

                    ImageView videoIcon = new ImageView(holder.itemView.getContext());
                    videoIcon.setImageResource(R.drawable.icon_album_video);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgIconSize, imgIconSize);
                    params.gravity = Gravity.CENTER;

                    // The icon is added after the cover, so it is drawn on top of it.
                    frameLayout.addView(videoView);
                    frameLayout.addView(videoIcon, params);

                    // The same square size as the image cells keeps videos and images on one
                    // three-column grid.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenWidth);

                    holder.getContentLayout().addView(frameLayout, layoutParams);
                }
            }
        }
    }

    /**
     * Image taps are forwarded to onItemClick with 0 and the thumbnail view.
     */
    private void onImageClicked(AlbumViewHolder holder, SimpleDraweeView simpleDraweeView, View view) {
        onItemClick(0, holder, simpleDraweeView);
    }

    private void onVideoClicked(AlbumViewHolder holder, SimpleDraweeView simpleDraweeView, View view) {
        onItemClick(0, holder, simpleDraweeView);
    }

    /**
     * Caches the month header and the flex container from item_album, so bindItem does not look
     * them up again on each bind.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;

        private FlexboxLayout contentLayout;

        public AlbumViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tv_time);
            contentLayout = itemView.findViewById(R.id.flex_content);
        }

        public TextView getTimeView() {
            return timeView;
        }

        public FlexboxLayout getContentLayout() {
            return contentLayout;
        }
    }
}
