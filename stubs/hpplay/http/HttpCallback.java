// Stand-in for the casting SDK's HTTP callback (http.HttpCallback): told when a request is done, its response filled in.
package http;

public interface HttpCallback {
    void onRequestResult(HttpRequest request);
}
