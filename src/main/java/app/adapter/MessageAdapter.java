/*
 * Binds message rows: the author's avatar and display name, the message text, a relative creation
 * time and an optional cover image. Each holder looks up its five views once. A tap on the whole
 * row goes to the base adapter's onItemClick with type 0.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MessageBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import androidx.annotation.NonNull;

/**
 * @description: 消息适配器
 */
public class MessageAdapter extends LoadMoreAdapter<MessageBean, MessageAdapter.MessageHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflating with a null parent drops the layout's root params. The params set just after
        // make the row fill the list's width and wrap its height.
        View view = View.inflate(parent.getContext(), R.layout.item_message, null);
        view.setLayoutParams(layoutParams);
        return new MessageHolder(view);
    }

    @Override
    public void bindItem(@NonNull MessageHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        MessageBean messageBean = getItem(position);
        if (messageBean == null) {
            return;
        }

        // Without an author, the avatar and name are left as they were on this holder.
        if (messageBean.getAuthor() != null) {
            holder.getAvatarImage().setImageURI(messageBean.getAuthor().getAvatar().getUrl());
            holder.getNameText().setText(messageBean.getAuthor().getDisplayName());
        }

        // Falls back to the title when there is no content or its text is null. An empty but
        // non-null text is still used as is.
        if (messageBean.getContent() != null && messageBean.getContent().getText() != null) {
            holder.getMsgText().setText(messageBean.getContent().getText());
        } else {
            holder.getMsgText().setText(messageBean.getTitle());
        }

        // TimeUtils.formatRelativeTime turns the raw creation time into the string shown as the
        // date.
        holder.getDateText().setText(TimeUtils.formatRelativeTime(messageBean.getCreateTime()));

        if (messageBean.getContent() != null && messageBean.getContent().getCover() != null) {
            holder.getCoverImage().setImageURI(messageBean.getContent().getCover().getUrl());
            holder.getCoverImage().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the cover's space, so rows with and without a cover lay
            // out their text the same way.
            holder.getCoverImage().setVisibility(View.INVISIBLE);
        }
    }

    public class MessageHolder extends RecyclerView.ViewHolder {

        private  SimpleDraweeView avatarImage;
        private  SimpleDraweeView coverImage;
        private  TextView nameText;
        private  TextView msgText;
        private  TextView dateText;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            coverImage = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            msgText = itemView.findViewById(R.id.tv_msg);
            dateText = itemView.findViewById(R.id.tv_date_time);
            itemView.setOnClickListener(this::onClick);
        }

        public SimpleDraweeView getAvatarImage() {
            return avatarImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getMsgText() {
            return msgText;
        }

        public TextView getDateText() {
            return dateText;
        }

        public SimpleDraweeView getCoverImage() {
            return coverImage;
        }

        private void onClick(View view) {
            MessageAdapter.this.onItemClick(0, this, view);
        }
    }
}
