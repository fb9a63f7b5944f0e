/*
 * Callback that receives a click's position, its view holder and the clicked view.
 */
package task.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface TaskClickListener {
    void onClick(int position, RecyclerView.ViewHolder holder, View view);
}
