/*
 * Holds shared constants for upload states, media type codes and an item limit, plus a progress
 * callback.
 */
package app.common;

public interface UploadCodes {

    int STATE_PENDING = 3;
    int STATE_DONE = 4;

    int CODE_IMAGE = 30001;
    int CODE_VIDEO = 30002;
    int CODE_AUDIO = 30003;
    int CODE_FILE = 30004;
    int CODE_SUBMIT = 30005;
    int CODE_ORDER = 30008;

    int MAX_ITEMS = 100;

    void onProgress(int progress);
}
