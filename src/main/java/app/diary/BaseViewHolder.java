/*
 * Base diary row holder: subclasses bind a FeedItemBean and report clicks with an action id
 * through the shared ItemChildClickListener.
 */
package app.diary;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.FeedItemBean;
import app.listener.ItemChildClickListener;

import androidx.annotation.NonNull;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public void dispatchClick(int actionId, RecyclerView.ViewHolder holder, View v) {
        // Without a listener set, the click is dropped silently.
        if (listener != null) {
            listener.onItemChildClick(actionId, holder, v);
        }
    }

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(@NonNull FeedItemBean dataBean, int position);

    public ItemChildClickListener listener;

    /**
     * DiaryAdapter sets this right after creating each holder.
     */
    public void setListener(ItemChildClickListener listener) {
        this.listener = listener;
    }
}
