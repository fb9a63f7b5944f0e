/*
 * Shows a list of children as rows with an avatar, a name, a day count and a request button, using
 * LoadMoreAdapter for paging and click dispatch. createItemHolder inflates each row, and the view
 * holder wires up two click targets. Both targets go to the inherited onItemClick with type 0, so
 * a listener can tell them apart only by the view passed: the whole row or the button. bindItem
 * reads the bean at the position and sets the button's look and enabled state from the bean's
 * new-apply flag.
 */
package family;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyChildBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

public class FamilyChildAdapter extends LoadMoreAdapter<FamilyChildBean, FamilyChildAdapter.FamilyChildViewHolder> {


    public class FamilyChildViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView name;
        public TextView day;
        public Button button;

        public FamilyChildViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            day = itemView.findViewById(R.id.tv_day);
            button = itemView.findViewById(R.id.btn_request);
            // The button and the row both report type 0, so handlers must compare the third
            // argument with button to know which one was tapped.
            button.setOnClickListener(v -> onRequestClicked(v));
            itemView.setOnClickListener(v -> onItemClicked(itemView, v));

        }

        private void onItemClicked(View itemView, View v) {
            FamilyChildAdapter.this.onItemClick(0, this, itemView);
        }

        private void onRequestClicked(View v) {
            FamilyChildAdapter.this.onItemClick(0, this, button);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FamilyChildAdapter.FamilyChildViewHolder(ViewInflater.inflate(
                parent,
                R.layout.item_family_member_child,
                parent,
                false
        ));
    }

    @Override
    public void bindItem(@NonNull FamilyChildAdapter.FamilyChildViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        FamilyChildBean childBean = getItem(position);
        // A null item returns early, so a recycled row keeps whatever it showed before.
        if (childBean == null) {
            return;
        }
        // setImageURI is only called when avatars are present, so a recycled row without avatars
        // keeps the image it last showed.
        if (childBean.getAvatars() != null) {
            holder.avatar.setImageURI(childBean.getAvatars().getUrl());
        }
        holder.name.setText(childBean.getName());
        // A keep-promise count of zero or below is shown as 1. For example, 0 displays 1 and 5
        // displays 5. Child integral data is expected to be present here.
        holder.day.setText(String.format(
                Locale.CHINA,
                "已坚持了%s天",
                childBean.getChildIntegralData().getKeepPromise() > 0 ? childBean.getChildIntegralData().getKeepPromise() : 1
        ));
        // Only a flag of exactly 1 gives an enabled request button, and every other value,
        // including 0, shows the disabled state. Both branches set all four properties so that a
        // recycled holder never keeps the other state.
        if (childBean.getIsNewApply() ==1) {
            holder.button.setBackgroundResource(R.drawable.shape_stroke_ffffff_a30_r25);
            holder.button.setTextColor(Color.parseColor("#B3334054"));
            holder.button.setText("申请");
            holder.button.setEnabled(true);
        } else{
            holder.button.setBackgroundResource(R.drawable.shape_color_000000_a05_r25);
            holder.button.setTextColor(Color.parseColor("#80334054"));
            holder.button.setText("已守护");
            holder.button.setEnabled(false);
        }
    }
}
