// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): what a peer connection reports to the room manager.
package com.qiniu.droid.rtc.peer;

import com.qiniu.droid.rtc.QNStatisticsReport;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public interface PeerConnectionListener {
    void onLocalSdp(SessionDescription localSdp, RTCPeerConnectionWrapper wrapper);

    void onLocalIceCandidate(IceCandidate candidate, RTCPeerConnectionWrapper wrapper);

    void onIceCandidatesRemoved(IceCandidate[] candidates, RTCPeerConnectionWrapper wrapper);

    void onIceStateChanged(PeerConnection.IceConnectionState state, RTCPeerConnectionWrapper wrapper);

    void onRemoteStreamAdded(MediaStream stream, RTCPeerConnectionWrapper wrapper);

    void onRemoteStreamRemoved(MediaStream stream, RTCPeerConnectionWrapper wrapper);

    void onStatisticsReport(QNStatisticsReport report, RTCPeerConnectionWrapper wrapper);

    void onPeerConnectionError(String description, RTCPeerConnectionWrapper wrapper);
}
