/*
 * Lists pendant items, each with an image and a button whose style follows the item's used value.
 * Image taps report action 1 and button taps action 0, so one listener can tell the two apart.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.PendantInfo;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class HeadImageAdapter extends LoadMoreAdapter<PendantInfo, HeadImageAdapter.HeadImageHolder> {
    /**
     * Used only to resolve the button's text colours.
     */
    public final Context context;

    public HeadImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HeadImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_head_image, parent, false));
    }

    @Override
    public void bindItem(@NonNull HeadImageHolder holder, int holderPosition, int dataPosition, @NonNull List<Object> payloads) {
        PendantInfo pendantInfo = getItem(dataPosition);
        // Returning here leaves a recycled holder showing the image and button of the item it last
        // bound; an item without covers clears the image and still binds its button.
        if (pendantInfo == null) {
            return;
        }
        // Items without covers pass a null URI, which clears the image.
        holder.image.setImageURI(pendantInfo.getCovers() == null ? null : pendantInfo.getCovers().getUrl());
        // A used value of exactly 2 gets the gray background and dark text; every other value gets
        // the other background and white text. Both branches set both properties, so no style
        // carries over on recycling.
        if (pendantInfo.getUsed() == 2) {
            holder.button.setBackgroundResource(R.drawable.shape_gray_bg);
            holder.button.setTextColor(ContextCompat.getColor(context, R.color.color_334054));
        } else {
            holder.button.setBackgroundResource(R.drawable.shape_ffb33c_bg_r17);
            holder.button.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        }
        holder.button.setText(pendantInfo.getButtonText());
    }

    public class HeadImageHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView image;
        public final Button button;

        public HeadImageHolder(@NonNull View itemView) {
            super(itemView);

            // This id comes from the R class of com.mobile.auth rather than the app's own R; it
            // has to match the image view's id in item_head_image, or findViewById returns null
            // and the listener call below throws.
            image = itemView.findViewById(com.mobile.auth.R.id.image);
            button = itemView.findViewById(R.id.btn_change);

            image.setOnClickListener(this::onImageClick);
            button.setOnClickListener(this::onButtonClick);
        }

        private void onImageClick(View view) {
            onItemClick(1, this, image);
        }

        private void onButtonClick(View view) {
            onItemClick(0, this, button);
        }
    }
}
