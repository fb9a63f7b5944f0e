/*
 * Shows reward products as selectable cards plus an add entry, and tracks selection by position.
 * getItemType marks an item whose product id is "-1" as TYPE_ADD; createItemHolder then inflates
 * the add layout, whose clicks report type 1. Every other item gets a reward card whose clicks
 * report type 0. toggleSelection adds or removes a position in selectedItems, and bindItem reads
 * that map to show the check icon and switch the card background.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import java.util.List;

public class RewardAdapter extends LoadMoreAdapter<ShopBean, ViewHolder> {

    public static final int TYPE_ADD = 100;

    /**
     * Keys are outer positions, not product ids, so a selection stays tied to a position rather
     * than to a product.
     */
    public SparseArray<ShopBean> selectedItems = new SparseArray<>();

    public class RewardHolder extends ViewHolder {

        public SimpleDraweeView shopImage;

        public TextView descText;

        public ImageView selectIcon;

        public RewardHolder(@NonNull View itemView) {
            super(itemView);
            shopImage = itemView.findViewById(R.id.iv_shop_icon);
            descText = itemView.findViewById(R.id.tv_desc);
            selectIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            RewardAdapter.this.onItemClick(0, this, view);
        }

        public SimpleDraweeView getShopImage() {
            return shopImage;
        }

        public TextView getDescText() {
            return descText;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }
    }

    public class RewardAddHolder extends ViewHolder {

        public RewardAddHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onAddClick);
        }

        private void onAddClick(View view) {
            RewardAdapter.this.onItemClick(1, this, view);
        }
    }

    @Override
    public void bindItem(@NonNull ViewHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {
        ShopBean shopBean = getItem(outerPosition);
        if (shopBean == null)
            return;
        if (innerPosition == TYPE_ADD) {
            // 添加奖励
        } else if (holder instanceof RewardHolder) {
            RewardHolder rewardHolder = (RewardHolder) holder;
            // An empty payload list means a full bind. Any payload skips the image and name and
            // refreshes only the selection state.
            if (payloads.isEmpty()) {
                if (shopBean.getCoverData() != null) {
                    rewardHolder.getShopImage().setImageURI(shopBean.getCoverData().getUrl());
                }
                rewardHolder.getDescText().setText(shopBean.getName());
            }
            // A selected card shows the icon and one fixed card color; an unselected card hides
            // the icon and gets another color. The color is set only when the root is a CardView.
            if (selectedItems.get(outerPosition) != null) {
                rewardHolder.getSelectIcon().setVisibility(View.VISIBLE);
                if (holder.itemView instanceof CardView) {
                    ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor("#FFD460"));
                }
            } else {
                rewardHolder.getSelectIcon().setVisibility(View.INVISIBLE);
                if (holder.itemView instanceof CardView) {
                    ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            return new RewardAddHolder(ViewInflater.inflate(parent, R.layout.item_create_reward_add, parent, false));
        } else {
            return new RewardHolder(ViewInflater.inflate(parent, R.layout.item_create_reward, parent, false));
        }
    }

    @Override
    public int getItemType(int position) {
        // The item at this position must be non-null and have a non-null product id, or this call
        // throws. The "-1" id turns the item into the add entry.
        if (getItem(position).getProductId().equals("-1")) {
            return TYPE_ADD;
        }
        return 0;
    }

    /**
     * Flips the entry for this position. The row's look changes only after the caller rebinds it,
     * for example with a payload so that only the selection is redrawn.
     */
    public void toggleSelection(int position, ShopBean item) {
        if (selectedItems.get(position) != null) {
            selectedItems.remove(position);
        } else {
            // SparseArray.append is fast when keys arrive in ascending order and otherwise behaves
            // like put.
            selectedItems.append(position, item);
        }
    }

    public SparseArray<ShopBean> getSelectedItems() {
        return selectedItems;
    }
}
