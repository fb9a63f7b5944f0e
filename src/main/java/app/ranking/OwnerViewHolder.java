/*
 * Row holder for owner mode. It binds the same background, cover, title and finish text as the
 * check-in row and also gives the member widget the item's finish children. Only taps on the
 * member widget are dispatched, with index 0.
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
import com.ixrorel.promise.widgets.hobby.detail.PunchCardMemberWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class OwnerViewHolder extends HobbyTaskViewHolder {

    public SimpleDraweeView backgroundImage;
    public ImageView coverImage;
    public TextView titleView;
    public TextView descriptionView;
    public PunchCardMemberWidget memberWidget;

    public OwnerViewHolder(@NonNull View contentView) {
        super(contentView);
        backgroundImage = contentView.findViewById(R.id.iv_background);
        coverImage = contentView.findViewById(R.id.iv_cover);
        titleView = contentView.findViewById(R.id.tv_title);
        descriptionView = contentView.findViewById(R.id.tv_description);
        memberWidget = contentView.findViewById(R.id.widget_punch_card_member);
        // The reverse of the check-in holder: the member widget is visible and the check-in button
        // is hidden but still takes its space.
        contentView.findViewById(R.id.widget_punch_card_member).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.btn_check_in).setVisibility(View.INVISIBLE);

        // Taps elsewhere on the row are not dispatched by this holder.
        memberWidget.setOnClickListener(v -> onViewClicked(v));
    }

    @Override
    public void bind(@NonNull HobbyTaskBean item, @Nullable String subtitle, int index, @NonNull List<Object> payloadList) {
        if (item.getColorSetting() != null) {
            GenericDraweeHierarchy hierarchy = backgroundImage.getHierarchy();
            try {
                // A color string that fails to parse is swallowed, so the previous placeholder
                // stays; the background image still loads.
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
            Glide.with(coverImage)
                    .load(item.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(coverImage);
        }
        titleView.setText(item.getName());
        descriptionView.setText(item.getFinishContent());
        // Passes the item's finish children to the member widget on every bind.
        memberWidget.setChildren(item.getFinishChildren());
    }

    private void onViewClicked(View view) {
        // The member widget itself is passed as the clicked view.
        dispatchClick(0, OwnerViewHolder.this, view);
    }
}
