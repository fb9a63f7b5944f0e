/*
 * Base holder for university feed rows. Subclasses bind a UniversityFeedBean, while the
 * constructor wires the row click and, when enabled and present, a delete button. Both clicks flow
 * through notifyItemClick to the listener set by setListener. bindTeacherName gives subclasses one
 * way to show an author's name.
 */
package app.course.player;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.library.view.ImageButton;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class FeedViewHolder extends RecyclerView.ViewHolder {

    public OnItemClickListener listener;

    public FeedViewHolder(@NonNull View itemView, boolean isDelete) {
        super(itemView);
        itemView.setOnClickListener(this::onRootClick);
        ImageButton ibDelete = itemView.findViewById(R.id.btn_delete);
        // The button is shown and wired only when deletion is enabled and the layout has
        // btn_delete; otherwise it keeps its layout visibility and gets no click listener.
        if (isDelete && ibDelete != null) {
            ibDelete.setVisibility(View.VISIBLE);
            ibDelete.setOnClickListener(this::onDeleteClick);
        }
    }

    private void onRootClick(View view) {
        notifyItemClick(0, this, view);
    }

    private void onDeleteClick(View view) {
        notifyItemClick(0, this, view);
    }

    public abstract void bind(@NonNull UniversityFeedBean feedBean, int position, @NonNull List<Object> payloads);

    public void notifyItemClick(int eventType, RecyclerView.ViewHolder holder, View view) {
        if (listener != null)
            listener.onItemClick(eventType, holder, view);
    }

    public void bindTeacherName(TextView tvTeacherName, UniversityAuthorBean teacherBean) {
        // Name priority is: a fixed fallback label when there is no author, the author's name when
        // authorInfo is absent, otherwise authorInfo's nickname.
        if (teacherBean == null) {
            tvTeacherName.setText("讲师");
            return;
        }
        if (teacherBean.getAuthorInfo() == null) {
            tvTeacherName.setText(teacherBean.getName());
        } else {
            tvTeacherName.setText(teacherBean.getAuthorInfo().getNickname());
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
