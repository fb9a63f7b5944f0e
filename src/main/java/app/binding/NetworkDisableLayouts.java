/*
 * Attaches a click listener to a network-disabled widget and returns new FrameLayout parameters of
 * the given width and height. The returned parameters are not applied to the widget here, so the
 * caller must set them.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.promise.widgets.NetworkDisableWidget;

public final class NetworkDisableLayouts {

    public static FrameLayout.LayoutParams layoutNetworkDisable(NetworkDisableWidget emptyContentWidget,
                                                                View.OnClickListener clickListener, int width, int height) {
        emptyContentWidget.setOnClickListener(clickListener);
        return new FrameLayout.LayoutParams(width, height);
    }
}
