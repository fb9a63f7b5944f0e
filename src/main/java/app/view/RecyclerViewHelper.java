package app.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.ViewUtils;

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
        ViewUtils.setEdgeAlpha(recyclerView, edgeAlpha);
    }
}
