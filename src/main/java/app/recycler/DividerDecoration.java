/*
 * Draws solid bars of one color between RecyclerView items along one axis. getItemOffsets opens a
 * gap of dividerSize before every item except adapter position 0, and onDraw paints a bar exactly
 * inside that gap, using each child's decorated bounds plus its translation so bars move with
 * animated items. For OrientationType.VERTICAL the bars are horizontal strips across the list; any
 * other value gives vertical strips.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 描      述：分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public int orientation;
    public int dividerSize;
    public Paint paint;
    /**
     * Inset from the top and bottom of vertical bars; drawVertical uses it only when the list
     * clips to its padding.
     */
    public int paddingStart;
    public int paddingEnd;
    /**
     * Scratch rectangle that receives each child's decorated bounds during drawing, reused so no
     * object is allocated per child.
     */
    public final Rect tempRect = new Rect();

    /**
     * @param orientation  方向
     * @param color        颜色
     * @param dividerSize  空隙
     * @param paddingStart 左内距
     * @param paddingEnd   尾内距
     */
    public DividerDecoration(int orientation, int color, int dividerSize, int paddingStart, int paddingEnd) {
        this(orientation, color, dividerSize);
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    /**
     * @param orientation  方向
     * @param color        颜色
     * @param dividerSize  空隙
     * @param paddingStart 左内距
     */
    public DividerDecoration(int orientation, int color, int dividerSize, int paddingStart) {
        this(orientation, color, dividerSize);
        this.paddingStart = paddingStart;
        // Both ends take the same inset.
        paddingEnd = paddingStart;
    }

    /**
     * @param orientation {@link OrientationType}
     * @param color       颜色
     * @param dividerSize 空隙
     */
    public DividerDecoration(int orientation, int color, int dividerSize) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the leading side grows, so each gap sits before its item; the first item gets none
        // and no gap follows the last item.
        if (parent.getChildAdapterPosition(view) != 0) {
            if (orientation == OrientationType.VERTICAL) {
                outRect.top = dividerSize;
            } else {
                outRect.left = dividerSize;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == OrientationType.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public final void drawVertical(Canvas c, RecyclerView parent) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        final int top;
        final int bottom;
        // With padding clipping on, bars span the padded area shrunk by paddingStart and
        // paddingEnd: height 500, paddings of 10 and insets of 8 give top 18 and bottom 482. With
        // it off, bars span the full height.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop() + paddingStart;
            bottom = parent.getHeight() - parent.getPaddingBottom() - paddingEnd;
            c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        // Skips adapter position 0, so no bar is drawn before the first item. It matches the
        // first item getting no offset.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempRect);
            // tempRect.left is the left edge of the decorated bounds, where the dividerSize offset
            // begins, so the bar fills that offset.
            final int left = tempRect.left + Math.round(child.getTranslationX());
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
        c.restore();
    }

    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        // paddingStart and paddingEnd are not applied here; bars span the padded width when
        // clipping and the full width otherwise.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            // The top of the decorated bounds includes the top offset set in getItemOffsets, so
            // the bar covers exactly that gap.
            parent.getDecoratedBoundsWithMargins(child, tempRect);
            final int top = tempRect.top + Math.round(child.getTranslationY());
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
        c.restore();
    }
}
