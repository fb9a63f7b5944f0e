/*
 * Text view that draws its text in the DIN Bold font loaded from the app assets. Every constructor
 * funnels into the three-argument one. If the font file cannot be loaded, the exception is printed
 * and the default typeface stays.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

/**
 * @描述: 使用数字字体展示数字
 */
public class NumberTextView extends AppCompatTextView {
    public NumberTextView(Context context) {
        this(context, null, 0);
    }

    public NumberTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
