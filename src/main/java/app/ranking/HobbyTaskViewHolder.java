/*
 * Base for the hobby task row holders. Subclasses fill their views in bind and report clicks
 * through dispatchClick, which forwards them to the listener the adapter installed.
 */
package app.ranking;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemChildClickListener;

import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class HobbyTaskViewHolder extends RecyclerView.ViewHolder {

    public ItemChildClickListener clickListener;

    public HobbyTaskViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setClickListener(ItemChildClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void dispatchClick(int index, RecyclerView.ViewHolder viewHolder, View view) {
        // Read once into a local, so the null check and the call use the same listener; with no
        // listener set, clicks are dropped.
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
    public abstract void bind(@NonNull HobbyTaskBean item, @Nullable String subtitle, int index, @NonNull List<Object> payloadList);
}
