/*
 * Adds spacing before the first row or column of a grid and edgeSpacing after the last one: on top
 * and bottom for OrientationType.VERTICAL, and on left and right otherwise. A value of 0 or less
 * turns that side off.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：给第一行和最后一行设置间隔
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int orientation;
    public int spanCount;
    public int spacing;
    public int edgeSpacing;


    public GridSpacingDecoration(int orientation, int spanCount, int spacing, int edgeSpacing) {
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (spacing > 0 && position < spanCount) {
            if (orientation == OrientationType.VERTICAL) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        }

        if (edgeSpacing > 0) {
            int itemCount = state.getItemCount();
            // Finds how many items sit in the last row, counting one span per raw adapter
            // position. For example, 10 items over 3 spans leave 1, so only position 9 qualifies,
            // while 9 items leave 0, which is read as a full row, so positions 6 to 8 qualify.
            // spanCount must not be 0.
            int lastSpanCount = itemCount % spanCount;
            lastSpanCount = lastSpanCount == 0 ? spanCount : lastSpanCount;
            if (position >= itemCount - lastSpanCount) {
                if (orientation == OrientationType.VERTICAL) {
                    outRect.bottom = edgeSpacing;
                } else {
                    outRect.right = edgeSpacing;
                }
            }
        }
    }
}
