// Stand-in for Umeng push (SDK not served by any registry): no push channel exists, so onMessage is never called.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives a clicked push message (its payload in the "body" extra). Subclasses override it.
     */
    public void onMessage(Intent intent) {
    }
}
