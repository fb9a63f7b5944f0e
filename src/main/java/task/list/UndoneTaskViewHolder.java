/*
 * View holder for a task not yet finished. It shows a background image with a placeholder colour
 * from the task's colour setting, a circular cover, the title and the finish text, and reports
 * clicks with position 0. The constructor builds the same divider and tag label as the done row,
 * differing only in the tag text, so both row types lay out the same way around the divider.
 */
package task.list;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import app.dimen.DensityUtils;

public class UndoneTaskViewHolder extends TaskViewHolder {

    public SimpleDraweeView backgroundImage;
    public ImageView coverImage;
    public TextView titleView;
    public TextView descriptionView;

    public UndoneTaskViewHolder(@NonNull View itemView) {
        super(itemView);
        backgroundImage = itemView.findViewById(R.id.iv_background);
        coverImage = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        itemView.setOnClickListener(this::onItemClicked);

        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout constraintLayout = (ConstraintLayout) itemView;
        // Cloning copies the inflated children's constraints so that applyTo keeps them. The cast
        // requires the layout root to be a ConstraintLayout.
        constraintSet.clone(constraintLayout);

        View line = new View(itemView.getContext());
        line.setId(androidx.media.R.id.line1);
        line.setBackgroundColor(0xFFFFFFFF);
        constraintLayout.addView(line);

        TextView tagView = new TextView(itemView.getContext());
        tagView.setId(R.id.tv_tag);
        tagView.setText("打卡");
        tagView.setTextSize(13);
        tagView.setTextColor(0xFFFFFFFF);
        constraintLayout.addView(tagView);

        // Sides: 3 top, 4 bottom, 6 start, 7 end; id 0 is the parent
        constraintSet.constrainHeight(androidx.media.R.id.line1, DensityUtils.dpToPxInt(itemView.getContext(), 44));
        constraintSet.constrainWidth(androidx.media.R.id.line1, DensityUtils.dpToPxInt(itemView.getContext(), 1));
        // A fixed 44dp height with top and bottom tied to the parent centres the 1dp divider
        // vertically, 87dp in from the parent's end.
        constraintSet.connect(androidx.media.R.id.line1, 3, 0, 3, 0);
        constraintSet.connect(androidx.media.R.id.line1, 7, 0, 7, DensityUtils.dpToPxInt(itemView.getContext(), 87));
        constraintSet.connect(androidx.media.R.id.line1, 4, 0, 4, 0);

        constraintSet.constrainHeight(R.id.tv_tag, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainWidth(R.id.tv_tag, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tag spans from the divider's end to the parent's end and is centred both ways within
        // that strip.
        constraintSet.connect(R.id.tv_tag, 6, androidx.media.R.id.line1, 7, 0);
        constraintSet.connect(R.id.tv_tag, 3, 0, 3, 0);
        constraintSet.connect(R.id.tv_tag, 7, 0, 7, 0);
        constraintSet.connect(R.id.tv_tag, 4, 0, 4, 0);

        // The title's end is re-anchored 8dp before the divider's start.
        constraintSet.connect(R.id.tv_title, 7, androidx.media.R.id.line1, 6, DensityUtils.dpToPxInt(itemView.getContext(), 8));
        constraintSet.applyTo(constraintLayout);
    }

    @Override
    public void bind(@NonNull TaskBean taskBean, Activity activity) {
        if (taskBean.getColorSetting() != null) {
            // The hierarchy is edited in place and set back before the image URI is given, so the
            // placeholder colour shows while the image is fetched.
            GenericDraweeHierarchy hierarchy = backgroundImage.getHierarchy();
            try {
                // parseColor accepts forms such as #RRGGBB or #AARRGGBB. An unparsable value, or
                // any other exception here, is swallowed and the placeholder stays as it was.
                hierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(taskBean.getColorSetting().getColorValue())));
            } catch (Exception e) {
            }
            backgroundImage.setHierarchy(hierarchy);
            backgroundImage.setImageURI(taskBean.getColorSetting().getImg());
        }
        if (taskBean.getCovers() != null) {
            // Glide ties the request to the activity's lifecycle and crops the cover to a circle,
            // showing the circle placeholder until the image loads.
            Glide.with(activity)
                    .load(taskBean.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform()).into(coverImage);
        }
        titleView.setText(taskBean.getName());
        descriptionView.setText(taskBean.getFinishContent());
    }

    private void onItemClicked(View view) {
        dispatchClick(0, this, view);
    }
}
