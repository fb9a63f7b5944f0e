// Stand-in for a TV on the network (not a library): a plain DLNA media renderer on 127.0.0.1 that answers searches and keeps a play state.
package standin.castreceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A media renderer as a TV offers it: answers SSDP searches (sent to its own address, unicast) with
 * the address of its description, serves that description and takes the AVTransport actions
 * (SetAVTransportURI, Play, Pause, Seek, Stop, GetTransportInfo, GetPositionInfo, GetMediaInfo) and
 * RenderingControl volume actions. It decodes no media: the position runs on the clock while
 * playing, up to the duration the sender's DIDL metadata gives, and then the state is STOPPED.
 * Every action received is recorded for tests.
 */
public class CastReceiver {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    public final String friendlyName;
    public final String udn = "uuid:" + UUID.randomUUID();
    public final List<String> actions = new CopyOnWriteArrayList<>();

    private DatagramSocket ssdp;
    private ServerSocket http;
    private volatile boolean running;

    private String uri = "";
    private String state = "NO_MEDIA_PRESENT";
    private long durationMs;
    private long positionMs;
    private long playingSince;
    private int volume = 50;

    public CastReceiver(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** Starts both servers on 127.0.0.1 on free ports. */
    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(0, 50, loopback);
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        running = true;
        Thread ssdpThread = new Thread(this::answerSearches, "CastReceiver-ssdp");
        ssdpThread.setDaemon(true);
        ssdpThread.start();
        Thread httpThread = new Thread(this::serveHttp, "CastReceiver-http");
        httpThread.setDaemon(true);
        httpThread.start();
    }

    public synchronized void stop() {
        running = false;
        if (ssdp != null) {
            ssdp.close();
        }
        try {
            if (http != null) {
                http.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Address searches must be sent to. */
    public InetSocketAddress getSearchAddress() {
        return (InetSocketAddress) ssdp.getLocalSocketAddress();
    }

    public String getLocation() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/description.xml";
    }

    public synchronized String getState() {
        update();
        return state;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized long getPositionMs() {
        update();
        return positionMs;
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            if (!request.startsWith("M-SEARCH")) {
                continue;
            }
            String st = header(request, "ST");
            // Only these three search targets get a reply, and it is sent at once. A UPnP device
            // also answers searches for its uuid and its service types, and spreads its replies
            // over a random delay of up to the search's MX seconds.
            if (st == null || !(st.equals("ssdp:all") || st.equals(DEVICE_TYPE) || st.equals("upnp:rootdevice"))) {
                continue;
            }
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + getLocation() + "\r\n"
                    + "SERVER: standin/1.0 UPnP/1.0 CastReceiver/1.0\r\n"
                    + "ST: " + st + "\r\n"
                    + "USN: " + udn + "::" + st + "\r\n\r\n";
            byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
            try {
                ssdp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private void serveHttp() {
        while (running) {
            try (Socket socket = http.accept()) {
                handle(socket);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String head = readHead(in);
        if (head == null) {
            return;
        }
        String requestLine = head.substring(0, head.indexOf("\r\n") < 0 ? head.length() : head.indexOf("\r\n"));
        String length = header(head, "Content-Length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        int read = 0;
        while (read < body.length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        OutputStream out = socket.getOutputStream();
        if (requestLine.startsWith("GET /description.xml")) {
            respond(out, 200, description());
        } else if (requestLine.startsWith("POST ")) {
            String soapAction = header(head, "SOAPACTION");
            String action = soapAction == null ? "" : soapAction.replace("\"", "");
            action = action.substring(action.indexOf('#') + 1);
            String result = act(action, new String(body, StandardCharsets.UTF_8));
            if (result == null) {
                respond(out, 500, fault());
            } else {
                respond(out, 200, envelope("<u:" + action + "Response xmlns:u=\"" + serviceOf(action) + "\">"
                        + result + "</u:" + action + "Response>"));
            }
        } else {
            respond(out, 404, "");
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                return new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void respond(OutputStream out, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Internal Server Error") + "\r\n"
                + "Content-Type: text/xml; charset=\"utf-8\"\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private String description() {
        return "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType>"
                + "<friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>standin</manufacturer>"
                + "<modelName>CastReceiver</modelName>"
                + "<UDN>" + udn + "</UDN>"
                + "<serviceList>"
                + "<service><serviceType>" + AV_TRANSPORT + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<SCPDURL>/AVTransport/scpd.xml</SCPDURL><controlURL>/AVTransport/control</controlURL>"
                + "<eventSubURL>/AVTransport/event</eventSubURL></service>"
                + "<service><serviceType>" + RENDERING_CONTROL + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId>"
                + "<SCPDURL>/RenderingControl/scpd.xml</SCPDURL><controlURL>/RenderingControl/control</controlURL>"
                + "<eventSubURL>/RenderingControl/event</eventSubURL></service>"
                + "</serviceList>"
                + "</device></root>";
    }

    private static String serviceOf(String action) {
        return action.contains("Volume") || action.contains("Mute") ? RENDERING_CONTROL : AV_TRANSPORT;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + body + "</s:Body></s:Envelope>";
    }

    /**
     * Every failure, an unknown action included, gets code 701. UPnP uses 401 for an invalid
     * action and 402 for invalid arguments.
     */
    private static String fault() {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>"
                + "<errorDescription>Transition not available</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Result arguments of an action, or null for a fault. */
    private synchronized String act(String action, String body) {
        actions.add(action);
        update();
        switch (action) {
            case "SetAVTransportURI": {
                String next = arg(body, "CurrentURI");
                if (next == null || next.isEmpty()) {
                    return null;
                }
                uri = next;
                String meta = arg(body, "CurrentURIMetaData");
                durationMs = meta == null ? 0 : durationOf(meta);
                positionMs = 0;
                state = "STOPPED";
                return "";
            }
            case "Play":
                if (uri.isEmpty()) {
                    return null;
                }
                if (!state.equals("PLAYING")) {
                    state = "PLAYING";
                    playingSince = System.currentTimeMillis();
                }
                return "";
            case "Pause":
                if (!state.equals("PLAYING")) {
                    return null;
                }
                state = "PAUSED_PLAYBACK";
                return "";
            case "Stop":
                if (uri.isEmpty()) {
                    return null;
                }
                state = "STOPPED";
                positionMs = 0;
                return "";
            case "Seek": {
                // Unit is ignored and Target is always read as h:mm:ss, so a seek by track number
                // such as Target 1 parses to -1 and faults.
                String target = arg(body, "Target");
                long to = target == null ? -1 : parseTime(target);
                if (uri.isEmpty() || to < 0 || (durationMs > 0 && to > durationMs)) {
                    return null;
                }
                positionMs = to;
                playingSince = System.currentTimeMillis();
                return "";
            }
            case "GetTransportInfo":
                return "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            case "GetPositionInfo":
                return "<Track>" + (uri.isEmpty() ? 0 : 1) + "</Track>"
                        + "<TrackDuration>" + formatTime(durationMs) + "</TrackDuration>"
                        + "<TrackMetaData></TrackMetaData><TrackURI>" + escape(uri) + "</TrackURI>"
                        + "<RelTime>" + formatTime(positionMs) + "</RelTime><AbsTime>" + formatTime(positionMs) + "</AbsTime>"
                        + "<RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
            case "GetMediaInfo":
                return "<NrTracks>" + (uri.isEmpty() ? 0 : 1) + "</NrTracks>"
                        + "<MediaDuration>" + formatTime(durationMs) + "</MediaDuration>"
                        + "<CurrentURI>" + escape(uri) + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>"
                        + "<NextURI></NextURI><NextURIMetaData></NextURIMetaData>"
                        + "<PlayMedium>NETWORK</PlayMedium><RecordMedium>NOT_IMPLEMENTED</RecordMedium>"
                        + "<WriteStatus>NOT_IMPLEMENTED</WriteStatus>";
            case "GetVolume":
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            case "SetVolume": {
                String v = arg(body, "DesiredVolume");
                try {
                    int next = Integer.parseInt(v);
                    if (next < 0 || next > 100) {
                        return null;
                    }
                    volume = next;
                    return "";
                } catch (Exception e) {
                    return null;
                }
            }
            case "GetMute":
                // Mute is always reported off, and SetMute falls to the default fault, where a
                // real renderer keeps and reports a mute state.
                return "<CurrentMute>0</CurrentMute>";
            default:
                return null;
        }
    }

    /** Moves the position on by the time spent playing; at the end of known media the state is STOPPED. */
    private void update() {
        if (state.equals("PLAYING")) {
            long now = System.currentTimeMillis();
            positionMs += now - playingSince;
            playingSince = now;
            if (durationMs > 0 && positionMs >= durationMs) {
                positionMs = 0;
                state = "STOPPED";
            }
        }
    }

    private static long durationOf(String didl) {
        Matcher m = Pattern.compile("duration=\"([0-9:.]+)\"").matcher(didl);
        return m.find() ? Math.max(0, parseTime(m.group(1))) : 0;
    }

    /** h:mm:ss[.fff] to ms, -1 when not a time. */
    static long parseTime(String time) {
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
