/*
 * Spaces grid items for three columns. The first three positions get a large top offset, and each
 * item gets left and right offsets chosen by its column, computed only from its adapter position.
 */
package app.recycler.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.dimen.DensityUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount; // 3列
    public int firstRowTopOffset; // 第一行顶部偏移量
    public int edgeSpacing; // 边缘间距
    public int spacing; // 中间间距

    public GridSpacingDecoration(Context context) {
        this.spanCount = 3;
        // The 154dp top offset applies only to positions 0 to 2, pushing the first row down; later
        // rows get no vertical spacing.
        this.firstRowTopOffset = DensityUtils.dpToPxInt(context, 154);
        this.spacing = DensityUtils.dpToPxInt(context, 8); // 中间间距8dp
        // At density 3, spacing is 24px and edgeSpacing is 12px, so adjacent columns are 12 + 12 =
        // 24px apart.
        this.edgeSpacing = spacing / 2; // 边缘间距为中间间距的一半
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // 仅为第一行添加顶部偏移量
        if (position < spanCount) {
            outRect.top = firstRowTopOffset;
        }

        // 处理左右间距
        int column = position % spanCount;
        // While edgeSpacing stays at spacing / 2, all three branches give the same offsets, 12px
        // on each side at density 3. They differ only if the public edgeSpacing field is changed.
        if (column == 0) { // 最左侧的列
            outRect.left = edgeSpacing;
            outRect.right = spacing / 2;
        } else if (column == spanCount - 1) { // 最右侧的列
            outRect.left = spacing / 2;
            outRect.right = edgeSpacing;
        } else { // 中间列
            outRect.left = outRect.right = spacing / 2;
        }
    }
}
