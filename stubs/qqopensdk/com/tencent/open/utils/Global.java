// Stand-in for the QQ open SDK (not served by any registry): the application context the SDK keeps once an instance is made.
package com.tencent.open.utils;

import android.content.Context;

public final class Global {

    private static Context sContext;

    private Global() {
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
