/*
 * Adds extra space before the first item and after the last item of a linear list: on top and
 * bottom for OrientationType.VERTICAL, and on left and right otherwise.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：给第一个item设置起始间隙，给最后一个item设置结尾间隙
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    public int orientation;
    public int startSpacing;
    public int endSpacing;

    public EdgeSpacingDecoration(int orientation, int startSpacing, int endSpacing) {
        this.orientation = orientation;
        this.startSpacing = startSpacing;
        this.endSpacing = endSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 and the last position are checked separately, so a single-item list gets both
        // startSpacing and endSpacing; the other sides keep the zero that RecyclerView sets before
        // each call.
        int position = parent.getChildAdapterPosition(view);
        // 判断是否为头部
        if (position == 0) {
            if (orientation == OrientationType.VERTICAL) {
                outRect.top = startSpacing;
            } else {
                outRect.left = startSpacing;
            }
        }
        // 判断是否为尾部
        if (position == state.getItemCount() - 1) {
            if (orientation == OrientationType.VERTICAL) {
                outRect.bottom = endSpacing;
            } else {
                outRect.right = endSpacing;
            }
        }
    }
}
