// Stand-in for the casting SDK's HTTP request (http.HttpRequest): what to send (params) and what came back (response).
package http;

import java.util.Map;

public class HttpRequest {
    /** The response's resultType when the server answered with a 2xx status. */
    public static final int RESULT_OK = 0;
    /** The response's resultType when no answer came or the status was not 2xx. */
    public static final int RESULT_FAILED = 1;

    public final RequestParams params = new RequestParams();
    public final HttpResponse response = new HttpResponse();

    /**
     * @param url        where to send
     * @param body       form text to post, null for a GET
     * @param retryCount how many times to try at most
     */
    public HttpRequest(String url, String body, int retryCount) {
        params.url = url;
        params.body = body;
        params.retryCount = retryCount;
    }

    public static class RequestParams {
        public String url;
        public String body;
        public Map<String, String> headers;
        public int connectTimeout = 10 * 1000;
        public int readTimeout = 10 * 1000;
        public int retryCount = 1;
    }

    public static class HttpResponse {
        public int resultType = RESULT_FAILED;
        /** The HTTP status, -1 when no answer came. */
        public int statusCode = -1;
        /** The body of the answer. */
        public String result;
    }
}
