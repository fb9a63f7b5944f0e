package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.internal.RtcError;

import h.i0_2;

import org.json.JSONObject;

/**
 * On timeout, error has code 20102 and body is null.
 */
public interface ResponseCallback {
    void onResponse(@i0_2 SignalType type, @i0_2 RtcError error, JSONObject body);
}
