// Stand-in for the Sina Weibo SDK (not served by any registry): no Weibo client is installed, so nothing is shared.
package com.sina.weibo.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String TAG = "WbShareHandler";

    private final Context mContext;
    private int mProgressColor;

    public WbShareHandler(Context context) {
        mContext = context;
    }

    /**
     * @return false: the Weibo client is not installed
     */
    public boolean registerApp() {
        return false;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
    }

    /** Nothing is sent: the Weibo client is not installed. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Log.w(TAG, "Weibo is not installed; message not shared");
    }

    /** Any result that comes back reports the share as failed (it was never sent). */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent != null && callback != null) {
            callback.onWbShareFail();
        }
    }
}
