package ui.size;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.ListPreloader;

import d5.o_2;

import h.i0_2;
import h.j0_2;

import java.util.Arrays;

/**
 * 拿到View的最大宽高
 */
public class SizeResolver<T> implements ListPreloader.PreloadSizeProvider<T>, o_2 {

    public ViewSizeTarget target; // 观察
    public int[] size;

    public SizeResolver() {
    }

    public SizeResolver(@i0_2 View view) {
        target = new ViewSizeTarget(view);
        target.f(this);
    }

    @j0_2
    @Override
    public int[] getPreloadSize(@i0_2 T item, int width, int height) {
        // Null until f runs; returning a copy keeps callers from changing the stored pair.
        if (size == null) return null;
        return Arrays.copyOf(size, size.length);
    }

    public void initTarget(@i0_2 View view) {
        // Skips when a size is already stored or a target already exists.
        if (size == null && target == null) {
            target = new ViewSizeTarget(view);
            target.f(this);
        }
    }

    @Override
    public void f(int width, int height) {
        // Clearing target after storing the size means initTarget never creates another one.
        this.size = new int[]{width, height};
        target = null;
    }

    public static final class ViewSizeTarget extends d5.f_2<View, Object> {

        public ViewSizeTarget(@i0_2 View view) {
            super(view);
        }

        @Override
        public void k(@i0_2 Object resource, @j0_2 e5.f_2<? super Object> transition) {

        }

        @Override
        public void l(@j0_2 Drawable placeholder) {

        }

        @Override
        public void h(@j0_2 Drawable errorDrawable) {

        }
    }
}
