/*
 * Watches the window's visible height on every global layout of the decor view and reports jumps
 * of more than 200 px to a listener. The first reading sets the baseline; a drop goes to
 * onKeyboardHidden, a rise to onKeyboardShown, and only such jumps move the baseline.
 */
package app.bootstrap;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 监听 Activity 中输入框键盘打开和收起的键盘高度监听器。
 */
public class KeyboardHeightObserver {

    public interface KeyboardListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden(int height);
    }

    public View rootView;
    public int lastHeight;
    public KeyboardListener listener;

    public KeyboardHeightObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int height = rect.height();

            // Example: baseline 1920, then 1100 gives a drop of 820 and calls
            // onKeyboardHidden(820); a later 1920 calls onKeyboardShown(820). A change of 200 or
            // less leaves the baseline unchanged.
            if (lastHeight == 0) {
                lastHeight = height;
            } else if (lastHeight == height) {
                return;
            } else {
                // The listener is read on each layout, so setListener after construction applies
                // from the next change.
                KeyboardListener l = listener;
                if (lastHeight - height > 200) {
                    if (l != null) l.onKeyboardHidden(lastHeight - height);
                    lastHeight = height;
                } else if (height - lastHeight > 200) {
                    if (l != null) l.onKeyboardShown(height - lastHeight);
                    lastHeight = height;
                }
            }
        });
    }

    /** 便捷方法：在 Activity 的 onCreate 中调用即可注册监听 */
    public static void attach(Activity activity, KeyboardListener listener) {
        // attach keeps no reference to the observer, so its listener cannot be changed afterwards.
        KeyboardHeightObserver observer = new KeyboardHeightObserver(activity);
        observer.listener = listener;
    }

    public final void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
