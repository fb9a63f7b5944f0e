package listener;

import android.view.View;

/**
 * Told when a media widget is double-tapped (the view may be null).
 */
public interface DoubleClickListener {

    void onDoubleClick(View view);
}
