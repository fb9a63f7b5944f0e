// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory: makes stand-in connections, sources and tracks; no codecs, no devices.
package org.webrtc;

public class PeerConnectionFactory {
    private boolean disposed;

    public PeerConnectionFactory() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return disposed ? null : new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(false);
    }

    public VideoSource createVideoSource(VideoCapturer capturer, EglBase.Context sharedContext) {
        return new VideoSource(false);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    /** No audio processing runs in the stand-in, so there is nothing to dump; reports failure. */
    public boolean startAecDump(int fileDescriptor, int filesizeLimitBytes) {
        return false;
    }

    public void stopAecDump() {
    }

    public void dispose() {
        disposed = true;
    }
}
