/*
 * Shows family members as rows with an avatar, a name followed by the relation in parentheses, and
 * a permission text. A row tap goes to the inherited onItemClick with type 0 and the row view.
 * bindItem fills the three views from the bean at the given position.
 */
package family;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

public class FamilyMemberAdapter extends LoadMoreAdapter<FamilyMemberBean, FamilyMemberAdapter.FamilyMemberViewHolder> {


    public class FamilyMemberViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView name;
        public TextView power;

        public FamilyMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            power = itemView.findViewById(R.id.tv_power);
            itemView.setOnClickListener(view -> onItemClicked(itemView, view));
        }
        private void onItemClicked(View itemView,View v){
            FamilyMemberAdapter.this.onItemClick(0, this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FamilyMemberViewHolder(ViewInflater.inflate(
                parent,
                R.layout.item_family_member,
                parent,
                false
        ));
    }

    @Override
    public void bindItem(@NonNull FamilyMemberAdapter.FamilyMemberViewHolder holder, int viewType, final int position, @NonNull List<Object> payloads) {
        FamilyMemberBean memberBean = getItem(position);
        if (memberBean == null) {
            return;
        }
        // Every member bean is expected to carry avatars, because getUrl() is called without a
        // check.
        holder.avatar.setImageURI(memberBean.getAvatars().getUrl());
        // Names longer than 12 characters are cut to their first 11 characters followed by "...".
        // For example, a 15-character name shows 11 characters and then the ellipsis. Names of 12
        // characters or fewer go through unchanged, and a null name is formatted as the text
        // "null". In both branches an empty or null relation is replaced by a fixed placeholder.
        if (memberBean.getUserName()!=null && memberBean.getUserName().length()>12) {
            holder.name.setText(String.format(
                    Locale.CHINA,
                    "%s...(%s)",
                    memberBean.getUserName().substring(0, 11),
                    TextUtils.isEmpty(memberBean.getFamilyRelation()) ? "未选择" : memberBean.getFamilyRelation()
            ));
        }else{
            holder.name.setText(String.format(
                    Locale.CHINA,
                    "%s(%s)",
                    memberBean.getUserName(),
                    TextUtils.isEmpty(memberBean.getFamilyRelation()) ? "未选择" : memberBean.getFamilyRelation()
            ));

        }
        holder.power.setText(memberBean.getUserTypeAuth());
    }
}
