// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): publishes local tracks: one offer per change, sent with pub-tracks; the answer names the track ids.
package com.qiniu.droid.rtc.g;

import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.internal.RtcError;
import com.qiniu.droid.rtc.signal.ResponseCallback;
import com.qiniu.droid.rtc.signal.WebSocketSignalClient;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.socket.TrackListener;
import com.qiniu.droid.rtc.socket.TrackManager;
import com.qiniu.droid.rtc.socket.TrackProducer;
import com.qiniu.droid.rtc.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public class PubConnection extends StatisticsConnection {
    private MediaStream localStream;

    public PubConnection(PeerConnectionFactory factory, WebSocketSignalClient signaling, TrackListener listener, TrackManager trackManager) {
        super("PubConnection", factory, signaling, listener, trackManager);
    }

    public void addTracks(final List<TrackProducer> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        if (localStream == null) {
            localStream = factory.createLocalMediaStream("pub");
            getOrCreatePeerConnection().addStream(localStream);
        }
        for (TrackProducer producer : tracks) {
            MediaStreamTrack track = producer.getMediaTrack();
            if (track instanceof AudioTrack) {
                localStream.addTrack((AudioTrack) track);
            } else if (track instanceof VideoTrack) {
                localStream.addTrack((VideoTrack) track);
            }
        }
        negotiate(new SdpStep() {
            @Override
            public void onLocalSdp(SessionDescription offer) {
                JSONArray list = new JSONArray();
                for (TrackProducer producer : tracks) {
                    list.put(producer.toJsonForLocal());
                }
                JSONObject body = new JSONObject();
                JsonUtils.put(body, "sdp", offer.description);
                JsonUtils.put(body, "tracks", list);
                signaling.sendMessage(SignalType.PUB_TRACKS, body, new ResponseCallback() {
                    @Override
                    public void onResponse(SignalType type, RtcError error, JSONObject response) {
                        if (error != null && !error.isSuccess()) {
                            failed(tracks, error);
                            return;
                        }
                        published(tracks, response);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                failed(tracks, new RtcError(20300, "device, " + error));
            }
        });
    }

    private void published(List<TrackProducer> tracks, JSONObject response) {
        JSONArray ids = response.optJSONArray("tracks");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject json = ids.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                for (TrackProducer producer : tracks) {
                    if (producer.getLocalId().equals(json.optString("localid"))) {
                        producer.setIds(trackManager.getUserId(), json.optString("trackid", null));
                    }
                }
            }
        }
        String answer = response.optString("sdp", null);
        if (answer != null && peerConnection != null) {
            peerConnection.setRemoteDescription(new SimpleSdpObserver(null) {
                @Override
                public void onSetFailure(String error) {
                    listener.onError(new RtcError(20300, "device, " + error));
                }
            }, new SessionDescription(SessionDescription.Type.ANSWER, answer));
        }
        listener.onLocalPublished(new ArrayList<QNTrackInfo>(tracks));
    }

    private void failed(List<TrackProducer> tracks, RtcError error) {
        listener.onLocalPublishedFailed(new ArrayList<QNTrackInfo>(tracks));
        listener.onError(error);
    }

    public void removeTracks(final List<TrackProducer> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        JSONArray list = new JSONArray();
        for (TrackProducer producer : tracks) {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "trackid", producer.getTrackId());
            list.put(json);
        }
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "tracks", list);
        signaling.sendMessage(SignalType.UNPUB_TRACKS, body, new ResponseCallback() {
            @Override
            public void onResponse(SignalType type, RtcError error, JSONObject response) {
                if (error != null && !error.isSuccess()) {
                    listener.onError(error);
                    return;
                }
                for (TrackProducer producer : tracks) {
                    MediaStreamTrack track = producer.getMediaTrack();
                    if (localStream != null && track instanceof AudioTrack) {
                        localStream.removeTrack((AudioTrack) track);
                    } else if (localStream != null && track instanceof VideoTrack) {
                        localStream.removeTrack((VideoTrack) track);
                    }
                }
                listener.onLocalUnPublished(new ArrayList<QNTrackInfo>(tracks));
            }
        });
    }

    public void muteTracks(final List<TrackProducer> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        JSONArray list = new JSONArray();
        for (TrackProducer producer : tracks) {
            if (producer.isMuted()) {
                producer.pause();
            } else {
                producer.resume();
            }
            list.put(producer.toJsonForTrackMute());
        }
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "tracks", list);
        signaling.sendMessage(SignalType.MUTE_TRACKS, body, new ResponseCallback() {
            @Override
            public void onResponse(SignalType type, RtcError error, JSONObject response) {
                if (error != null && !error.isSuccess()) {
                    listener.onError(error);
                    return;
                }
                listener.onMuteLocalTracks(new ArrayList<QNTrackInfo>(tracks));
            }
        });
    }
}
