/*
 * Receives a click with its row's view type, its view and its data position.
 */
package app.recycler;

import android.view.View;

/**
 * 描      述：点击事件
 */
public interface OnItemClickListener {
    void onItemClick(int type, View itemView, int position);
}
