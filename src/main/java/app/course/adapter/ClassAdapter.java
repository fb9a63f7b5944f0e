/*
 * Binds class beans into list rows that show a cover image, the group name, the course title and
 * the teacher name. Rows fill the list width and size to their content, and tapping anywhere on a
 * row forwards the tap to the base adapter's onItemClick.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.ClassBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class ClassAdapter extends LoadMoreAdapter<ClassBean, ClassAdapter.ClassViewHolder> {


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_classes, null);
        // View.inflate with a null parent leaves the view without layout params, so match-parent
        // width and wrap-content height are set here for RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ClassViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull ClassViewHolder holder, int itemCount, int position, @NonNull List<Object> payloads) {
        ClassBean bean = getItem(position);
        if (bean == null) {
            return;
        }

        if (bean.getCovers() != null) {
            holder.cover.setImageURI(bean.getCovers().getUrl());
        } else {
            // Clearing the URI when there is no cover stops a recycled holder from still showing
            // the previous row's image.
            holder.cover.setImageURI((String) null);
        }
        holder.title.setText(bean.getGroupName());
        holder.tips.setText(bean.getCourseTitle());
        holder.msg.setText(bean.getTeacherName());
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView title;
        public TextView tips;
        public TextView msg;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            tips = itemView.findViewById(R.id.tv_tips);
            msg = itemView.findViewById(R.id.tv_msg);
            // Every row click reports 0 as the first argument, together with this holder and its
            // root view.
            itemView.setOnClickListener(v -> {

                ClassAdapter.this.onItemClick(0, this, itemView);
            });
        }
    }
}
