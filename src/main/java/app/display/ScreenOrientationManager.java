/*
 * Process-wide holder of the last orientation and of the listeners to notify, created lazily on
 * the first getInstance() call under a class lock. notifyOrientationChanged stores the new value
 * first, then calls each registered listener in registration order.
 */
package app.display;

import java.util.ArrayList;
import java.util.List;

public class ScreenOrientationManager {

    public static ScreenOrientationManager instance;

    public final List<ScreenOrientationDetector.OrientationListener> listeners = new ArrayList<>();

    /**
     * Stays PORTRAIT until the first notifyOrientationChanged call.
     */
    public int orientation = ScreenOrientationDetector.ScreenOrientation.PORTRAIT;

    public static ScreenOrientationManager getInstance() {
        if (instance == null) {
            synchronized (ScreenOrientationManager.class) {
                if (instance == null) {
                    instance = new ScreenOrientationManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ScreenOrientationDetector.OrientationListener listener) {
        // Registering the same listener twice has no effect, because contains() matches by
        // equals().
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenOrientationDetector.OrientationListener listener) {
        listeners.remove(listener);
    }

    public void notifyOrientationChanged(@ScreenOrientationDetector.ScreenOrientation int orientation) {
        this.orientation = orientation;
        for (ScreenOrientationDetector.OrientationListener listener : listeners) {
            listener.onOrientationChanged(orientation);
        }
    };

    public int getOrientation() {
        return orientation;
    }
}
