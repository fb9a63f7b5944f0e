/*
 * Adds a map that runs each emitted RequestTask through a RequestExecutor and emits its
 * HttpResult.
 */
package app.http2;

import io.reactivex.rxjava3.core.Observable;

/**
 * 执行请求每一次的变换
 */
public final class ExecuteTransformer {

    public static Observable executeRequest(Observable flowable) {
        return flowable.map(new RequestExecutor<>());
    }
}
