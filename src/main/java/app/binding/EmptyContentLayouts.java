/*
 * Sets the text of an empty-content widget, then returns new FrameLayout parameters of the given
 * width and height for the caller to apply.
 */
package app.binding;

import android.widget.FrameLayout;

import com.ixrorel.promise.widgets.EmptyContentWidget;

public final class EmptyContentLayouts {

    public static FrameLayout.LayoutParams layoutEmptyContent(EmptyContentWidget emptyContentWidget,
                                                              String str, int width, int height) {
        emptyContentWidget.setText(str);
        return new FrameLayout.LayoutParams(width, height);
    }
}
