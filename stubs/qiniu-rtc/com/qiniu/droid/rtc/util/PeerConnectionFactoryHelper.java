// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): makes the engine's one PeerConnectionFactory.
package com.qiniu.droid.rtc.util;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCSetting;

import org.webrtc.PeerConnectionFactory;

public class PeerConnectionFactoryHelper {
    private static PeerConnectionFactory factory;

    public static synchronized PeerConnectionFactory createFactory(Context context, QNRTCSetting setting) {
        if (factory == null) {
            factory = new PeerConnectionFactory();
        }
        return factory;
    }

    public static synchronized void release() {
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }
}
