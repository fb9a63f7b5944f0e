/*
 * Lists the authors a user follows, showing avatar, name, tag and article count, and reports a tap
 * on any row through the shared item click callback.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.display.NumberFormatter;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

/**
 * 关注的作者列表适配器
 */
public class FollowAuthorAdapter extends LoadMoreAdapter<UniversityAuthorBean, FollowAuthorAdapter.FollowViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {

        return new FollowViewHolder(ViewInflater.inflate(parent, R.layout.item_follow, parent, false));
    }

    @Override
    public void bindItem(@NonNull FollowViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        UniversityAuthorBean authorBean = getItem(position);
        if (authorBean == null) {
            return;
        }
        // With no avatar data the image view is not set, so it keeps its previous image.
        if (authorBean.getAvatar() != null) {
            holder.avatar.setImageURI(authorBean.getAvatar().getSmall());
        }
        // The content count goes through NumberFormatter.formatCompact before the suffix is
        // appended, so large counts are shown in a short form.
        holder.articleCount.setText(String.format(Locale.CHINA, "%s篇文章", NumberFormatter.formatCompact(authorBean.getContentCount())));
        // Name and tag are both skipped when author info is missing, leaving their previous text.
        if (authorBean.getAuthorInfo() != null) {
            holder.authorName.setText(authorBean.getAuthorInfo().getName());
            holder.authorTag.setText(authorBean.getAuthorInfo().getTag());
        }
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView authorName;
        public TextView authorTag;
        public TextView articleCount;

        public FollowViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            authorName = itemView.findViewById(R.id.tv_author_name);
            articleCount = itemView.findViewById(R.id.tv_article_number);
            authorTag = itemView.findViewById(R.id.tv_author_tag);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View v) {
            onItemClick(0, FollowViewHolder.this, v);
        }
    }
}
