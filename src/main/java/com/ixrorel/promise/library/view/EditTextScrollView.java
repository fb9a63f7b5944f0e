/*
 * Turns a nested scroll container into a soft-keyboard watcher. On every global layout it compares
 * the height of the window's visible display frame with the last recorded height, and treats a
 * drop or rise of more than 200 px as the keyboard appearing or disappearing. When the keyboard
 * appears, it scrolls the focused descendant so its bottom sits `offset` pixels above the visible
 * bottom edge, and then notifies the optional listener. A tap with no vertical movement hides the
 * keyboard through a lazily created KeyboardUtils. The bottom system window inset is turned into
 * bottom padding.
 */
package com.ixrorel.promise.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import androidx.core.widget.NestedScrollView;

import androidx.annotation.RequiresApi;

import app.dimen.KeyboardUtils;
import app.dimen.DensityUtils;

/**
 * 判断键盘事件
 */
public class EditTextScrollView extends NestedScrollView {

    /**
     * Extra pixels scrolled past the point where the focused view's bottom meets the visible
     * frame's bottom; init sets it to 8dp in pixels.
     */
    public int offset;
    /**
     * Last view passed to scrollToFocus that was scrolled to; repeat calls for it are skipped
     * until a keyboard-hidden change clears it.
     */
    public View lastFocusedView;
    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP position to detect a tap.
     */
    public float touchDownY;

    /**
     * May be null; every callback site checks for null first.
     */
    public OnKeyboardChangedListener keyboardListener;

    public interface OnKeyboardChangedListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public EditTextScrollView(Context context) {
        super(context);
        init(context);
    }

    public EditTextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KeyboardUtils clickHelper;

    /**
     * Called from every constructor, so the layout listener is registered even before the view is
     * attached.
     */
    public final void init(Context context) {
        offset = DensityUtils.dpToPxInt(context, 8);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        // Removing before adding keeps this observer from holding the same listener twice.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so no layout callbacks arrive after the view leaves the
        // window.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Zero means no height has been recorded yet, so the first layout only sets the baseline.
        public int previousHeight = 0;

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            // The visible frame shrinks when the keyboard covers part of the window, so its height
            // is the signal.
            getWindowVisibleDisplayFrame(rect);
            int currentHeight = rect.height();
            if (previousHeight == 0) {
                // 初始化前一个高度
                previousHeight = currentHeight;
                return;
            } else if (previousHeight == currentHeight) {
                // 高度未发生变化，可能是布局未变化，不处理
                return;
            } else if (previousHeight - currentHeight > 200) {
                // 高度减小超过 200，说明键盘弹出
                scrollFocusIntoView(rect);
                // The baseline only moves when a change is detected: going from 1800 to 1000 (drop
                // 800) counts as shown, but a change of 150 matches no branch and leaves
                // previousHeight at its old value for the next comparison.
                previousHeight = currentHeight;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardShown();
                }
            } else if (currentHeight - previousHeight > 200) {
                // 高度增大超过 200，说明键盘收起
                onKeyboardHidden(rect);
                previousHeight = currentHeight;
                // Cleared so that scrollToFocus works again for the same view after the keyboard
                // returns.
                lastFocusedView = null;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardHidden();
                }
            }
        }
    };

    public final void onKeyboardHidden(Rect rect) {
        // 键盘收起时暂不处理
    }

    /**
     * Acts only when the view actually holds focus; the scroll target itself comes from findFocus,
     * not from the argument.
     */
    public void scrollToFocus(View view) {
        if (view == null || view == lastFocusedView) return;
        if (view.isFocused()) {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            scrollFocusIntoView(rect);
            lastFocusedView = view;
        }
    }

    /**
     * Scrolls by the distance from the visible frame's bottom (rect.top + rect.height) to the
     * focused view's bottom. Example: view at window y 1500 with height 100, frame top 0 and
     * height 1000 gives 600, plus a 24 px offset gives 624, so the scroll goes from 0 to 624. A
     * view already above the edge gives a negative distance and scrolls up, unless the result is 0
     * or less.
     */
    public final void scrollFocusIntoView(Rect rect) {
        View focusedView = findFocus();
        if (focusedView == null) return; // 确保有焦点的 View
        // 获取当前焦点 View 的位置
        int[] location = new int[2];
        focusedView.getLocationInWindow(location);
        int offsetY = location[1] + focusedView.getHeight() - rect.top - rect.height();

        offsetY += offset;
        // 滚动到焦点 View 的位置
        int scrollY = getScrollY() + offsetY;
        if (scrollY > 0) { // 确保滚动范围有效
            scrollTo(0, scrollY);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Left, top and right padding are reset to 0. The insets are consumed so children do not
        // apply them again.
        setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only an exact vertical match counts as a tap; horizontal movement is ignored. The
            // event still goes to super, so scrolling behaves normally.
            if (ev.getY() - touchDownY == 0) {
                if (clickHelper == null) {
                    clickHelper = new KeyboardUtils();
                }
                clickHelper.hideKeyboard(this);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Takes effect on the next scrollFocusIntoView call.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnKeyboardChangedListener(OnKeyboardChangedListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
