/*
 * Shows each image bean as a full-width image whose height follows the bean's own width-to-height
 * ratio. Each row is built in code as a ConstraintLayout holding one SimpleDraweeView. Binding
 * loads the cover URL and rewrites the view's constraints with that ratio.
 */
package app.course.adapter;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class ImageAdapter extends LoadMoreAdapter<ImageBean, ImageAdapter.ImageViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // FIT_XY stretches the image to the view's bounds, which are already set to the image's
        // ratio. Fading is off, and a color placeholder shows until the image loads.
        com.facebook.drawee.generic.GenericDraweeHierarchy draweeHierarchy = com.facebook.drawee.generic.GenericDraweeHierarchyBuilder.newInstance(parent.getResources())
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                .setFadeDuration(0)
                .setPlaceholderImage(R.color.default_image)
                .build();
        SimpleDraweeView draweeView = new SimpleDraweeView(parent.getContext());
        draweeView.setId(R.id.image_view);
        draweeView.setHierarchy(draweeHierarchy);
        ConstraintLayout constraintLayout = new ConstraintLayout(parent.getContext());
        // Zero width and height make both sides match constraints, so the dimension ratio set in
        // bindItem decides the view's size.
        constraintLayout.addView(draweeView, new RecyclerView.LayoutParams(0, 0));
        constraintLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ImageViewHolder(constraintLayout);
    }

    @Override
    public void bindItem(@NonNull ImageViewHolder holder, int itemCount, int position, @NonNull List<Object> payloads) {
        ImageBean imageBean = getItem(position);
        if (imageBean == null || imageBean.getCover() == null) {
            return;
        }
        holder.cover.setImageURI(imageBean.getCover().getUrl());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(holder.layout);
        // The ratio string is width:height. A 1080×720 image gives "1080:720", so a 360px-wide row
        // becomes 240px tall.
        constraintSet.setDimensionRatio(R.id.image_view, String.format(Locale.CHINA, "%d:%d", imageBean.getWidth(), imageBean.getHeight()));
        // In ConstraintSet, 6, 3, 7 and 4 are START, TOP, END and BOTTOM, and 0 is the parent id,
        // so the image is pinned to all four parent edges.
        constraintSet.connect(R.id.image_view, 6, 0, 6, 0);
        constraintSet.connect(R.id.image_view, 3, 0, 3, 0);
        constraintSet.connect(R.id.image_view, 7, 0, 7, 0);
        constraintSet.connect(R.id.image_view, 4, 0, 4, 0);
        constraintSet.applyTo(holder.layout);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public ConstraintLayout layout;

        public ImageViewHolder(@NonNull ConstraintLayout itemView) {
            super(itemView);
            this.layout = itemView;
            cover = itemView.findViewById(R.id.image_view);
        }
    }
}
