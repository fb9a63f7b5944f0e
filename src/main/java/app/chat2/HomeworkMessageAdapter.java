/*
 * Lists homework notifications in a single row layout, the same layout the praise list uses. Each
 * row shows the user held in the message content's ext, the time after a fixed label, the message
 * title and an optional cover. A tap anywhere on the row is reported through the adapter's
 * onItemClick.
 */
package app.chat2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import app.dimen.TimeUtils;
import app.event2.NotificationMessageBean;
import app.view.ViewInflater;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.UserBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

/**
 * Homework notification list with a single view type.
 */
public class HomeworkMessageAdapter extends LoadMoreAdapter<NotificationMessageBean, HomeworkMessageAdapter.HomeworkViewHolder> {
    /**
     * itemType is ignored because every row uses the same layout.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new HomeworkViewHolder(
                ViewInflater.inflate(parent, R.layout.item_praise_message, parent, false)
        );
    }

    /**
     * Static entry point to the adapter's onItemClick for callers outside the holder.
     */
    public static void forwardItemClick(HomeworkMessageAdapter adapter, int position, RecyclerView.ViewHolder holder, View view) {
        adapter.onItemClick(position, holder, view);
    }

    /**
     * Rows with no message or no content are skipped entirely, so a recycled holder keeps what it
     * showed before.
     */
    @Override
    public void bindItem(@NonNull HomeworkViewHolder holder, int itemType, int position, @NonNull List<Object> payloads) {
        NotificationMessageBean messageBean = getItem(position);
        if (messageBean == null || messageBean.getContent() == null)
            return;
        UserBean author = messageBean.getContent().getExt();
        if (author != null) {
            // When an author exists, its avatar must be non-null; only a missing author is
            // handled.
            holder.getAvatarView(holder).setImageURI(author.getAvatar().getUrl());
            holder.getNameView(holder).setText(author.getDisplayName());
            holder.getAvatarView(holder).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
            holder.getAvatarView(holder).setVisibility(View.INVISIBLE);
            holder.getNameView(holder).setText("");
        }
        // The time text is the fixed label, a space, then the relative time, formatted with
        // Locale.CHINA.
        holder.getTimeView(holder).setText(String.format(Locale.CHINA, "%s %s", "班级作业", TimeUtils.formatRelativeTime(messageBean.getCreateTime())));
        holder.getTipsView(holder).setText(messageBean.getTitle());
        NotificationMessageBean.MessageContent messageContent = messageBean.getContent();
        // messageContent is non-null here because of the early return above.
        if (messageContent.getCover() != null) {
            holder.getCoverView(holder).setImageURI(messageContent.getCover().getUrl());
            holder.getCoverView(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getCoverView(holder).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-static inner class, so its click handler can reach the enclosing adapter.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView time;
        public TextView tips;
        public SimpleDraweeView cover;

        public HomeworkViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
            tips = itemView.findViewById(R.id.tips);
            cover = itemView.findViewById(R.id.iv_cover);

            itemView.setOnClickListener(view -> onItemClick(itemView, view));
        }

        private void onItemClick(View itemView, View view) {
            // Listeners receive 0 as the position, along with this holder and the row view.
            HomeworkMessageAdapter.this.onItemClick(0, this, itemView);
        }


        /**
         * Each getter returns the field of the holder passed in, not necessarily this one;
         * bindItem passes the holder itself.
         */
        public SimpleDraweeView getAvatarView(HomeworkViewHolder holder) {
            return holder.avatar;
        }

        public TextView getNameView(HomeworkViewHolder holder) {
            return holder.name;
        }

        public TextView getTimeView(HomeworkViewHolder holder) {
            return holder.time;
        }

        public TextView getTipsView(HomeworkViewHolder holder) {
            return holder.tips;
        }

        public SimpleDraweeView getCoverView(HomeworkViewHolder holder) {
            return holder.cover;
        }
    }
}
