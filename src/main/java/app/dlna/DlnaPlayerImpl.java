/*
 * Drives a media renderer over UPnP SOAP. Each query or command builds its arguments, and
 * transport or rendering hands them to invoke, which posts one envelope to the matching service's
 * control URL and returns the reply text. The getters then pull a single element out of that text
 * with value and turn times into milliseconds with toMillis. Any failure along the way comes back
 * as null, -1 or false, never as an exception.
 */
package app.dlna;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.logging.Logger;
import callback.DlnaCallback;
import upnp.DeviceService;
import upnp.RenderDevice;

/**
 * Renderer control by UPnP SOAP actions on the device's AVTransport and RenderingControl services.
 */
public class DlnaPlayerImpl implements RendererControl {
    public static final String TAG = "DlnaPlayerImpl";

    public final Context context;
    /**
     * A copy-on-write list, so a listener added or removed while another thread iterates over the
     * list causes no ConcurrentModificationException.
     */
    private final List<DlnaCallback> listeners = new CopyOnWriteArrayList<>();

    public DlnaPlayerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(DlnaCallback l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(DlnaCallback l) {
        listeners.remove(l);
    }

    @Override
    public void close() {
        listeners.clear();
    }

    /** Track duration in seconds, -1 when unknown. */
    @Override
    public int getDuration(RenderDevice d) {
        String out = transport(d, ActionNames.GET_POSITION_INFO, "");
        // A null reply and a time that does not parse both end as -1. For example, TrackDuration
        // "0:03:25" gives 205000 ms, which is 205 seconds.
        long ms = out == null ? -1 : toMillis(value(out, "TrackDuration"));
        return ms < 0 ? -1 : (int) (ms / 1000);
    }

    /** Media duration as the renderer writes it (H:MM:SS), null on failure. */
    @Override
    public String getMediaInfo(RenderDevice d) {
        String out = transport(d, ActionNames.GET_MEDIA_INFO, "");
        return out == null ? null : value(out, "MediaDuration");
    }

    @Override
    public String getMediaUri(RenderDevice d) {
        String out = transport(d, ActionNames.GET_MEDIA_INFO, "");
        return out == null ? null : value(out, "CurrentURI");
    }

    /** "position" and "duration" of the current track in ms, null on failure. */
    @Override
    public HashMap<String, Long> getPositionInfo(RenderDevice d) {
        String out = transport(d, ActionNames.GET_POSITION_INFO, "");
        if (out == null) {
            return null;
        }
        HashMap<String, Long> info = new HashMap<>();
        // Math.max turns an unknown time (-1) into 0, so the map never holds -1 and callers cannot
        // tell an unknown time from zero.
        info.put("position", Math.max(0, toMillis(value(out, "RelTime"))));
        info.put("duration", Math.max(0, toMillis(value(out, "TrackDuration"))));
        return info;
    }

    /** Position in seconds, -1 when unknown. */
    @Override
    public int getPosition(RenderDevice d) {
        String out = transport(d, ActionNames.GET_POSITION_INFO, "");
        long ms = out == null ? -1 : toMillis(value(out, "RelTime"));
        return ms < 0 ? -1 : (int) (ms / 1000);
    }

    @Override
    public String getTransportState(RenderDevice d) {
        String out = transport(d, ActionNames.GET_TRANSPORT_INFO, "");
        return out == null ? null : value(out, "CurrentTransportState");
    }

    /** The renderer's volume range is not read from its service description: -1, unknown. */
    @Override
    public int getMaxVolume(RenderDevice d) {
        return -1;
    }

    @Override
    public int getVolume(RenderDevice d) {
        String out = rendering(d, ActionNames.GET_VOLUME, "<Channel>Master</Channel>");
        try {
            // A missing CurrentVolume element makes value return null, and Integer.parseInt then
            // throws NumberFormatException, so that case also gives -1.
            return out == null ? -1 : Integer.parseInt(value(out, "CurrentVolume"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String getMute(RenderDevice d) {
        String out = rendering(d, ActionNames.GET_MUTE, "<Channel>Master</Channel>");
        return out == null ? null : value(out, "CurrentMute");
    }

    @Override
    public boolean isMuted(RenderDevice d) {
        String mute = getMute(d);
        // The renderer may write the flag as "1" or "true". A null reply counts as not muted.
        return "1".equals(mute) || "true".equalsIgnoreCase(mute);
    }

    @Override
    public boolean pause(RenderDevice d) {
        return transport(d, ActionNames.PAUSE, "") != null;
    }

    @Override
    public boolean play(RenderDevice d) {
        // Speed 1 asks for playback at normal rate.
        return transport(d, ActionNames.PLAY, "<Speed>1</Speed>") != null;
    }

    @Override
    public boolean seek(RenderDevice d, String unit, String target) {
        // Both values are escaped because they go into the XML as text. A typical pair is unit
        // REL_TIME with target "0:01:30".
        return transport(d, ActionNames.SEEK, "<Unit>" + escape(unit) + "</Unit><Target>" + escape(target) + "</Target>") != null;
    }

    @Override
    public boolean setMediaUri(RenderDevice d, String uri, String metaData) {
        return transport(d, ActionNames.SET_AV_TRANSPORT_URI, "<CurrentURI>" + escape(uri) + "</CurrentURI>"
                + "<CurrentURIMetaData>" + escape(metaData) + "</CurrentURIMetaData>") != null;
    }

    @Override
    public boolean setNextMediaUri(RenderDevice d, String s) {
        // Passes the action name as a literal string and sends empty metadata for the next track.
        return transport(d, "SetNextAVTransportURI", "<NextURI>" + escape(s) + "</NextURI><NextURIMetaData></NextURIMetaData>") != null;
    }

    @Override
    public boolean setVolume(RenderDevice d, int v) {
        return rendering(d, ActionNames.SET_VOLUME, "<Channel>Master</Channel><DesiredVolume>" + v + "</DesiredVolume>") != null;
    }

    @Override
    public boolean stop(RenderDevice d) {
        return transport(d, ActionNames.STOP, "") != null;
    }

    private String transport(RenderDevice d, String action, String args) {
        return invoke(d, ServiceTypes.AV_TRANSPORT_URN, action, args);
    }

    private String rendering(RenderDevice d, String action, String args) {
        return invoke(d, ServiceTypes.RENDERING_CONTROL_URN, action, args);
    }

    /** Posts the action; the response body, or null when the device lacks the service or answers a fault. */
    private String invoke(RenderDevice d, String serviceType, String action, String args) {
        // A null device is handled the same way as a device that lacks the service.
        DeviceService service = d == null ? null : d.getService(serviceType);
        if (service == null || service.getControlUrl() == null) {
            Logger.w(TAG, action + ": no " + serviceType);
            return null;
        }
        // InstanceID 0 always comes first and args is appended unchanged, so callers must escape
        // any values they put into args.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + serviceType + "\"><InstanceID>0</InstanceID>" + args
                + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(service.getControlUrl()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The header value is the quoted service type and action joined by '#'.
            connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode needs the exact byte count, so the body is encoded to UTF-8 first
            // and its array length is used, not the string length.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            // Any status other than 200 (renderers usually answer a SOAP fault with 500) gives
            // null, so the caller sees a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, action + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream, so the loop stops there.
                while ((n = in.read(buffer)) > 0) {
                    result.write(buffer, 0, n);
                }
                return result.toString("UTF-8");
            }
        } catch (Exception e) {
            Logger.w(TAG, action + " failed: " + e);
            return null;
        } finally {
            // The finally block runs on the success, error-status and exception paths alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String value(String xml, String name) {
        // The tag may carry a namespace prefix and attributes. The lazy group with DOTALL takes
        // the first element's body, even when it spans lines. For example,
        // "<u:CurrentVolume>12</u:CurrentVolume>" yields "12". The name goes into the pattern as a
        // regex fragment.
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    /** H:MM:SS[.fff] to ms; -1 when it is no time (e.g. NOT_IMPLEMENTED). */
    private static long toMillis(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            // "1:02:03.5" gives (3600 + 120 + 3.5) × 1000 = 3723500 ms. The cast to long drops any
            // fraction of a millisecond.
            return (long) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String escape(String s) {
        // "&" is escaped first so the entities added after it are not escaped again. A null value
        // becomes an empty element.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
