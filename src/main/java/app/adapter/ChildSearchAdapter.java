/*
 * Shows child search results with an avatar, an optional medal, a name and a grade label. Each
 * whole row reports taps to the base adapter with code 0. The avatar is bound through ChildBinder,
 * and the numeric grade is turned into text by RelationLabels.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChildBinder;
import app.util.RelationLabels;
import app.view.ViewInflater;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class ChildSearchAdapter extends LoadMoreAdapter<ChildDetailBean, ChildSearchAdapter.ChildViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return new ChildViewHolder(ViewInflater.inflate(viewGroup, R.layout.item_search_child, viewGroup, false));
    }

    @Override
    public void bindItem(@NonNull ChildViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> isResume) {
        ChildDetailBean childDetailBean = getItem(position);

        // A null item returns at once and leaves the row as it was.
        if (childDetailBean == null) {
            return;
        }

        // ChildBinder is only called when avatar data exists.
        if (childDetailBean.getAvatars() != null) {
            ChildBinder.bindAvatar(childDetailBean, viewHolder.avatar);
        }

        // The medal is hidden whenever there is no cover, so a recycled row does not keep another
        // child's medal.
        if (childDetailBean.getMedalCovers() != null) {
            viewHolder.medal.setImageURI(childDetailBean.getMedalCovers().getUrl());
            viewHolder.medal.setVisibility(View.VISIBLE);
        } else {
            viewHolder.medal.setVisibility(View.GONE);
        }

        viewHolder.name.setText(childDetailBean.getName());
        // The raw grade value is mapped to a display name by RelationLabels.getGradeName.
        viewHolder.grade.setText(RelationLabels.getGradeName(childDetailBean.getGrade()));
    }


    public class ChildViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar, medal;
        public TextView name, grade;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            grade = itemView.findViewById(R.id.tv_grade);
            medal = itemView.findViewById(R.id.iv_medal);

            // A tap anywhere on the row goes to onItemClick with code 0 and the row view.
            itemView.setOnClickListener(this::onChildClick);
        }

        private void onChildClick(View view) {
            onItemClick(0, ChildViewHolder.this, view);
        }
    }
}
