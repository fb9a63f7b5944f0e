/*
 * RxJava mapping step that reports an HttpResult to a ResponseCallback and passes the same object
 * on: onStart first, then onSuccess with the payload for result code 1 or onFailure with code and
 * message otherwise, and onProgress in every case through finally, including when the data is
 * null.
 */
package app.params;

import io.reactivex.rxjava3.functions.Function;

import app.http2.HttpResult;
import app.http2.ResponseCallback;
import app.response.ResponseBean;

public class CallbackResponseFunction<T> implements Function<HttpResult<ResponseBean<T>>, HttpResult<ResponseBean<T>>> {

    public ResponseCallback<T> callback;

    public CallbackResponseFunction(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public HttpResult<ResponseBean<T>> apply(HttpResult<ResponseBean<T>> response) throws Throwable {
        // With no callback this step is a plain pass-through.
        if (callback == null) {
            return response;
        }
        try {
            callback.onStart(response.type());
            if (response.getData() == null) {
                return response;
            } else if (response.getData().getResultCode() == 1) {
                callback.onSuccess(response.getData().getData());
                return response;
            } else {
                callback.onFailure(response.getData().getResultCode(), response.getData().getMsg());
            }
        } finally {
            callback.onProgress(response.type());
        }
        return response;
    }
}
