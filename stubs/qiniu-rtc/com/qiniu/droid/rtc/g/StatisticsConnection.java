// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a peer connection of the room (publish or subscribe) that samples its statistics on a schedule.
package com.qiniu.droid.rtc.g;

import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.signal.WebSocketSignalClient;
import com.qiniu.droid.rtc.socket.TrackListener;
import com.qiniu.droid.rtc.socket.TrackManager;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

abstract class StatisticsConnection implements PeerConnection.Observer {
    final String tag;
    final PeerConnectionFactory factory;
    final WebSocketSignalClient signaling;
    final TrackListener listener;
    final TrackManager trackManager;
    final Handler handler;
    PeerConnection peerConnection;
    private final Runnable statsTask = DelegatingRunnable.create(this);
    private int statsIntervalMs = 3000;
    private boolean statsRunning;

    StatisticsConnection(String tag, PeerConnectionFactory factory, WebSocketSignalClient signaling,
                         TrackListener listener, TrackManager trackManager) {
        this.tag = tag;
        this.factory = factory;
        this.signaling = signaling;
        this.listener = listener;
        this.trackManager = trackManager;
        HandlerThread thread = new HandlerThread(tag);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    PeerConnection getOrCreatePeerConnection() {
        if (peerConnection == null) {
            peerConnection = factory.createPeerConnection(
                    new PeerConnection.RTCConfiguration(new ArrayList<PeerConnection.IceServer>()), this);
        }
        return peerConnection;
    }

    public synchronized void startStatistics() {
        if (!statsRunning) {
            statsRunning = true;
            handler.postDelayed(statsTask, statsIntervalMs);
        }
    }

    public synchronized void stopStatistics() {
        statsRunning = false;
        handler.removeCallbacks(statsTask);
    }

    public synchronized void setStatisticsInterval(int intervalMs) {
        statsIntervalMs = intervalMs;
    }

    /** Asks the connection for its statistics and reports the ones that carry values. */
    void runScheduledTask() {
        PeerConnection pc = peerConnection;
        if (pc != null) {
            pc.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] reports) {
                    List<QNStatisticsReport> list = toReports(reports);
                    if (!list.isEmpty()) {
                        listener.onRemoteStatistics(list);
                    }
                }
            }, null);
        }
        synchronized (this) {
            if (statsRunning) {
                handler.postDelayed(statsTask, statsIntervalMs);
            }
        }
    }

    private static List<QNStatisticsReport> toReports(StatsReport[] reports) {
        List<QNStatisticsReport> list = new ArrayList<>();
        for (StatsReport report : reports) {
            if (report.values == null || report.values.length == 0) {
                continue;
            }
            QNStatisticsReport item = new QNStatisticsReport();
            for (StatsReport.Value value : report.values) {
                if ("googFrameWidthReceived".equals(value.name)) {
                    item.width = parse(value.value);
                } else if ("googFrameHeightReceived".equals(value.name)) {
                    item.height = parse(value.value);
                } else if ("googFrameRateReceived".equals(value.name)) {
                    item.frameRate = parse(value.value);
                }
            }
            list.add(item);
        }
        return list;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void onRoomConnected() {
    }

    public void close() {
        stopStatistics();
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        handler.getLooper().quitSafely();
    }

    /** Creates an offer, sets it locally and hands its SDP to next; failures go to onFailure. */
    void negotiate(final SdpStep next) {
        final PeerConnection pc = getOrCreatePeerConnection();
        pc.createOffer(new SimpleSdpObserver(next) {
            @Override
            public void onCreateSuccess(final SessionDescription offer) {
                pc.setLocalDescription(new SimpleSdpObserver(next) {
                    @Override
                    public void onSetSuccess() {
                        next.onLocalSdp(offer);
                    }
                }, offer);
            }
        }, null);
    }

    interface SdpStep {
        void onLocalSdp(SessionDescription sdp);

        void onFailure(String error);
    }

    static class SimpleSdpObserver implements SdpObserver {
        private final SdpStep step;

        SimpleSdpObserver(SdpStep step) {
            this.step = step;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            step.onFailure(error);
        }

        @Override
        public void onSetFailure(String error) {
            step.onFailure(error);
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    }
}
