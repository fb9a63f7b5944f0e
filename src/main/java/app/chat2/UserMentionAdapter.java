/*
 * Shows mention candidates as avatar-and-name rows and reports taps through onItemClick. A
 * candidate whose name equals a fixed string gets the bundled ic_at_all drawable in place of a
 * loaded avatar.
 */
package app.chat2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import app.view.ViewInflater;
import mention.MentionSpan;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class UserMentionAdapter extends LoadMoreAdapter<MentionSpan, UserMentionAdapter.UserViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(
                ViewInflater.inflate(parent, R.layout.item_chat_user_dialog, parent, false)
        );
    }

    @Override
    public void bindItem(@NonNull @Nullable UserViewHolder holder, int type, int position, @NonNull @Nullable List<Object> payloads) {
        holder.bind(getItem(position));
        // The listener is replaced on every bind, so it always refers to the holder now bound;
        // position 0 is passed for every row.
        holder.itemView.setOnClickListener(view -> onItemClick(0, holder, view));
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;

        public UserViewHolder(@NonNull @Nullable View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_head);
            name = itemView.findViewById(R.id.tv_name);
        }

        /**
         * A null entry leaves the row as it was. equals is called on the constant, so a null name
         * falls through to the avatar URI branch.
         */
        public void bind(MentionSpan commentBean) {
            if (commentBean == null) {
                return;
            }
            if ("所有人".equals(commentBean.getName())) {
                avatar.setImageResource(R.drawable.ic_at_all);
            } else {
                avatar.setImageURI(commentBean.getAvatar());
            }
            name.setText(commentBean.getName());
        }
    }
}
