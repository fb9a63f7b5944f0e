/*
 * Puts spacing before every item except adapter position 0 of a linear list, so space appears only
 * between neighbours: on top for OrientationType.VERTICAL and on the left otherwise.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：为第一个之外的item间隙
 */
public class StartSpacingDecoration extends RecyclerView.ItemDecoration {

    public int orientation;
    public int spacing;

    public StartSpacingDecoration(int orientation, int spacing) {
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // No offset goes after the last item, so the list ends flush with its last item.
        if(position!=0){
            if (orientation == OrientationType.VERTICAL) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }
}
