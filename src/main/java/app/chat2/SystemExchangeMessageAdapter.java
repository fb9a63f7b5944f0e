/*
 * Binds system exchange notifications to rows in a RecyclerView. Each row shows the content's
 * cover image, the relative creation time, the title, and a jump indicator that appears only when
 * the content carries a non-empty jump URL. ExchangeViewHolder resolves its views once in its
 * constructor and sends row clicks to the adapter's onItemClick.
 */
package app.chat2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import app.event2.NotificationMessageBean;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 系统兑换消息适配器
 */
public class SystemExchangeMessageAdapter extends LoadMoreAdapter<NotificationMessageBean, SystemExchangeMessageAdapter.ExchangeViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new ExchangeViewHolder(ViewInflater.inflate(
                parent,
                R.layout.layout_system_exchange_message_item,
                parent,
                false
        ));
    }

    @Override
    public void bindItem(@NonNull ExchangeViewHolder holder, int itemType, int position, @NonNull List<Object> payloads) {
        NotificationMessageBean messageBean = getItem(position);
        if (messageBean == null) {
            return;
        }
        NotificationMessageBean.MessageContent messageContent = messageBean.getContent();
        // Any exception while filling the row is printed and swallowed. The row then keeps
        // whatever was set before the failing step, and the bind does not fail as a whole.
        try {
            // The cover is set only when both the content and its cover exist; otherwise the image
            // view is left as it was.
            if (messageContent != null && messageContent.getCover() != null) {
                // 更新封面
                holder.getAvatar().setImageURI(messageContent.getCover().getUrl());
            }
            // 更新消息时间
            holder.getTime().setText(TimeUtils.formatRelativeTime(messageBean.getCreateTime()));
            // 更新标题
            holder.getTitle().setText(messageBean.getTitle());
            if (messageContent != null && !TextUtils.isEmpty(messageContent.getJumpUrl())) {
                holder.getJumpUrl().setVisibility(View.VISIBLE);
            } else {
                // GONE, not INVISIBLE, so a row without a jump URL reserves no space for the
                // indicator.
                holder.getJumpUrl().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ExchangeViewHolder extends RecyclerView.ViewHolder {

        /**
         * Final fields: the views are found once per holder and never reassigned.
         */
        public final SimpleDraweeView avatar;
        public final TextView title;
        public final TextView time;
        public final TextView jumpUrl;

        public ExchangeViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            jumpUrl = itemView.findViewById(R.id.tv_jump_url);

            itemView.setOnClickListener(this::onRowClick);

        }

        private void onRowClick(View view) {
            SystemExchangeMessageAdapter.this.onItemClick(0, this, view);
        }

        public SimpleDraweeView getAvatar() {
            return avatar;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getJumpUrl() {
            return jumpUrl;
        }
    }
}
