/*
 * Fills product rows for a points mall list: price, exchange count, cover, stock and a name that
 * may carry a coloured badge in front. bindItem reads each ProtocolMallBean, keeps the cover URL
 * in the view tag to avoid reloading, and calls buildNameSpan when the bean's config carries a tag
 * word. buildNameSpan draws a badge over the first character of the name text.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ProtocolMallBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;
import app.span.TextBadgeDrawable;
import app.span.VerticalDrawableSpan;

import java.util.List;
import java.util.Locale;

import codec.MessageCodec;

/**
 * 协议商城商品适配器
 */
public class MallGoodsAdapter extends LoadMoreAdapter<ProtocolMallBean, MallGoodsAdapter.MallGoodsViewHolder> {

    /**
     * Needed for the dp-to-pixel conversions in buildNameSpan.
     */
    private final Context context;

    public MallGoodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup v, int viewType) {
        return new MallGoodsViewHolder(app.view.ViewInflater.inflate(v, R.layout.item_protocol_mall_layout, v, false));
    }

    /**
     * 名称渲染
     *
     * @param badgeText  标识文本
     * @param badgeColor 标识颜色
     * @param productName 产品名称
     */
    public final CharSequence buildNameSpan(String badgeText, String badgeColor, String productName) {
        // The text starts from MessageCodec.concat of two spaces and the product name; the span
        // below replaces only the character range 0 to 1 with the badge.
        final SpannableString spannableString = new SpannableString(MessageCodec.concat("  ", productName));

        // The badge draws badgeText in white at 12dp on badgeColor; Color.parseColor throws
        // IllegalArgumentException for an unreadable colour string, which bindItem catches.
        final TextBadgeDrawable badgeDrawable = new TextBadgeDrawable(
                badgeText,
                Color.WHITE,
                DensityUtils.dpToPx(context, 12),
                Color.parseColor(badgeColor),
                8
        );
        // 设置LeftDrawable的大小
        badgeDrawable.setBounds(new Rect(0, 0,
                DensityUtils.dpToPxInt(context, 36),
                DensityUtils.dpToPxInt(context, 18)));

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the badge from spreading to text inserted at its edges.
        spannableString.setSpan(
                new VerticalDrawableSpan(badgeDrawable, DensityUtils.dpToPx(context, 4)),
                0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void bindItem(@androidx.annotation.NonNull MallGoodsViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        final ProtocolMallBean item = getItem(position);
        if (item == null) {
            return;
        }

        // The display price is shown exactly as the bean supplies it.
        holder.getCurrencyNumber().setText(item.getDisplayPrice());
        // With a sales count of 120 this reads 120人兑换.
        holder.exchangeNumber.setText(String.format(Locale.CHINA, "%d人兑换", item.getSalesCount()));

        // The cover view's tag keeps the last loaded URL, so a rebind with the same URL skips
        // setImageURI. This check sits outside the try block, so the cover object must be
        // non-null.
        if (holder.cover.getTag() == null
                || !holder.cover.getTag().equals(item.getCover().getUrl())) {
            holder.cover.setImageURI(item.getCover().getUrl());
            holder.cover.setTag(item.getCover().getUrl());
        }
        // A null config, a null tag or an unreadable tag color lands in the catch block, which
        // falls back to the plain product name.
        try {
            if (TextUtils.isEmpty(item.getConfig().getTag().getWord())) {
                // An empty tag word also shows the plain name.
                holder.name.setText(item.getProductName());
            } else {
                // Badge path: the tag word becomes the badge text and the tag background colour
                // becomes its fill.
                holder.name.setText(
                        buildNameSpan(
                                item.getConfig().getTag().getWord(),
                                item.getConfig().getTag().getBackgroundColor(),
                                item.getProductName()
                        )
                );
            }
        } catch (Exception e) {
            // 兼容处理
            holder.name.setText(item.getProductName());
        }

        // A stock of 3 reads 剩余3.
        holder.remaining.setText(String.format(Locale.CHINA, "剩余%d", item.getStock()));

    }

    /**
     * Inner class so each row click reaches the adapter's onItemClick with 0, the holder and the
     * item view; the whole row, not a single child, is clickable.
     */
    public class MallGoodsViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView cover;
        private final TextView name;
        private final TextView exchangeNumber;
        private final TextView remaining;
        private final NumberTextView currencyNumber;

        public MallGoodsViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.tv_mall_goods_cover);
            name = itemView.findViewById(R.id.tv_mall_goods_name);
            exchangeNumber = itemView.findViewById(R.id.tv_mall_goods_exchange_number);
            remaining = itemView.findViewById(R.id.tv_mall_goods_remaining);
            currencyNumber = itemView.findViewById(R.id.tv_mall_goods_currency_number);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            MallGoodsAdapter.this.onItemClick(0, this, v);
        }

        public SimpleDraweeView getCover() {
            return cover;
        }

        public TextView getName() {
            return name;
        }

        public TextView getExchangeNumber() {
            return exchangeNumber;
        }

        public TextView getRemaining() {
            return remaining;
        }

        public NumberTextView getCurrencyNumber() {
            return currencyNumber;
        }
    }

}
