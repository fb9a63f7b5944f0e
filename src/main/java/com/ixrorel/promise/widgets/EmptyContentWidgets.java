/*
 * Builds an empty-state view in code when it is constructed: a vertical, centered column with a
 * fixed-size illustration above a caption. setText swaps the default caption for custom text.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;

import app.dimen.DensityUtils;

public class EmptyContentWidgets extends LinearLayout {

    public TextView emptyText;

    public EmptyContentWidgets(Context context) {
        super(context);
        initView(context);
    }

    public EmptyContentWidgets(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyContentWidgets(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so emptyText is set before setText can be called.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        addIllustration(context);
        addText(context);
    }

    private void addIllustration(Context context) {
        // Both dimensions are given in dp and converted to pixels: 139 dp wide by 114 dp high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) DensityUtils.dpToPx(context, 139),
                (int) DensityUtils.dpToPx(context, 114)
        );

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.iv_empty);

        addView(imageView, params);
    }

    private void addText(Context context) {
        emptyText = new TextView(context);
        emptyText.setText("空空如也");
        emptyText.setTextSize(15);
        // The color is ARGB. An alpha of 0x80 makes the caption about half transparent.
        emptyText.setTextColor(0x80334054);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Leaves a 20 dp gap between the illustration and the caption.
        params.topMargin = (int) DensityUtils.dpToPx(context, 20);

        addView(emptyText, params);
    }

    public void setText(CharSequence text) {
        emptyText.setText(text);
    }
}
