/*
 * Binds received-comment notifications to rows in a RecyclerView. createItemHolder inflates the
 * row into a CommentViewHolder, which looks up its views once and sends row and avatar clicks to
 * the adapter's onItemClick. bindItem fills those views from the NotificationMessageBean at the
 * given position. The avatar and background image views keep the last URL they were given in their
 * view tag, so a rebind can skip reloading an image that is already shown.
 */
package app.chat2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.UserBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.TimeUtils;
import app.event2.NotificationMessageBean;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class CommentMessageAdapter extends LoadMoreAdapter<NotificationMessageBean, CommentMessageAdapter.CommentViewHolder> {


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new CommentViewHolder(ViewInflater.inflate(parent, R.layout.item_receive_comment, parent, false));
    }

    @Override
    public void bindItem(@NonNull CommentViewHolder holder, int itemType, int position, @NonNull List<Object> payloads) {
        NotificationMessageBean messageBean = getItem(position);
        // The author and content are read only when the item exists. If any of the three is null,
        // the row keeps whatever its views last showed.
        UserBean userBean = messageBean == null ? null : messageBean.getAuthor();
        NotificationMessageBean.MessageContent messageContent = messageBean == null ? null : messageBean.getContent();
        // 防止空指针
        if (messageBean == null || userBean == null || messageContent == null) {
            return;
        }
        // The tag holds the URL last passed to setImageURI. The image is reloaded only when the
        // tag is unset or is not the same String object as the author's current avatar URL.
        if (holder.getAvatar().getTag() == null || holder.avatar.getTag() != userBean.getAvatar().getUrl()) {
            holder.getAvatar().setImageURI(userBean.getAvatar().getUrl());
            holder.getAvatar().setTag(userBean.getAvatar().getUrl());
        }
        holder.getName().setText(userBean.getDisplayName());
        // Title and relative time share one line, separated by a single space: a title T and a
        // formatted time R give "T R".
        holder.getTypeTime().setText(String.format(Locale.CHINA, "%s %s", messageBean.getTitle(),
                TimeUtils.formatRelativeTime(messageBean.getCreateTime())));
        if (messageContent.getCover() != null) {
            if (holder.getBackground().getTag() == null || holder.getBackground().getTag() != messageContent.getCover().getUrl()) {
                holder.getBackground().setImageURI(messageContent.getCover().getUrl());
                holder.getBackground().setTag(messageContent.getCover().getUrl());
            }
        } else {
            // With no cover, both the image and the tag are cleared. A recycled row then shows no
            // earlier cover, and the next cover URL always passes the tag check.
            holder.getBackground().setImageURI((String) null);
            holder.getBackground().setTag(null);
        }
        holder.getContent().setText(messageContent.getText());
    }

    /**
     * This is a non-static inner class, so its click handlers can call the enclosing adapter's
     * onItemClick.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView name;
        public TextView content;
        public TextView typeTime;
        public SimpleDraweeView background;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.user_avatar_iv);
            name = itemView.findViewById(R.id.name_tv);
            content = itemView.findViewById(R.id.content_tv);
            typeTime = itemView.findViewById(R.id.tv_type_time);
            background = itemView.findViewById(R.id.iv_bg);

            itemView.setOnClickListener(this::onRowClick);
            avatar.setOnClickListener(this::onAvatarClick);
        }

        private void onRowClick(View view) {
            // Row clicks and avatar clicks pass the same first argument, 0, and this holder. Only
            // the clicked view tells them apart.
            CommentMessageAdapter.this.onItemClick(0, this, view);
        }

        private void onAvatarClick(View view) {
            CommentMessageAdapter.this.onItemClick(0, this, view);
        }

        public SimpleDraweeView getAvatar() {
            return avatar;
        }

        public TextView getName() {
            return name;
        }

        public TextView getTypeTime() {
            return typeTime;
        }

        public SimpleDraweeView getBackground() {
            return background;
        }

        public TextView getContent() {
            return content;
        }
    }
}
