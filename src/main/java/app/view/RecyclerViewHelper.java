package app.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Common set-up of a list once its adapter is set: no overscroll glow at the ends.
 */
public class RecyclerViewHelper {

    public static void setup(RecyclerView recyclerView) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * As {@link #setup(RecyclerView)}, and the items cut off at the list's edges are drawn with edgeAlpha.
     */
    public static void setup(RecyclerView recyclerView, float edgeAlpha) {
        setup(recyclerView);
        setEdgeAlpha(recyclerView, edgeAlpha);
    }

    /**
     * Items lying wholly inside the list are opaque; those cut off at an edge get edgeAlpha, again after every scroll.
     */
    public static void setEdgeAlpha(RecyclerView recyclerView, float edgeAlpha) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
                applyEdgeAlpha(list, edgeAlpha);
            }
        });
        recyclerView.post(() -> applyEdgeAlpha(recyclerView, edgeAlpha));
    }

    public static void applyEdgeAlpha(RecyclerView recyclerView, float edgeAlpha) {
        int start = recyclerView.getPaddingLeft();
        int end = recyclerView.getWidth() - recyclerView.getPaddingRight();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            boolean inside = child.getLeft() >= start && child.getRight() <= end;
            child.setAlpha(inside ? 1f : edgeAlpha);
        }
    }
}
