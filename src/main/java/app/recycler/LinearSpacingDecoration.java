/*
 * Adds spacing before each of the first headerCount items of a linear list, on top for
 * OrientationType.VERTICAL and on the left otherwise; all later items get no offset.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：为前headerCount个item设置起始间隙
 */
public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

    public int orientation;
    /**
     * Defaults to 1, so the two-argument constructor spaces only position 0.
     */
    public int headerCount = 1;
    public int spacing;

    public LinearSpacingDecoration(int orientation, int spacing) {
        this.orientation = orientation;
        this.spacing = spacing;
    }

    public LinearSpacingDecoration(int orientation, int headerCount, int spacing) {
        this.orientation = orientation;
        this.headerCount = headerCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A spacing of 0 or less disables the offset; with headerCount 2, positions 0 and 1
        // receive it.
        if (spacing > 0 && position < headerCount) {
            if (orientation == OrientationType.VERTICAL) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Only assigns the value; it applies from the next offset pass, and the list is not laid out
     * again here.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
