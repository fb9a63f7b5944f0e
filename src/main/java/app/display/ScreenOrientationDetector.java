/*
 * Turns raw sensor degrees from OrientationEventListener into portrait, landscape and
 * reverse-landscape states, and calls one optional listener when the state changes. Callbacks
 * arrive only after the base class has been enabled.
 */
package app.display;

import android.content.Context;
import android.view.OrientationEventListener;

public class ScreenOrientationDetector extends OrientationEventListener {

    public @interface ScreenOrientation {
        int PORTRAIT = 0;
        int LANDSCAPE = 90;
        int REVERSE_LANDSCAPE = 270;
    }

    public int orientation = ScreenOrientation.PORTRAIT;
    public OrientationListener listener;

    public ScreenOrientationDetector(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int i) {
        if (i == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        int currentOrientation;

        // Angles within 10 degrees of 0 count as portrait, and angles within 9 degrees of 90, 180
        // or 270 count as that state. For example, 95 gives LANDSCAPE, while 45 or 350 returns
        // early and keeps the previous state.
        if ((i <= 350 && i >= 10)) {
            if (i > 80 && i < 100) {
                currentOrientation = ScreenOrientation.LANDSCAPE;
            } else if (i > 170 && i < 190) {
                currentOrientation = 180;
            } else if (i > 260 && i < 280) {
                currentOrientation = ScreenOrientation.REVERSE_LANDSCAPE;
            } else {
                return;
            }
        } else {
            currentOrientation = ScreenOrientation.PORTRAIT;
        }

        // 倒置竖屏不通知
        if (this.orientation != currentOrientation && currentOrientation != 180) {
            // Because 180 is never stored, turning back from upside-down to the previous state
            // sends nothing.
            this.orientation = currentOrientation;

            if (listener != null) {
                listener.onOrientationChanged(currentOrientation);
            }
        }
    }

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    public interface OrientationListener {
        // 手机旋转角度
        void onOrientationChanged(int orientation);
    }
}
