/*
 * Receives an RPC outcome: its type, an error, and the reply body, null on timeout.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.internal.RtcError;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(@NonNull SignalType type, @NonNull RtcError error, JSONObject body);
}
