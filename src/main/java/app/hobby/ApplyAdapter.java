/*
 * Shows hobby-group join requests as rows of a LoadMoreAdapter list. createItemHolder inflates
 * item_hobby_apply, the holder finds its views and wires its clicks once, and bindItem refills
 * those views for each request. A row shows the applicant child's avatar and name, an optional
 * message and a prompt naming the group. A pending request (status 1) shows agree and refuse
 * buttons, and any other status shows a result tag instead.
 */
package app.hobby;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.HobbyApplyBean;
import app.view.ViewInflater;

import java.util.List;
import java.util.Locale;

public class ApplyAdapter extends LoadMoreAdapter<HobbyApplyBean, ApplyAdapter.ApplyViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ApplyViewHolder(ViewInflater.inflate(
                parent, R.layout.item_hobby_apply, parent, false));
    }

    @Override
    public void bindItem(@NonNull ApplyViewHolder holder, int parentPosition, int childPosition, @NonNull List<Object> payloads) {

        HobbyApplyBean applyBean = getItem(childPosition);
        // A request without a child has no avatar or name to show, so binding stops here.
        if (applyBean == null || applyBean.getChild() == null) {
            return;
        }
        if (applyBean.getChild().getAvatars() != null) {
            holder.avatarView.setImageURI(applyBean.getChild().getAvatars().getUrl());
        } else {
            // Clearing the image with a null URI keeps a recycled row from showing the avatar of
            // an earlier request.
            holder.avatarView.setImageURI((String) null);
        }
        holder.nameView.setText(applyBean.getChild().getName());
        // An empty or null message hides the content line entirely rather than leaving a blank
        // gap.
        if (TextUtils.isEmpty(applyBean.getContent())) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(applyBean.getContent());
        }
        // The prompt says the child asks to join the named hobby group and asks for confirmation.
        holder.descView.setText(String.format(Locale.CHINA,
                "请求加入%s兴趣组，请确认一下！", applyBean.getHobbyName()));

        // Status 1 means no decision yet. For any other status the buttons are hidden and the tag
        // shows the outcome: 0 reads as refused (已拒绝), and every other value, such as 2, reads as
        // agreed (已同意).
        if (applyBean.getStatus() != 1) {
            holder.agreeButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(applyBean.getStatus() == 0 ? "已拒绝" : "已同意");
        } else {
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.refuseButton.setVisibility(View.VISIBLE);
            holder.tagView.setVisibility(View.GONE);
        }
    }

    public class ApplyViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView descView;
        public SubmitButton agreeButton;
        public SubmitButton refuseButton;
        public TextView tagView;

        public ApplyViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            contentView = itemView.findViewById(R.id.tv_content);
            refuseButton = itemView.findViewById(R.id.btn_refuse);
            agreeButton = itemView.findViewById(R.id.btn_agree);
            tagView = itemView.findViewById(R.id.tv_tag);
            // All three clicks go to onItemClick with the same first argument 0 and the clicked
            // view, so a receiver tells avatar, refuse and agree apart only by the view passed.
            avatarView.setOnClickListener(this::onAvatarClicked);
            refuseButton.setOnClickListener(this::onRefuseClicked);
            agreeButton.setOnClickListener(this::onAgreeClicked);
        }

        private void onAvatarClicked(View view) {
            onItemClick(0, this, avatarView);
        }

        private void onRefuseClicked(View view) {
            onItemClick(0, this, refuseButton);
        }

        private void onAgreeClicked(View view) {
            onItemClick(0, this, agreeButton);
        }
    }
}
