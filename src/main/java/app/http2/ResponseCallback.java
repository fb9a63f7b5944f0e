/*
 * Receives start state, progress position, failure code and message, or success data.
 */
package app.http2;

public interface ResponseCallback<T> {
    void onStart(int state);

    void onProgress(int currentPosition);

    void onFailure(int code, String msg);

    void onSuccess(T data);
}
