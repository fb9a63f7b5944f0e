package app.hobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.manager.MessageManager;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

/**
 * Lists hobby groups with cover, member count, member names, a hot mark and an optional unread
 * badge. Rows are recycled, so each view whose state depends on the item is set again on every
 * bind.
 */
public class HobbyGroupAdapter extends LoadMoreAdapter<HobbyBean, HobbyGroupAdapter.HobbyGroupViewHolder> {
    /**
     * When false, the unread badge stays hidden even if an unread count exists for the group.
     */
    public boolean showRedNumber;

    public class HobbyGroupViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public ImageView hotIcon;
        public TextView nameView;
        public TextView descriptionView;
        public TextView memberList;
        public ImageView personTagIcon;
        public TextView redNumberView;

        public HobbyGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            nameView = itemView.findViewById(R.id.tv_name);
            descriptionView = itemView.findViewById(R.id.tv_description);
            memberList = itemView.findViewById(R.id.tv_member_list);
            personTagIcon = itemView.findViewById(R.id.iv_person_tag);
            redNumberView = itemView.findViewById(R.id.tv_red_number);
            // The whole row is clickable, and the row view itself is passed to the adapter's click
            // handler.
            itemView.setOnClickListener(this::onItemClick);
        }

        private SimpleDraweeView getCover() {
            return cover;
        }

        private TextView getName() {
            return nameView;
        }

        private TextView getDescription() {
            return descriptionView;
        }

        private TextView getMemberList() {
            return memberList;
        }

        private TextView getRedNumber() {
            return redNumberView;
        }

        private ImageView getHotIcon() {
            return hotIcon;
        }

        private void onItemClick(View view) {
            HobbyGroupAdapter.this.onItemClick(0, this, view);
        }

    }

    public HobbyGroupAdapter() {

    }

    public HobbyGroupAdapter(boolean showRedNumber) {
        this.showRedNumber = showRedNumber;
    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HobbyGroupViewHolder(ViewInflater.inflate(parent, R.layout.item_hobby_group_list, parent, false));
    }

    @Override
    public void bindItem(@NonNull HobbyGroupViewHolder holder, int position, int listPosition, @NonNull List<Object> payloads) {
        HobbyBean hobbyBean = getItem(listPosition);
        if (hobbyBean == null) {
            return;
        }
        if (hobbyBean.getCovers() != null) {
            holder.getCover().setImageURI(hobbyBean.getCovers().getUrl());
        }
        holder.getName().setText(hobbyBean.getGroupName());
        // A member count above zero is formatted into the text. Zero or less shows the join
        // invitation instead.
        holder.getDescription().setText(hobbyBean.getMemberCount() > 0 ?
                String.format(Locale.CHINA, "已有%d个小朋友在坚持", hobbyBean.getMemberCount()) : "快来加入兴趣组吧~");

        // Names are joined with "、", with no separator after the last one, so three children give
        // "A、B、C". A null or empty list hides the view.
        if (hobbyBean.getChildResponses() != null && hobbyBean.getChildResponses().size() > 0) {
            holder.getMemberList().setVisibility(View.VISIBLE);
            StringBuilder memberList = new StringBuilder();
            for (int i = 0; i < hobbyBean.getChildResponses().size(); i++) {
                // 判断是不是最后一个
                if (i == (hobbyBean.getChildResponses().size() - 1)) {
                    memberList.append(hobbyBean.getChildResponses().get(i).getName());
                } else {
                    memberList.append(hobbyBean.getChildResponses().get(i).getName());
                    memberList.append("、");
                }
            }
            holder.getMemberList().setText(memberList.toString());
        } else {
            holder.getMemberList().setVisibility(View.GONE);
        }

        // Unread counts are looked up by group id in the shared message manager. Groups without an
        // entry get no badge.
        if (MessageManager.getInstance().getDoubleValues().containsKey(hobbyBean.getGroupId())) {
            if (showRedNumber && MessageManager.getInstance().getDoubleValues().get(hobbyBean.getGroupId()) != null) {
                Double unReadNumber = MessageManager.getInstance().getDoubleValues().get(hobbyBean.getGroupId());
                if (unReadNumber == null) {
                    return;
                }
                // The count is truncated to int and capped for display: 5.0 shows "5" and 120.0
                // shows "99+".
                holder.getRedNumber().setText(unReadNumber.intValue() > 99 ? "99+" : String.valueOf(unReadNumber.intValue()));
                holder.getRedNumber().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift when the badge comes and goes.
                holder.getRedNumber().setVisibility(View.INVISIBLE);
            }
        } else {
            holder.getRedNumber().setVisibility(View.INVISIBLE);
        }
        holder.getHotIcon().setVisibility(hobbyBean.isRecommended() ? View.VISIBLE : View.GONE);
    }
}
