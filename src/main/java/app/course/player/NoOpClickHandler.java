/*
 * Static click sink: onItemClick takes a listener and event details and ignores all of them.
 */
package app.course.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class NoOpClickHandler {
    public static void onItemClick(OnItemClickListener listener, int eventType, RecyclerView.ViewHolder holder, View view) {
    }
}
