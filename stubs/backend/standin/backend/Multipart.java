package standin.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Splits a multipart/form-data body into its fields (parts without a file name) and parts. */
final class Multipart {

    private Multipart() {
    }

    static void parse(byte[] body, String contentType, List<String[]> form, List<RecordedCall.Part> parts) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            return;
        }
        pos += delimiter.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // past CRLF
            int end = indexOf(body, headerEnd, start);
            if (end < 0) {
                return;
            }
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : new String(body, start, end - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int contentEnd = indexOf(body, next, end + 4);
            if (contentEnd < 0) {
                return;
            }
            byte[] content = Arrays.copyOfRange(body, end + 4, contentEnd);
            parts.add(new RecordedCall.Part(name, fileName, type, content));
            if (fileName == null && name != null) {
                form.add(new String[]{name, new String(content, StandardCharsets.UTF_8)});
            }
            pos = contentEnd + next.length;
        }
    }

    /** A parameter of a header value: name=value or name="value"; null if absent. */
    static String param(String header, String name) {
        // Splits on every semicolon, including ones inside a quoted value. It strips the
        // surrounding quotes but does not undo backslash escapes. So a filename containing ';' or
        // an escaped quote comes out cut short or still escaped, unlike quoted-string parsing
        // under the MIME rules.
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
