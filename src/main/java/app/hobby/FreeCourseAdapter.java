/*
 * Lists children for a free trial course and lets the user pick at most one child who has not
 * signed up yet. selectedPosition holds the picked row, or -1 for none. Each bind installs a
 * SelectClickListener for that row. Clicking an unenrolled child moves the selection and notifies
 * the old and new rows with a payload, so bindItem then redraws only the selection mark and the
 * join label. Taps on the join label itself go to onItemClick.
 */
package app.hobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.listener.ClickListener;
import toast.ToastUtil;
import app.view.ViewInflater;

import java.util.List;

/**
 * @desc 体验课程适配器
 */

public class FreeCourseAdapter extends LoadMoreAdapter<HobbyChildBean, FreeCourseAdapter.FreeCourseViewHolder> {

    public int selectedPosition = -1;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FreeCourseViewHolder(ViewInflater.inflate(
                parent, R.layout.item_join_status_free_course, parent, false));
    }

    @Override
    public void bindItem(@NonNull FreeCourseViewHolder holder, int parentPosition, int childPosition, @NonNull List<Object> payloads) {
        HobbyChildBean childBean = getItem(childPosition);
        if (childBean == null) {
            return;
        }
        // A non-empty payload comes from a selection change, so avatar and name are bound only on
        // a full bind.
        if (childBean.getAvatars() != null && payloads.isEmpty()) {
            holder.avatarView.setImageURI(childBean.getAvatars().getUrl());
        }
        if (payloads.isEmpty()) {
            holder.nameView.setText(childBean.getName());
        }
        holder.iconSelected.setVisibility(selectedPosition == childPosition ? View.VISIBLE : View.INVISIBLE);
        // Status 0 shows 未报名 (not signed up) in orange. Statuses 1 and 2 show 已报名 (signed up) in a
        // faded color with alpha 0x4D. Any other value leaves the label from the last bind.
        switch (childBean.getMemberStatus()) {
            case 0: {
                holder.joinButton.setText("未报名");
                holder.joinButton.setTextColor(0xFFFF932F);
                break;
            }
            case 1:
            case 2: {
                holder.joinButton.setText("已报名");
                holder.joinButton.setTextColor(0x4D334054);
                break;
            }
        }

        // A fresh listener on each bind captures this row's position for the selection logic.
        holder.itemView.setOnClickListener(new SelectClickListener(childPosition));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class FreeCourseViewHolder extends RecyclerView.ViewHolder {

        public View iconSelected;
        public TextView nameView;
        public SimpleDraweeView avatarView;
        public TextView joinButton;

        public FreeCourseViewHolder(@NonNull View itemView) {
            super(itemView);
            iconSelected = itemView.findViewById(R.id.view_icon_selected);
            nameView = itemView.findViewById(R.id.tv_name);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            joinButton = itemView.findViewById(R.id.btn_join);
            joinButton.setOnClickListener(this::onJoinClicked);
        }

        private void onJoinClicked(View view) {
            onItemClick(0, this, view);
        }
    }

    public class SelectClickListener extends ClickListener {

        public int position;

        public SelectClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onViewClick(View view) {
            // Tapping the row that is already selected does nothing, so tapping it again cannot
            // clear the selection.
            if (selectedPosition == position) {
                return;
            }
            // Any status other than 0 counts as enrolled. The toast says the child has already
            // signed up for this course, and the selection stays where it was.
            if (getItem(position).getMemberStatus() != 0) {
                ToastUtil.show(view.getContext(), "宝贝已报名此课程");
                return;
            }
            // Both the new and the previous row are notified with payload true, so each refreshes
            // only its mark. On the first pick the previous position is -1.
            int oldSelectedPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(selectedPosition, true);
            notifyItemChanged(oldSelectedPosition, true);
        }
    }
}
