/*
 * Wraps broadcast and activity-start calls so that no Exception or Error reaches the caller;
 * failures are only logged. sendBroadcastOrFallback retries a failed broadcast through
 * sendPrefixedBroadcast. That retry sends a new Intent carrying only the prefixed action string,
 * so the original intent's extras, component and flags are not resent.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.content.Intent;

import app.logging.Logger;

public class ComponentTrigger {

    public static final String TAG = "ComponentTrigger";

    // Fallback: broadcasts the intent's action prefixed with this package name.
    public static void sendPrefixedBroadcast(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            context.sendBroadcast(new Intent(context.getPackageName() + "." + action));
        } catch (Exception e) {
            Logger.warn(TAG, "cf 2 1");
        } catch (Throwable e) {
            Logger.warn(TAG, "cf 2 2");
        }
    }

    /**
     * A failed broadcast is retried once through the prefixed form. Exception and Throwable lead
     * to the same fallback and differ only in the log tag text.
     */
    public static void sendBroadcastOrFallback(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.warn(TAG, "cf 1 1");
            sendPrefixedBroadcast(context, intent);
        } catch (Throwable e) {
            Logger.warn(TAG, "cf 1 2");
            sendPrefixedBroadcast(context, intent);
        }
    }

    /**
     * Any failure to start the activity is swallowed. The caller gets no signal telling whether
     * the activity opened.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.warn(TAG, "cf 3 1");
        } catch (Throwable e) {
            Logger.warn(TAG, "cf 3 2");
        }
    }


}
