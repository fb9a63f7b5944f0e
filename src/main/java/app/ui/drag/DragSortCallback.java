/*
 * ItemTouchHelper callback that lets task rows be dragged up and down but never swiped, and writes
 * each move straight into the adapter's list. The row being held is scaled up and reset when
 * released.
 */
package app.ui.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import androidx.annotation.NonNull;

import app.recycler.LoadMoreAdapter;

/**
 * Reorders rows of a task adapter (TaskCreateAdapter, TaskOrderAdapter) by dragging. The adapter's list must hold DefaultTaskBean
 * items, as the cast in A requires.
 */
public class DragSortCallback extends ItemTouchHelper.Callback {

    public static final float IDLE_SCALE = 1F;

    public LoadMoreAdapter<DefaultTaskBean, ?> adapter;

    public DragSortCallback(LoadMoreAdapter<DefaultTaskBean, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press does not start a drag, so one begins only when the owning ItemTouchHelper's
        // startDrag is called.
        return false;
    }

    @Override
    public boolean onMove(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target
    ) {
        // Refuses moves between rows of different view types, leaving the list unchanged.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Removes the row and reinserts it at the target index: for [a, b, c], moving 0 to 2 gives
        // [b, c, a]. The adapter is then told of the same move.
        adapter.getItems().add(toPosition, adapter.getItems().remove(fromPosition));
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int direction) {
    }

    /**
     * Flags 3 combine UP (1) and DOWN (2) for dragging, with 0 for swiping.
     */
    @Override
    public int getMovementFlags(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder
    ) {
        // drag up and down, no swipe
        return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
    }

    @Override
    public void onChildDraw(
            @NonNull Canvas canvas,
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive
    ) {
        // In the swipe state (1) the row fades with horizontal offset: dX 100 on a 400-pixel-wide
        // row gives alpha 1 - 0.25 = 0.75.
        if (actionState == 1) {
            float alpha = IDLE_SCALE - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(
                    canvas, recyclerView, viewHolder, dX, dY, actionState,
                    isCurrentlyActive
            );
        }
    }

    @Override
    public void clearView(
            @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the 1.05 scale set in onSelectedChanged once the row is dropped.
        viewHolder.itemView.setScaleX(IDLE_SCALE);
        viewHolder.itemView.setScaleY(IDLE_SCALE);

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // State 0 is idle, when viewHolder may be null, so scaling happens only while a row is
        // picked up.
        if (actionState != 0) {
            viewHolder.itemView.setScaleX(IDLE_SCALE + 0.05F);
            viewHolder.itemView.setScaleY(IDLE_SCALE + 0.05F);
        }

    }
}
