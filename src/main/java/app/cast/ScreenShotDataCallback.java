/*
 * Handles the screenshot reply: it closes the screenshot connection first, then for type 1 saves
 * non-empty bytes to the owner's path and reports 300003, or reports 300004 for null or empty
 * data.
 */
package app.cast;

import app.callback2.NoOpResultCallback;
import app.picture.PictureUtil;

import app.logging.Logger;

public class ScreenShotDataCallback extends NoOpResultCallback {


    private final ScreenShotCallback owner;

    public ScreenShotDataCallback(ScreenShotCallback screenShotCallback) {
        owner = screenShotCallback;
    }

    @Override
    public void onData(int mime, byte[] data) {
        owner.player.screenShotSender.close();
        Logger.debug(ZenlerenPlayerControl.TAG, "data call back " + (data == null));
        // Replies of any other type are dropped without a callback.
        if (mime == 1) {
            if (data != null && data.length > 0) {
                PictureUtil.saveBytesToFile(data, owner.path);
                if (owner.player.callback != null) {
                    owner.player.callback.onInfo(300002, 300003);
                }
            } else {
                if (owner.player.callback != null) {
                    owner.player.callback.onInfo(300002, 300004);
                }
            }
        }
    }
}
