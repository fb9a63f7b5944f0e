/*
 * Describes a circular highlight around a target view. Its center is the view's on-screen
 * midpoint, moved up by DeviceUtils.getStatusBarHeight, and its radius reaches the view's corners
 * plus offset.
 */
package app.guide;

import app.dimen.DeviceUtils;
import android.view.View;

public class CircleHighlight extends HighlightBase {

    public int offset = 0;

    public CircleHighlight(View target) {
        super(target);
    }

    public CircleHighlight(View target, int offset) {
        super(target);
        this.offset = offset;
    }

    public float getCenterX() {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        return location[0] + target.getWidth() / 2f;
    }

    public float getCenterY() {
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        return location[1] + target.getHeight() / 2f - DeviceUtils.getStatusBarHeight(target.getContext());
    }

    public float getRadius() {
        // Half the view's diagonal plus offset, so the circle clears every corner. A 100x60 view
        // gives sqrt(50²+30²) ≈ 58.3, and offset 10 makes it about 68.3.
        return (float) (Math.sqrt(Math.pow(target.getWidth() / 2f, 2) + Math.pow(target.getHeight() / 2f, 2)) + offset);
    }
}
