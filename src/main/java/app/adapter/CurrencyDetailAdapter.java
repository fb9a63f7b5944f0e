/*
 * Binds a list of points or currency transactions into rows of a load-more list. createItemHolder
 * inflates item_currency_layout and caches its six views in CurrencyDetailViewHolder. bindItem
 * then fills the name, description, cover, timestamp and signed amount from each bean, and picks
 * the unit label from the type given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CurrencyDetailBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * 积分和约定币明细Adapter
 */
public class CurrencyDetailAdapter extends LoadMoreAdapter<CurrencyDetailBean, CurrencyDetailAdapter.CurrencyDetailViewHolder> {

    /**
     * Fixed per adapter; bindItem compares it with 4098 to choose the unit label, so one instance
     * lists only one kind of balance.
     */
    private final int type;
    /**
     * Used only to resolve the amount colours.
     */
    private final Context context;

    public CurrencyDetailAdapter(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup v, int viewType) {
        return new CurrencyDetailViewHolder(app.view.ViewInflater.inflate(
                v, R.layout.item_currency_layout, v, false));
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull CurrencyDetailViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        final CurrencyDetailBean item = getItem(position);
        if (item == null) {
            return;
        }
        // Title, description and icon come from the nested content object; when that object is
        // null, these three views are not touched.
        if (item.getContent() != null) {
            if (!TextUtils.isEmpty(item.getContent().getName())) {
                holder.getTitle().setText(item.getContent().getName());
            }
            // The description row collapses with GONE when empty, so rows without one take up no
            // space for it.
            if (!TextUtils.isEmpty(item.getContent().getDesc())) {
                holder.getSmallTitle().setVisibility(View.VISIBLE);
                holder.getSmallTitle().setText(item.getContent().getDesc());
            } else {
                holder.getSmallTitle().setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getContent().getCover())) {
                holder.getIcon().setImageURI(item.getContent().getCover());
            }
        }
        // The creation time is rendered with pattern yyyy.MM.dd HH:mm, year down to minute with
        // dot separators in the date.
        holder.getDate().setText(TimeUtils.formatDateWithPattern(item.getCreateTime(), "yyyy.MM.dd HH:mm"));
        // Zero and positive amounts share colour color_ED5C5C, but only positive ones get an
        // explicit plus: 5 shows as +5 and 0 as 0. Negative amounts use color_7CBF6C and already
        // carry their minus, so -5 shows as -5.
        if (item.getAmount() >= 0) {
            holder.number.setTextColor(ContextCompat.getColor(context, R.color.color_ED5C5C));
            if (item.getAmount() == 0) {
                holder.number.setText(String.format(Locale.CHINA, "%d", item.getAmount()));
            } else {
                holder.number.setText(String.format(Locale.CHINA, "+%d", item.getAmount()));
            }
        } else {
            holder.number.setTextColor(ContextCompat.getColor(context, R.color.color_7CBF6C));
            holder.number.setText(String.valueOf(item.getAmount()));
        }
        // Type 4098 labels the unit 约定币; every other value labels it 积分.
        if (type == 4098) {
            holder.unit.setText("约定币");
        } else {
            holder.unit.setText("积分");
        }
    }

    /**
     * Static holder that looks its views up once at creation, so each rebind reuses them.
     */
    public static class CurrencyDetailViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView icon;
        private final TextView title;
        private final TextView smallTitle;
        private final TextView date;
        private final NumberTextView number;
        private final TextView unit;

        public CurrencyDetailViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_currency_detail_icon);
            title = itemView.findViewById(R.id.item_currency_detail_title);
            smallTitle = itemView.findViewById(R.id.item_currency_detail_small_title);
            date = itemView.findViewById(R.id.item_currency_detail_date);
            number = itemView.findViewById(R.id.item_currency_detail_number);
            unit = itemView.findViewById(R.id.item_currency_detail_unit);
        }

        public SimpleDraweeView getIcon() {
            return icon;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getSmallTitle() {
            return smallTitle;
        }

        public TextView getDate() {
            return date;
        }

        public NumberTextView getNumber() {
            return number;
        }

        public TextView getUnit() {
            return unit;
        }
    }

}
