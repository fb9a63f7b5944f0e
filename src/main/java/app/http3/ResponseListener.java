package app.http3;

import androidx.annotation.Nullable;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Called only for non-GET requests; body is null unless the code is 200.
 */
public interface ResponseListener {
    /**
     * 网络请求后的响应
     * @param request   请求内容
     * @param code      响应码
     * @param body      响应主体
     */
    void onResponse(Request request, int code, @Nullable ResponseBody body);
}
