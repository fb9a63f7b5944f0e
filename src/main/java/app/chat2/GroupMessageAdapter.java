/*
 * Binds MessageGroup items to conversation rows in a RecyclerView. Each row shows a title, a
 * multi-image icon, an unread badge, the time and text of the group's first message, and a
 * separator on the first row only. bindItem reads the adapter-wide hideCount flag, set through
 * setHideCount, to hide the badge on every row at once. GroupViewHolder resolves its views once
 * and sends row clicks to the adapter's onItemClick.
 */
package app.chat2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.MultipleChatIconView;

import app.dimen.TimeUtils;
import app.event2.MessageGroup;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class GroupMessageAdapter extends LoadMoreAdapter<MessageGroup, GroupMessageAdapter.GroupViewHolder> {

    /**
     * When true, the unread badge stays hidden whatever the count. The flag is read only in
     * bindItem, so rows already on screen change only when they are rebound.
     */
    public boolean hideCount;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        return new GroupViewHolder(ViewInflater.inflate(parent, R.layout.item_message_group, parent, false));
    }

    /**
     * The lint warning is suppressed because the badge is given the literal text "99+".
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(@NonNull GroupViewHolder holder, int itemType, int position, @NonNull List<Object> payloads) {
        MessageGroup messageGroup = getItem(position);
        if (messageGroup == null) {
            return;
        }
        // 标题
        holder.getTitle().setText(messageGroup.getTitle());
        // 头像
        holder.getIcon().setAvatars(messageGroup.getIconList(), messageGroup.getIcon());// 多重图像
        // 未读数量
        if (messageGroup.getNoReadNum() > 0 && !hideCount) {
            // Counts above 99 collapse to "99+" in a smaller 10sp font. For example, 150 shows
            // "99+", while 42 shows "42" at 13sp. Both sizes are set on every bind because the
            // view may be recycled from a row that used the other size.
            if (messageGroup.getNoReadNum() > 99) {
                holder.getNumber().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                holder.getNumber().setText("99+");
            } else {
                holder.getNumber().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.getNumber().setText(String.format(Locale.CHINA, "%d", messageGroup.getNoReadNum()));
            }
            holder.getNumber().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the badge keeps its space in the layout whether or not it is
            // shown.
            holder.getNumber().setVisibility(View.INVISIBLE);
        }
        // 更新消息时间
        if (messageGroup.getFirstMessage() != null && messageGroup.getFirstMessage().getCreateTime() > 0) {
            // The time appears only for a first message with a positive creation time. A missing
            // message or a zero time hides it.
            holder.getTime().setText(TimeUtils.formatRelativeTime(messageGroup.getFirstMessage().getCreateTime()));
            holder.getTime().setVisibility(View.VISIBLE);
        } else {
            holder.getTime().setVisibility(View.INVISIBLE);
        }
        // 更新最新内容
        if (messageGroup.getFirstMessage() == null) {
            holder.getContent().setText("还没有收到任何消息");
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // A positive at-message id puts a red marker before the preview text. The span range 0
            // to 6 covers exactly the six characters of that marker.
            if (messageGroup.getFirstMessage().getAtMessageId() > 0) {
                SpannableString spannableString = new SpannableString("【有人@我】");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5b5b")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(spannableString);
            }
            // The message content is appended after the marker, so both share one
            // SpannableStringBuilder set as the view's text.
            ssb.append(messageGroup.getFirstMessage().getContent());
            holder.getContent().setText(ssb);
        }
        // 控制分割线的显示或隐藏
        if (position == 0)
            holder.getSpace().setVisibility(View.VISIBLE);
        else
            holder.getSpace().setVisibility(View.INVISIBLE);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public MultipleChatIconView icon;
        public TextView title;
        public TextView number;
        public TextView time;
        public TextView content;
        public View space;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_message_icon);
            title = itemView.findViewById(R.id.tv_message_title);
            content = itemView.findViewById(R.id.tv_message_content);
            time = itemView.findViewById(R.id.tv_message_time);
            number = itemView.findViewById(R.id.tv_message_number);
            space = itemView.findViewById(R.id.space1);

            itemView.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            onItemClick(0, this, view);
        }

        public TextView getTitle() {
            return title;
        }

        public MultipleChatIconView getIcon() {
            return icon;
        }

        public TextView getNumber() {
            return number;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getContent() {
            return content;
        }

        public View getSpace() {
            return space;
        }
    }

    public void setHideCount(boolean hideCount) {
        this.hideCount = hideCount;
    }
}
