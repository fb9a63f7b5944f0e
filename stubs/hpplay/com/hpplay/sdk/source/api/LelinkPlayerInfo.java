// Stand-in for the casting SDK's play request (com.hpplay.sdk.source.api.LelinkPlayerInfo); members under the names the casting code gives them (getUrl, getType, getStartPosition, getLocalPath, getLocalUri and their setters), the SDK's short name f0 for the receiver where no other is known.
package com.hpplay.sdk.source.api;

import android.content.Intent;
import android.net.Uri;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.HashMap;
import java.util.Map;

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

    public String getUrl() {
        return c;
    }

    public void setUrl(String url) {
        c = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    public int getStartPosition() {
        return e;
    }

    public void setStartPosition(int startPosition) {
        e = startPosition;
    }

    public int getType() {
        return f;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /** Play options by code (none is set by the app: every lookup gives null). */
    private final Map<Integer, Object> options = new HashMap<>();
    /** Screen mirroring: the MediaProjection result intent and the mirror settings (the app sets none). */
    private Intent intent;
    private Object mirrorConfig;
    private Object mirrorParams;
    private Object mirrorExtra;

    public Object getOption(int code) {
        return options.get(code);
    }

    public Intent getIntent() {
        return intent;
    }

    public Object getMirrorConfig() {
        return mirrorConfig;
    }

    public Object getMirrorParams() {
        return mirrorParams;
    }

    public Object getMirrorExtra() {
        return mirrorExtra;
    }
}
