/*
 * Wraps one OkHttpClient and builds synchronous GET, query-string GET, form POST and multipart
 * upload requests from lists of key/value items. Every builder skips items whose key is empty,
 * then hands the finished Request to execute, which blocks until the response arrives. Each client
 * adds its own ErrorLoggingInterceptor, so non-GET responses from all clients reach the one static
 * ErrorLoggingInterceptor.listener. Callers own the returned Response and must close it.
 */
package app.http3;

import android.text.TextUtils;

import app.http2.PagedItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    // 客户端
    public OkHttpClient client;

    /**
     * Defaults to 15 seconds each for the connect, read and write timeouts.
     */
    public HttpClient() {
        this(15, 15, 15);
    }

    /**
     * Timeouts are in seconds; the interceptor is added as an application interceptor, so it runs
     * once per call and sees the final response.
     */
    public HttpClient(int connectTimeout, int readTimeout, int writeTimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .addInterceptor(new ErrorLoggingInterceptor());// 添加响应拦截器

        client = builder.build();
    }

    /**
     * 执行请求
     */
    public final Response execute(Request request) throws IOException {
        // Runs the call on the calling thread, so it must not be used on the Android main thread;
        // I/O failures and timeouts surface as IOException.
        return client.newCall(request).execute();
    }

    /**
     * get请求
     * @param url           请求地址
     * @param headerItems   请求头
     */
    public Response get(String url, List<PagedItem> headerItems) throws IOException {
        // A null or empty URL fails here as IOException rather than later inside Request.Builder.
        if (TextUtils.isEmpty(url)) {
            throw new IOException("请求地址不能为空");
        }
        // 设置
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // 请求头
        PagedItem item;
        String key;
        if (headerItems != null) {
            for (PagedItem pagedItem : headerItems) {
                item = pagedItem;
                key = item.getKey();
                // A header is added only when both key and value are non-empty; addHeader appends,
                // so repeated keys produce repeated headers.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item.getValue())) {
                    builder.addHeader(key, item.getValue());
                }
            }
        }
        return execute(builder.build());
    }

    /**
     * get请求，带上请求参数
     * @param url           请求地址
     * @param headerItems   请求头
     * @param params        请求参数
     */
    public Response getWithParams(String url, List<PagedItem> headerItems, List<PagedItem> params) throws IOException {
        StringBuilder urlBuilder = new StringBuilder();
        // With null or empty params the URL passes through unchanged. Each kept pair is written as
        // key=value& and the last character is then dropped: params (a,1),(b,"") on "u" give
        // "u?a=1&", trimmed to "u?a=1".
        if (params != null && params.size() > 0) {
            // 请求参数
            urlBuilder.append(url);
            urlBuilder.append("?");
            PagedItem item;
            String key;
            for (PagedItem pagedItem : params) {
                item = pagedItem;
                key = item.getKey();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item.getValue())) {
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    urlBuilder.append(item.getValue());
                    urlBuilder.append("&");
                }
            }
            // If every pair was skipped the builder holds "u?", and this removes the lone "?" so
            // the bare URL remains.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            url = urlBuilder.toString();
        }
        // Delegates to get, which adds the headers and makes the empty-URL check.
        return get(url, headerItems);
    }

    /**
     * 表单的post请求
     * @param url           请求地址
     * @param headerItems   请求头
     * @param params        请求参数
     */
    public Response postForm(String url, List<PagedItem> headerItems, List<PagedItem> params) throws IOException {
        // 表单提交
        FormBody.Builder formBuilder = new FormBody.Builder(null);
        // 表单参数
        if (params != null) {
            PagedItem item;
            String key;
            for (PagedItem pagedItem : params) {
                item = pagedItem;
                key = item.getKey();
                // Unlike postMultipart, fields with an empty value are dropped here; if none
                // remain an empty form body is still posted.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item.getValue())) {
                    formBuilder.add(key, item.getValue());
                }
            }
        }
        FormBody form = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        // There is no empty-URL check in this method, so an unparseable URL throws from
        // Request.Builder.url instead of as IOException.
        builder.url(url);
        builder.post(form);
        // 请求头
        PagedItem item;
        String key;
        if (headerItems != null) {
            for (PagedItem pagedItem : headerItems) {
                item = pagedItem;
                key = item.getKey();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(item.getValue())) {
                    builder.addHeader(key, item.getValue());
                }
            }
        }
        return execute(builder.build());
    }


    /**
     * 上传文件
     * @param url           请求地址
     * @param headerItems   请求头
     * @param params        请求参数
     * @param files         文件参数
     * @param listener      上传进度监听
     */
    public Response postMultipart(String url, List<PagedItem> headerItems, List<PagedItem> params, List<PagedItem> files, final UploadListener listener) throws IOException {
        // 上传文件和参数
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Sum of the sizes of the files actually attached, reported once through onTotalLength
        // before any body bytes are written.
        long totalLength = 0;
        // 表单参数
        if (params != null && params.size() > 0) {
            PagedItem item;
            String key;
            for (PagedItem pagedItem : params) {
                item = pagedItem;
                key = item.getKey();
                if (!TextUtils.isEmpty(key)) {
                    // A null value becomes an empty string, so every param with a non-empty key is
                    // sent as a part.
                    formBuilder.addFormDataPart(key, item.getValue() == null ? "" : item.getValue());
                }
            }
        }
        // 文件
        if (files != null) {
            PagedItem item;
            String key;
            for (PagedItem pagedItem : files) {
                item = pagedItem;
                key = item.getKey();
                File file = new File(item.getValue());
                // Files that do not exist are skipped and add nothing to totalLength.
                if (!TextUtils.isEmpty(key) && file.exists()) {
                    totalLength += file.length();
                    formBuilder.addFormDataPart(key,
                            file.getName(),
                            // 显示上传进度
                            new ProgressRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), file),
                                    new ProgressRequestBody.ProgressListener() {
                                        @Override
                                        public void onBytesWritten(long totalBytesWritten) {
                                            if (listener != null) {
                                                // ProgressRequestBody reports the size of each
                                                // single write, not a running total, so the listener
                                                // has to add these up to compare them with
                                                // onTotalLength.
                                                listener.onProgress(totalBytesWritten);
                                            }
                                        }
                                    }
                            ));
                }
            }
            // Called whenever files is non-null, even when no file was attached and the total is
            // 0.
            if (listener != null) {
                listener.onTotalLength(totalLength);
            }
        }
        // 构造multipart对象
        MultipartBody multipartBody = formBuilder.build();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(multipartBody);

        // 请求头
        PagedItem item;
        String key;
        if (headerItems != null) {
            for (PagedItem pagedItem : headerItems) {
                item = pagedItem;
                key = item.getKey();
                // Headers here need only a non-empty key; the value goes to addHeader as it is.
                if (!TextUtils.isEmpty(key)) {
                    builder.addHeader(key, item.getValue());
                }
            }
        }

        // Progress callbacks fire on this thread while execute writes the body; this method never
        // calls onFinished.
        return execute(builder.build());
    }

}
