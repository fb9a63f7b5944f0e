// Stand-in for Umeng push (SDK not served by any registry): no push channel exists. A clicked push is this screen
// started with the message in its "body" extra; the screen hands that intent to onMessage, as the SDK does.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("body")) {
            onMessage(getIntent());
        }
    }

    /**
     * Receives a clicked push message (its payload in the "body" extra). Subclasses override it.
     */
    public void onMessage(Intent intent) {
    }
}
