// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): one HTTP request over HttpURLConnection.
package com.qiniu.droid.rtc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.webrtc.Logging;

public class HttpRequest {
    private final String method;
    private final String url;
    private final String data;
    private String contentType = "application/json";

    public HttpRequest(String method, String url, String data) {
        this.method = method;
        this.url = url;
        this.data = data;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Sends the request (gzipping the body when asked) and returns the response body, or null on failure. */
    public String execute(boolean gzip) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", contentType);
            if (data != null) {
                connection.setDoOutput(true);
                byte[] body = data.getBytes(StandardCharsets.UTF_8);
                if (gzip) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream out = new GZIPOutputStream(zipped);
                    out.write(body);
                    out.close();
                    body = zipped.toByteArray();
                }
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            Logging.e("HttpRequest", method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
