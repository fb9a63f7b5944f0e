/*
 * Wraps one drawable in a single-layer LayerDrawable that reports itself as stateful so it
 * receives state changes. It draws at alpha 179 while enabled and pressed, and otherwise fully
 * opaque with its color filter cleared.
 */
package app.ui.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressAlphaLayerDrawable extends LayerDrawable {
    public PressAlphaLayerDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean enable = false;
        boolean pressed = false;
        for (int i : state) {
            if (i == android.R.attr.state_enabled) {
                enable = true;
                continue;
            }
            if (i == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        //点下去时透明度为70%
        if (enable && pressed) {
            // 179 is about 70% of 255 (0.7 × 255 = 178.5). The color filter is left as it is in
            // this branch.
            setAlpha(179);
        } else if (!enable) {
            //无效状态透明度为不透明
            setColorFilter(null);
            setAlpha(255);
        } else {
            //有效状态透明度为不透明
            setColorFilter(null);
            setAlpha(255);
        }
        return super.onStateChange(state);
    }
}
