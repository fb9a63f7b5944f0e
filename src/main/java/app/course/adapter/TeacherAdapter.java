/*
 * Shows each teacher bean in a TeacherWidget that fills the list width. The holder attaches a
 * listener only to the avatar image. Tapping it forwards to the base adapter's onItemClick with 0,
 * the holder and the avatar view as the clicked view.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.TeacherBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.widgets.course.TeacherWidget;

import androidx.annotation.NonNull;

import java.util.List;

public class TeacherAdapter extends LoadMoreAdapter<TeacherBean, TeacherAdapter.TeacherViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        TeacherWidget widget = new TeacherWidget(parent.getContext());
        widget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TeacherViewHolder(widget);
    }

    @Override
    public void bindItem(@NonNull TeacherViewHolder holder, int itemCount, int position, @NonNull List<Object> payloads) {
        holder.widget.setInfo(getItem(position));
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {

        public TeacherWidget widget;

        public TeacherViewHolder(@NonNull TeacherWidget widget) {
            super(widget);
            this.widget = widget;
            // The listener is attached only when the widget contains a view with the avatar id;
            // otherwise this holder adds no click handling.
            if (widget.findViewById(R.id.iv_avatar)!=null){
                widget.findViewById(R.id.iv_avatar).setOnClickListener(this::onAvatarClick);
            }
        }

        private void onAvatarClick(View view){
            TeacherAdapter.this.onItemClick(0, this, widget.findViewById(R.id.iv_avatar));
        }
    }

}
