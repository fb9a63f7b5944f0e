/*
 * Binds ActiveBean rows into a layout of stacked images. Once ImageElement groups are supplied
 * through setActiveGroups, each row picks a group by cycling with its data position, sizes the
 * background to the screen width at that group's aspect ratio, and scales and places the content
 * image inside it. The row's bean then supplies the content picture and a status icon.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.dimen.DeviceUtils;
import app.page.image.ImageElement;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.active.ActiveBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class ActiveAdapter extends LoadMoreAdapter<ActiveBean, ActiveAdapter.ActiveHolder> {
    /**
     * Null until setActiveGroups is called; while null, bindItem skips all sizing and only sets
     * image URIs. Once set it must not be empty, because its size is the modulo divisor below.
     */
    public List<ImageElement> activeGroups;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ActiveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active_group, parent, false));
    }

    @Override
    public void bindItem(@NonNull ActiveHolder holder, int holderPosition, int dataPosition, @NonNull List<Object> payloads) {
        if (activeGroups != null) {
            // Groups repeat by position: with 3 groups, data position 4 uses group 1.
            ImageElement element = activeGroups.get(dataPosition % activeGroups.size());
            // The float cast makes this a real division; a 750 x 300 background gives 2.5.
            float aspectRatio = (float) element.getBgImageWidth() / element.getBgImageHeight();
            // 设置背景
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.bgImage.getLayoutParams();
            // The full screen width divided by the ratio: 1080 px / 2.5 gives a 432 px tall
            // background.
            layoutParams.height = (int) (DeviceUtils.getDisplayMetrics(holder.bgImage.getContext()).widthPixels / aspectRatio);
            holder.bgImage.setLayoutParams(layoutParams);
            holder.bgImage.setImageURI(activeGroups.get(dataPosition % activeGroups.size()).getBgImageUrl());

            // 设置内容
            ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) holder.contentImage.getLayoutParams();
            // Scales the content by the background's factor, screen width over background width,
            // then adds 2 px: 1080 / 750 * 500 gives 720, so the width is 722.
            contentLayoutParams.width = (int) ((float) DeviceUtils.getDisplayMetrics(holder.itemView.getContext()).widthPixels / element.getBgImageWidth() * element.getImageWidth()) + 2;
            // Keeps the content's own aspect ratio: 722 / 500 * 200 gives 288.8, truncated to 288.
            contentLayoutParams.height = (int) (1f * contentLayoutParams.width / element.getImageWidth() * element.getImageHeight());

            // imageX and imageY are fractions: 0.1 of a 1080 px screen gives a 108 px left margin,
            // and 0.2 of the 432 px background height gives an 86 px top margin.
            contentLayoutParams.leftMargin = (int) (element.getImageX() * DeviceUtils.getDisplayMetrics(holder.bgImage.getContext()).widthPixels);
            // 纵向偏移按背景图高度计算
            contentLayoutParams.topMargin = (int) (element.getImageY() * layoutParams.height);

            holder.contentImage.setLayoutParams(contentLayoutParams);
        }

        // Runs even when activeGroups is null; a null item or missing cover clears the image with
        // an empty URI, so a recycled holder does not keep the last row's picture.
        ActiveBean item = getItem(dataPosition);
        if (item != null && item.getExtCovers() != null) {
            holder.contentImage.setImageURI(item.getExtCovers().getUrl());
        } else {
            holder.contentImage.setImageURI("");
        }

        if (item != null && !TextUtils.isEmpty(item.getStatusIcon())) {
            holder.statsImage.setImageURI(item.getStatusIcon());
        } else {
            holder.statsImage.setImageURI("");
        }

    }

    public class ActiveHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView bgImage;
        public SimpleDraweeView contentImage;
        public SimpleDraweeView statsImage;

        public ActiveHolder(@NonNull View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.iv_bg);
            contentImage = itemView.findViewById(R.id.iv_content);
            statsImage = itemView.findViewById(R.id.iv_stats);

            contentImage.setOnClickListener(this::onContentClick);
        }

        private void onContentClick(View view) {
            onItemClick(0, this, contentImage);
        }
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old layout until they are
     * rebound.
     */
    public void setActiveGroups(List<ImageElement> activeGroups) {
        this.activeGroups = activeGroups;
    }
}
