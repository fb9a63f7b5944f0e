/*
 * Contract that RequestExecutor drives in order: the header, param and URL getters, onBefore,
 * getMethod, and saveResponse with the response. onError runs only if something threw, onAfter
 * always runs, and getCacheKey and getResult come last. getMethod must return a RequestMethod
 * value.
 */
package app.http2;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import okhttp3.Response;

public interface RequestTask<T> {
    /**
     * 响应之前
     */
    void onBefore();

    /**
     * 响应结果
     */
    void saveResponse(Response response) throws Exception;

    /**
     * 请求错误
     */
    void onError(List<PagedItem> headers,
                 List<PagedItem> params,
                 Throwable throwable);

    /**
     * 响应之后
     */
    void onAfter(List<PagedItem> headers,
                 List<PagedItem> params);

    /**
     * 请求 URL
     */
    String getUrl();

    /**
     * 请求的 Header
     */
    @Nullable
    List<PagedItem> getHeaders();

    /**
     * 请求的 Params
     */
    @Nullable
    List<PagedItem> getParams();

    @RequestMethod
    int getMethod();

    /**
     * 获取缓存 key
     */
    String getCacheKey();

    /**
     * 获取接口返回数据的结果
     */
    T getResult();

    @Retention(RetentionPolicy.SOURCE)
    @interface RequestMethod {
        /**
         * Only GET and POST send a request; UPLOAD and any other value end in onError.
         */
        int GET = 1, POST = 2, UPLOAD = 3;
    }
}
