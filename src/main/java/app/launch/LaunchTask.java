package app.launch;

import android.app.Activity;
import android.content.Context;

/**
 * A startup task: made with the application context (loads what it needs), then shown on the
 * first page when {@link #needShow()} says it has something to show.
 */
public interface LaunchTask {

    LaunchTask made(Context context) throws Exception;

    LaunchTask show(Activity activity) throws Exception;

    boolean needShow();
}
