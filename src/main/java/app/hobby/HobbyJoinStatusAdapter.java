/*
 * Shows one row per child with avatar, name and a button that reflects the child's membership
 * state in a hobby group. The adapter inflates a row layout into a holder that caches its three
 * views and sends button taps back to the adapter's onItemClick. bindItem then maps the child's
 * memberStatus, together with the role fixed at construction, to the button's label, enabled state
 * and background.
 */
package app.hobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import app.view.ViewInflater;

import java.util.List;

public class HobbyJoinStatusAdapter extends LoadMoreAdapter<HobbyChildBean, HobbyJoinStatusAdapter.HobbyJoinStatusViewHolder> {

    /**
     * Looks up the avatar, name and button views once so binding does no view lookups. Only the
     * button gets a click listener, so a tap elsewhere on the row is not forwarded.
     */
    public class HobbyJoinStatusViewHolder extends RecyclerView.ViewHolder {

        public final SimpleDraweeView avatar;
        public final TextView nameView;
        public final TextView joinButton;

        public HobbyJoinStatusViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.iv_avatar);
            joinButton = itemView.findViewById(R.id.btn_join);
            joinButton.setOnClickListener(this::onJoinClick);
        }

        private SimpleDraweeView getAvatar() {
            return avatar;
        }

        private TextView getName() {
            return nameView;
        }

        private TextView getJoinButton() {
            return joinButton;
        }

        /**
         * Passes 0, this holder and the tapped button view to the outer adapter's onItemClick, so
         * the receiver can find the bound row through the holder.
         */
        private void onJoinClick(View view) {
            HobbyJoinStatusAdapter.this.onItemClick(0, this, view);
        }
    }

    /**
     * Read only when memberStatus is 2. A value of 1 turns that state into a disabled "joined"
     * label, and any other value gives an enabled "quit" button.
     */
    public int role;

    public HobbyJoinStatusAdapter(int role) {
        this.role = role;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View contentView = ViewInflater.inflate(parent, R.layout.item_join_status, parent, false);
        return new HobbyJoinStatusViewHolder(contentView);
    }

    /**
     * Looks up the bean by listPosition and returns early when it is null.
     */
    @Override
    public void bindItem(@NonNull HobbyJoinStatusViewHolder holder, int position, int listPosition, @NonNull List<Object> payloads) {
        HobbyChildBean hobbyChildBean = getItem(listPosition);
        if (hobbyChildBean == null) {
            return;
        }
        // On a partial rebind (non-empty payloads) the avatar and name are skipped, but the button
        // below is always refreshed. This lets a status change be pushed to the row without
        // reloading the image.
        if (hobbyChildBean.getAvatars() != null && payloads.isEmpty()) {
            holder.getAvatar().setImageURI(hobbyChildBean.getAvatars().getUrl());
        }
        if (payloads.isEmpty()) {
            holder.getName().setText(hobbyChildBean.getName());
        }
        // Status 2 is a member, 1 is a pending application (a disabled "applying" label) and 0 is
        // not joined (an enabled "join" label on the accent background). Any other value leaves
        // the button untouched.
        switch (hobbyChildBean.getMemberStatus()) {
            case 2:
                // Role 1 sees a disabled "joined" label and other roles get an enabled "quit"
                // button, both on the grey background set after the branch.
                if (role == 1) {
                    holder.getJoinButton().setText("已参加");
                    holder.getJoinButton().setEnabled(false);
                } else {
                    holder.getJoinButton().setText("退出");
                    holder.getJoinButton().setEnabled(true);
                }
                holder.getJoinButton().setBackgroundResource(R.drawable.shape_color_000000_a20_r16);
                break;
            case 1:
                holder.getJoinButton().setText("申请中");
                holder.getJoinButton().setEnabled(false);
                holder.getJoinButton().setBackgroundResource(R.drawable.shape_color_000000_a20_r16);
                break;
            case 0:
                holder.getJoinButton().setText("加入");
                holder.getJoinButton().setEnabled(true);
                holder.getJoinButton().setBackgroundResource(R.drawable.shape_color_ffb33c_r16);
                break;
        }
    }
}
