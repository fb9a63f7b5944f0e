/*
 * Adds spacing pixels to the right of every item except adapter position 0. No other side is
 * changed, and the value is used as given, with no dp conversion.
 */
package app.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public HorizontalSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position != 0) { // 不对第一个元素进行处理
            rect.right = spacing;
        }
    }
}
