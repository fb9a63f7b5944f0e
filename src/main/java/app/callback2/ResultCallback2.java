package app.callback2;

/**
 * Answer of one request sent to a cast receiver.
 */
public interface ResultCallback2 {
    void onResult(String result);
}
