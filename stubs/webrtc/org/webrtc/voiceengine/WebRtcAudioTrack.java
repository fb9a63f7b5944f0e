// Stand-in for WebRTC's org.webrtc.voiceengine.WebRtcAudioTrack: no audio is played; keeps the speaker mute flag.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {
    private static volatile boolean speakerMute = false;

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }
}
