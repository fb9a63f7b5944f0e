package app.media;

import java.nio.charset.StandardCharsets;

/**
 * Media address helpers.
 */
public class MediaUtils {

    /**
     * The address as renderers take it: with {@code encode}, characters outside printable ASCII
     * (e.g. Chinese file names) are percent-encoded as UTF-8.
     */
    public static String buildUrl(String url, boolean encode) {
        if (url == null || !encode) {
            return url;
        }
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f) {
                out.append((char) c);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return out.toString();
    }
}
