/*
 * Row holder for an unselected hobby task. It shows a colored background image, a circular cover,
 * the title and the finish text, and it turns a tap anywhere on the row into a dispatch with index
 * 1.
 */
package app.ranking;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class CheckInViewHolder extends HobbyTaskViewHolder {


    public SimpleDraweeView backgroundImage;
    public ImageView coverImage;
    public TextView titleView;
    public TextView descriptionView;

    public CheckInViewHolder(@NonNull View contentView) {
        super(contentView);
        backgroundImage = itemView.findViewById(R.id.iv_background);
        coverImage = itemView.findViewById(R.id.iv_cover);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        // INVISIBLE rather than GONE keeps the member widget's space in the layout while the
        // check-in button shows.
        contentView.findViewById(R.id.widget_punch_card_member).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.btn_check_in).setVisibility(View.VISIBLE);

        // The whole row is this holder's only click target.
        contentView.setOnClickListener(v -> onViewClicked(contentView, v));
    }

    @Override
    public void bind(@NonNull HobbyTaskBean item, @Nullable String subtitle, int index, @NonNull List<Object> payloadList) {
        // When the color setting or the cover is null, that view keeps whatever an earlier bind
        // set, because recycled holders keep their views' contents.
        if (item.getColorSetting() != null) {
            GenericDraweeHierarchy hierarchy = backgroundImage.getHierarchy();
            try {
                // Color.parseColor throws on a malformed or null color string. The catch skips the
                // new placeholder, so the hierarchy keeps its old one, and the background image
                // still loads.
                hierarchy.setPlaceholderImage(
                        new ColorDrawable(Color.parseColor(
                                item.getColorSetting().getColorValue())));
            } catch (Exception e) {
                // ignore
            }
            backgroundImage.setHierarchy(hierarchy);
            backgroundImage.setImageURI(item.getColorSetting().getImg());
        }
        if (item.getCovers() != null) {
            // Glide ties the load to the view, crops it to a circle and shows the default circle
            // drawable until the image arrives.
            Glide.with(coverImage)
                    .load(item.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(coverImage);
        }
        titleView.setText(item.getName());
        descriptionView.setText(item.getFinishContent());
    }

    // Reports the holder's own root view, not the view passed to the click listener
    private void onViewClicked(View view, View clickedView) {
        dispatchClick(1, CheckInViewHolder.this, view);
    }
}
