// Stand-in for the casting SDK's browse result (com.hpplay.sdk.source.browse.info.BrowserInfo): what one browse protocol found of a receiver.
package com.hpplay.sdk.source.browse.info;

import java.util.HashMap;
import java.util.Map;

public class BrowserInfo {
    /** Browse protocol that found the receiver: 1 Lelink, 3 DLNA. */
    public final int type;
    public final int version;
    public String name;
    public String alias;
    public String ip;
    public int port;
    public boolean online;
    /** Answered the last reachability check. */
    public boolean alive;
    /** How the receiver is joined: 0 over the network, 1 over USB. */
    public int connectType;
    /** Found through the Lelink service description rather than plain DLNA. */
    public boolean zenleren;
    /** Protocol fields of the receiver (e.g. "dlna_location", "lelinkport"). */
    public Map<String, String> extras = new HashMap<>();

    public BrowserInfo(int type, int version) {
        this.type = type;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }
}
