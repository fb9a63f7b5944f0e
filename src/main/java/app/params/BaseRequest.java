/*
 * Base for HTTP requests that carry parameters. Subclasses supply an endpoint and a parseBody that
 * fills the shared response field. This class collects header pairs and form parameters, builds
 * the URL and gets signed headers from RequestHeaderBuilder.signRequest. saveResponse passes the
 * raw body to parseAndCheck, which parses it into response and throws PointException if parsing
 * leaves it null, or if the result code is not 1 and isErrorResult agrees. onError swaps response
 * for a local error bean on network failures, and getResult never returns null, falling back to a
 * -104 bean.
 */
package app.params;

import android.os.Build;
import android.text.TextUtils;

import com.ixrorel.basic.error.PointException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import androidx.collection.ArrayMap;

import app.http2.PagedItem;
import app.http2.RequestTask;
import app.http3.ApiConstants;
import app.json.GsonProvider;
import app.response.ResponseBean;

import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 发起一个带有参数的请求。
 */
public abstract class BaseRequest<T> implements RequestTask<ResponseBean<T>> {
    /**
     * 键值对集合。
     */
    public List<PagedItem> headers = new ArrayList<>();
    public static final Gson gson = GsonProvider.createGson();
    /**
     * 表单参数集合。
     */
    public Map<String, String> formParams;
    /**
     * 响应数据
     */
    public ResponseBean<T> response;
    /**
     * When true, this is passed to signRequest as its isTS flag, which adds page paths from
     * PageTracker to the device bean copy before signing.
     */
    public boolean encrypted;

    public BaseRequest() {
    }

    public BaseRequest(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public int getMethod() {
        // Every subclass sends method code 2 unless it overrides this.
        return 2;
    }


    @Override
    public String getCacheKey() {
        // Responses are keyed by endpoint path only, so requests to one endpoint with different
        // parameters share one cache key.
        return getEndpoint();
    }

    /**
     * 返回一些加密的参数。
     */
    @Nullable
    @Override
    public List<PagedItem> getHeaders() {
        // On API 22 (Lollipop MR1) and below, each value and the form JSON are URL-encoded as
        // UTF-8 before signing; newer versions pass them as they are.
        boolean needEncode = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            needEncode = true;
        }
        // Builds an n×2 array of key/value pairs from getParams(); null or blank values become
        // empty strings and others are trimmed, e.g. " a b " becomes "a b".
        String[][] params = new String[getParams().size()][2];
        for (int i = 0; i < params.length; i++) {
            params[i][0] = getParams().get(i).getKey();
            String value = getParams().get(i).getValue();
            if (value != null && value.trim().length() != 0) {
                try {
                    params[i][1] = needEncode ? URLEncoder.encode(value.trim(), "UTF-8") : value.trim();
                } catch (UnsupportedEncodingException e) {
                    params[i][1] = "";
                    e.printStackTrace();
                }
            } else {
                params[i][1] = "";
            }
        }
        // Stays null when no form parameter was added, so signRequest gets null rather than an
        // empty JSON object.
        String formParams = null;
        if (this.formParams != null) {
            try {
                formParams = needEncode ?
                        URLEncoder.encode(GsonProvider.createGson().toJson(this.formParams), "UTF-8") :
                        GsonProvider.createGson().toJson(this.formParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // signRequest returns null when signing does not give its success code, which the
        // @Nullable return allows.
        return new RequestHeaderBuilder()
                .signRequest(encrypted, params, formParams);
    }

    @Override
    public String getUrl() {
        // Joins the parts with no separators: getHost() gives the scheme and getPathPrefix() the
        // server host, so the endpoint must begin with a slash, as "/upload/getUploadConfig" does.
        return String.format(Locale.CHINA, "%s%s%s",
                getHost(),
                getPathPrefix(),
                getEndpoint()
        );
    }

    public String getPathPrefix() {
        return ApiConstants.serverHost;
    }

    public String getHost() {
        return ApiConstants.serverScheme;
    }


    /**
     * 路径信息。
     *
     * @return 指向服务端的Url
     */
    public abstract String getEndpoint();

    public Map<String, String> getFormParams() {
        return formParams;
    }

    @Override
    @NonNull
    public List<PagedItem> getParams() {
        // Returns the live headers list, so changes made through it alter what getHeaders signs.
        return headers;
    }

    /**
     * 解析结果。
     *
     * @param reader 输入流
     */
    public abstract void parseBody(Reader reader) throws Exception;

    /**
     * 添加请求头。
     *
     * @param key   键
     * @param value 值
     */
    public void addHeader(String key, String value) {
        // Empty keys and null values are dropped; values are stored trimmed, and a repeated key is
        // kept as a separate entry.
        if (!TextUtils.isEmpty(key) && value != null) {
            headers.add(new PagedItem(key, value.trim()));
        }
    }

    /**
     * 添加表单参数。
     *
     * @param key   键
     * @param value 值
     */
    public void addParam(String key, String value) {
        // The ArrayMap is created on first use, so a later call with the same key replaces the
        // earlier value.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (formParams == null) {
                formParams = new ArrayMap<>();
            }
            formParams.put(key, value.trim());
        }
    }

    @Override
    public void saveResponse(Response response) throws Exception {
        // A null response fails at once; a missing body skips parsing and leaves response as it
        // was.
        Objects.requireNonNull(response);
        ResponseBody body = response.body();
        if (body != null) {
            parseAndCheck(body.string(), false);
        }
    }

    @Override
    public void onError(List<PagedItem> headers, List<PagedItem> params, Throwable throwable) {
        // Only timeouts and host or socket failures replace response; any other throwable leaves
        // it unchanged, and getResult then applies its own fallback.
        if (throwable instanceof SocketTimeoutException) { // 请求超时
            response = new ResponseBean<>();
            response.setResultCode(-501);
            response.setMsg("请求超时");
        } else if (throwable instanceof UnknownHostException || throwable instanceof SocketException) { // 网络异常
            response = new ResponseBean<>();
            response.setResultCode(-502);
            response.setMsg("网络异常,请检查网络");
        }
    }

    /**
     * 解析并检查结果返回。
     *
     * @param body      响应body
     */
    public void parseAndCheck(String body, boolean isSChange) throws Exception {
            // parseBody must assign the response field, which is checked right after.
            Reader read = new StringReader(body);
            parseBody(read);
            read.close();
        // The -103 placeholder is set before throwing, so a later getResult returns this message
        // instead of null.
        if (response == null) { // 解析失败
            response = new ResponseBean<>();
            response.setResultCode(-103);
            response.setMsg("网络繁忙，请稍后");
            throw new PointException("接口解析出错：responseBean is null.");
        }
        // Because the default isErrorResult returns true, any code other than 1 throws; a subclass
        // lets a code through only by returning false for it, e.g. code 0 passes only if
        // isErrorResult(0) is false.
        if (response.getResultCode() != 1 && isErrorResult(response.getResultCode())) {
            throw new PointException(String.format("异常结果:result:(%d) ,msg:%s", response.getResultCode(), response.getMsg()));
        }
    }

    /**
     * 默认所有接口返回参数均会按照该结构返回.
     *
     * @param code 接口返回的参数
     * @return true 按照异常处理 , false 按照正常流程处理
     */
    public boolean isErrorResult(int code) {
        return true;
    }

    /**
     * 读取所有接口返回的信息.
     */
    public String readAll(@Nullable Reader reader) throws IOException {
        StringBuilder builder;
        if (reader != null) {
            String line;
            builder = new StringBuilder();
            BufferedReader bf = new BufferedReader(reader);
            // Lines are joined without line breaks, and reading stops at end of stream or at the
            // first empty line, so text after a blank line is not returned.
            while (!TextUtils.isEmpty(line = bf.readLine())) {
                builder.append(line);
            }
        } else {
            // A null reader yields an empty string rather than an exception.
            return "";
        }
        return builder.toString();
    }

    @Override
    public ResponseBean<T> getResult() {
        // Used when neither parsing nor onError set a response, so callers never receive null
        // here.
        if (response == null) {
            response = new ResponseBean<>();
            response.setResultCode(-104);
            response.setMsg("网络繁忙，请稍后!");
        }
        return response;
    }

}
