/*
 * Base holder for course feed rows: subclasses fill themselves from a UniversityFeedBean in bind,
 * and the clicks they raise go through notifyItemClick to the listener installed by setListener.
 */
package app.course.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.university.UniversityFeedBean;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class CourseFeedHolder extends RecyclerView.ViewHolder {

    public OnItemClickListener listener;

    public CourseFeedHolder(@NonNull View itemView, boolean isDelete) {
        super(itemView);

    }

    /**
     * The event is dropped silently while no listener is set.
     */
    public void notifyItemClick(int eventType, RecyclerView.ViewHolder holder, View view) {
        if (listener != null)
            listener.onItemClick(eventType, holder, view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public abstract void bind(@NonNull UniversityFeedBean feedBean, int position, @NonNull List<Object> payloads);
}
