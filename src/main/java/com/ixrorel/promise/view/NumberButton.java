package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ixrorel.promise.library.view.SubmitButton;

import androidx.annotation.Nullable;

/**
 * @描述: 使用数字字体展示数字
 */

public class NumberButton extends SubmitButton {

    /**
     * This constructor delegates to this(...), so a button built this way also gets the DIN
     * font.
     */
    public NumberButton(Context context) {
        this(context, null, 0);
    }

    public NumberButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If the font asset cannot be loaded, the exception is only logged and the button keeps
        // its default typeface.
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
