// Stand-in for the EglBaseHelper of Qiniu's bundled WebRTC build: hands out a plain EglBase stand-in.
package org.webrtc;

public class EglBaseHelper {
    public static EglBase create() {
        return EglBase.create();
    }
}
