package app.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks within 500 ms of the last one it passed on to
 * {@link #onViewClick(View)}.
 */
public abstract class ClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL_MS = 500L;
    public long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0L || now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
