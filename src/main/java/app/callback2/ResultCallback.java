package app.callback2;

/**
 * Answer of one request sent to a cast receiver.
 */
public interface ResultCallback {
    void onResult(String result);
}
