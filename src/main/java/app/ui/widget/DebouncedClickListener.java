/*
 * Wraps another click listener and forwards a click only when at least 500 ms have passed since
 * the last forwarded click, measured with System.currentTimeMillis.
 */
package app.ui.widget;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    public static final long DEBOUNCE_MS = 500L;
    public final View.OnClickListener delegate;
    public long lastClickTime = 0L;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= DEBOUNCE_MS) {
            delegate.onClick(v);
            lastClickTime = now;
        }
    }
}
