// Stand-in for the QQ open SDK (not served by any registry): QQ is not installed, so every share reports an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    /** Error code reported when the QQ client is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        com.tencent.open.utils.Global.setContext(context == null ? null : context.getApplicationContext());
        return new Tencent(appId);
    }

    /** Nothing is shared: the listener hears that QQ is not installed. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
