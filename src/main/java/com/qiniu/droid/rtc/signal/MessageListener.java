package com.qiniu.droid.rtc.signal;

import h.i0_2;

import org.json.JSONObject;

/**
 * Gets signals of its registered types that do not answer a pending RPC.
 */
public interface MessageListener {
    void onMessage(@i0_2 SignalType type, JSONObject body);
}
