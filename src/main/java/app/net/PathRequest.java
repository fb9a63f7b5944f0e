/*
 * Request whose endpoint is exactly the path given to its constructor.
 */
package app.net;

public abstract class PathRequest<T> extends BaseRequest<T> {
    public String path;
    public PathRequest(String path) {
        this.path = path;
    }

    @Override
    public String getEndpoint() {
        return path;
    }
}
