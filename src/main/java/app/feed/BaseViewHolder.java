/*
 * Abstract base for the feed view holders: subclasses fill their views in bind, release them in
 * unbind, and report taps through the listener passed to setListener, which stays null until set.
 */
package app.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.bean.OptionItem;
import app.listener.ItemChildClickListener;

import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public ItemChildClickListener listener;
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(OptionItem optionItem, int position, @NonNull List<Object> payloads);
    public abstract void unbind();
    public void setListener(ItemChildClickListener listener){
        this.listener = listener;
    }
}
