// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): subscribes remote tracks: sub-tracks carries an offer; the answer's SDP names the tracks, which are bound to their consumers.
package com.qiniu.droid.rtc.g;

import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.internal.RtcError;
import com.qiniu.droid.rtc.signal.ResponseCallback;
import com.qiniu.droid.rtc.signal.WebSocketSignalClient;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.socket.TrackConsumer;
import com.qiniu.droid.rtc.socket.TrackListener;
import com.qiniu.droid.rtc.socket.TrackManager;
import com.qiniu.droid.rtc.util.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

public class SubConnection extends StatisticsConnection {
    public SubConnection(PeerConnectionFactory factory, WebSocketSignalClient signaling, TrackListener listener, TrackManager trackManager) {
        super("SubConnection", factory, signaling, listener, trackManager);
    }

    public void addTracks(final List<TrackConsumer> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        negotiate(new SdpStep() {
            @Override
            public void onLocalSdp(SessionDescription offer) {
                JSONObject body = new JSONObject();
                JsonUtils.put(body, "sdp", offer.description);
                JsonUtils.put(body, "tracks", TrackConsumer.toJsonArray(tracks));
                signaling.sendMessage(SignalType.SUB_TRACKS, body, new ResponseCallback() {
                    @Override
                    public void onResponse(SignalType type, RtcError error, JSONObject response) {
                        if (error != null && !error.isSuccess()) {
                            listener.onError(error);
                            return;
                        }
                        applyAnswer(tracks, response.optString("sdp", null));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                listener.onError(new RtcError(20300, "device, " + error));
            }
        });
    }

    private void applyAnswer(final List<TrackConsumer> tracks, String answer) {
        if (answer == null || peerConnection == null) {
            listener.onError(new RtcError(20300, "device, no answer for sub-tracks"));
            return;
        }
        peerConnection.setRemoteDescription(new SimpleSdpObserver(null) {
            @Override
            public void onSetSuccess() {
                Map<String, List<QNTrackInfo>> byUser = new LinkedHashMap<>();
                for (TrackConsumer consumer : tracks) {
                    List<QNTrackInfo> list = byUser.get(consumer.getUserId());
                    if (list == null) {
                        list = new ArrayList<>();
                        byUser.put(consumer.getUserId(), list);
                    }
                    list.add(consumer);
                }
                for (Map.Entry<String, List<QNTrackInfo>> entry : byUser.entrySet()) {
                    listener.onSubscribed(entry.getKey(), entry.getValue());
                }
            }

            @Override
            public void onSetFailure(String error) {
                listener.onError(new RtcError(20300, "device, " + error));
            }
        }, new SessionDescription(SessionDescription.Type.ANSWER, answer));
    }

    /** Each remote track of the answer is bound to the consumer with its track id. */
    @Override
    public void onAddStream(MediaStream stream) {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        tracks.addAll(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        for (MediaStreamTrack track : tracks) {
            TrackConsumer consumer = trackManager.getRemoteTrack(track.id());
            if (consumer != null) {
                consumer.bindTrack(track);
                listener.onRemoteTrackAdded(consumer.getUserId(), track);
            }
        }
    }

    public void removeTracks(final List<TrackConsumer> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "tracks", TrackConsumer.toJsonArray(tracks));
        signaling.sendMessage(SignalType.UNSUB_TRACKS, body, new ResponseCallback() {
            @Override
            public void onResponse(SignalType type, RtcError error, JSONObject response) {
                if (error != null && !error.isSuccess()) {
                    listener.onError(error);
                    return;
                }
                for (TrackConsumer consumer : tracks) {
                    consumer.close();
                }
            }
        });
    }
}
