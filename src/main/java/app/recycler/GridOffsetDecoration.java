/*
 * Spaces the cells of a grid evenly and skips the first headerCount adapter positions, counting
 * one span per item. For OrientationType.VERTICAL it splits horizontalSpacing across each row's
 * cells and adds verticalSpacing above every row but the first. For OrientationType.HORIZONTAL it
 * does the same along the other axis, and any other orientation gets no offsets.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：设置网格间隔
 */
public class GridOffsetDecoration extends RecyclerView.ItemDecoration {

    public int orientation;
    public int spanCount;
    public int horizontalSpacing;
    public int verticalSpacing;
    public int headerCount;


    public GridOffsetDecoration(int orientation, int spanCount, int spacing) {
        this(orientation, spanCount, spacing, spacing);
    }

    public GridOffsetDecoration(int orientation, int spanCount, int horizontalSpacing, int verticalSpacing) {
        this(orientation, spanCount, 0, horizontalSpacing, verticalSpacing);
    }

    public GridOffsetDecoration(int orientation, int spanCount, int headerCount, int horizontalSpacing, int verticalSpacing) {
        this.orientation = orientation;
        this.spanCount = spanCount;
        this.headerCount = headerCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == OrientationType.VERTICAL) {
            // VERTICAL goes to applyHorizontalOffsets because cells in a vertical grid sit side by
            // side across a row.
            applyHorizontalOffsets(outRect, view, parent, state);
        } else if (orientation == OrientationType.HORIZONTAL) {
            applyVerticalOffsets(outRect, view, parent, state);
        }
    }


    public final void applyVerticalOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view) - headerCount;

        // 小于0，无效果
        if (index < 0) {
            return;
        }
        // 索引从0开始 计算列宽
        int columnCount = spanCount;
        // spanCount must not be 0, or the modulo throws ArithmeticException.
        int columnIndex = index % columnCount;

        if (columnIndex != 0) {
            outRect.top = verticalSpacing;
        }
        // This is the same split as in applyHorizontalOffsets, applied to top and bottom with
        // verticalSpacing.
        outRect.top = verticalSpacing * columnIndex / columnCount;
        outRect.bottom = verticalSpacing - verticalSpacing * (columnIndex + 1) / columnCount;

        // 判断index是否是第一行的元素
        if (index >= spanCount) {
            // 不是第一行，就设置左边的偏移量
            outRect.left = horizontalSpacing;
        }
    }

    public final void applyHorizontalOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view) - headerCount;

        // 小于0，无效果
        if (index < 0) {
            return;
        }

        // 索引从0开始 计算行高
        int columnCount = spanCount;
        // Each cell gives up spacing*(span-1)/span in total, which keeps cells the same width
        // while each inner gap equals the spacing. With span 3 and spacing 30, columns 0, 1 and 2
        // get left/right of 0/20, 10/10 and 20/0, so both inner gaps are 20+10=30 and the outer
        // edges get nothing.
        int columnIndex = index % columnCount;

        // 右分割 + 左补差
        outRect.left = horizontalSpacing * columnIndex / columnCount;
        // 右分割 + 右补差
        outRect.right = horizontalSpacing - horizontalSpacing * (columnIndex + 1) / columnCount;

        // 判断index是否是第一行的元素
        if (index >= spanCount) {
            // 不是第一行，就设置顶部的偏移量
            outRect.top = verticalSpacing;
        }
    }

    /**
     * Takes effect the next time RecyclerView asks for item offsets.
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }
}
