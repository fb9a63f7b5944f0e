/*
 * Lists family members who asked to guard, each row showing an avatar, an optional invite message
 * and a sentence built from the member's name, the relation and requestRelation. Each row also has
 * a button whose text, look and enabled state follow the invite status. Row taps and button taps
 * both go to the inherited onItemClick with type 0 and differ only by the view passed. bindItem
 * reads requestRelation every time, so it should be set through setRequestRelation before rows
 * bind; until then it formats as "null".
 */
package family;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

/**
 * 亲友请求守护的适配器
 */

public class FamilyRequestAdapter extends LoadMoreAdapter<FamilyMemberBean, FamilyRequestAdapter.FamilyRequestViewHolder> {


    public class FamilyRequestViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView name;
        public TextView desc;
        public Button agreeButton;

        public FamilyRequestViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            desc = itemView.findViewById(R.id.tv_desc);
            agreeButton = itemView.findViewById(R.id.btn_agree);
            itemView.setOnClickListener(view -> onItemClicked(itemView, view));
            // Handlers must compare the passed view with agreeButton to tell a button tap from a
            // row tap, since both use type 0.
            agreeButton.setOnClickListener(v -> onAgreeClicked(v));
        }

        private void onItemClicked(View itemView, View view) {
            FamilyRequestAdapter.this.onItemClick(0, this, itemView);
        }

        private void onAgreeClicked(View v) {
            FamilyRequestAdapter.this.onItemClick(0, this, agreeButton);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FamilyRequestAdapter.FamilyRequestViewHolder(ViewInflater.inflate(
                parent,
                R.layout.item_family_request,
                parent,
                false
        ));
    }

    @Override
    public void bindItem(@NonNull FamilyRequestAdapter.FamilyRequestViewHolder holder, int viewType, final int position, @NonNull List<Object> payloads) {
        FamilyMemberBean memberBean = getItem(position);
        if (memberBean == null) {
            return;
        }
        holder.avatar.setImageURI(memberBean.getAvatars().getUrl());
        // Empty or null invite content hides the description with GONE, so it takes no space. The
        // else branch is needed because a recycled row may have left the description visible.
        if(!TextUtils.isEmpty(memberBean.getInviteContent())){
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(String.format(
                    Locale.CHINA,
                    "%s",
                    memberBean.getInviteContent()
            ));
        }else {
            holder.desc.setVisibility(View.GONE);
        }
        // A null name or relation prints as "null". requestRelation is the same value in every
        // row.
        holder.name.setText(String.format(
                Locale.CHINA,
                "%s(%s)请求守护%s，确认一下这位亲友的权限和身份吧！",
                memberBean.getUserName(),
                memberBean.getFamilyRelation(),
                requestRelation
        ));
        // Status 0 gives an enabled button, 1 gives the disabled agreed state, and any other
        // value, including negatives, falls to the disabled ignored state. setTextColor(-1) is
        // 0xFFFFFFFF, which is opaque white.
        if(memberBean.getInviteStatus()== 0) {
            holder.agreeButton.setEnabled(true);
            holder.agreeButton.setText("查看");
            holder.agreeButton.setBackgroundResource(R.drawable.shape_orange_c25);
            holder.agreeButton.setTextColor(-1);
            holder.agreeButton.setEnabled(true);
        }else if(memberBean.getInviteStatus() == 1){
            holder.agreeButton.setText("已同意");
            holder.agreeButton.setBackgroundResource(R.drawable.shape_color_000000_a05_r25);
            holder.agreeButton.setTextColor(Color.parseColor("#80334054"));
            holder.agreeButton.setEnabled(false);
        } else{
            holder.agreeButton.setText("已忽略");
            holder.agreeButton.setBackgroundResource(R.drawable.shape_color_000000_a05_r25);
            holder.agreeButton.setTextColor(Color.parseColor("#80334054"));
            holder.agreeButton.setEnabled(false);
        }
    }



    /**
     * Adapter-wide text inserted into every row's sentence, held apart from the beans.
     */
    public String requestRelation;

    /**
     * Only stores the value, so rows already on screen keep the old text until they are bound
     * again.
     */
    public void setRequestRelation(String relation){
        this.requestRelation = relation;
    }
}
