package ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers of the class widgets.
 */
public class ViewUtils {

    /**
     * Draws the items that the list's edges cut off at {@code edgeAlpha} and the fully shown ones
     * opaque, now and on every scroll. Calling it again on the same list replaces the earlier
     * alpha instead of adding a second listener.
     */
    public static void setEdgeAlpha(RecyclerView recyclerView, float edgeAlpha) {
        EdgeAlphaListener listener = new EdgeAlphaListener(edgeAlpha);
        recyclerView.removeOnScrollListener(listener);
        recyclerView.addOnScrollListener(listener);
        recyclerView.post(() -> listener.apply(recyclerView));
    }

    static class EdgeAlphaListener extends RecyclerView.OnScrollListener {

        final float edgeAlpha;

        EdgeAlphaListener(float edgeAlpha) {
            this.edgeAlpha = edgeAlpha;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            apply(recyclerView);
        }

        void apply(RecyclerView recyclerView) {
            Rect bounds = new Rect();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                boolean whole = child.getLocalVisibleRect(bounds)
                        && bounds.width() == child.getWidth() && bounds.height() == child.getHeight();
                child.setAlpha(whole ? 1f : edgeAlpha);
            }
        }

        /**
         * One edge listener per list: any other one equals this, so removing it drops the earlier.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof EdgeAlphaListener;
        }

        @Override
        public int hashCode() {
            return EdgeAlphaListener.class.hashCode();
        }
    }
}
