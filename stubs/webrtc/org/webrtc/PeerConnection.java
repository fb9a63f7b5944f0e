// Stand-in for WebRTC's org.webrtc.PeerConnection: makes offers/answers as plain-text SDP naming the tracks and reports the remote tracks; no media, no ICE.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum KeyType { RSA, ECDSA }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = new ArrayList<>();
            this.urls.add(uri);
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<MediaStream> remoteStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        if (closed || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /**
     * The constraints are ignored here and the offer or answer is built only from the local
     * streams, whereas the library applies constraints such as whether to offer to receive audio
     * or video.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        createDescription(sdpObserver, SessionDescription.Type.OFFER);
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        createDescription(sdpObserver, SessionDescription.Type.ANSWER);
    }

    private void createDescription(final SdpObserver sdpObserver, final SessionDescription.Type type) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    sdpObserver.onCreateFailure("PeerConnection is closed");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(type, describeLocalTracks()));
            }
        });
    }

    /** The SDP is plain text: one m= section per kind and one a=msid line per local track. */
    private String describeLocalTracks() {
        StringBuilder audio = new StringBuilder();
        StringBuilder video = new StringBuilder();
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                audio.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                video.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        return "v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n" + audio
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 H264/90000\r\n" + video;
    }

    /**
     * Any description is taken without parsing it or checking its type, and the signaling state
     * depends only on whether a remote description is set; the library rejects a malformed SDP
     * through onSetFailure.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                localDescription = sdp;
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(remoteDescription == null
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                connectIfNegotiated();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (sdp == null || sdp.description == null) {
                    sdpObserver.onSetFailure("SessionDescription is NULL.");
                    return;
                }
                remoteDescription = sdp;
                observer.onSignalingChange(localDescription == null
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                reportRemoteTracks(sdp.description);
                sdpObserver.onSetSuccess();
                connectIfNegotiated();
            }
        });
    }

    /** Reads the a=msid lines of the remote SDP and reports each new remote stream with its tracks. */
    private void reportRemoteTracks(String description) {
        String kind = null;
        List<MediaStream> found = new ArrayList<>();
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.startsWith("a=msid:") && kind != null) {
                String[] parts = line.substring("a=msid:".length()).trim().split(" ");
                if (parts.length < 2) {
                    continue;
                }
                MediaStream stream = findStream(found, parts[0]);
                if (stream == null) {
                    stream = findStream(remoteStreams, parts[0]) != null ? null : new MediaStream(parts[0]);
                    if (stream == null) {
                        continue;
                    }
                    found.add(stream);
                }
                if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)) {
                    stream.addTrack(new AudioTrack(parts[1]));
                } else if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind)) {
                    stream.addTrack(new VideoTrack(parts[1]));
                }
            }
        }
        for (MediaStream stream : found) {
            remoteStreams.add(stream);
            observer.onAddStream(stream);
            List<MediaStreamTrack> tracks = new ArrayList<>();
            tracks.addAll(stream.audioTracks);
            tracks.addAll(stream.videoTracks);
            for (MediaStreamTrack track : tracks) {
                RtpReceiver receiver = new RtpReceiver(track);
                observer.onAddTrack(receiver, new MediaStream[]{stream});
                observer.onTrack(new RtpTransceiver(receiver));
            }
        }
    }

    private static MediaStream findStream(List<MediaStream> streams, String id) {
        for (MediaStream stream : streams) {
            if (stream.getId().equals(id)) {
                return stream;
            }
        }
        return null;
    }

    /**
     * Once both descriptions are set, the gathering and connection states step straight to
     * COMPLETE and CONNECTED on the signaling thread with no candidates, so onIceCandidate is
     * never called; the library gathers candidates and connects over the network.
     */
    private void connectIfNegotiated() {
        if (localDescription != null && remoteDescription != null && iceState == IceConnectionState.NEW) {
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            setIceState(IceConnectionState.CHECKING);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            setIceState(IceConnectionState.CONNECTED);
        }
    }

    private void setIceState(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    /**
     * The candidate is neither parsed nor applied; only null or a closed connection is refused,
     * while the library adds the candidate to the ICE transport.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed && candidate != null;
    }

    /**
     * The observer is given an empty report array, unlike the library, which reports measured
     * statistics.
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(new StatsReport[0]);
            }
        });
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        signalingThread.execute(new Runnable() {
            @Override
            public void run() {
                if (iceState != IceConnectionState.NEW) {
                    setIceState(IceConnectionState.CLOSED);
                }
            }
        });
    }

    public void dispose() {
        close();
        localStreams.clear();
        remoteStreams.clear();
        signalingThread.shutdown();
    }
}
