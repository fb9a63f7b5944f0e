package app.http2;

/**
 * One key/value pair of a request: a header, a query or form param, or a file part (value = path).
 */
public class PagedItem {
    public String key;
    public String value;

    public PagedItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
