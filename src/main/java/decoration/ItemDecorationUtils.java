/*
 * Wraps every decoration already attached to a RecyclerView so that header, loading and no-more
 * rows get no spacing and no decoration drawing. exceptItemPosition takes the list's decorations
 * off and puts each back inside an ExceptDecoration. For a fixed row, that wrapper returns zero
 * offsets instead of asking the inner decoration. Before each draw pass it clips those rows out of
 * the canvas, then delegates. Only decorations present at the time of the call are wrapped, so it
 * has to run after they have all been added.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.recycler.LoadMoreAdapter;

/**
 * Keeps a list's item decorations off its header, loading and no-more rows.
 */
public class ItemDecorationUtils {

    public static void exceptItemPosition(RecyclerView recyclerView) {
        List<RecyclerView.ItemDecoration> decorations = new ArrayList<>();
        // Always reads and removes index 0, because each removal shifts the rest down. The
        // decorations are collected in their original order and re-added in that order, so their
        // offsets stack as before.
        while (recyclerView.getItemDecorationCount() > 0) {
            decorations.add(recyclerView.getItemDecorationAt(0));
            recyclerView.removeItemDecorationAt(0);
        }
        for (RecyclerView.ItemDecoration decoration : decorations) {
            recyclerView.addItemDecoration(new ExceptDecoration(decoration));
        }
    }

    private static boolean isFixedRow(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // A child with no view holder counts as a default row, so it keeps its decoration.
        int type = holder == null ? LoadMoreAdapter.LoadMoreType.TYPE_DEFAULT : holder.getItemViewType();
        return type == LoadMoreAdapter.LoadMoreType.TYPE_HEADER
                || type == LoadMoreAdapter.LoadMoreType.TYPE_LOADING
                || type == LoadMoreAdapter.LoadMoreType.TYPE_NO_MORE;
    }

    private static void clipFixedRows(Canvas c, RecyclerView parent) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isFixedRow(child, parent)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The decorated bounds follow the layout position, so the view's translation is
                // added to clip where a moving or animating row is actually drawn.
                bounds.offset(Math.round(child.getTranslationX()), Math.round(child.getTranslationY()));
                // DIFFERENCE cuts the row's rectangle out of the clip, so anything the inner
                // decoration paints over a fixed row is dropped.
                c.clipRect(bounds, Region.Op.DIFFERENCE);
            }
        }
    }

    private static class ExceptDecoration extends RecyclerView.ItemDecoration {
        private final RecyclerView.ItemDecoration decoration;

        ExceptDecoration(RecyclerView.ItemDecoration decoration) {
            this.decoration = decoration;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (isFixedRow(view, parent)) {
                // Fixed rows get no space whatever the inner decoration would ask for.
                outRect.set(0, 0, 0, 0);
            } else {
                decoration.getItemOffsets(outRect, view, parent, state);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The save and restore pair ends the clip after this decoration, so later decorations
            // and the children draw unclipped.
            int saveCount = c.save();
            clipFixedRows(c, parent);
            decoration.onDraw(c, parent, state);
            c.restoreToCount(saveCount);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int saveCount = c.save();
            clipFixedRows(c, parent);
            decoration.onDrawOver(c, parent, state);
            c.restoreToCount(saveCount);
        }
    }
}
