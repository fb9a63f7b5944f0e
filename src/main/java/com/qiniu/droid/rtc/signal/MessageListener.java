/*
 * Receives a signal message, given its parsed type and JSON body.
 */
package com.qiniu.droid.rtc.signal;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface MessageListener {
    void onMessage(@NonNull SignalType type, JSONObject body);
}
