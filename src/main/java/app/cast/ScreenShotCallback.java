/*
 * Continues a screenshot started by ZenlerenPlayerControl.requestScreenShot: once the connect
 * listener reports success, it sends a bodiless screenshot request on the player's
 * screenShotSender, and ScreenShotDataCallback later reads the player and path from this object to
 * save the image.
 */
package app.cast;

import android.text.TextUtils;

import app.callback2.ConnectionManager;
import app.callback2.DlnaMetaData;

import app.logging.Logger;

public class ScreenShotCallback implements ConnectionManager.ConnectListener {
    final String path;
    final ZenlerenPlayerControl player;

    @Override
    public void onResult(String result) {
        Logger.debug(ZenlerenPlayerControl.TAG, "connect successful ");
        if (TextUtils.equals(result, "success")) {
            DlnaMetaData builder = new DlnaMetaData();
            byte[] body = builder.screenshot().contentLength("0").userAgent("HappyCast3,1").sessionId(player.sessionId).buildBytes(true);
            player.screenShotSender.send(new ScreenShotDataCallback(this), body);
        } else {
            // Any result other than success reports info 300002 with 300004 through the player
            // callback, if one is set.
            if (player.callback != null) {
                player.callback.onInfo(300002, 300004);
            }
            Logger.debug(ZenlerenPlayerControl.TAG, "connect failed ");
        }
    }

    public ScreenShotCallback(ZenlerenPlayerControl zenlerenPlayerControl, String path) {
        player = zenlerenPlayerControl;
        this.path = path;
    }
}
