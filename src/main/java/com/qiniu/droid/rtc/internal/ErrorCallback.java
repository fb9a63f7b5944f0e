/*
 * Single-method callback through which an RtcError is reported.
 */
package com.qiniu.droid.rtc.internal;

import androidx.annotation.NonNull;

public interface ErrorCallback {
    void onError(@NonNull RtcError error);
}
