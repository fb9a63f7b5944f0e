/*
 * Shows one medal icon per row with a divider view that is visible only on the first row. Only the
 * icon is clickable, reporting action 0 with the icon view.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class MedalAdapter extends LoadMoreAdapter<MedalBean, MedalAdapter.MedalHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new MedalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal_child_layout, parent, false));
    }

    @Override
    public void bindItem(@NonNull MedalHolder holder, int holderPosition, int dataPosition, @NonNull List<Object> payloads) {
        MedalBean item = getItem(dataPosition);
        // Clear a recycled holder's image and divider from its previous bind before returning.
        if (item == null || item.getContent() == null || TextUtils.isEmpty(item.getContent().getIcon())) {
            holder.image.setImageURI((String) null);
            holder.divider.setVisibility(View.GONE);
            return;
        }
        holder.image.setImageURI(item.getContent().getIcon());
        // Only data position 0 shows the divider and every other position hides it; since both
        // branches set it, a recycled holder never carries its old visibility.
        if (dataPosition == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    public class MedalHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView image;
        public final View divider;

        public MedalHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.holder_image);
            divider = itemView.findViewById(R.id.holder_view);

            image.setOnClickListener(this::onImageClick);
        }

        private void onImageClick(View view) {
            onItemClick(0, this, image);
        }
    }
}
