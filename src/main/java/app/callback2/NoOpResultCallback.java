package app.callback2;

/**
 * Both callbacks are no-ops and ignore their arguments.
 */
public class NoOpResultCallback implements ResultCallback {

    public static final int DATA_TYPE = 1;

    @Override
    public void onResult(String data) {
    }

    public void onData(int type, byte[] data) {
    }
}
