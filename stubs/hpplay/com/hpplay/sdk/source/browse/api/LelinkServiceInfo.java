// Stand-in for the casting SDK's receiver description (com.hpplay.sdk.source.browse.api.LelinkServiceInfo); members keep the SDK's own short names the callers use, browse results are BrowserInfo (the SDK's browse.b.b).
package com.hpplay.sdk.source.browse.api;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.util.HashMap;
import java.util.Map;

public class LelinkServiceInfo {
    private String name;
    private String ip;
    private int port;
    private String uid;
    private boolean online;
    private String cuid;
    private final Map<Integer, BrowserInfo> browserInfos = new HashMap<>();

    public LelinkServiceInfo() {
    }

    /** A receiver as one browse protocol ({@code type}) found it. */
    public LelinkServiceInfo(int type, BrowserInfo info) {
        name = info.name;
        ip = info.ip;
        port = info.port;
        online = info.online;
        browserInfos.put(type, info);
    }

    /** Receiver name. */
    public String M() {
        return name;
    }

    public void o0(String name) {
        this.name = name;
    }

    /** Receiver address. */
    public String C() {
        return ip;
    }

    public void m0(String ip) {
        this.ip = ip;
    }

    /** Receiver port. */
    public int W() {
        return port;
    }

    public void q0(int port) {
        this.port = port;
    }

    /** Receiver id. */
    public String G() {
        return uid;
    }

    public void n0(String uid) {
        this.uid = uid;
    }

    /** Whether the receiver answered the last browse. */
    public boolean h0() {
        return online;
    }

    public void l0(boolean online) {
        this.online = online;
    }

    /** Cloud id of the receiver. */
    public String e0() {
        return cuid;
    }

    public void r0(String cuid) {
        this.cuid = cuid;
    }

    /** What each browse protocol found of this receiver, by protocol type. */
    public Map<Integer, BrowserInfo> s() {
        return browserInfos;
    }

    public void t0(int type, BrowserInfo info) {
        browserInfos.put(type, info);
    }
}
