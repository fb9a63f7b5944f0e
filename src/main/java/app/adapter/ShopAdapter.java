/*
 * Shows shop items as cards with a cover, a name, a background colour, content text and a price
 * score. The content may hold a {money} placeholder, filled from the item's price and the exchange
 * rate of the ChildDetailBean set through setChildDetail; setting that to null empties the list.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.display.NumberFormatter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class ShopAdapter extends LoadMoreAdapter<ShopBean, ShopAdapter.ShopHolder> {

    /**
     * Supplies the exchange rate; while null, the {money} placeholder is shown as literal text.
     */
    public ChildDetailBean childDetail;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ShopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_exchange, parent, false));
    }

    @Override
    public void bindItem(@NonNull ShopHolder holder, int holderPosition, int dataPosition, @NonNull List<Object> payloads) {
        ShopBean shopBean = getItem(dataPosition);
        if (shopBean == null) {
            return;
        }
        // The view tag remembers the last loaded URL, so rebinding a holder to the same cover
        // skips setImageURI. getCoverData() is read without a check and must be present on every
        // item.
        if (holder.icon.getTag() == null || !holder.icon.getTag().equals(shopBean.getCoverData().getUrl())) {
            holder.icon.setImageURI(shopBean.getCoverData().getUrl());
            holder.icon.setTag(shopBean.getCoverData().getUrl());
        }
        holder.desc.setText(shopBean.getName());
        // Any failure here, such as missing media info or a colour string Color.parseColor cannot
        // read, is swallowed; the card then keeps its previous background, which on a recycled
        // card is the last item's colour.
        try {
            String colorString = shopBean.getMediaInfo().getColorValue();
            if (holder.itemView instanceof CardView) {
                ((CardView) holder.itemView).setCardBackgroundColor(Color.parseColor(colorString));
            }
        } catch (Exception ignored) {

        }

        if (shopBean.getContent() != null && shopBean.getContent().contains("{money}") && childDetail != null) {
            // String.replace swaps every occurrence: with content "Value {money}", price 10 and
            // rate 3, the text shows 30 in the form String.valueOf gives for the product's numeric
            // type.
            holder.value.setText(shopBean.getContent().replace("{money}", String.valueOf(shopBean.getPrice() * childDetail.getExchangeRate())));
        } else {
            holder.value.setText(shopBean.getContent());
        }

        // The score is the price formatted by NumberFormatter.formatDecimal with the character 分
        // appended.
        holder.score.setText(String.format(Locale.CHINA, "%s分", NumberFormatter.formatDecimal(shopBean.getPrice())));
    }

    public class ShopHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView desc;
        public TextView value;
        public TextView score;

        public ShopHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_shop_icon);
            desc = itemView.findViewById(R.id.tv_desc);
            value = itemView.findViewById(R.id.tv_value);
            score = itemView.findViewById(R.id.tv_score);
            itemView.setOnClickListener(this::onItemViewClick);
        }

        private void onItemViewClick(View view) {
            onItemClick(0, this, itemView);
        }
    }

    /**
     * A non-null value triggers no refresh, so rows already bound keep their old {money} text
     * until rebound; null clears all items and redraws the whole list.
     */
    public void setChildDetail(ChildDetailBean childDetail) {
        this.childDetail = childDetail;
        if (childDetail == null) {
            clearItems();
            notifyDataSetChanged();
        }
    }
}
