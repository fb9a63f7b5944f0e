/*
 * Result of one request: its data, a tag, and a type code, TYPE_NETWORK or TYPE_CACHE.
 */
package app.http2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface HttpResult<T> {
    T getData();

    String getTag();

    int type();

    @Retention(RetentionPolicy.SOURCE)
    @interface ResultType {
        int TYPE_NETWORK = 0;
        int TYPE_CACHE = 1;
    }
}
