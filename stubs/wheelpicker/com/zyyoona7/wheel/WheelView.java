// Stand-in for the zyyoona7 WheelView (library not served by any registry): a scrolling wheel of items that reports the chosen one.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows visibleItems rows of its data, the middle row being the selected one. The user drags or
 * flings the wheel; when it comes to rest on a new row the selection is reported.
 */
public class WheelView<T> extends View {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    private static final int DEFAULT_SCROLL_DURATION = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private List<T> data = new ArrayList<>();
    private int visibleItems = 5;
    private boolean cyclic;
    private float lineSpacing;
    private boolean showDivider;
    private int dividerColor = Color.LTGRAY;
    private float dividerHeight;
    private int normalTextColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;

    /** Distance scrolled from row 0, in pixels; row i is selected at i * itemHeight. */
    private int scrollOffsetY;
    private int selectedItemPosition;
    private float lastTouchY;
    private float downY;
    private boolean dragging;
    private OnItemSelectedListener<T> onItemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to View, so no wheel attributes set in layout XML take effect
     * here; the library's WheelView reads its own styled attributes (text size, visible items,
     * line spacing, cyclic and others) from it.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        scroller.forceFinished(true);
        if (selectedItemPosition >= this.data.size()) {
            selectedItemPosition = Math.max(0, this.data.size() - 1);
        }
        scrollOffsetY = selectedItemPosition * itemHeight();
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * @return the selected item, or null when the wheel has no data
     */
    public T getSelectedItemData() {
        if (selectedItemPosition < 0 || selectedItemPosition >= data.size()) {
            return null;
        }
        return data.get(selectedItemPosition);
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, false, 0);
    }

    /**
     * Positions outside the data are ignored.
     */
    public void setSelectedItemPosition(int position, boolean smoothScroll, int smoothDuration) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        scroller.forceFinished(true);
        int target = position * itemHeight();
        if (cyclic) {
            // Go to the copy of the row nearest to where the wheel stands.
            int round = data.size() * itemHeight();
            int current = scrollOffsetY;
            target += Math.round((current - target) / (float) round) * round;
        }
        if (smoothScroll && target != scrollOffsetY) {
            scroller.startScroll(0, scrollOffsetY, 0, target - scrollOffsetY,
                    smoothDuration > 0 ? smoothDuration : DEFAULT_SCROLL_DURATION);
            invalidate();
        } else {
            scrollOffsetY = target;
            invalidate();
            settle();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Called when the selection changes, before the listener. Subclasses may override it.
     */
    protected void onItemSelected(T data, int position) {
    }

    /**
     * An even count is raised by one so that a middle row exists.
     */
    public void setVisibleItems(int visibleItems) {
        this.visibleItems = Math.max(1, visibleItems % 2 == 0 ? visibleItems + 1 : visibleItems);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        scrollOffsetY = selectedItemPosition * itemHeight();
        invalidate();
    }

    /**
     * @param lineSpacing pixels between two rows
     */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        scrollOffsetY = selectedItemPosition * itemHeight();
        requestLayout();
        invalidate();
    }

    /**
     * @param isSp true when textSize is in sp, false when in pixels
     */
    public void setTextSize(float textSize, boolean isSp) {
        paint.setTextSize(isSp
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics())
                : textSize);
        scrollOffsetY = selectedItemPosition * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    private int itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(1, (int) Math.ceil(fm.descent - fm.ascent + lineSpacing));
    }

    private String textOf(T item) {
        return item == null ? "" : String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (T item : data) {
            maxWidth = Math.max(maxWidth, paint.measureText(textOf(item)));
        }
        int width = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Rows are drawn flat, fading with distance from the middle; the library can also draw the
     * wheel curved in 3D, which this stub has no setting for.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        int itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        if (showDivider) {
            paint.setColor(dividerColor);
            float half = itemHeight / 2f;
            canvas.drawRect(getPaddingLeft(), centerY - half - dividerHeight, getWidth() - getPaddingRight(), centerY - half, paint);
            canvas.drawRect(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half + dividerHeight, paint);
        }
        if (size == 0) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int first = (int) Math.floor(scrollOffsetY / (float) itemHeight);
        int half = visibleItems / 2 + 1;
        float maxDistance = (visibleItems / 2f + 0.5f) * itemHeight;
        for (int row = first - half; row <= first + half + 1; row++) {
            int index = row;
            if (cyclic) {
                index = ((row % size) + size) % size;
            } else if (row < 0 || row >= size) {
                continue;
            }
            float y = centerY + row * itemHeight - scrollOffsetY;
            float distance = Math.abs(y - centerY);
            if (distance > maxDistance) {
                continue;
            }
            paint.setColor(distance < itemHeight / 2f ? selectedTextColor : normalTextColor);
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / maxDistance)));
            canvas.drawText(textOf(data.get(index)), centerX, y + baselineShift, paint);
        }
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                downY = lastTouchY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffsetY = clampOffset(scrollOffsetY - (int) dy);
                    lastTouchY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                        int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * itemHeight();
                        scroller.fling(0, scrollOffsetY, 0, -velocity, 0, 0, min, max);
                        // End the fling on a row.
                        int end = Math.round(scroller.getFinalY() / (float) itemHeight()) * itemHeight();
                        scroller.setFinalY(clampOffset(end));
                        invalidate();
                    } else {
                        snap();
                    }
                } else {
                    // A tap on a row above or below the middle one moves to it.
                    float centerY = getHeight() / 2f;
                    int rows = Math.round((event.getY() - centerY) / itemHeight());
                    if (rows != 0) {
                        scroller.startScroll(0, scrollOffsetY, 0,
                                clampOffset(scrollOffsetY + rows * itemHeight()) - scrollOffsetY, DEFAULT_SCROLL_DURATION);
                        invalidate();
                    } else {
                        snap();
                    }
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                snap();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    private int clampOffset(int offset) {
        if (cyclic) {
            return offset;
        }
        return Math.max(0, Math.min(offset, Math.max(0, (data.size() - 1) * itemHeight())));
    }

    private void snap() {
        int target = clampOffset(Math.round(scrollOffsetY / (float) itemHeight()) * itemHeight());
        if (target != scrollOffsetY) {
            scroller.startScroll(0, scrollOffsetY, 0, target - scrollOffsetY, DEFAULT_SCROLL_DURATION);
            invalidate();
        } else {
            settle();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffsetY = scroller.getCurrY();
            if (scroller.isFinished()) {
                snap();
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * The wheel is at rest: reports the row in the middle when it is a new one.
     */
    private void settle() {
        int size = data.size();
        if (size == 0) {
            return;
        }
        int row = Math.round(scrollOffsetY / (float) itemHeight());
        int position = ((row % size) + size) % size;
        if (!cyclic) {
            position = Math.max(0, Math.min(row, size - 1));
        }
        if (position == selectedItemPosition) {
            return;
        }
        selectedItemPosition = position;
        T item = data.get(position);
        onItemSelected(item, position);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, item, position);
        }
    }
}
