/*
 * Describes a padded rectangle around a target view, computed exactly as RectFrameHighlight does,
 * so the two differ only in type. Coordinates are on-screen positions moved up by
 * DeviceUtils.getStatusBarHeight.
 */
package app.guide;

import app.dimen.DeviceUtils;
import android.graphics.RectF;
import android.view.View;

public class RectHighlight extends HighlightBase {

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public RectHighlight(View target) {
        super(target);
    }

    public RectHighlight(View target, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        super(target);
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
    }

    /**
     * Computed afresh on each call from the view's current location. Negative padding shrinks the
     * rectangle inside the view: padding -5 on a 100-wide view gives width 90.
     */
    public RectF getRect() {
        RectF rectF = new RectF();
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        rectF.left = location[0] - paddingLeft;
        rectF.top = location[1] - paddingTop - DeviceUtils.getStatusBarHeight(target.getContext());
        rectF.right = location[0] + target.getWidth() + paddingRight;
        rectF.bottom = location[1] + target.getHeight() + paddingBottom - DeviceUtils.getStatusBarHeight(target.getContext());
        return rectF;
    }

}
