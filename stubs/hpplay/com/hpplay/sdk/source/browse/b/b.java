// Stand-in for the casting SDK's per-protocol browse result (com.hpplay.sdk.source.browse.b.b, the SDK's own short name); members keep the short names the callers use.
package com.hpplay.sdk.source.browse.b;

import java.util.HashMap;
import java.util.Map;

public class b {
    /** Browse protocol that found the receiver (1 Lelink, 3 DLNA...). */
    public final int type;
    public final int version;
    /** Receiver address. */
    public String c;
    /** Receiver port. */
    public int f;
    /** Protocol fields of the receiver (e.g. "lelinkport", "dlna_location"). */
    public Map<String, String> i = new HashMap<>();

    public b(int type, int version) {
        this.type = type;
        this.version = version;
    }

    public int V() {
        return type;
    }

    public String G() {
        return c;
    }

    public Map<String, String> d0() {
        return i;
    }
}
