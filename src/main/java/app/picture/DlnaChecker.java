package app.picture;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Whether a receiver still answers on its address: a TCP connect to its port.
 */
public class DlnaChecker {

    public static final int CONNECT_TIMEOUT = 3000;

    /** True when a TCP connection to ip:port opens within CONNECT_TIMEOUT ms; name is for the log only. */
    public static boolean checkAlive(String name, String ip, int port) {
        if (ip == null || ip.isEmpty() || port <= 0) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** One line per receiver (name, ip, port, online) after the connect type, for the log. */
    public static String formatInfos(int connectType, List<BrowserInfo> infos) {
        StringBuilder builder = new StringBuilder("connectType:").append(connectType);
        for (BrowserInfo info : infos) {
            builder.append("\r\nname:").append(info.getName()).append(" ip:").append(info.getIp())
                    .append(" port:").append(info.getPort()).append(" online:").append(info.online);
        }
        return builder.toString();
    }
}
