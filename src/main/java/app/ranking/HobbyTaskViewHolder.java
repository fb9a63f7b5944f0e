package app.ranking;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemChildClickListener;

import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import h.i0_2;
import h.j0_2;

import java.util.List;

/**
 * Subclasses report clicks with a fixed index: 0 for owner, 1 for check-in, 2 for task-down.
 */
public abstract class HobbyTaskViewHolder extends RecyclerView.ViewHolder {

    public ItemChildClickListener clickListener;

    public HobbyTaskViewHolder(@i0_2 View itemView) {
        super(itemView);
    }

    public void setClickListener(ItemChildClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does nothing until setClickListener is called. The adapter sets it in createItemHolder.
     */
    public void dispatchClick(int index, RecyclerView.ViewHolder viewHolder, View view) {
        ItemChildClickListener listener = clickListener;
        if (listener != null) {
            listener.onItemChildClick(index, viewHolder, view);
        }
    }

    /**
     * @param item        爱好数据
     * @param subtitle    副标题
     * @param index       索引
     * @param payloadList PAYLOAD
     */
    public abstract void bind(@i0_2 HobbyTaskBean item, @j0_2 String subtitle, int index, @i0_2 List<Object> payloadList);
}
