/*
 * Callback for a click on a view inside a RecyclerView item, with its position and holder.
 */
package app.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @Description item内组件的点击监听
 */
public interface ItemChildClickListener {

    void onItemChildClick(int position, RecyclerView.ViewHolder holder,View view);
}
