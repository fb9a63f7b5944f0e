/*
 * Login-redirect request sent to a separate open API host, carrying caller-supplied headers; its
 * reply body is ignored.
 */
package app.account;

import app.http3.ApiConstants;
import app.net.BaseRequest;

import java.io.Reader;
import java.util.Map;

/**
 * 登录重定向
 */
public class RedirectLoginRequest extends BaseRequest<Object> {
    /**
     * Each map entry becomes one header; a null map leaves the request with none.
     */
    public RedirectLoginRequest(Map<String, String> header) {
        if (header == null) {
            return;
        }

        for (String iter : header.keySet()) {
            addHeader(iter, header.get(iter));
        }
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
    }

    @Override
    public String getHost() {
        if ("https://dev-".equals(ApiConstants.serverScheme)) {
            return "http://dev-";
        } else if ("https://test-".equals(ApiConstants.serverScheme)) {
            return "http://test-";
        }

        return ApiConstants.serverScheme;
    }

    @Override
    public String getPathPrefix() {
        return "open.api.example";
    }

    @Override
    public String getEndpoint() {
        return "/user/login/redirect";
    }
}
