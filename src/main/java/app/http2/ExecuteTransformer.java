package app.http2;

import ho.g0_2;

/**
 * 执行请求每一次的变换
 */
public final class ExecuteTransformer {

    /**
     * Each item passes through a new RequestExecutor, which runs the request and yields an
     * HttpResult; request failures are handed to the task's onError rather than thrown.
     */
    public static g0_2 executeRequest(g0_2 flowable) {
        return flowable.Q3(new RequestExecutor<>());
    }
}
