/*
 * A text-view button that gives pressed feedback without a custom background. Text colours are
 * rewritten into state lists whose pressed colour keeps 70% of the original alpha, and compound
 * drawables are wrapped in PressAlphaLayerDrawable. setOnClickListener always wraps the listener
 * in DebouncedClickListener, while setClickListener can skip that wrap when double clicks should
 * pass through. A button is clickable unless its XML attributes set android:clickable to false.
 */
package com.ixrorel.promise.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrorel.promise.library.R;

import androidx.annotation.Nullable;

import app.ui.widget.PressAlphaLayerDrawable;
import app.ui.widget.DebouncedClickListener;

/**
 * 按钮点击事件，有加持透明度处理的。
 */
public class Button extends AppCompatTextView {

    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, so clickability is decided in exactly
     * one place.
     */
    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The styleable's android:clickable entry decides clickability and defaults to true. The
        // TypedArray is recycled as soon as that value is read. Buttons built in code with no
        // attributes are always made clickable.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Button);
            setClickable(typedArray.getBoolean(R.styleable.Button_android_clickable, true));
            typedArray.recycle();
        } else {
            setClickable(true);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Passes straight to the parent: unlike compound drawables, backgrounds are not wrapped.
        super.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    /**
     * @param onClickListener   回调监听器
     * @param doubleClickEnable 是否支持双击
     */
    public void setClickListener(@Nullable OnClickListener onClickListener, boolean doubleClickEnable) {
        // When double clicks are allowed, the listener goes to View's setter unwrapped. Otherwise
        // it goes through this class's override, which adds the debounce wrapper.
        if (doubleClickEnable) {
            super.setOnClickListener(onClickListener);
        } else {
            setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Every listener set through the standard setter gets wrapped, so code that calls
        // setOnClickListener directly always gets debouncing.
        super.setOnClickListener(new DebouncedClickListener(l));
    }


    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Each non-null drawable is wrapped in PressAlphaLayerDrawable. This method draws
        // drawables at the bounds they already carry, so the new wrapper takes the bounds of the
        // drawable it wraps. Null slots pass through unchanged.
        if (left != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_left = new PressAlphaLayerDrawable(left);
            y_pressAlphaLayerDrawable_left.setBounds(left.getBounds());
            left = y_pressAlphaLayerDrawable_left;
        }
        if (top != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_top = new PressAlphaLayerDrawable(top);
            y_pressAlphaLayerDrawable_top.setBounds(top.getBounds());
            top = y_pressAlphaLayerDrawable_top;
        }
        if (right != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_right = new PressAlphaLayerDrawable(right);
            y_pressAlphaLayerDrawable_right.setBounds(right.getBounds());
            right = y_pressAlphaLayerDrawable_right;
        }
        if (bottom != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_bottom = new PressAlphaLayerDrawable(bottom);
            y_pressAlphaLayerDrawable_bottom.setBounds(bottom.getBounds());
            bottom = y_pressAlphaLayerDrawable_bottom;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        // Relative variant of the wrapping above: start and end follow the layout direction, and
        // each wrapper copies the bounds of the drawable it wraps.
        if (start != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_start = new PressAlphaLayerDrawable(start);
            y_pressAlphaLayerDrawable_start.setBounds(start.getBounds());
            start = y_pressAlphaLayerDrawable_start;
        }
        if (top != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_top = new PressAlphaLayerDrawable(top);
            y_pressAlphaLayerDrawable_top.setBounds(top.getBounds());
            top = y_pressAlphaLayerDrawable_top;
        }
        if (end != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_end = new PressAlphaLayerDrawable(end);
            y_pressAlphaLayerDrawable_end.setBounds(end.getBounds());
            end = y_pressAlphaLayerDrawable_end;
        }
        if (bottom != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_bottom = new PressAlphaLayerDrawable(bottom);
            y_pressAlphaLayerDrawable_bottom.setBounds(bottom.getBounds());
            bottom = y_pressAlphaLayerDrawable_bottom;
        }
        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        // With intrinsic bounds, the parent sizes each drawable itself, so the wrappers are
        // created without copying any bounds.
        if (start != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_start = new PressAlphaLayerDrawable(start);
            start = y_pressAlphaLayerDrawable_start;
        }
        if (top != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_top = new PressAlphaLayerDrawable(top);
            top = y_pressAlphaLayerDrawable_top;
        }
        if (end != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_end = new PressAlphaLayerDrawable(end);
            end = y_pressAlphaLayerDrawable_end;
        }
        if (bottom != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_bottom = new PressAlphaLayerDrawable(bottom);
            bottom = y_pressAlphaLayerDrawable_bottom;
        }
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // The same wrapping for left and right slots, again leaving bounds to the parent's
        // intrinsic-size handling.
        if (left != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_left = new PressAlphaLayerDrawable(left);
            left = y_pressAlphaLayerDrawable_left;
        }
        if (top != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_top = new PressAlphaLayerDrawable(top);
            top = y_pressAlphaLayerDrawable_top;
        }
        if (right != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_right = new PressAlphaLayerDrawable(right);
            right = y_pressAlphaLayerDrawable_right;
        }
        if (bottom != null) {
            PressAlphaLayerDrawable y_pressAlphaLayerDrawable_bottom = new PressAlphaLayerDrawable(bottom);
            bottom = y_pressAlphaLayerDrawable_bottom;
        }
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setTextColor(int color) {
        // Masking with 0xFF after the signed shift keeps each channel in 0..255, even for opaque
        // colours, which are negative ints. For 0xFF336699 the pressed alpha is 255*0.7 = 178.5,
        // truncated to 178 (0xB2), giving 0xB2336699.
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        int a = (int) ((color >> 24 & 0xFF) * 0.7f);
        int pressedColor = Color.argb(a, r, g, b);
        int colors[] = new int[]{
                pressedColor,
                color
        };
        // ColorStateList picks the first matching state set, so the pressed row must come first;
        // the empty set matches every state and acts as the fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        super.setTextColor(new ColorStateList(states, colors));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // The 70%-alpha variant is computed up front but is used only if the list's pressed colour
        // equals its default, for example in a single-colour list; a distinct pressed colour is
        // kept as given.
        int defaultColor = colors.getDefaultColor();
        int r = defaultColor >> 16 & 0xFF;
        int g = defaultColor >> 8 & 0xFF;
        int b = defaultColor & 0xFF;
        int a = (int) ((defaultColor >> 24 & 0xFF) * 0.7f);
        defaultColor = colors.getDefaultColor();
        int pressedColor = colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0);
        if (defaultColor == pressedColor) {
            pressedColor = Color.argb(a, r, g, b);
        }
        int colors_selected = colors.getColorForState(new int[]{android.R.attr.state_selected}, defaultColor);
        int colors_enable = colors.getColorForState(new int[]{android.R.attr.state_enabled}, defaultColor);
        // Unlike the other lookups, the not-checkable state falls back to the pressed colour
        // instead of the default.
        int colors_checkable = colors.getColorForState(new int[]{-android.R.attr.state_checkable}, pressedColor);
        int colors_checked = colors.getColorForState(new int[]{android.R.attr.state_checked}, defaultColor);
        int colors_selected_un = colors.getColorForState(new int[]{-android.R.attr.state_selected}, defaultColor);
        // Rows are matched top to bottom, so pressed beats selected and selected beats enabled. An
        // enabled view that is neither pressed nor selected stops at the enabled row, so the rows
        // after it are reached only by disabled views.
        colors = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checkable},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                pressedColor,
                colors_selected,
                colors_enable,
                colors_checkable,
                colors_checked,
                colors_selected_un,
                defaultColor
        });
        super.setTextColor(colors);
    }

}
