/*
 * Click callbacks from feed holders, covering row clicks and child-view clicks, each tagged with
 * an event type.
 */
package app.course.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(int eventType, RecyclerView.ViewHolder holder, View view);

    void onItemChildClick(int eventType, RecyclerView.ViewHolder holder, View view);
}
