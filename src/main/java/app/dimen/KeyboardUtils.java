/*
 * Shows, hides and detects the soft keyboard, and toggles EditText focus, through the system
 * InputMethodManager. showKeyboard and setEditTextFocusable both request focus, which the input
 * method needs before it will attach to a view. Visibility is not queried from the input method.
 * Instead it is inferred from how much of the window is covered.
 */
package app.dimen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

/**
 * 键盘工具类
 * <p>
 * 提供软键盘的显示、隐藏、状态检测以及输入框焦点设置等功能。
 * 通过 {@link InputMethodManager} 控制软键盘。
 * </p>
 */
public class KeyboardUtils {
    /**
     * 隐藏软键盘
     *
     * @param v 任意获取焦点的 View
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window. HIDE_NOT_ALWAYS
        // means a keyboard that was explicitly forced open is not hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 判断软键盘是否显示
     *
     * @param activity 当前 Activity
     * @return true 表示键盘可见
     */
    public boolean isKeyboardShowing(@Nullable Activity activity) {
        boolean result = false;
        // A null activity, window or root view returns false instead of throwing.
        if (activity != null && activity.getWindow() != null
                && activity.getWindow().getDecorView().getRootView() != null) {
            View rootView = activity.getWindow().getDecorView().getRootView();
            int rootHeight = rootView.getHeight();
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom - rect.top;
            // 被遮挡的高度超过整个界面的 1/3 时认为键盘已弹出
            if (rootHeight - visibleHeight > rootHeight / 3) {
                result = true;
            }
        }
        return result;
    }
    /**
     * 设置输入框的焦点状态
     *
     * @param editText      输入框
     * @param focusable     是否可获取焦点
     */
    public void setEditTextFocusable(EditText editText, boolean focusable) {
        editText.setFocusable(focusable);
        // Setting both flags makes the field focusable by both key navigation and touch. Focus is
        // requested only when enabling.
        editText.setFocusableInTouchMode(focusable);
        if (focusable) {
            editText.requestFocus();
        }
    }
    /**
     * 显示软键盘
     *
     * @param editText 输入框
     */
    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is taken before showSoftInput, because the input method shows only for the focused
        // view.
        editText.requestFocus();
        imm.showSoftInput(editText, 0);
    }
}
