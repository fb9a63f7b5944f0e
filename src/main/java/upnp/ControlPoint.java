package upnp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.logging.Logger;
import event.DeviceEventListener;
import ssdp.UpnpPacket;

/**
 * UPnP control point: sends SSDP searches for media renderers, reads the description of each
 * device that answers and tells the listeners about devices not seen before.
 */
public class ControlPoint {
    public static final String TAG = "ControlPoint";
    public static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /** Where searches go: the SSDP multicast group, or one device's address for a unicast search. */
    public static InetSocketAddress searchAddress = new InetSocketAddress("239.255.255.250", 1900);

    public final Context context;
    private final List<DeviceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, RenderDevice> devices = new ConcurrentHashMap<>();
    private DatagramSocket socket;
    private Thread receiver;

    public ControlPoint(Context context) {
        this.context = context;
    }

    public void addDeviceListener(DeviceEventListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceListener(DeviceEventListener listener) {
        listeners.remove(listener);
    }

    /** Opens the search socket, starts reading answers and sends a first search. */
    public synchronized boolean startSearch() {
        try {
            if (socket == null) {
                final DatagramSocket s = new DatagramSocket();
                socket = s;
                receiver = new Thread(() -> receive(s), TAG);
                receiver.setDaemon(true);
                receiver.start();
            }
            return search();
        } catch (IOException e) {
            Logger.errorThrowable(TAG, e);
            return false;
        }
    }

    /** Sends one search; false when no search socket is open or the send fails. */
    public synchronized boolean search() {
        if (socket == null) {
            return false;
        }
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: " + SEARCH_TARGET + "\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, searchAddress));
            return true;
        } catch (IOException e) {
            Logger.errorThrowable(TAG, e);
            return false;
        }
    }

    /** Closes the search socket; devices found so far stay known. */
    public synchronized void stopSearch() {
        if (socket != null) {
            socket.close();
            socket = null;
            receiver = null;
        }
    }

    /** Stops searching and forgets devices and listeners. */
    public synchronized void destroy() {
        stopSearch();
        devices.clear();
        listeners.clear();
    }

    private void receive(DatagramSocket s) {
        byte[] buffer = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                return;
            }
            UpnpPacket answer = new UpnpPacket(Arrays.copyOf(packet.getData(), packet.getLength()));
            String location = answer.getHeader("LOCATION");
            if (location == null || devices.containsKey(location)) {
                continue;
            }
            try {
                RenderDevice device = RenderDevice.load(location, answer);
                if (devices.putIfAbsent(location, device) == null) {
                    for (DeviceEventListener listener : listeners) {
                        listener.onDeviceAdded(device);
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, "description of " + location + " unreadable: " + e);
            }
        }
    }
}
