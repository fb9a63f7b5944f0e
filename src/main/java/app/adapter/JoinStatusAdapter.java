/*
 * Lists children, each with a join button whose state shows whether the child already appears in
 * joinedList. joinedList is a set of activity records the caller supplies through setJoinedList.
 * bindItem asks isJoined on every bind, and isJoined scans the records and matches them by child
 * id. joinedList is only read while binding, so replacing it changes only the rows that are bound
 * afterwards.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.ActivityRecordBean;
import app.view.ViewInflater;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class JoinStatusAdapter extends LoadMoreAdapter<ChildBean, JoinStatusAdapter.JoinViewHolder> {

    /**
     * Can be null or empty, and isJoined treats both as "no child joined".
     */
    public List<ActivityRecordBean> joinedList;


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return new JoinViewHolder(ViewInflater.inflate(viewGroup, R.layout.item_join_status, viewGroup, false));
    }

    /**
     * 该孩子是否已有参加记录
     */
    public final boolean isJoined(ChildBean childBean) {
        // Records without a child are skipped. Any other exception while matching is swallowed,
        // and the child then counts as not joined.
        try {
            if (joinedList == null || joinedList.size() == 0) {
                return false;
            }
            for (ActivityRecordBean record : joinedList) {
                if (record == null || record.getChild() == null) {
                    continue;
                }
                // Returns on the first record whose child id equals this child's id. Each bind
                // does a linear scan over all records.
                if (childBean.getChildId().equals(record.getChild().getChildId())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void bindItem(@NonNull JoinViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> isResume) {
        ChildBean childBean = getItem(position);

        if (childBean == null) {
            return;
        }
        // A non-empty payload list marks a partial rebind. Avatar and name are left as they are,
        // and only the join button below is refreshed.
        if (childBean.getAvatars() != null && isResume.isEmpty()) {
            viewHolder.avatar.setImageURI(childBean.getAvatars().getUrl());
        }

        if (isResume.isEmpty()) {
            viewHolder.name.setText(childBean.getName());
        }

        // A joined child gets a disabled "已参加" (joined) button. Any other child gets an enabled
        // "参加" (join) button. Each state has its own background drawable.
        if (isJoined(childBean)) {
            viewHolder.joinButton.setText("已参加");
            viewHolder.joinButton.setEnabled(false);
            viewHolder.joinButton.setBackgroundResource(R.drawable.shape_color_000000_a20_r16);
        } else {
            viewHolder.joinButton.setText("参加");
            viewHolder.joinButton.setEnabled(true);
            viewHolder.joinButton.setBackgroundResource(R.drawable.shape_color_ffb33c_r16);
        }
    }

    public void setJoinedList(List<ActivityRecordBean> joinedList) {
        this.joinedList = joinedList;
    }

    public class JoinViewHolder extends RecyclerView.ViewHolder {

        public TextView name, joinButton;
        public SimpleDraweeView avatar;

        public JoinViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.iv_avatar);
            joinButton = itemView.findViewById(R.id.btn_join);

            // Only the join button reports taps, with code 0. A disabled button for an already
            // joined child does not fire its listener.
            joinButton.setOnClickListener(this::onJoinClick);
        }

        private void onJoinClick(View view) {
            onItemClick(0, JoinViewHolder.this, view);
        }
    }
}
