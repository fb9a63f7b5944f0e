/*
 * Static entry points taking a ResponseCallback and one stage's values: start state, progress
 * position, success object, or failure code and message.
 */
package app.http2;

public final class CallbackDispatcher<T> {

    public static void dispatchStart(ResponseCallback callback, int state) {
    }

    public static void dispatchProgress(ResponseCallback callback, int currentPosition) {
    }

    public static void dispatchSuccess(ResponseCallback callback, Object o) {
    }

    public static void dispatchFailure(ResponseCallback callback, int code, String msg) {
    }
}
