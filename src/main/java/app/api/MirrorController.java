package app.api;

import android.content.Intent;

import com.hpplay.sdk.source.bean.MirrorInfoBean;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import cast.PlayerCallback;

/**
 * The casting SDK's screen-mirror part as the players drive it: capture the screen from the
 * MediaProjection intent and stream it to the receiver. It is an optional part with no
 * implementation in the app, so the players' mirrorController stays null and mirroring does not start.
 */
public interface MirrorController {
    void setPlayerCallback(PlayerCallback callback);

    void setMirrorConfig(Object config);

    void setMirrorParams(Object params);

    void startScreenMirror(Intent intent, BrowserInfo browser, MirrorInfoBean info);

    /** Hands the receiver's data event (event 1048672) to the mirror stream. */
    void sendData(int what, int arg1, int arg2, byte[] data, int arg3, int arg4);

    void resumeMirror();
}
