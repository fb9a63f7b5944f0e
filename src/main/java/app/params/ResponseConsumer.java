/*
 * Terminal RxJava consumer that reports an HttpResult to a ResponseCallback: onStart, then
 * onSuccess for result code 1 or onFailure with code and message otherwise. onProgress always runs
 * through finally, also when the data is null, and a null callback makes the whole call do
 * nothing.
 */
package app.params;

import io.reactivex.rxjava3.functions.Consumer;

import app.http2.HttpResult;
import app.http2.ResponseCallback;
import app.response.ResponseBean;

public class ResponseConsumer<T> implements Consumer<HttpResult<ResponseBean<T>>> {

    public ResponseCallback<T> callback;

    public ResponseConsumer(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void accept(HttpResult<ResponseBean<T>> tHttpResult) throws Throwable {
        if (callback == null) {
            return;
        }
        try {
            callback.onStart(tHttpResult.type());
            if (tHttpResult.getData() == null) {
                return;
            } else if (tHttpResult.getData().getResultCode() == 1) {
                callback.onSuccess(tHttpResult.getData().getData());
            } else {
                callback.onFailure(tHttpResult.getData().getResultCode(), tHttpResult.getData().getMsg());
            }
        } finally {
            callback.onProgress(tHttpResult.type());
        }
    }
}
