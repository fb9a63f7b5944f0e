/*
 * Shows a list of children as selectable rows, each with an avatar, a name and a badge. The row
 * whose outer position equals selectedIndex gets a filled background and white text, and every
 * other row gets an outlined background and a fixed text color. The badge shows when
 * MessageManager's integer-value map has the child's id as a key. A tap anywhere on a row goes to
 * the base adapter's onItemClick with type 0. Changing the selection only shows once the affected
 * rows are bound again.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.manager.MessageManager;
import com.facebook.drawee.view.SimpleDraweeView;

import app.binding.ChildBinder;
import app.view.ViewInflater;

import java.util.List;

public class ChildSettingAdapter extends LoadMoreAdapter<ChildDetailBean, ChildSettingAdapter.ChildViewHolder> {

    /**
     * Outer position of the highlighted row, checked in bindItem. With the default of 0 the first
     * item is highlighted until this is changed.
     */
    public int selectedIndex = 0;

    public ChildSettingAdapter(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;

        public final SimpleDraweeView avatarImage;

        public final ImageView redBadge;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            redBadge = itemView.findViewById(R.id.iv_red_family);
            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onItemClick(View row, View clickedView) {
            // Passes the row view, not the clicked view, along with type 0.
            ChildSettingAdapter.this.onItemClick(0, ChildViewHolder.this, row);
        }

        public SimpleDraweeView getAvatarImage() {
            return avatarImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getRedBadge() {
            return redBadge;
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(ViewInflater.inflate(parent, R.layout.item_setting_child, parent, false));
    }

    @Override
    public void bindItem(@NonNull ChildViewHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {

        ChildDetailBean childDetailBean = getItem(outerPosition);
        // When the child has no avatars, this bind leaves the avatar view untouched.
        if (childDetailBean.getAvatars() != null) {
            ChildBinder.bindAvatar(childDetailBean, holder.getAvatarImage());
        }
        holder.getNameText().setText(childDetailBean.getName());
        if (selectedIndex == outerPosition) {
            holder.itemView.setBackgroundResource(R.drawable.shape_color_ffb33c_r19);
            holder.nameText.setTextColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.shape_stroke_334054_a10_r19);
            holder.nameText.setTextColor(Color.parseColor("#334054"));
        }
        // Only the presence of the key decides the badge; the stored value is not read.
        if (MessageManager.getInstance().getIntegerValues().containsKey(childDetailBean.getChildId())) {
            holder.getRedBadge().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so names stay aligned whether or
            // not the badge shows.
            holder.getRedBadge().setVisibility(View.INVISIBLE);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the index. Callers must rebind the old and new rows, for example with
     * notifyItemChanged, for the highlight to move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
