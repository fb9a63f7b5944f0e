// Stand-in for the casting SDK's HTTP client (http.HttpClient): sends an HttpRequest over HttpURLConnection.
package http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Sends on a background thread, then tells the callback (if any). */
    public void enqueue(final HttpRequest request, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, callback);
            }
        });
    }

    /** Sends on the calling thread, trying up to params.retryCount times, then tells the callback (if any). */
    public void execute(HttpRequest request, HttpCallback callback) {
        HttpRequest.RequestParams params = request.params;
        int tries = Math.max(1, params.retryCount);
        for (int i = 0; i < tries && !TextUtils.isEmpty(params.url); i++) {
            if (send(request)) {
                break;
            }
        }
        if (callback != null) {
            callback.onRequestResult(request);
        }
    }

    private static boolean send(HttpRequest request) {
        HttpRequest.RequestParams params = request.params;
        HttpRequest.HttpResponse response = request.response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params.url).openConnection();
            connection.setConnectTimeout(params.connectTimeout);
            connection.setReadTimeout(params.readTimeout);
            if (params.headers != null) {
                for (Map.Entry<String, String> header : params.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (params.body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            response.statusCode = connection.getResponseCode();
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            response.result = bytes.toString("UTF-8");
            response.resultType = response.statusCode / 100 == 2 ? HttpRequest.RESULT_OK : HttpRequest.RESULT_FAILED;
        } catch (Exception e) {
            response.resultType = HttpRequest.RESULT_FAILED;
            response.result = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response.resultType == HttpRequest.RESULT_OK;
    }
}
