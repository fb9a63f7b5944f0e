// Stand-in for the casting SDK's play request (com.hpplay.sdk.source.api.LelinkPlayerInfo); members keep the SDK's own short names the callers use.
package com.hpplay.sdk.source.api;

import android.net.Uri;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayerInfo {
    /** Receiver to play on. */
    public LelinkServiceInfo a;
    /** Media address. */
    public String c;
    /** Local file of the media, for a local picture or video. */
    private String localPath;
    /** Start position, in seconds. */
    public int e;
    /** Media type: 101 audio, 102 video, 103 picture. */
    public int f;
    /** Content uri of the media, for a local picture or video. */
    private Uri localUri;

    public LelinkServiceInfo f0() {
        return a;
    }

    public String p0() {
        return c;
    }

    public void I0(String url) {
        c = url;
    }

    public String h0() {
        return localPath;
    }

    public void B0(String path) {
        localPath = path;
    }

    public int n0() {
        return e;
    }

    public void G0(int startPosition) {
        e = startPosition;
    }

    public int o0() {
        return f;
    }

    public Uri g0() {
        return localUri;
    }
}
