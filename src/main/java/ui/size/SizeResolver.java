/*
 * Supplies Glide's list preloader with the measured width and height of one view. A ViewSizeTarget
 * asks Glide for the view's size. onSizeReady stores the pair and drops the target, and
 * getPreloadSize then returns a copy of that pair whatever the item.
 */
package ui.size;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.ListPreloader;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * 拿到View的最大宽高
 */
public class SizeResolver<T> implements ListPreloader.PreloadSizeProvider<T>, SizeReadyCallback {

    public ViewSizeTarget target; // 观察
    /**
     * Width then height once measured, null before that.
     */
    public int[] size;

    public SizeResolver() {
    }

    public SizeResolver(@NonNull View view) {
        target = new ViewSizeTarget(view);
        target.getSize(this);
    }

    @Nullable
    @Override
    public int[] getPreloadSize(@NonNull T item, int width, int height) {
        // Null until onSizeReady runs; returning a copy keeps callers from changing the stored pair.
        if (size == null) return null;
        return Arrays.copyOf(size, size.length);
    }

    /**
     * Starts measuring only when no size is stored and no measurement is pending, so repeated
     * calls do not create more targets.
     */
    public void initTarget(@NonNull View view) {
        if (size == null && target == null) {
            target = new ViewSizeTarget(view);
            target.getSize(this);
        }
    }

    @Override
    public void onSizeReady(int width, int height) {
        // Setting target to null marks the measurement done; with size set, initTarget will not
        // start another.
        this.size = new int[]{width, height};
        target = null;
    }

    /**
     * Used only to obtain the view's size, so its load callbacks do nothing.
     */
    public static final class ViewSizeTarget extends CustomViewTarget<View, Object> {

        public ViewSizeTarget(@NonNull View view) {
            super(view);
        }

        @Override
        public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {

        }

        @Override
        public void onResourceCleared(@Nullable Drawable placeholder) {

        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {


        }
    }
}
