/*
 * Builds small JSON fragments for WebRTC trace events and, when enabled, posts each event over
 * HTTPS on a background AsyncTask. Callers turn streams, tracks and session descriptions into JSON
 * text with the static helpers and pass that text to recordEvent, or pass plain text to
 * recordQuotedEvent; upload then wraps it in a TraceEvent. UploadTask derives a PCToken header
 * from the SHA-1 hex of the call id followed by the timestamp, and sends the event as a
 * one-element JSON array through openConnection. All JSON is assembled by string concatenation, so
 * any fragment handed in as args must already be a valid JSON value.
 */
package com.qiniu.droid.rtc.g;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

class TraceUploader {
    /**
     * Fixed at construction; when false, upload drops every event before any task or network work.
     */
    private boolean enabled;

    public TraceUploader(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Items are joined with commas inside brackets without being quoted, so callers pass ready
     * JSON values; for track "t1" and items "a" and "b" already in quotes, the result is
     * {"track":"t1","streams":["a","b"]}, and a null or empty list yields "streams":[].
     */
    public static String trackJson(String track, List<String> list) {
        StringBuilder builder = new StringBuilder("[");
        if (list != null) {
            boolean first = true;
            for (String item : list) {
                if (first) {
                    first = false;
                } else {
                    builder.append(",");
                }

                builder.append(item);
            }
        }
        builder.append("]");
        return "{\"track\":\"" + track + "\"," + "\"streams\":" + builder.toString() + "}";
    }

    /**
     * args is placed into the event JSON without quotes, so it must already be a JSON value, such
     * as the output of trackJson or sessionDescriptionJson.
     */
    public void recordEvent(String method, String id, long time, String args) {
        upload(new TraceEvent(method, id, time, args));
    }

    private static String sha1Digest(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = str.getBytes("UTF-8");
        md.update(bytes, 0, bytes.length);
        byte[] digest = md.digest();

        // A SHA-1 digest is 20 bytes, so the token is 40 lowercase hex characters.
        return toHex(digest);
    }

    private static URLConnection openConnection(String method, String urlStr, String pcToken, String contentType, String data) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(!method.equals("GET"));
        urlConnection.setRequestMethod(method);
        urlConnection.setRequestProperty("PCToken", pcToken);
        urlConnection.setRequestProperty("Content-Type", contentType);

        // getOutputStream opens the connection itself, so the body is written here and the later
        // connect call adds nothing further.
        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));
        writer.write(data);
        writer.flush();
        // Closing the writer flushes it and closes the streams beneath it, which finishes sending
        // the request body.
        writer.close();
        outputStream.close();
        urlConnection.connect();

        return urlConnection;
    }

    /**
     * The value is MediaStream.toString, quoted as a single JSON string.
     */
    public static String mediaStreamJson(MediaStream stream) {
        return "{" +
                "\"streams\":" +
                "\"" + stream.toString() + "\"" +
                "}";
    }

    /**
     * Carriage returns are dropped and each line feed becomes a literal backslash followed by n,
     * so the multi-line SDP fits inside one JSON string value.
     */
    public static String sessionDescriptionJson(SessionDescription sdp) {
        return "{" +
                "\"type\":" +
                "\"" + sdp.type.name() + "\"" +
                ",\"sdp\":" +
                "\"" + sdp.description.replace("\r", "").replace("\n", "\\n") + "\"" +
                "}";
    }

    public static String sha1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return sha1Digest(str);
    }

    public static URLConnection sendRequest(String method, String url, String pcToken, String contentType, String data) throws IOException {
        return openConnection(method, url, pcToken, contentType, data);
    }

    private void upload(final TraceEvent event) {
        // A disabled uploader returns here, so no task is created and no request is made.
        if (!this.enabled) {
            return;
        }

        UploadTask task = new UploadTask(event);
        // Each event gets its own AsyncTask; execute is called with no params, and doInBackground
        // does not read them.
        task.execute();
    }

    /**
     * The double quotes around args turn plain text into a JSON string value for the event.
     */
    public void recordQuotedEvent(String method, String id, long time, String args) {
        upload(new TraceEvent(method, id, time, "\"" + args + "\""));
    }

    /**
     * Each stream id is wrapped in quotes before the list goes to trackJson; a null array gives an
     * empty streams list.
     */
    public static String streamIdsJson(String track, MediaStream[] streams) {
        ArrayList<String> ids = new ArrayList<>();
        if (streams != null) {
            for (MediaStream stream : streams) {
                ids.add("\"" + stream.getId() + "\"");
            }
        }
        return trackJson(track, ids);
    }

    /**
     * Each byte emits its high nibble, then its low nibble, as a character from 0 to 9 or from a
     * to f. The inner loop runs exactly twice per byte: it continues when cnt is 0 and breaks when
     * cnt is 1. For the byte 0xA3 (-93), the high nibble 10 gives 'a' and the low nibble 3 gives
     * '3', producing "a3". Masking with 0x0F removes the sign bits that the int promotion adds.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            int hi = (b >>> 4) & 0x0F;
            int cnt = 0;
            while (true) {
                if ((0 <= hi) && (hi <= 9)) {
                    builder.append((char) (hi + 48));
                } else {
                    builder.append((char) (hi - 10 + 97));
                }

                hi = b & 0x0F;
                if (cnt++ >= 1) {
                    break;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Fields are set once in the constructor; the static getters give UploadTask the callId for
     * the URL and the callId and timestamp for the token.
     */
    public static class TraceEvent {
        private String methodName;
        private String callId;
        private long timestamp;
        private String args;

        public TraceEvent(String methodName, String callId, long timestamp, String args) {
            this.methodName = methodName;
            this.callId = callId;
            this.timestamp = timestamp;
            this.args = args;
        }

        /**
         * method and id are quoted, time is written as a bare number, and args is appended
         * unchanged; ("offer","pc1",1000,"{}") gives
         * {"method":"offer","id":"pc1","time":1000,"args":{}}.
         */
        public String toJson() {
            return "{" +
                    "\"method\":" +
                    "\"" + this.methodName + "\"" +
                    ",\"id\":" +
                    "\"" + this.callId + "\"" +
                    ",\"time\":" + this.timestamp +
                    ",\"args\":" +
                    this.args + "}";
        }

        /**
         * The upload body is always this one-element array.
         */
        public String toJsonArray() {
            return "[" + toJson() + "]";
        }

        public static long getTimestamp(TraceEvent event) {
            return event.timestamp;
        }

        public static String getCallId(TraceEvent event) {
            return event.callId;
        }
    }

    public static class UploadTask extends AsyncTask<String, Void, Void> {
        public TraceEvent event;

        public UploadTask(TraceEvent event) {
            this.event = event;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = "https://trace.rtc.example/v1/pctrace?pc=" + TraceEvent.getCallId(event);
            HttpURLConnection connection = null;
            try {
                // The hash input is the call id followed by the timestamp in decimal, so id "pc1"
                // at time 1000 hashes "pc11000".
                String token = sha1(TraceEvent.getCallId(event) + TraceEvent.getTimestamp(this.event));
                connection = (HttpURLConnection) TraceUploader.sendRequest("POST", url, token, "application/json", event.toJsonArray());
                // getResponseCode waits for the reply; only a status other than 200 is logged, and
                // nothing is retried.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    String msg = connection.getResponseMessage();
                    Logging.e("QosTraceUpload", "upload fail, code: " + status + ", response: " + msg);
                }
            } catch (Exception e) {
                // Any failure, including digest or network errors, is printed and swallowed, so
                // the background task always returns normally.
                e.printStackTrace();
            } finally {
                // The connection is released in every case once it has been obtained.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }
    }
}
