/*
 * Lists praise notifications. Each row shows the author's avatar and name, the relative time, the
 * message title and an optional cover. Clicks on the row and on the avatar both go to the
 * adapter's onItemClick with the clicked view, so a listener can tell them apart by that view.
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

// 赞消息的适配器
public class PraiseMessageAdapter extends LoadMoreAdapter<NotificationMessageBean, PraiseMessageAdapter.PraiseViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new PraiseViewHolder(ViewInflater.inflate(parent, R.layout.item_praise_message, parent, false));
    }

    @Override
    public void bindItem(@NonNull PraiseViewHolder holder, int itemType, int position, @NonNull List<Object> payloads) {
        NotificationMessageBean messageBean = getItem(position);
        // 防止空指针
        if (messageBean == null)
            return;
        UserBean userBean = getItem(position).getAuthor();
        // 防止空指针
        if (userBean != null) {
            // 头像
            holder.getAvatar().setImageURI(userBean.getAvatar().getUrl());
            // 用户名称
            holder.getName().setText(userBean.getDisplayName());
        } else {
            // The cast picks the String overload of setImageURI, and a null URI clears the image
            // so a recycled row does not show the previous author.
            holder.getAvatar().setImageURI((String) null);
            holder.getName().setText("");
        }
        // 更新消息时间
        holder.getTime().setText(TimeUtils.formatRelativeTime(messageBean.getCreateTime()));
        // Author and time are bound before this check, so a row with no content still shows them,
        // while tips and cover keep their earlier values.
        NotificationMessageBean.MessageContent messageContent = messageBean.getContent();
        // 防止空指针
        if (messageContent == null)
            return;
        holder.getTips().setText(messageBean.getTitle());
        // 附加封面
        if (messageContent.getCover() != null) {
            holder.getCover().setImageURI(messageContent.getCover().getUrl());
        } else {
            // Clearing the cover keeps a recycled row from showing the cover of an earlier
            // message.
            holder.getCover().setImageURI((String) null);
        }
    }

    /**
     * A non-static inner class, so both click handlers can call the enclosing adapter.
     */
    public class PraiseViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public SimpleDraweeView cover;
        public TextView name;
        public TextView time;
        public TextView tips;

        public PraiseViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
            tips = itemView.findViewById(R.id.tips);
            cover = itemView.findViewById(R.id.iv_cover);

            // Both handlers pass position 0; only the view argument, the row or the avatar,
            // differs between them.
            itemView.setOnClickListener(this::onRowClick);
            avatar.setOnClickListener(this::onAvatarClick);
        }

        private void onRowClick(View view) {
            PraiseMessageAdapter.this.onItemClick(0, this, view);
        }

        private void onAvatarClick(View view) {
            PraiseMessageAdapter.this.onItemClick(0, this, view);
        }

        public SimpleDraweeView getAvatar() {
            return avatar;
        }

        public TextView getName() {
            return name;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getTips() {
            return tips;
        }

        public SimpleDraweeView getCover() {
            return cover;
        }
    }

}
