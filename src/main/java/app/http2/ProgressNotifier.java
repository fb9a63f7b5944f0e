/*
 * Static entry points taking a ProgressListener and a total or progress value.
 */
package app.http2;

public final class ProgressNotifier {

    public static void notifyTotal(ProgressListener listener, long total) {
    }

    public static void notifyProgress(ProgressListener listener, long progress) {
    }
}
