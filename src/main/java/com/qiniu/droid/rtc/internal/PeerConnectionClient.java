/*
 * Builds a short-lived peer connection only to produce an SDP offer that asks to receive audio and
 * video. The offer goes to the SdpListener, or an error with code 20300 does. createOffer
 * configures and creates the connection and requests the offer. The reply arrives asynchronously
 * through the SdpObserver methods. onCreateSuccess and onCreateFailure both dispose the
 * connection, so none outlives a single offer. The PeerConnection.Observer methods are left empty.
 * release drops the listener and factory, and createOffer needs the factory, so it must not run
 * after release.
 */
package com.qiniu.droid.rtc.internal;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerConnectionClient implements PeerConnection.Observer, SdpObserver {

    private PeerConnection peerConnection;

    private SdpListener listener;

    private PeerConnectionFactory factory;

    /**
     * Receives either the created offer through onDescription or a failure through the inherited
     * onError.
     */
    public interface SdpListener extends ErrorCallback {
        void onDescription(SessionDescription description);
    }

    public PeerConnectionClient(SdpListener listener, PeerConnectionFactory factory) {
        this.listener = listener;
        this.factory = factory;
    }

    /**
     * Nulling the field after dispose lets success, failure and release all call this without
     * disposing the same connection twice.
     */
    private void disposePeerConnection() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    @WorkerThread
    public void createOffer() {
        // Prepare Peer Connection
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // The ICE server list is empty because the connection is only used to generate a
        // description, never to connect.
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServers);
        // These settings shape the offer's content: no TCP candidates, all media bundled on one
        // transport, RTCP multiplexed with RTP, and an ECDSA certificate.
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        configuration.keyType = PeerConnection.KeyType.ECDSA;
        configuration.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        // Create Peer Connection
        peerConnection = factory.createPeerConnection(configuration, this);
        // createPeerConnection can return null, and that case is reported through the listener
        // instead of requesting an offer.
        if (peerConnection != null) {
            // Create Offer
            MediaConstraints constraints = new MediaConstraints();
            // Both receive flags are mandatory, so the offer carries audio and video sections even
            // though no local tracks are added.
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

            // Passing this as the observer routes the result to onCreateSuccess or
            // onCreateFailure.
            peerConnection.createOffer(this, constraints);
        } else {
            notifyError(new RtcError(20300, "device, can't get peerConnection"));
        }
    }

    /**
     * Once the listener is null, any later offer result or error is dropped instead of delivered.
     */
    public void release() {
        disposePeerConnection();

        listener = null;
        factory = null;
    }

    // just for trigger create Offer
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    /**
     * Connection-state callbacks are ignored because the connection is disposed as soon as the
     * offer exists.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Logging.d("RTCDevice", "onCreateSuccess()");

        // The connection is disposed before the listener is called, so only the description object
        // is handed on.
        disposePeerConnection();

        if (listener != null) {
            listener.onDescription(sessionDescription);
        }
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String s) {
        Logging.d("RTCDevice", "onCreateFailure() " + s);
        disposePeerConnection();

        // The same code 20300 as a failed connection creation, with the reason from the library
        // appended to the message.
        notifyError(new RtcError(20300, "device, " + s));
    }

    @Override
    public void onSetFailure(String s) {
    }

    /**
     * Errors are silently dropped when no listener is set, for example after release.
     */
    private void notifyError(@NonNull RtcError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

}
