// Stand-in for the casting SDK's packet-cipher base (com.hpplay.sdk.source.protocol.encrypt.b, the SDK's own short name): tag and byte joining.
package com.hpplay.sdk.source.protocol.encrypt;

public class b {
    public final String tag;

    public b(String tag) {
        this.tag = tag;
    }

    /** The two arrays one after the other. */
    public static byte[] e(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
