/*
 * Fills exchange order rows with a cover, a status label, the creation time, the title, the order
 * id and the real price, and lets the user copy the order id. The context passed at construction
 * resolves the label colours and reaches the clipboard. Taps on the row and on its detail button
 * are both reported as action 0, each with its own view.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dimen.TimeUtils;
import app.util.ClipboardUtils;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ExchangeOrderBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class ExchangeOrderAdapter extends LoadMoreAdapter<ExchangeOrderBean, ExchangeOrderAdapter.ExchangeOrderHolder> {
    /**
     * Set once in the constructor and used for colour lookups and clipboard access.
     */
    public final Context context;

    public ExchangeOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ExchangeOrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_order_layout, parent, false));
    }

    @Override
    public void bindItem(@NonNull ExchangeOrderHolder holder, int holderPosition, int dataPosition, @NonNull List<Object> payloads) {
        ExchangeOrderBean item = getItem(dataPosition);
        // A null item returns before any view is touched, so a recycled holder keeps the text and
        // cover of its last bind.
        if (item == null) return;
        // getExt() is read without a null check here and below, so every item must carry it. An
        // empty URL clears the cover.
        if (!TextUtils.isEmpty(item.getExt().getCover())) {
            holder.cover.setImageURI(item.getExt().getCover());
        } else {
            holder.cover.setImageURI((String) null);
        }
        // 订单状态：2 显示待发货，6 和 10 显示已发货
        if (item.getStatus() == 2) {
            holder.sendState.setText("待发货");
            holder.sendState.setTextColor(ContextCompat.getColor(context, R.color.color_FF912A));
        } else if (item.getStatus() == 6 || item.getStatus() == 10) {
            holder.sendState.setText("已发货");
            holder.sendState.setTextColor(ContextCompat.getColor(context, R.color.color_334054_50));
        } else {
            // The text colour is not reset here, so it keeps the colour of whichever status this
            // holder last showed.
            holder.sendState.setText("");
        }
        // Statuses other than 2, 6 and 10 clear the sendState text. Dates print as
        // year.month.day then 24-hour time.
        holder.date.setText(TimeUtils.formatDateWithPattern(item.getCreateTime(), "yyyy.MM.dd HH:mm"));
        holder.name.setText(item.getTitle());
        holder.number.setText(item.getOrderId());
        // The real price goes to the exchange_order_number view, while the order id was written to
        // tv_order_number above.
        holder.orderNumberView.setText(item.getExt().getRealPrice());
        // Replaced on every bind; it copies what tv_order_number shows, which is the orderId, not
        // the price.
        holder.copyButton.setOnClickListener(v -> copyOrderNumber(holder, v));
    }

    /**
     * Reads the view's text at click time instead of capturing the item, so it copies whatever
     * tv_order_number shows for the row this holder last bound.
     */
    private void copyOrderNumber(ExchangeOrderHolder holder, View v) {
        ClipboardUtils.copy(context, holder.number.getText().toString());
    }

    public class ExchangeOrderHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView cover;
        public final TextView sendState;
        public final TextView date;
        public final TextView name;
        public final TextView number;
        public final NumberTextView orderNumberView;
        public final TextView copyButton;

        public ExchangeOrderHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.exchange_order_cover);
            sendState = itemView.findViewById(R.id.tv_order_send_state);
            name = itemView.findViewById(R.id.exchange_order_name);
            date = itemView.findViewById(R.id.tv_order_date);
            number = itemView.findViewById(R.id.tv_order_number);
            copyButton = itemView.findViewById(R.id.tv_exchange_order_copy);
            // Kept only as a local; the click listener is the only thing set on it.
            TextView detailButton = itemView.findViewById(R.id.tv_check_exchange_order_detail);
            orderNumberView = itemView.findViewById(R.id.exchange_order_number);

            itemView.setOnClickListener(this::onRootClick);
            detailButton.setOnClickListener(this::onDetailClick);
        }

        /**
         * The row and detail button report the same action code, so a listener tells them apart
         * only by the view passed, either the row itself or the detail button.
         */
        private void onRootClick(View v) {
            onItemClick(0, this, v);
        }

        private void onDetailClick(View v) {
            onItemClick(0, this, v);
        }
    }
}
