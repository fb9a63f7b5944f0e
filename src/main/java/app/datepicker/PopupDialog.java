/*
 * Builds a PopupWindow from a Params object that the Builder fills one setter at a time. build()
 * hands the Params to the private constructor, which applies size, focus, outside touch, animation
 * and dismiss listener once. The two overridden show methods call the superclass first and then
 * dimBehind, which edits the shown popup's window layout params so the area behind it dims.
 */
package app.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window built from a content view. The dim amount darkens what lies behind it while it
 * shows; a popup that is not cancelable ignores the back key, outside taps close it when allowed.
 */
public class PopupDialog extends PopupWindow {

    private final float dimAmount;

    private PopupDialog(Params params) {
        // A null focusable means it was never set, so focus follows cancelable; with cancelable
        // false and no setFocusable call, the popup is not focusable and does not take the back
        // key.
        super(params.contentView, params.width, params.height, params.focusable != null ? params.focusable : params.cancelable);
        this.dimAmount = params.dimAmount;
        // A background drawable is set so outside touches and the back key can reach the popup
        // window; the transparent color leaves only the content view visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(params.outsideTouchable);
        // Zero means no style was chosen, so the PopupWindow default animation stays.
        if (params.animationStyle != 0) {
            setAnimationStyle(params.animationStyle);
        }
        setOnDismissListener(params.onDismissListener);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dimming must come after the super call, because the popup's root view only has
        // WindowManager.LayoutParams once the window has been added.
        dimBehind();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        dimBehind();
    }

    private void dimBehind() {
        // A dimAmount of zero or less, including the Params default of 0, skips dimming entirely.
        if (dimAmount <= 0f || getContentView() == null) return;
        View root = getContentView().getRootView();
        if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = dimAmount;
        WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Pushing the changed params to the WindowManager applies FLAG_DIM_BEHIND and the amount
        // to the live window.
        wm.updateViewLayout(root, lp);
    }

    public static class Params {
        public View contentView;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Defaults to true, so a popup built without setCancelable or setFocusable is focusable.
         */
        public boolean cancelable = true;
        /**
         * Boxed so that null can mean "not set" and let the constructor fall back to cancelable.
         */
        public Boolean focusable;
        public boolean outsideTouchable;
        public float dimAmount;
        public int animationStyle;
        public PopupWindow.OnDismissListener onDismissListener;
    }

    public static class Builder {
        public final Params params = new Params();

        public Builder(Context context) {
        }

        public Builder setContentView(View view) {
            params.contentView = view;
            return this;
        }

        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            params.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            params.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            params.dimAmount = dimAmount;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            params.animationStyle = animationStyle;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            params.onDismissListener = listener;
            return this;
        }

        /**
         * Each call makes a new popup from the current field values.
         */
        public PopupDialog build() {
            return new PopupDialog(params);
        }
    }
}
