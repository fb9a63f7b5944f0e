package app.popup;

import android.content.res.Resources;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 气泡弹窗的工具类
 *
 */
public final class PopupUtils {

    /**
     * 去除全局布局监听
     *
     * @param view     需要去除布局监听的view
     * @param listener 布局监听事件
     */
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Removes the listener from the view's current tree observer.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * 获取给定view在本窗口的位置
     *
     * @param view 需要获取的view
     * @return 本窗口的位置的Rect
     */
    public static RectF getLocationInWindowRect(View view) {
        // Uses measured size, so the rect is zero-sized until the view has been measured.
        // Coordinates are relative to the view's window.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    /**
     * 获取给定view在屏幕的位置
     *
     * @param view 需要获取的view
     * @return 屏幕的位置的Rect
     */
    public static RectF getLocationOnScreenRect(View view) {
        // Same as the window version but in absolute screen coordinates; mixing the two gives
        // offsets that differ by the window's own position.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    /**
     * dp 转换为 px
     *
     * @param dp dp 值
     * @return 转换后的 px 值
     */
    public static float dpToPx(float dp) {
        // Uses the system display density, not an activity's, e.g. 2 dp at density 2.75 gives 5.5
        // px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * px 转换为 dp
     *
     * @param px px 值
     * @return 转换后的 dp 值
     */
    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 取与给定重力方向相反方向
     *
     * @param gravity 原始重力方向
     * @return 相反的重力方向
     */
    public static int flipGravity(int gravity) {
        // Only the four single directions are flipped; combined values such as TOP | START match
        // no case and come back unchanged.
        switch (gravity) {
            case Gravity.TOP:
                return Gravity.BOTTOM;

            case Gravity.BOTTOM:
                return Gravity.TOP;

            case Gravity.START:
                return Gravity.END;

            case Gravity.END:
                return Gravity.START;

            default:
                return gravity;
        }
    }
}
