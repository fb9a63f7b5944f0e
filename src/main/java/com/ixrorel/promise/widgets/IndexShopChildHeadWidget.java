/*
 * Wraps a single ShopChildHeadView in a frame with margins and reacts to header callbacks.
 * onOffsetChanged moves the whole frame by the offset, and onScrollChanged moves only the inner
 * view the opposite way, so the two callbacks position the frame and its content independently.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixrorel.promise.view.ShopChildHeadView;

import app.dimen.DensityUtils;
import modules.core.app.ui.header.HeaderOffsetListener;

/**
 * 商店界面的儿童头图
 */
public class IndexShopChildHeadWidget extends FrameLayout implements HeaderOffsetListener {

    public ShopChildHeadView childHeadView;

    public IndexShopChildHeadWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public IndexShopChildHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndexShopChildHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        childHeadView = new ShopChildHeadView(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        // The 3 dp value set on all four sides is replaced by the setMargins call below.
        int shopElevation = (int) DensityUtils.dpToPx(context, 3);
        params.bottomMargin = shopElevation;
        params.rightMargin = shopElevation;
        params.leftMargin = shopElevation;
        params.topMargin = shopElevation;

        int verticalMargin = (int) DensityUtils.dpToPx(context, 16);
        int horizontalMargin = (int) DensityUtils.dpToPx(context, 12);
        // The final margins are 12 dp left and right and 16 dp top and bottom.
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        addView(childHeadView, params);
    }

    @Override
    public void onOffsetChanged(int offset) {
        // The whole frame follows the header offset directly, in pixels.
        setTranslationY(offset);
    }

    @Override
    public void onScrollChanged(int offset) {
        // The inner view moves against the offset. An offset of 40 moves it 40 px up inside the
        // frame.
        childHeadView.setTranslationY(-offset);
    }

    public ShopChildHeadView getChildHeadView() {
        return childHeadView;
    }
}
