/*
 * Image view that follows an AppBarLayout offset: at zero or negative offsets it shifts with the
 * offset at normal size, and at positive offsets it stays in place and enlarges.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;

public class PullSimpleDraweeView extends SimpleDraweeView implements AppBarLayout.OnOffsetChangedListener {

    public PullSimpleDraweeView(Context context) {
        super(context);
    }

    public PullSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PullSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PullSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset <= 0) {
            setTranslationY(offset);
            setScaleX(1f);
            setScaleY(1f);
        } else {
            setTranslationY(0);
            // The scale grows by twice the offset relative to the height, e.g. height 200 and
            // offset 50 give 1.5; with the default centre pivot, the view then spreads 50 pixels
            // past each of its top and bottom edges.
            float sc = (offset * 2f + getHeight()) / getHeight();
            setScaleX(sc);
            setScaleY(sc);
        }
    }
}
