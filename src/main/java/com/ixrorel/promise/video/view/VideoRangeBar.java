/*
 * Draws a video trim bar and reports the chosen start and end in milliseconds. It has two
 * draggable thumbs, shading outside the selection, white edge strips and a playback marker. Each
 * thumb has two fractions. normalizedMin and normalizedMax place it across the padded width.
 * normalizedMinTime and normalizedMaxTime, which the selected times are read from, are measured on
 * a track two thumb widths shorter. onTouchEvent picks a thumb on down, and moveThumb passes the x
 * through pixelToNormalized, which enforces the minimum cut and updates both fractions. Only the
 * constructor that takes the range loads the bitmaps and paints used for drawing and hit tests.
 */
package com.ixrorel.promise.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.ixrorel.basic.video.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VideoRangeBar extends View {


    public static final String TAG = VideoRangeBar.class.getSimpleName();

    /**
     * These are the same values as MotionEvent's pointer-index mask and shift, and they extract
     * the lifted pointer's index in onPointerUp.
     */
    public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00 ,
            ACTION_POINTER_INDEX_SHIFT = 8;

    public static final int INVALID_POINTER_ID = 255;
    private static final int ACTION_MASK = 0xff;

    public double normalizedMin=0d;
    public double normalizedMax=1d;
    public double normalizedMinTime=0d;
    public double normalizedMaxTime=1d;

    /**
     * The shortest allowed selection in milliseconds. pixelToNormalized converts it to
     * minCutPixels, and onTouchEvent ignores touches unless rangeEnd is above it.
     */
    public long minCutTime=1000;
    /**
     * Video span in milliseconds: fraction 0 maps to rangeStart and 1 to rangeEnd.
     */
    public double rangeStart;

    //起始的滑动点
    public float lastTouchX;
    //上下左右距离
    public float top;
    public float thumbOffset;

    public int activePointerId = INVALID_POINTER_ID;
    /**
     * The minimum selection width in pixels, worked out again on each pixelToNormalized call.
     */
    public double minCutPixels = 1f;

    /**
     * The thumb chosen on touch down, or null if the touch missed both; it is reset after each up
     * event.
     */
    public Thumb pressedThumb=null;
    public boolean locked;

    public int touchSlop;
    public boolean dragging;
    public boolean notifyWhileDragging = false;

    public OnRangeSeekBarChangeListener listener;
    //设置左右thumb
    public Paint paint;

    public int thumbWidth;


    public Bitmap leftThumbBitmap;
    public Bitmap rightThumbBitmap;

    //左右边线  left-right-top-bottom
    public Paint rangePaint;

    //阴影前景
    public Paint overlayPaint;

    //指针指示的位置
    public float playerProgress;

    public double rangeEnd;

    public float thumbHalfWidth;

    /**
     * Set when the last move was stopped by the minimum-length limit, and passed to the listener
     * as isClip.
     */
    public boolean clamped;


    public VideoRangeBar(Context context) {
        super(context);
    }

    public VideoRangeBar(Context context, long rangeStart, long rangeEnd) {
        super(context);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        setFocusable(true);
        setFocusableInTouchMode(true);
        initViews();
    }

    public final float offset = 0f;

    public VideoRangeBar(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * A thumb is picked when the touch is within five half-widths of it. If both thumbs are in
     * reach, for example both near 900 px on a 1000 px view, a touch in the right half picks MIN.
     * That lets thumbs pushed together at the end be pulled apart to the left. A touch in the left
     * half picks MAX.
     */
    public final Thumb pickThumb(float xMinutes) {
        boolean minThumbPressed = isNear(xMinutes, normalizedMin,5);
        boolean maxThumbPressed = isNear(xMinutes, normalizedMax,5);
        if (minThumbPressed && maxThumbPressed) {
            return (xMinutes / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    public final void initViews(){

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        rightThumbBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.iv_edit_video_right);
        leftThumbBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.iv_edit_video_left);

        int w=leftThumbBitmap.getWidth();
        int h=leftThumbBitmap.getHeight();
        // Both bitmaps are cut and scaled with the left bitmap's width and height to reach 11 x 55
        // dp.
        int nw=dpToPx(11);
        int nh=dpToPx(55);

        Matrix matrix=new Matrix();
        matrix.postScale(nw*1f/w,nh*1f/h);
        // The thumbs are drawn 11 x 55 dp, the size the bar's hit tests and track assume.
        leftThumbBitmap=Bitmap.createBitmap(leftThumbBitmap,0,0,w,h,matrix,true);
        rightThumbBitmap=Bitmap.createBitmap(rightThumbBitmap,0,0,w,h,matrix,true);

        thumbWidth = nw;
        // Integer division: a 33 px thumb gives a half width of 16.
        thumbHalfWidth=thumbWidth/2;


        paint=new Paint(Paint.ANTI_ALIAS_FLAG);

        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint.setStyle(Paint.Style.FILL);
        rangePaint.setColor(Color.parseColor("#ffffff"));


        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.parseColor("#80000000"));
    }


    /**
     * Width minus both thumbs: 934 for a 1000 px view with 33 px thumbs. It is the scale for the
     * time fractions and minCutPixels.
     */
    private int getValueLength() {
        return getWidth() - thumbWidth * 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 300 x 120 px default applies only to UNSPECIFIED specs; AT_MOST and EXACTLY both
        // take the given size.
        int width = 300;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = 120;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    public int dpToPx(int dp){
        float density=getContext().getResources().getDisplayMetrics().density;
        return (int)(dp*density+0.5f);
    }


    public final void onPointerUp(MotionEvent ev) {
        // When the tracked pointer lifts, tracking moves to the other of the first two pointers:
        // index 1 if index 0 lifted, otherwise 0.
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Turns a touch x for thumb 0 (min) or 1 (max) into the thumb's new fraction of the full
     * width. Along the way it stores the matching time fraction and sets clamped. Before layout,
     * when the width is 0 or less, it returns 0.
     */
    public final double pixelToNormalized(float screenCoord, int thumbIndex) {
        int width = getWidth();
        if (width <= 0) {
            return 0d;
        }
        clamped = false;
        double coord = screenCoord;
        float minThumbPrss = valueToPixel(normalizedMin);
        float maxThumbPrss = valueToPixel(normalizedMax);
        double valueLength = getValueLength();
        // For minCutTime 1000 over 0 to 10000 ms on a 934 px track, this is 93.4. If rangeEnd is
        // at most five minutes, round(x + 0.5) gives 94. Longer ranges keep four decimals,
        // formatted with Locale.US so the decimal point parses.
        double test = (double) minCutTime / (double) (rangeEnd - rangeStart) * valueLength;
        if (rangeEnd > 5 * 60 * 1000) {
            String minCutPixelsStr = (new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(test));
            minCutPixels = Double.parseDouble(minCutPixelsStr);
        } else {
            minCutPixels = Math.round(test + 0.5);
        }

        if (0 == thumbIndex) {

            // A touch within a quarter thumb width of the min thumb's inner edge keeps the current
            // value.
            if (isOverMinThumb(screenCoord, normalizedMin)) {
                return normalizedMin;
            }
            float top0 = 0;
            float right = getWidth() - maxThumbPrss;
            float right2 = right >= 0 ? right : 0;
            // The farthest x the min thumb may reach is the track minus the gap right of the max
            // thumb minus minCutPixels. With the max thumb at the right edge, a 934 px track and
            // 94 px, that is 840.
            double maxLength = valueLength - (right2 + minCutPixels);
            if (coord > minThumbPrss) {
                coord = minThumbPrss + (coord - minThumbPrss);
            } else if (coord <= minThumbPrss) {
                coord = minThumbPrss - (minThumbPrss - coord);
            }
            if (coord > maxLength) {
                clamped = true;
                coord = maxLength;
            }
            // A touch within two thirds of a thumb width of the left edge (22 px for a 33 px
            // thumb) snaps to 0.
            if (coord < thumbWidth * 2 / 3) {
                coord = 0;
            }
            // The time fraction divides by the track, but the return value divides by the full
            // width. A clamped coord of 840 gives a time of about 0.899 but a position of 0.84 on
            // a 1000 px view.
            double newNormalized = (coord - 0) / (valueLength);
            normalizedMinTime = Math.min(1.0, Math.max(0.0, newNormalized));
            newNormalized = (coord - top0) / (width - top0);
            return (Math.min(1d, Math.max(0d, newNormalized)));

        } else {
            if (isNear(screenCoord, normalizedMax, 0.5)) {
                return normalizedMax;
            }
            double right = minThumbPrss + minCutPixels;
            // The max thumb's distance from the right edge may not exceed the track minus the min
            // thumb's x and minCutPixels. With min at 0 and the numbers above, the limit is 840.
            double maxLength = valueLength - right;
            if (coord > maxThumbPrss) {
                coord = maxThumbPrss + (coord - maxThumbPrss);
            } else if (coord <= maxThumbPrss) {
                coord = maxThumbPrss - (maxThumbPrss - coord);
            }
            // left is the touch's distance from the right edge. A touch at 100 gives 900, which is
            // over 840, so coord is clamped to 160.
            double left = getWidth() - coord;
            if (left > maxLength) {
                clamped = (true);
                coord = getWidth() - maxLength;
                left = maxLength;
            }
            if (left < thumbWidth * 2 / 3) {
                left = 0;
                coord = getWidth();
            }
            double newNormalized = (left - 0) / (valueLength);
            // Measured from the right: left 840 on a 934 px track gives a time of about 0.101,
            // while the position is 160 / 1000 = 0.16.
            normalizedMaxTime=(Math.min(1d, Math.max(0d, 1 - newNormalized)));
            return (Math.min(1d, Math.max(0d, (coord - 0) / (width - 0))));
        }
    }

    public final double millisToNormalized(long millis) {
        // A zero-length range gives 0 instead of dividing by zero.
        if (0 == rangeEnd - rangeStart) {
            return 0;
        }
        return (millis - rangeStart) / (double) (rangeEnd - rangeStart);
    }

    /**
     * Truncates: 0.25 on a 0 to 10000 ms range gives 2500.
     */
    public final long normalizedToMillis(double normalized) {
        return (long) (rangeStart + normalized * (rangeEnd - rangeStart));
    }


    public final void moveThumb(MotionEvent ev){
        if (ev.getPointerCount() > 1) {
            return;
        }
        // If the active pointer is not in this event, the index is -1 and getX throws; the
        // exception is caught and the move is skipped.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x;
        try {
            x = ev.getX(pointerIndex);
        } catch (Exception e2) {
            return;
        }
        if (Thumb.MIN.equals(pressedThumb)){
            setNormalizedMinValue(pixelToNormalized(x, 0));
        }else if (Thumb.MAX.equals(pressedThumb)){
            setNormalizedMaxValue(pixelToNormalized(x, 1));
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The edge strips end one right-thumb width before right, because the right thumb is drawn
        // to the left of its position.
        float left=valueToPixel(normalizedMin);
        float right=valueToPixel(normalizedMax);
        float height=(float)dpToPx(2);
        try{
            //left-right-top-bottom
            canvas.drawRect(left,top,right-rightThumbBitmap.getWidth(),top+height,rangePaint);

            canvas.drawRect(left,getHeight()-height,right-rightThumbBitmap.getWidth(),getHeight(),rangePaint);

            //左右thumb
            drawThumb(valueToPixel(normalizedMin), canvas, true);
            drawThumb(valueToPixel(normalizedMax), canvas, false);

            // The shading starts at the thumbs' outer edges, so only the area outside the
            // selection is darkened.
            canvas.drawRect(0f,0f,left,getBottom(),overlayPaint);
            canvas.drawRect(right,0f,getWidth(),getBottom(),overlayPaint);

            //5dp宽的播放进度指针
            float playerRightPaddingRight = right- rightThumbBitmap.getWidth();
            // The 5 dp marker sits playerProgress of the way from left to right. It is drawn only
            // while its left edge is before the right thumb.
            if((right-left)*playerProgress+left<playerRightPaddingRight) {
                canvas.drawRect((right - left) * playerProgress + left, 0, (right - left) * playerProgress + left + dpToPx(5), getHeight(), rangePaint);
            }
        }catch (Exception e){
        }
    }

    public final void drawThumb(float screenCoord, Canvas canvas, boolean isLeft) {
        // The left thumb extends right of its position and the right thumb extends left, so both
        // stay inside the selection.
        canvas.drawBitmap(isLeft ? leftThumbBitmap : rightThumbBitmap, screenCoord - (isLeft ? 0 : thumbWidth), top, paint);
    }

    public final float valueToPixel(double value){
        double realPadding=getPaddingLeft();
        // Fractions map across the width between the left and right padding.
        return (float) (realPadding + value * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState. The range and minCutTime are
        // not restored here.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
        normalizedMinTime = bundle.getDouble("MIN_TIME");
        normalizedMaxTime = bundle.getDouble("MAX_TIME");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        bundle.putDouble("MIN_TIME", normalizedMinTime);
        bundle.putDouble("MAX_TIME", normalizedMaxTime);
        return bundle;
    }



    public final boolean isOverMinThumb(float screenCoord,double compare) {
        float compare_left = valueToPixel(compare);


        // Measures from the min thumb's right edge, its x plus one thumb width, with a tolerance
        // of a quarter thumb width.
        if (Math.abs(screenCoord - compare_left - thumbWidth ) <= thumbHalfWidth * 0.5) {
            return true;
        }
        return false;
    }


    public final boolean isNear(float screenCoord,double nomCoord,double fuzzyMultiple){
        float compare=valueToPixel(nomCoord);
        // The tolerance is thumbHalfWidth times fuzzyMultiple: 5 when picking a thumb, 0.5 when
        // keeping the max value.
        if(Math.abs(screenCoord-compare)<=thumbHalfWidth*fuzzyMultiple){
            return true;
        }
        return false;
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        // Touches go to View when the bar is locked, when more than one pointer is down, or when
        // rangeEnd is not above minCutTime. A disabled bar consumes nothing.
        if (locked) {
            return super.onTouchEvent(ev);
        }
        if (ev.getPointerCount() > 1) {
            return super.onTouchEvent(ev);
        }


        if (!isEnabled())
            return false;
        if (rangeEnd <= minCutTime) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action & ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                final int pointerIndex = ev.getPointerCount() - 1;
                // Remember where the motion event started

                activePointerId = ev.getPointerId(pointerIndex);
                final int pointerId = ev.getPointerId(pointerIndex);
                final float x = ev.getX(ev.findPointerIndex(pointerId));

                lastTouchX = x;

                pressedThumb = pickThumb(x);

                // A hit starts dragging at once, so the thumb jumps to the finger and later MOVE
                // events skip the touch-slop test.
                if (null!=pressedThumb) {
                    setPressed(true);
                    startDrag();
                    moveThumb(ev);
                    disallowParentIntercept();
                    if (null!=listener){
                        listener.onRangeSeek(
                                this,
                                getSelectedMinValue(),
                                getSelectedMaxValue(),
                                OnRangeSeekBarChangeListener.ACTION_DOWN,
                                clamped,
                                pressedThumb);
                    }
                } else {
                    // A touch that misses both thumbs is left to View.
                    return super.onTouchEvent(ev);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                // The final x is applied before the listener is told, so it reports the position
                // where the finger lifted.
                if (dragging) {
                    moveThumb(ev);
                    stopDrag();
                    setPressed(false);
                } else {
                    startDrag();
                    moveThumb(ev);
                    stopDrag();
                }
                invalidate();
                if (null!=listener){
                    listener.onRangeSeek(
                            this,
                            getSelectedMinValue(),
                            getSelectedMaxValue(),
                            OnRangeSeekBarChangeListener.ACTION_UP,
                            clamped,
                            pressedThumb);
                }
                // Cleared only after the listener call, so onRangeSeek can still tell which thumb
                // was released.
                pressedThumb=null;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (null!=pressedThumb) {

                    if (dragging) {

                        moveThumb(ev);

                    } else {
                        // Reached only when a thumb is pressed but not dragging yet; the drag
                        // starts once the finger has moved more than touchSlop.
                        final float x = ev.getX(ev.findPointerIndex(activePointerId));
                        final float dx = x - lastTouchX;

                        if (Math.abs(dx) > touchSlop) {
                            setPressed(true);
                            invalidate();

                            startDrag();
                            moveThumb(ev);
                            disallowParentIntercept();
                        }
                    }
                    // MOVE reports are sent only after setNotifyWhileDragging(true).
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeek(this, getSelectedMinValue(), getSelectedMaxValue(), OnRangeSeekBarChangeListener.ACTION_MOVE,clamped,pressedThumb);
                    }

                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                invalidate();
                break;


        }
        return true;
    }

    public void stopDrag() {
        dragging = (false);
    }

    public void startDrag() {
        dragging = (true);
    }



    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the drawn thumb and sets normalizedMinTime, which getSelectedMinValue reads, to the
     * same fraction.
     */
    public void setSelectedMinValue(long value) {
        // A zero-length range puts the min thumb at the start.
        if (0 == (rangeEnd - rangeStart)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(millisToNormalized(value));
        }
        normalizedMinTime = normalizedMin;
    }

    /**
     * Moves the drawn thumb and sets normalizedMaxTime to the same fraction.
     */
    public void setSelectedMaxValue(long value) {
        if (0 == (rangeEnd - rangeStart)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(millisToNormalized(value));
        }
        normalizedMaxTime = normalizedMax;
    }


    /**
     * Set the maximum value of the range.
     */
    public void setNormalizedMaxValue(double value) {
        // The value stays within normalizedMin and 1, so the max thumb never passes the min thumb.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Set the minimum value of the range.
     */
    public void setNormalizedMinValue(double value) {
        // The value stays within 0 and normalizedMax.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }


    public void setPlayerPrograss(float playerProgress) {
        // Negative progress becomes 0. Values above 1 are not limited here, but onDraw hides a
        // marker that reaches the right thumb.
        this.playerProgress = playerProgress < 0 ? 0.0f : playerProgress;
        invalidate();
    }

    public interface OnRangeSeekBarChangeListener {

        public static final int ACTION_DOWN = 0;
        public static final int ACTION_UP = 1;
        public static final int ACTION_MOVE = 2;

        /**
         * minValue and maxValue are the selected times in milliseconds, and isClip carries the
         * clamped flag.
         */
        public void onRangeSeek(VideoRangeBar bar, long minValue, long maxValue, int action, boolean isClip, Thumb pressedThumb);
    }

    public enum Thumb {
        MIN, MAX;
    }


    //获得最终的左边thumb 选中的时间
    public long getSelectedMinValue(){
        // Reads the time fraction rather than the drawn position, so after a drag it gives the
        // track-based value from pixelToNormalized.
        return normalizedToMillis(normalizedMinTime);
    }

    //获取最终的右边
    public long getSelectedMaxValue() {
        return normalizedToMillis(normalizedMaxTime);
    }
    /**
     * The new value applies from the next pixelToNormalized call and the next check in
     * onTouchEvent.
     */
    public void setMin_cut_time(long min_cut_time) {
        this.minCutTime = min_cut_time;
    }
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }


}
