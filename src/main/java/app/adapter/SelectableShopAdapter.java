/*
 * Shows shop items as cards the user can pick, keeping the picks in a SparseArray keyed by adapter
 * position. Items whose own isSelected flag is set are drawn faded, and toggleSelect leaves them
 * alone. For other positions it adds or removes the pick. bindItem draws the pick state from
 * selectedBeans, so callers must refresh rows after toggling. getSelectedBeans also merges flagged
 * items into the same array.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

public class SelectableShopAdapter extends LoadMoreAdapter<ShopBean, SelectableShopAdapter.ShopHolder> {

    /**
     * 被选中的商品。
     */
    public SparseArray<ShopBean> selectedBeans = new SparseArray<>();

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View item = ViewInflater.inflate(parent, R.layout.item_create_reward, parent, false);
        return new ShopHolder(item);
    }

    /**
     * Not a plain getter: each call adds every item whose isSelected flag is set to selectedBeans,
     * and after that those rows also draw as picked. If there are no items, the array is returned
     * unchanged.
     */
    public SparseArray<ShopBean> getSelectedBeans() {
        if (getItems() == null) {
            return selectedBeans;
        }
        // getItem results are null-checked, so positions with no item are skipped.
        for (int position = 0; position < getItemCount(); position++) {
            ShopBean bean = getItem(position);
            if (bean != null && bean.isSelected()) {
                selectedBeans.put(position, bean);
            }
        }
        return selectedBeans;
    }

    @Override
    public void bindItem(@NonNull ShopHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        ShopBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // The cover loads only on a full bind. Binds that carry a payload update the text and
        // colours without reloading the image.
        if (payloads.isEmpty() && bean.getCoverData() != null) {
            holder.getIcon().setImageURI(bean.getCoverData().getUrl());
        }
        holder.getDesc().setText(bean.getName());
        // Flagged items show at half opacity with dimmed text; all others show fully opaque.
        if (bean.isSelected()) {
            holder.desc.setTextColor(Color.parseColor("#4D000000"));
            holder.icon.setAlpha(0.5f);
        } else {
            holder.desc.setTextColor(Color.parseColor("#334054"));
            holder.icon.setAlpha(1f);
        }

        // A picked position shows the check mark and, when the root view is a CardView, a yellow
        // background. An unpicked row resets to a white background.
        if (selectedBeans.get(position) != null) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (holder.itemView instanceof CardView) {
                ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor("#FFD460"));
            }
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
            if (holder.itemView instanceof CardView) {
                ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

    }

    /**
     * Only the array changes; the row must be rebound to show the change. A null item or a flagged
     * item is ignored. When adding, append also handles keys that arrive out of order.
     */
    public void toggleSelect(int position, ShopBean bean) {
        if (getItem(position) != null) {
            if (getItem(position).isSelected()) {
                return;
            }
            if (selectedBeans.get(position) != null) {
                selectedBeans.remove(position);
            } else {
                selectedBeans.append(position, bean);
            }
        }
    }

    public class ShopHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;

        public TextView desc;

        public ImageView selectIcon;

        public ShopHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_shop_icon);
            desc = itemView.findViewById(R.id.tv_desc);
            selectIcon = itemView.findViewById(R.id.iv_select);
            // The whole card is the click target, and it reports dataIndex 0 with the card view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectableShopAdapter.this.onItemClick(0, ShopHolder.this, itemView);
                }
            });
        }

        public SimpleDraweeView getIcon() {
            return icon;
        }

        public TextView getDesc() {
            return desc;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }
    }
}
