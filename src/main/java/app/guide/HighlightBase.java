/*
 * Holds the view that a highlight shape measures; subclasses read its position and size on each
 * call.
 */
package app.guide;

import android.view.View;

public class HighlightBase {

    public View target;

    public HighlightBase(View view) {
        target = view;
    }

}
