/*
 * A clickable text view that draws its text and left compound drawable as one horizontally centred
 * group, by shifting the canvas before the normal text drawing. Text colours are turned into state
 * lists with a pressed colour at 70% of the original alpha. Drawables passed to
 * setCompoundDrawables are wrapped in the inner StateAlphaDrawable, which lowers their alpha to
 * 0x80 when pressed or disabled.
 */
package com.ixrorel.promise.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

/**
 * 标题按钮
 */
public class CenterButton extends AppCompatTextView {

    public CenterButton(Context context) {
        super(context);
        init(context);
    }

    public CenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        // Gravity is vertical only, so the text starts at the left and onDraw's translation alone
        // provides the horizontal centring; a horizontal-centre gravity would shift the content a
        // second time.
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onDraw(Canvas canvas) {

        Drawable[] drawables = getCompoundDrawables();
        int drawablePadding = getCompoundDrawablePadding();
        // The text is measured as a single line, and only the left drawable (index 0) plus its
        // padding count toward the group width.
        float textWidth = getPaint().measureText(getText().toString());
        int drawableWidth = 0;
        if (drawables[0] != null) {
            drawableWidth += drawables[0].getIntrinsicWidth();
            drawableWidth += drawablePadding;
        }

        // With width 300, text 100 and a 24px drawable with 8px padding, the shift is
        // (300-100-32)/2 = 84px. The shift comes before super.onDraw, so the text and the drawable
        // move together, and content wider than the view gets a negative shift.
        canvas.translate((getWidth() - textWidth - drawableWidth) / 2, 0);
        super.onDraw(canvas);
    }

    @Override
    public void setBackground(Drawable background) {
        // Passes straight to the parent: backgrounds are not wrapped.
        super.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }


    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Each non-null drawable is wrapped in StateAlphaDrawable with the bounds of the drawable
        // it wraps, because setCompoundDrawables draws at the bounds it is given.
        if (left != null) {
            StateAlphaDrawable y_pressAlphaLayerDrawable_left = new StateAlphaDrawable(left);
            y_pressAlphaLayerDrawable_left.setBounds(left.getBounds());
            left = y_pressAlphaLayerDrawable_left;
        }
        if (top != null) {
            StateAlphaDrawable y_pressAlphaLayerDrawable_top = new StateAlphaDrawable(top);
            y_pressAlphaLayerDrawable_top.setBounds(top.getBounds());
            top = y_pressAlphaLayerDrawable_top;
        }
        if (right != null) {
            StateAlphaDrawable y_pressAlphaLayerDrawable_right = new StateAlphaDrawable(right);
            y_pressAlphaLayerDrawable_right.setBounds(right.getBounds());
            right = y_pressAlphaLayerDrawable_right;
        }
        if (bottom != null) {
            StateAlphaDrawable y_pressAlphaLayerDrawable_bottom = new StateAlphaDrawable(bottom);
            y_pressAlphaLayerDrawable_bottom.setBounds(bottom.getBounds());
            bottom = y_pressAlphaLayerDrawable_bottom;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }


    @Override
    public void setTextColor(int color) {
        // The same derivation as the pressed colour below: for alpha 0x80 (128), the pressed alpha
        // is 128*0.7 = 89.6, truncated to 89.
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        int a = (int) ((color >> 24 & 0xFF) * 0.7f);
        int pressedColor = Color.argb(a, r, g, b);
        int colors[] = new int[]{
                pressedColor,
                color
        };
        // Pressed comes first because the first matching state set wins; the empty set is the
        // catch-all.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        super.setTextColor(new ColorStateList(states, colors));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        int defaultColor = colors.getDefaultColor();
        int r = defaultColor >> 16 & 0xFF;
        int g = defaultColor >> 8 & 0xFF;
        int b = defaultColor & 0xFF;
        int a = (int) ((defaultColor >> 24 & 0xFF) * 0.7f);
        defaultColor = colors.getDefaultColor();
        // The alpha-reduced colour replaces the pressed colour only when the list's pressed entry
        // equals its default.
        int pressedColor = colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0);
        if (defaultColor == pressedColor) {
            pressedColor = Color.argb(a, r, g, b);
        }
        int colors_selected = colors.getColorForState(new int[]{android.R.attr.state_selected}, defaultColor);
        int colors_enable = colors.getColorForState(new int[]{android.R.attr.state_enabled}, defaultColor);
        // The not-checkable lookup falls back to the pressed colour, not the default.
        int colors_checkable = colors.getColorForState(new int[]{-android.R.attr.state_checkable}, pressedColor);
        int colors_checked = colors.getColorForState(new int[]{android.R.attr.state_checked}, defaultColor);
        int colors_selected_un = colors.getColorForState(new int[]{-android.R.attr.state_selected}, defaultColor);
        // Rows are matched in order: an enabled view that is neither pressed nor selected stops at
        // the enabled row, so the rows after it apply only to disabled views.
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


    /**
     * 设置按下透明度
     */
    public class StateAlphaDrawable extends LayerDrawable {

        /**
         * Holds the given drawable as its only layer, so setAlpha in onStateChange applies to it.
         */
        public StateAlphaDrawable(Drawable drawable) {
            super(new Drawable[]{drawable});
        }

        /**
         * Reporting stateful makes the view pass its drawable state to this drawable; without it,
         * onStateChange would not be called and the alpha would never follow presses.
         */
        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public boolean onStateChange(int[] states) {
            boolean isPressed = false;
            boolean isEnabled = false;
            // Scans the state array once, recording only enabled and pressed; every other state is
            // ignored.
            for (int state : states) {
                if (state == android.R.attr.state_enabled) {
                    isEnabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    isPressed = true;
                }
            }
            // Enabled and pressed gives 0x80; disabled gives 0x80 whether pressed or not; enabled
            // and not pressed gives full 0xFF.
            if (isEnabled && isPressed) {
                setAlpha(0x80);
            } else if (!isEnabled) {
                setAlpha(0x80);
            } else {
                setAlpha(0xFF);
            }
            return super.onStateChange(states);
        }
    }

}
