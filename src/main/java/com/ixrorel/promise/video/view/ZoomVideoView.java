package com.ixrorel.promise.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.IntDef;

import com.ixrorel.basic.video.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * TextureView that re-measures itself to a target width-to-height ratio according to resizeMode,
 * and reports each result to an optional listener.
 */
public class ZoomVideoView extends TextureView {
    /**
     * 缩放模式：使内容适合父级边界。
     */
    public static final int RESIZE_FIT = 0;
    /**
     * 缩放模式：将内容缩放至父级宽度，调整高度到内容保持相同长宽比。
     */
    public static final int RESIZE_FIXED_WIDTH = 1;
    /**
     * 缩放模式：将内容缩放到父级高度，调整宽度以保持相同的纵横比的内容。
     */
    public static final int RESIZE_FIXED_HEIGHT = 2;
    /**
     * 缩放模式：忽略纵横比，填满父级边界。
     */
    public static final int RESIZE_FILL = 3;
    /**
     * 缩放模式：自适应，内容比视图更宽时按父级高度缩放，否则按父级宽度缩放。
     */
    public static final int RESIZE_ADAPTIVE = 4;
    /**
     * 定义缩放模式。
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESIZE_FIT, RESIZE_FIXED_WIDTH, RESIZE_FIXED_HEIGHT, RESIZE_FILL, RESIZE_ADAPTIVE})
    public @interface ResizeMode {
    }

    public int resizeMode = RESIZE_ADAPTIVE;
    public float aspectRatio;

    /**
     * 监听器，用于监听纵横比是否发生了变化。
     */
    public interface AspectRatioListener {
        void onAspectRatioChanged(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch);
    }

    public AspectRatioListener aspectRatioListener;

    public ZoomVideoView(Context context) {
        this(context, null);
    }

    public ZoomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the mode stays RESIZE_ADAPTIVE.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, 0, 0);
            try {
                resizeMode = a.getInt(R.styleable.AspectRatioFrameLayout_resize_mode, RESIZE_ADAPTIVE);
            } finally {
                a.recycle();
            }
        }
        updater = new AspectRatioUpdater();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ask super class to measure with the given constraints.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 or less means it is unset; the size from super stays and no listener is
        // told.
        if (aspectRatio <= 0) {
            // Aspect ratio not set.
            return;
        }

        // Widths and heights include padding.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewAspectRatio = (float) width / height;

        // Example: ratio 1.778 in a 1080 x 1920 view (0.5625) gives 1.778 / 0.5625 - 1 = 2.16. A
        // positive result means the content is wider than the view.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        // Within 1% the size is kept and reported as not resized.
        if (Math.abs(aspectDeformation) <= ASPECT_TOLERANCE) {
            // We're within the allowed tolerance.
            updater.scheduleUpdate(aspectRatio, viewAspectRatio, false);
            return;
        }

        switch (resizeMode) {
            case RESIZE_FIXED_WIDTH:
                height = (int) (width / aspectRatio);
                break;
            case RESIZE_FIXED_HEIGHT:
                width = (int) (height * aspectRatio);
                break;
            // Covers the view and may exceed it. In the example, width becomes 1920 × 1.778 =
            // 3413.
            case RESIZE_ADAPTIVE:
                if (aspectDeformation > 0) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            // Fits inside the view. In the example, height becomes 1080 / 1.778 = 607.
            case RESIZE_FIT:
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            // RESIZE_FILL and unknown modes keep the size but are still reported as resized.
            default:
                break;
        }

        // We're either exactly as wide/tall as the desired aspect ratio, or too wide/tall due to the
        // constraints of this view. For the latter, we want to be as wide/tall as the constraints in
        // this view. Since this view's dimensions were computed based on the constraints passed into
        // super's onMeasure, we can be sure that these constraints are respected (i.e. they haven't
        // altered when we re-measure with the new dimensions).

        updater.scheduleUpdate(aspectRatio, viewAspectRatio, true);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * 设置目标纵横比。这会在执行布局的时候使用。
     *
     * @param heightToWidth 目标纵横比。
     */
    public void setAspectRatio(float heightToWidth) {
        // Compared with width / height in onMeasure, so the value is width divided by height.
        // Layout is requested only on change.
        if (aspectRatio != heightToWidth) {
            aspectRatio = heightToWidth;
            requestLayout();
        }
    }

    /**
     * 设置缩放模式，控制视图按纵横比调整尺寸的方式。
     *
     * @param resizeMode 缩放模式，填{@link ZoomVideoView#RESIZE_FIT}、
     *                   {@link ZoomVideoView#RESIZE_FIXED_WIDTH}、
     *                   {@link ZoomVideoView#RESIZE_FIXED_HEIGHT}、
     *                   {@link ZoomVideoView#RESIZE_FILL}、
     *                   {@link ZoomVideoView#RESIZE_ADAPTIVE}其中之一。
     */
    public void setResizeMode(@ResizeMode int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    /**
     * 异步通知纵横比监听器。
     */
    public final class AspectRatioUpdater implements Runnable {

        public boolean scheduled;
        public float ratio;
        public float viewRatio;
        public boolean resized;

        /**
         * 安排一次异步通知，届时调用
         * {@link AspectRatioListener#onAspectRatioChanged(float, float, boolean)}。
         *
         * @param ratio     The aspect ratio to apply.
         * @param viewRatio The aspect ratio of the view.
         * @param resized   true if aspect ratio was applied, false otherwise.
         */
        public void scheduleUpdate(float ratio, float viewRatio, boolean resized) {
            this.ratio = ratio;
            this.viewRatio = viewRatio;
            this.resized = resized;
            // Calls made before the posted run coalesce into one notification carrying the latest
            // values.
            if (!scheduled) {
                scheduled = true;
                post(this);
            }
        }

        @Override
        public void run() {
            scheduled = false;
            // With no listener the update is dropped and not replayed later.
            if (aspectRatioListener == null) {
                return;
            }
            aspectRatioListener.onAspectRatioChanged(ratio, viewRatio, resized);
        }
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setAspectRatioListener(AspectRatioListener listener) {
        aspectRatioListener = listener;
    }


    public static final float ASPECT_TOLERANCE = 0.01f;

    public final ZoomVideoView.AspectRatioUpdater updater;
}
