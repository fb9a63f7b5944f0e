/*
 * Shows a list of image files with a single selection marker. bindItem loads each file into its
 * icon and marks the row whose position equals selectedPosition. setSelectedPosition moves that
 * mark by notifying just the old and new rows with a payload, so those rebinds skip reloading the
 * image.
 */
package app.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.FileItem;

import java.util.List;
import androidx.annotation.NonNull;

public class IconSelectAdapter extends LoadMoreAdapter<FileItem, IconSelectAdapter.IconViewHolder> {

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup v, int viewType) {
        final View view = app.view.ViewInflater.inflate(v, R.layout.item_icons, v, false);
        return new IconViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull IconViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        final FileItem item = getItem(position);
        // Rows with no bean or no file stay unbound.
        if (item == null || item.getFile() == null) {
            return;
        }
        // An empty payload list means a full bind, so the image loads; payload binds from
        // setSelectedPosition only refresh the marker below.
        if (payloads.isEmpty()) {
            holder.getIcon().setImageURI(Uri.fromFile(item.getFile()));
        }
        holder.getSelectTag().setSelected(selectedPosition == position);
    }

    public void setSelectedPosition(int selectedPosition) {
        int tmp = this.selectedPosition;
        // Setting the current value again triggers no refresh.
        if (tmp == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
        // Both old and new positions are range-checked against getItemCount; moving from 2 to 5
        // refreshes rows 2 and 5, while moving to -1 refreshes only the old row.
        if (tmp >= 0 && tmp < getItemCount()) {
            notifyItemChanged(tmp, true);
        }
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            notifyItemChanged(selectedPosition, true);
        }
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView icon;
        private ImageView selectTag;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            selectTag = itemView.findViewById(R.id.iv_select_tag);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            IconSelectAdapter.this.onItemClick(0, this, v);
        }

        public SimpleDraweeView getIcon() {
            return icon;
        }

        public ImageView getSelectTag() {
            return selectTag;
        }
    }
}
