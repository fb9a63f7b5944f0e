/*
 * Binds system notifications to rows in a RecyclerView, each built from the first MessageCard of a
 * NotificationMessageBean. When the bean has no card list, bindItem parses the content text as a
 * JSON array of cards using Gson and listType. It then stores the parsed list back on the bean, so
 * later binds of the same item skip parsing. The card decides whether the cover, text and jump
 * indicator are shown. A failure while reading cards falls back to showing only the avatar, time
 * and title.
 */
package app.chat2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.UserBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import app.event2.NotificationMessageBean;
import app.json.GsonProvider;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class SystemMessageAdapter extends LoadMoreAdapter<NotificationMessageBean, SystemMessageAdapter.SystemViewHolder> {

    /**
     * A Gson type token for List<MessageCard>. It is needed because generic element types are
     * erased at runtime, and fromJson must know to build MessageCard objects rather than maps.
     */
    public Type listType = new TypeToken<List<NotificationMessageBean.MessageCard>>() {
    }.getType();

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new SystemViewHolder(ViewInflater.inflate(
                parent,
                R.layout.layout_system_message_item,
                parent,
                false
        ));
    }

    @Override
    public void bindItem(@NonNull SystemViewHolder holder, int itemType, int position, @NonNull List<Object> payloads) {
        NotificationMessageBean messageBean = getItem(position);
        if (messageBean == null) {
            return;
        }
        UserBean userBean = getItem(position).getAuthor();
        // Without an author, the avatar view is left as it was.
        if (userBean != null) {
            // 更新头像
            holder.getAvatar().setImageURI(userBean.getAvatar().getUrl());
        }
        // 更新消息时间
        holder.getTime().setText(TimeUtils.formatRelativeTime(messageBean.getCreateTime()));
        // 获取 cards 的结构体
        try {
            List<NotificationMessageBean.MessageCard> cards = null;
            NotificationMessageBean.MessageCard messageCard = null;
            // Cards come from the bean when it has them; otherwise the content text must hold a
            // JSON array. Null or empty text makes Gson return null, and an empty array makes
            // get(0) throw. Both cases end in the catch block.
            if (messageBean.getCards() == null) {
                cards = GsonProvider.createGson().fromJson(messageBean.getContent().getText(), listType);
                messageCard = cards.get(0);
            } else {
                messageCard = messageBean.getCards().get(0);
            }
            // 更新消息时间
            holder.getTime().setText(TimeUtils.formatRelativeTime(messageBean.getCreateTime()));
            // 更新标题
            holder.getTitle().setText(messageBean.getTitle());
            if (messageCard != null) {
                // The parsed list is stored on the item only when it was parsed in this bind and
                // its first card is non-null. That item's JSON is then read just once.
                if (getItem(position).getCards() == null) {
                    getItem(position).setCards(cards);
                }
                if (!TextUtils.isEmpty(messageCard.getCover())) {
                    holder.getCover().setVisibility(View.VISIBLE);
                    holder.getCover().setImageURI(messageCard.getCover());
                    // 更新宽高比
                    holder.getCover().setAspectRatio(messageCard.getCoverAspect());
                } else {
                    holder.getCover().setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(messageCard.getText())) {
                    // 更新内容
                    holder.getContent().setVisibility(View.VISIBLE);
                    holder.getContent().setText(messageCard.getText());
                } else {
                    holder.getContent().setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(messageCard.getJumpUrl())) {
                    holder.getJumpUrl().setVisibility(View.VISIBLE);
                } else {
                    holder.getJumpUrl().setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // On failure, the title is still set, and the cover, content and jump indicator are
            // hidden. This stops a failed item from showing card parts left over from the row's
            // previous item.
            e.printStackTrace();
            holder.getTitle().setText(messageBean.getTitle());
            holder.getCover().setVisibility(View.GONE);
            holder.getContent().setVisibility(View.GONE);
            holder.getJumpUrl().setVisibility(View.GONE);
        }
    }

    public class SystemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView time;
        public TextView title;
        public SimpleDraweeView cover;
        public TextView content;
        public TextView jumpUrl;
        public FrameLayout layoutBottom;

        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
            cover = itemView.findViewById(R.id.iv_cover);
            layoutBottom = itemView.findViewById(R.id.layout_bottom);
            time = itemView.findViewById(R.id.tv_time);
            jumpUrl = itemView.findViewById(R.id.tv_jump_url);

            itemView.setOnClickListener(this::onRowClick);

        }

        private void onRowClick(View view) {
            SystemMessageAdapter.this.onItemClick(0, this, view);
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

        public SimpleDraweeView getCover() {
            return cover;
        }

        public TextView getContent() {
            return content;
        }

        public TextView getJumpUrl() {
            return jumpUrl;
        }
    }
}
