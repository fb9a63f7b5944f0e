/*
 * Lists teachers in a load-more list. Each row is inflated from item_search_teacher and filled
 * with the avatar, nickname and formatted article count from a UniversityAuthorBean. Row taps are
 * sent to the adapter's own onItemClick.
 */
package app.course.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.recycler.LoadMoreAdapter;

import app.display.NumberFormatter;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class TeacherAdapter extends LoadMoreAdapter<UniversityAuthorBean, TeacherAdapter.TeacherViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.item_search_teacher, parent, false);
        return new TeacherViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull TeacherViewHolder holder, int index, int position, @NonNull List<Object> payloads) {
        UniversityAuthorBean item = getItem(position);
        // A null item returns early, leaving the recycled row's previous contents on screen.
        if (item == null) {
            return;
        }
        // Avatar and author info are optional; when absent, a recycled row's prior image
        // or name is cleared.
        if (item.getAvatar() != null)
            holder.avatar.setImageURI(item.getAvatar().getUrl());
        else
            holder.avatar.setImageURI((String) null);
        if (item.getAuthorInfo() != null)
            holder.name.setText(item.getAuthorInfo().getNickname());
        else
            holder.name.setText("");
        // The count goes through NumberFormatter.formatCompact and is followed by a fixed suffix.
        holder.articleCount.setText(String.format(Locale.CHINA, "%s文章", NumberFormatter.formatCompact(item.getContentCount())));
    }

    /**
     * This is a non-static inner class, so handleClick can call the enclosing adapter's
     * onItemClick.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView name, articleCount;

        public TeacherViewHolder(@NonNull View itemView) {
            super(itemView);
            // These lookups assume item_search_teacher contains the three ids; a missing id leaves
            // its field null, and binding then throws.
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            articleCount = itemView.findViewById(R.id.tv_number);

            // Row clicks go to the outer adapter's onItemClick with event type 0.
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            onItemClick(0, this, view);
        }
    }
}
