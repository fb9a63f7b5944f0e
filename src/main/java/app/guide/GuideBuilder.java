/*
 * Assembles a full-screen guide overlay: a GuideView becomes the content of a Dialog stretched to
 * the window, and chained calls add highlight shapes and child views before show() displays it.
 * Each add method wraps a non-null target in a RectHighlight, RectFrameHighlight or
 * CircleHighlight and hands it to GuideView.addShape, while null targets are skipped without
 * error. attachTo places an extra view beside a target by measuring it and turning screen
 * coordinates into margins. clear() drops both shapes and child views, so the same builder and
 * dialog can be refilled.
 */
package app.guide;

import app.dimen.DeviceUtils;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.guide.GuideView;

public class GuideBuilder {

    public Dialog dialog;
    public GuideView guideView;

    /**
     * Bit flags, so one horizontal and one vertical flag can be ORed together; for example,
     * POSITION_ABOVE | POSITION_RIGHT = 6 puts the view above the target, starting at its right
     * edge.
     */
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_ABOVE = 4;
    public static final int POSITION_BELOW = 8;

    /**
     * Align flags line an edge of the attached view up with the same edge of the target instead of
     * placing it outside.
     */
    public static final int ALIGN_RIGHT = 16;
    public static final int ALIGN_TOP = 32;
    public static final int ALIGN_LEFT = 64;
    public static final int ALIGN_BOTTOM = 128;

    public GuideBuilder(Context context) {
        guideView = new GuideView(context);
        dialog = new Dialog(context, R.style.guide_dialog);
        dialog.setContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // getWindow can return null, so the MATCH_PARENT window size is applied only when a window
        // exists.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    public GuideBuilder setAlpha(float alpha) {
        guideView.setAlpha(alpha);
        return this;
    }

    public GuideBuilder addRectHighlight(View target) {
        if (target != null) {
            guideView.addShape(new RectHighlight(target));
        }
        return this;
    }

    /**
     * The same padding goes on every side; padding 10 gives a rectangle 20 px wider and 20 px
     * taller than the target.
     */
    public GuideBuilder addRectHighlight(View target, int padding) {
        return addRectHighlight(target, padding, padding, padding, padding);
    }

    public GuideBuilder addRectHighlight(View target, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (target != null) {
            guideView.addShape(new RectHighlight(target, paddingLeft, paddingTop, paddingRight, paddingBottom));
        }
        return this;
    }

    public GuideBuilder addRectFrameHighlight(View target) {
        if (target != null) {
            guideView.addShape(new RectFrameHighlight(target));
        }
        return this;
    }

    public GuideBuilder addRectFrameHighlight(View target, int padding) {
        return addRectFrameHighlight(target, padding, padding, padding, padding);
    }

    public GuideBuilder addRectFrameHighlight(View target, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (target != null) {
            guideView.addShape(new RectFrameHighlight(target, paddingLeft, paddingTop, paddingRight, paddingBottom));
        }
        return this;
    }

    public GuideBuilder addCircleHighlight(View target) {
        if (target != null) {
            guideView.addShape(new CircleHighlight(target));
        }
        return this;
    }

    public GuideBuilder addCircleHighlight(View target, int offset) {
        if (target != null) {
            guideView.addShape(new CircleHighlight(target, offset));
        }
        return this;
    }

    public GuideBuilder addView(View view, ViewGroup.LayoutParams layoutParams) {
        if (view != null && layoutParams != null) {
            guideView.addView(view, layoutParams);
        }
        return this;
    }

    public GuideBuilder attachTo(View view, View target, int align, int offsetX, int offsetY) {
        if (view != null && target != null) {
            // An AT_MOST spec of (1<<30)-1, the largest size a MeasureSpec can hold, lets the view
            // report its natural size. Without this, getMeasuredWidth and getMeasuredHeight below
            // stay 0 for a view that was never measured.
            view.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
            int[] locations = new int[2];
            target.getLocationOnScreen(locations);
            int rawX = locations[0];
            // Screen y minus the status bar height, the same coordinate space the highlight
            // classes use.
            int rawY = locations[1] - DeviceUtils.getStatusBarHeight(view.getContext());
            // Only the first horizontal flag set among LEFT, RIGHT and ALIGN_RIGHT applies.
            // ALIGN_LEFT and ALIGN_TOP are never read, since with no flag the position stays at
            // target's top-left.
            if ((align & POSITION_LEFT) > 0) {
                rawX -= view.getMeasuredWidth();
                // Negating offsetX makes a positive offset push the view further left, away from
                // the target. Target x 300, view width 200 and offset 20 give a left margin of
                // 300-200-20 = 80.
                offsetX = -offsetX;
            } else if ((align & POSITION_RIGHT) > 0) {
                // The view's left edge starts at the target's right edge, using the target's
                // measured width.
                rawX += target.getMeasuredWidth();

            } else if ((align & ALIGN_RIGHT) > 0) {
                rawX += target.getMeasuredWidth() - view.getMeasuredWidth();
                // With ALIGN_RIGHT, a positive offset moves the view left, inward from the
                // target's right edge.
                offsetX = -offsetX;
            }
            if ((align & POSITION_ABOVE) > 0) {
                // Above: top margin = target top - view height - offsetY. For example, y 500,
                // height 120 and offset 10 give 370.
                rawY -= view.getMeasuredHeight();
                offsetY = -offsetY;
            } else if ((align & POSITION_BELOW) > 0) {
                rawY += target.getMeasuredHeight();
            } else if ((align & ALIGN_BOTTOM) > 0) {
                // Bottom edges line up, and a positive offsetY lifts the view above the target's
                // bottom.
                rawY += target.getMeasuredHeight() - view.getMeasuredHeight();
                offsetY = -offsetY;
            }
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The final position is carried as left and top margins on a WRAP_CONTENT
            // MarginLayoutParams.
            layoutParams.leftMargin = rawX + offsetX;
            layoutParams.topMargin = rawY + offsetY;
            guideView.addView(view, layoutParams);
        }
        return this;
    }

    /**
     * The view must already be a child of guideView, since ViewGroup.updateViewLayout rejects
     * views it does not contain.
     */
    public GuideBuilder updateView(View view, ViewGroup.LayoutParams layoutParams) {
        if (view != null && layoutParams != null) {
            guideView.updateViewLayout(view, layoutParams);
        }
        return this;
    }

    public GuideBuilder removeView(View view) {
        if (view != null) {
            guideView.removeView(view);
        }
        return this;
    }

    public GuideBuilder requestLayout() {
        guideView.requestLayout();
        return this;
    }

    /**
     * Empties the overlay without dismissing the dialog.
     */
    public GuideBuilder clear() {
        guideView.clearShapes();
        guideView.removeAllViews();
        return this;
    }

    /**
     * Does nothing when the dialog is not showing. Exceptions from dismiss are printed and
     * swallowed, so callers never see them.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The isShowing check makes repeated calls harmless.
     */
    public void show() {
        if (!isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public GuideBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }


    /**
     * Passing false leaves any existing click listener in place rather than removing it.
     */
    public GuideBuilder setDismissOnClick(boolean isClick) {
        if (isClick) {
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideBuilder.this.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * A view holds only one click listener, so this replaces one set by setDismissOnClick, and
     * whichever call runs last wins.
     */
    public GuideBuilder setClickListener(View.OnClickListener onClickListener) {
        guideView.setOnClickListener(onClickListener);
        return this;
    }

}
