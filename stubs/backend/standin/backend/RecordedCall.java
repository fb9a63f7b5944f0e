package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request the app sent to the stand-in: method, path (without the query), query, headers, the
 * form fields (url-encoded body, or the plain fields of a multipart body) and the multipart parts.
 */
public final class RecordedCall {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] content;

        Part(String name, String fileName, String contentType, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    public final String method;
    public final String path;
    public final String query;
    /** Header names in lower case, values in the order sent. */
    public final Map<String, List<String>> headers;
    /** Form fields in the order sent; a key sent twice appears twice. */
    public final List<String[]> form;
    public final List<Part> parts;
    public final byte[] body;
    public final long time = System.currentTimeMillis();

    RecordedCall(String method, String path, String query, Map<String, List<String>> headers,
                 List<String[]> form, List<Part> parts, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        this.form = Collections.unmodifiableList(new ArrayList<>(form));
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
        this.body = body;
    }

    /** First value of a header (any case), or null. */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** First value of a form field, or null. */
    public String field(String name) {
        for (String[] pair : form) {
            if (pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    /** All values of a form field, in the order sent. */
    public List<String> fields(String name) {
        List<String> values = new ArrayList<>();
        for (String[] pair : form) {
            if (pair[0].equals(name)) {
                values.add(pair[1]);
            }
        }
        return values;
    }

    /** First form field of each name, in the order sent. */
    public Map<String, String> formMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] pair : form) {
            map.putIfAbsent(pair[0], pair[1]);
        }
        return map;
    }

    /** The multipart part with a file name, or null. */
    public Part filePart() {
        for (Part part : parts) {
            if (part.fileName != null) {
                return part;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + path + (query == null ? "" : "?" + query) + " " + formMap();
    }
}
