/*
 * Blocking GET helper: requestBody returns the whole response body as text, or an empty string
 * when there is no body or any exception occurs.
 */
package app.account;

import app.http2.PagedItem;
import app.http3.HttpClient;

import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class SyncApiClient {
    public String requestBody(String url, List<PagedItem> params) {
        Response resp = null;
        try {
            resp = new HttpClient().getWithParams(url, null, params);
            ResponseBody body = resp.body();
            if (body != null) {
                // The body is read in full here, before the finally block closes the response.
                return body.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resp != null) {
                resp.close(); // 释放资源
            }
        }
        return "";
    }
}
