/*
 * Reports each completed non-GET call to a single static listener with a rebuilt request, the
 * status code and, only for a 200 response with a body, a peeked copy of at most MAX_BODY_BYTES.
 * The response itself is returned unchanged, so callers can still read the full body.
 */
package app.http3;

import androidx.annotation.NonNull;

import app.dimen.StackTraceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 响应拦截器
 */
public class ErrorLoggingInterceptor implements Interceptor {

    // 最大的响应内容长度
    public static final int MAX_BODY_BYTES = 50 * 1024;

    /**
     * Static, so one listener serves every interceptor and HttpClient instance; while it is null
     * nothing is reported.
     */
    public static ResponseListener listener;

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // 仅非GET类型的请求回调给监听
        if (listener != null && !"GET".equals(request.method())) {
            int responseCode = response.code();
            ResponseBody body = null;
            // 仅响应码为200且主体不为空时，截取限定大小的内容
            if (responseCode == 200 && response.body() != null) {
                try {
                    body = response.peekBody(MAX_BODY_BYTES);
                } catch (Throwable e) {
                    // If peeking fails, the stack trace text is sent to the listener as a
                    // text/plain body instead.
                    String stack = StackTraceUtils.getStackTraceString(e);
                    Buffer source = new Buffer();
                    source.write(stack.getBytes());
                    body = ResponseBody.create(MediaType.get("text/plain"), source.size(), source);
                }
            }
            listener.onResponse(request.newBuilder().build(), responseCode, body);
        }
        return response;
    }
}
