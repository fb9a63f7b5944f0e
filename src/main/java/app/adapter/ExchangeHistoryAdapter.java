/*
 * Lists exchanged products, one row each with a cover image, a name, a description, a
 * deducted-points price and a formatted creation time. Every row is inflated from one layout and
 * bound from the item at the outer position. No click handling is set up here.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.ProductBean;
import app.dimen.TimeUtils;
import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

public class ExchangeHistoryAdapter extends LoadMoreAdapter<ProductBean, ExchangeHistoryAdapter.ExchangeHistoryHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ExchangeHistoryHolder(ViewInflater.inflate(parent, R.layout.item_exchange_history, parent, false));
    }

    @Override
    public void bindItem(@NonNull ExchangeHistoryHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {
        ProductBean productBean = getItem(outerPosition);
        // A null item skips the whole bind, so a recycled row keeps its previous content.
        if (productBean == null)
            return;
        // Without covers the image is cleared.
        if (productBean.getCovers() != null)
            holder.getAvatarImage().setImageURI(productBean.getCovers().getUrl());
        else
            holder.getAvatarImage().setImageURI((String) null);
        holder.getNameText().setText(productBean.getName());
        holder.getDescText().setText(productBean.getPendantDesc());
        // The integral gets a leading minus and a fixed suffix, so 50 becomes "-50分". Locale.CHINA
        // fixes how the digits are formatted.
        holder.getPriceText().setText(String.format(Locale.CHINA, "-%d分", productBean.getIntegral()));
        // The raw creation time is passed unchanged to TimeUtils.formatDate for display.
        holder.getTimeText().setText(TimeUtils.formatDate(productBean.getCreateTime()));
    }

    /**
     * Looks up the five row views once at creation, so binding needs no findViewById calls.
     */
    public class ExchangeHistoryHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarImage;
        public TextView nameText;
        public TextView descText;
        public TextView priceText;
        public TextView timeText;

        public ExchangeHistoryHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_desc);
            priceText = itemView.findViewById(R.id.tv_price);
            timeText = itemView.findViewById(R.id.tv_time);
        }

        public SimpleDraweeView getAvatarImage() {
            return avatarImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getDescText() {
            return descText;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getTimeText() {
            return timeText;
        }
    }
}
