/*
 * Shows a comment list in a RecyclerView through LoadMoreAdapter: createItemHolder inflates one
 * row layout, bindItem fills it from the CommentBean at the position, and buildReplyText formats
 * the name line. Row clicks, avatar clicks and row long clicks are forwarded to the adapter's
 * onItemClick and onItemLongClick with 0 as the first argument and the touched view as the third.
 */
package app.comment2;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.CommentBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class CommentAdapter extends LoadMoreAdapter<CommentBean, CommentAdapter.CommentViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // With a null root the layout's own root params are discarded, so full-width, wrap-content
        // params are set here.
        View view = View.inflate(parent.getContext(), R.layout.item_group_news_details_comment, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new CommentViewHolder(view);
    }

    /**
     * Returns null when the current name is null, plain "name：" when there is no target name, else
     * "name回复target：". Example: "X" replying to "YZ" gives "X回复YZ：", with the tint on characters 1
     * to 3.
     */
    public final SpannableString buildReplyText(String currentAuthorName, AuthorBean targetAuthor) {
        if (currentAuthorName == null) {
            return null;
        }
        if (targetAuthor == null || targetAuthor.getDisplayName() == null) {
            return new SpannableString(
                    String.format(
                            Locale.CHINA,
                            "%s：",
                            currentAuthorName
                    )
            );
        }
        SpannableString spannableString = new SpannableString(
                String.format(
                        Locale.CHINA,
                        "%s回复%s：",
                        currentAuthorName,
                        targetAuthor.getDisplayName()
                )
        );
        // Start and end are the name length and that plus two, exactly the 回复 pair; both names
        // keep the TextView's own colour.
        spannableString.setSpan(
                new ForegroundColorSpan(0xFF334054),
                currentAuthorName.length(),
                currentAuthorName.length() + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    @Override
    public void bindItem(@NonNull CommentAdapter.CommentViewHolder viewHolder, int viewType, int position, @NonNull List<Object> payload) {
        CommentBean commentBean = getItem(position);
        // A null item returns early, so the row keeps whatever a previous bind put in it.
        if (commentBean == null) {
            return;
        }
        // 头像和名字
        if (commentBean.getAuthor() != null) {
            // With no author, the avatar and the name are cleared. With an author but no
            // avatar, the avatar is cleared and the name is updated.
            if (commentBean.getAuthor().getAvatar() != null) {
                viewHolder.avatarView.setImageURI(commentBean.getAuthor().getAvatar().getUrl());
            } else {
                // The cast picks the String overload of setImageURI, clearing the image left on a
                // recycled row.
                viewHolder.avatarView.setImageURI((String) null);
            }

            // With an author whose display name is null, buildReplyText returns null and the name
            // view is cleared.
            viewHolder.nameView
                    .setText(buildReplyText(
                            commentBean.getAuthor().getDisplayName(),
                            commentBean.getToAuthor()
                    ));
        } else {
            viewHolder.avatarView.setImageURI((String) null);
            viewHolder.nameView.setText(null);
        }

        // 日期
        viewHolder.dateView.setText(TimeUtils.formatRelativeTime(commentBean.getCreateTime()));

        // 内容
        viewHolder.contentView.setText(commentBean.getContent());
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView dateView;
        public TextView contentView;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date_time);
            contentView = itemView.findViewById(R.id.tv_content);

            // 点击事件
            itemView.setOnClickListener(this::onItemClick);
            // The avatar has its own listener, so a tap on it is handled by the avatar view and
            // the forwarded view argument is the avatar rather than the row.
            avatarView.setOnClickListener(this::onAvatarClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        private void onItemClick(View view) {
            CommentAdapter.this.onItemClick(0, this, view);
        }

        private void onAvatarClick(View view) {
            CommentAdapter.this.onItemClick(0, this, view);
        }

        private boolean onItemLongClick(View view) {
            CommentAdapter.this.onItemLongClick(0, this, view);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
