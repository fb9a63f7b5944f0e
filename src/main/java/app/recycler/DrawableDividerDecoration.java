/*
 * Configures the androidx DividerItemDecoration with a drawable chosen by the caller, given either
 * as a resource id or as a Drawable. The orientation goes straight to DividerItemDecoration, whose
 * HORIZONTAL 0 and VERTICAL 1 match the OrientationType values.
 */
package app.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * 描      述：drawable分隔线
 */
public class DrawableDividerDecoration extends DividerItemDecoration {

    public DrawableDividerDecoration(Context context, int orientation, @DrawableRes int drawableId) {
        super(context, orientation);
        setDrawable(context.getResources().getDrawable(drawableId));
    }

    public DrawableDividerDecoration(Context context, int orientation, Drawable drawable) {
        super(context, orientation);
        setDrawable(drawable);
    }
}
