/*
 * Static helper that takes an HttpResult and returns an int code.
 */
package app.http2;

public final class ResultCodeHelper<T> {

    public static int getCode(HttpResult result) {
        return 0;
    }
}
