/*
 * Turns raw touches on a video surface into player actions and leaves the actual effects to a
 * subclass through abstract hooks. Each touch goes from onTouchEvent into a GestureDetector, which
 * calls back into this class. A single tap toggles the controls, a double tap toggles play and
 * pause, and a scroll seeks or changes brightness or volume. The first scroll of a touch picks the
 * mode from its direction and start position. That mode stays in gestureMode until up or cancel
 * sets gestureStart back to true and zeroes startX and startY. viewWidth is refreshed on every
 * layout and sets both the edge zones and the seek scale.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.dimen.DensityUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class VideoGestureLayout extends FrameLayout
        implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    /**
     * 当前手势类型
     */
    public int gestureMode = 0;
    /**
     * 是否需要判定手势类型
     */
    public boolean gestureStart = true;
    /**
     * 滑动起始坐标
     */
    public float startX;
    /**
     * Zero in startX or startY means no anchor yet. onScroll fills both from the down event of the
     * current touch.
     */
    public float startY;
    /**
     * 视图宽度，判断滑动区域
     */
    public int viewWidth;
    /**
     * 手势
     */
    public GestureDetector gestureDetector;
    /**
     * 手势：调整进度
     */
    public static final int GESTURE_SEEK = 0x1;
    /**
     * 手势：调整音量
     */
    public static final int GESTURE_VOLUME = 0x2;
    /**
     * 手势：调整亮度
     */
    public static final int GESTURE_BRIGHTNESS = 0x3;
    /**
     * 调整音量时的最小滑动距离（dp）
     */
    public static final float SCROLL_THRESHOLD_DP = 2.0f;

    public VideoGestureLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGestureLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because this class also implements OnDoubleTapListener, the detector uses it for double
        // taps too. So onSingleTapConfirmed fires only once a second tap can no longer follow, and
        // a double tap never also counts as a single tap.
        gestureDetector = new GestureDetector(context, this);
        // 支持长按
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Up and cancel end the touch: endGesture lets the subclass finish, and the reset makes
        // the next touch choose its mode again. The event still goes to the detector afterwards so
        // it can finish tap detection.
        switch (e.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureStart = true;
                endGesture();
                startX = 0;
                startY = 0;
                break;
        }
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * 松开
     */
    public abstract void endGesture();

    /**
     * 是否锁屏
     *
     * @return 是否锁屏
     */
    public abstract boolean isLocked();

    /**
     * 是否播放结束
     *
     * @return 是否播放结束
     */
    public abstract boolean isPlaybackEnded();

    /**
     * 是否全屏
     *
     * @return 是否全屏
     */
    public abstract boolean isFullScreen();

    /**
     * 切换显示
     */
    public abstract void toggleControls();

    /**
     * 调整音量
     *
     * @param direction 方向，1 增加 -1 减少
     */
    public abstract void adjustVolume(int direction);

    /**
     * 调整亮度
     *
     * @param direction 方向，1 增加 -1 减少
     */
    public abstract void adjustBrightness(int direction);

    /**
     * 跳转进度
     *
     * @param percent 进度百分比
     */
    public abstract void seekByRatio(float percent);

    /**
     * 播放|暂停
     */
    public abstract void togglePlayPause();

    /**
     * 轻点一次
     *
     * @param e 事件
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Outside full screen, a touch in either outer sixth stops the parent from intercepting,
        // and so does any touch after playback has ended. Both paths return true so the detector
        // keeps tracking the touch.
        if ((isFullScreen() || (e.getX() >= viewWidth / 6f && e.getX() <= viewWidth * 5 / 6f))
                && !isPlaybackEnded()) {
            return true;
        }
        requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * 短时间按住
     *
     * @param e 事件
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * 滑动
     *
     * @param e1        down 事件
     * @param e2        move 事件
     * @param distanceX 移动 x 轴距离
     * @param distanceY 移动 y 轴距离
     * @return 是否已消费
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null
                // 锁定无操作
                || isLocked()
                // 播放结束无操作
                || isPlaybackEnded()) {
            return false;
        }
        // 重新按下时强制重置
        if (startX == 0 || startY == 0) {
            // Only the first scroll of a touch sets the anchor, since onTouchEvent zeroes it on up
            // or cancel.
            startX = e1.getX();
            startY = e1.getY();
        }
        // 按下位置
        float currentX = e1.getX();
        // The mode is decided once per touch. Mostly horizontal movement means seek and blocks
        // parent interception. Outside full screen, mostly vertical movement means brightness if
        // the touch began in the left sixth and volume if it began in the right sixth. Anything
        // else leaves mode 0, and later steps do nothing. Example: with viewWidth 1200, a vertical
        // drag from x 150 picks brightness, and one from x 600 picks nothing.
        if (gestureStart) {
            gestureMode = 0;
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gestureMode = GESTURE_SEEK;
                requestDisallowInterceptTouchEvent(true);
            } else if (!isFullScreen() && currentX < viewWidth / 6f) {
                gestureMode = GESTURE_BRIGHTNESS;
            } else if (!isFullScreen() && currentX > viewWidth * 5 / 6f) {
                gestureMode = GESTURE_VOLUME;
            }
            gestureStart = false;
        }
        if (gestureMode == GESTURE_SEEK) {
            if (distanceX >= 0) {
                // The ratio is the whole offset since the touch began, not the last step. With
                // viewWidth 1080, startX 270 and the finger at 540, the subclass gets 0.25; moving
                // left of the start gives a negative ratio.
                seekByRatio((e2.getX() - startX) / viewWidth);
            } else if (distanceX <= 0) {
                seekByRatio((e2.getX() - startX) / viewWidth);
            }
        } else if (gestureMode == GESTURE_BRIGHTNESS) {
            // Brightness stops changing once the finger leaves the left quarter. distanceY is the
            // previous position minus the current one, so moving up is positive and raises
            // brightness one level per step.
            if (e2.getX() > viewWidth / 4f) {
                return false;
            }
            if (distanceY >= 0) {
                // 调高
                adjustBrightness(1);
            } else if (distanceY <= 0) {
                // 调低
                adjustBrightness(-1);
            }
        } else if (gestureMode == GESTURE_VOLUME) {
            if (e2.getX() < viewWidth * 3f / 4) {
                return false;
            }
            // A step counts only if the finger moved at least 2 dp since the last callback; at
            // density 3 that is 6 px. Volume also needs the finger to stay in the right quarter.
            if (distanceY >= DensityUtils.dpToPx(getContext(), SCROLL_THRESHOLD_DP)) {
                // 调高
                adjustVolume(1);
            } else if (distanceY <= -DensityUtils.dpToPx(getContext(), SCROLL_THRESHOLD_DP)) {
                // 调低
                adjustVolume(-1);
            }
        }
        return false;
    }

    /**
     * 长按
     *
     * @param e 事件
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 滑动过快
     *
     * @param e1        down 事件
     * @param e2        up 事件
     * @param velocityX x 轴速度
     * @param velocityY y 轴速度
     * @return 是否已消费
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        toggleControls();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!isPlaybackEnded()) {
            togglePlayPause();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
