/*
 * Runs one RequestTask synchronously as an RxJava map step: it reads url, headers and params,
 * calls onBefore, sends the request by method and passes the response to saveResponse. A failure
 * there goes to onError rather than to the stream. onAfter always runs and the response is closed.
 * The task's result is then wrapped with its cache key as tag, so failed requests still emit an
 * HttpResult.
 */
package app.http2;

import app.http3.HttpClient;
import app.logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.rxjava3.functions.Function;

import okhttp3.Response;

public class RequestExecutor<M, T extends RequestTask<M>> implements Function<T, HttpResult<M>> {

    public static final String TAG = "Http:Client";

    /**
     * Static, so onError calls from all concurrent requests run one at a time.
     */
    public static final Lock LOCK = new ReentrantLock();
    public static final HttpClient CLIENT = new HttpClient();

    /**
     * Always reports TYPE_NETWORK.
     */
    public static class SimpleResult<M> implements HttpResult<M> {

        public String tag;
        public M data;

        public SimpleResult(String tag, M data) {
            this.tag = tag;
            this.data = data;
        }

        @Override
        public M getData() {
            return data;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public int type() {
            return ResultType.TYPE_NETWORK;
        }
    }

    @Override
    public HttpResult<M> apply(T transform) throws Exception {
        Response response = null;

        // Read before the try, so an exception here reaches the stream and skips onBefore, onError
        // and onAfter.
        List<PagedItem> headers = transform.getHeaders();
        List<PagedItem> params = transform.getParams();
        String url = transform.getUrl();

        try {
            transform.onBefore();
            switch (transform.getMethod()) {
                case RequestTask.RequestMethod.GET:
                    // Each GET gets a new client with these settings; POST reuses the shared
                    // CLIENT.
                    HttpClient client = new HttpClient(5, 5, 18000);
                    response = client.getWithParams(url, headers, params);
                    break;
                case RequestTask.RequestMethod.POST:
                    response = CLIENT.postForm(url, headers, params);
                    break;
                // These throws are caught below and sent to onError like any other request
                // failure.
                case RequestTask.RequestMethod.UPLOAD:
                    throw new IOException("暂不支持文件上传");
                default:
                    throw new IOException("暂不的请求方式");
            }

            transform.saveResponse(response);
        } catch (Throwable error) {
            LOCK.lock();
            transform.onError(headers, params, error);
            LOCK.unlock();
        } finally {
            transform.onAfter(headers, params);
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    Logger.warnThrowable(TAG, e);
                }
            }
        }

        return new SimpleResult<>(transform.getCacheKey(), transform.getResult());
    }

}
