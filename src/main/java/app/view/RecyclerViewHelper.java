package app.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common set-up of a list once its adapter is set: no overscroll glow at the ends.
 */
public class RecyclerViewHelper {

    public static void setup(RecyclerView recyclerView) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
