// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the room: joins over the signalling client, keeps local and remote users and tracks, reports them.
package com.qiniu.droid.rtc.socket;

import android.content.Context;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.g.PubConnection;
import com.qiniu.droid.rtc.g.SubConnection;
import com.qiniu.droid.rtc.internal.RtcError;
import com.qiniu.droid.rtc.internal.StatisticsListener;
import com.qiniu.droid.rtc.signal.MessageListener;
import com.qiniu.droid.rtc.signal.ResponseCallback;
import com.qiniu.droid.rtc.signal.WebSocketSignalClient;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.util.JsonUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * Messages: after the socket opens, "auth" {token, userdata} is sent; its answer carries
 * {code, playerid, users: [{playerid, userdata}], tracks: [{trackid, playerid, kind, master, muted, tag}]}.
 * The server then pushes on-player-in / on-player-out {playerid, userdata}, on-add-tracks /
 * on-remove-tracks {tracks}, mute-tracks {playerid, tracks: [{trackid, muted}]} and
 * on-messages {messages: [{msgid, playerid, msg, timestamp}]}.
 */
public class TrackManager implements MessageListener {
    private static final String TAG = "TrackManager";

    private final TrackListener listener;
    private final PeerConnectionFactory factory;
    private final WebSocketSignalClient signaling;
    private final Map<String, TrackProducer> localTracks = new LinkedHashMap<>();
    private final Map<String, RemoteUserInfo> remoteUsers = new LinkedHashMap<>();
    private String roomToken;
    private String userData;
    private String userId;
    private boolean firstUser;
    private boolean joined;

    public TrackManager(Context context, QNRTCSetting setting, TrackListener listener,
                        PeerConnectionFactory factory, WebSocketSignalClient signaling) {
        this.listener = listener;
        this.factory = factory;
        this.signaling = signaling;
        signaling.setTypeFilter(EnumSet.of(SignalType.ON_PLAYER_IN, SignalType.ON_PLAYER_OUT,
                SignalType.ON_ADD_TRACKS, SignalType.ON_REMOVE_TRACKS, SignalType.MUTE_TRACKS,
                SignalType.ON_MESSAGE), this);
    }

    public void joinRoom(String roomToken, String userData) {
        this.roomToken = roomToken;
        this.userData = userData;
        listener.onConnecting();
        signaling.connect(roomToken);
    }

    /** The signalling socket is open (first time or again): authenticate into the room. */
    public void onConnected() {
        JSONObject auth = new JSONObject();
        JsonUtils.put(auth, "token", roomToken);
        JsonUtils.put(auth, "userdata", userData == null ? "" : userData);
        signaling.sendMessage(SignalType.AUTH, auth, new ResponseCallback() {
            @Override
            public void onResponse(SignalType type, RtcError error, JSONObject body) {
                if (error != null && !error.isSuccess()) {
                    listener.onError(error);
                    return;
                }
                onJoined(body);
            }
        });
    }

    private synchronized void onJoined(JSONObject body) {
        userId = body.optString("playerid", null);
        JSONArray users = body.optJSONArray("users");
        JSONArray tracks = body.optJSONArray("tracks");
        List<RemoteUserInfo> joinedUsers = new ArrayList<>();
        if (users != null) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                String uid = user == null ? null : user.optString("playerid", null);
                if (uid == null || uid.equals(userId) || remoteUsers.containsKey(uid)) {
                    continue;
                }
                RemoteUserInfo info = new RemoteUserInfo(uid, user.optString("userdata", ""));
                remoteUsers.put(uid, info);
                joinedUsers.add(info);
            }
        }
        firstUser = remoteUsers.isEmpty();
        joined = true;
        listener.onRoomConnected();
        for (RemoteUserInfo info : joinedUsers) {
            listener.onRemoteUserJoined(info);
        }
        addRemoteTracks(tracks);
    }

    @Override
    public void onMessage(SignalType type, JSONObject body) {
        switch (type) {
            case ON_PLAYER_IN:
                userIn(body);
                break;
            case ON_PLAYER_OUT:
                userOut(body.optString("playerid"));
                break;
            case ON_ADD_TRACKS:
                addRemoteTracks(body.optJSONArray("tracks"));
                break;
            case ON_REMOVE_TRACKS:
                removeRemoteTracks(body.optJSONArray("tracks"));
                break;
            case MUTE_TRACKS:
                muteRemoteTracks(body.optString("playerid"), body.optJSONArray("tracks"));
                break;
            case ON_MESSAGE:
                messages(body.optJSONArray("messages"));
                break;
            default:
                break;
        }
    }

    private void userIn(JSONObject body) {
        String uid = body.optString("playerid", null);
        if (uid == null || uid.equals(userId)) {
            return;
        }
        RemoteUserInfo info;
        synchronized (this) {
            if (remoteUsers.containsKey(uid)) {
                return;
            }
            info = new RemoteUserInfo(uid, body.optString("userdata", ""));
            remoteUsers.put(uid, info);
        }
        listener.onRemoteUserJoined(info);
    }

    private void userOut(String uid) {
        RemoteUserInfo info;
        synchronized (this) {
            info = remoteUsers.remove(uid);
        }
        if (info == null) {
            return;
        }
        List<QNTrackInfo> gone = new ArrayList<QNTrackInfo>(info.getRemoteTracks());
        if (!gone.isEmpty()) {
            listener.onRemoteUnpublished(uid, gone);
        }
        for (TrackConsumer track : info.getRemoteTracks()) {
            track.close();
        }
        listener.onRemoteUserLeft(info);
    }

    private void addRemoteTracks(JSONArray tracks) {
        if (tracks == null) {
            return;
        }
        Map<String, List<QNTrackInfo>> byUser = new LinkedHashMap<>();
        synchronized (this) {
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject json = tracks.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                String uid = json.optString("playerid", null);
                String trackId = json.optString("trackid", null);
                RemoteUserInfo user = uid == null ? null : remoteUsers.get(uid);
                if (user == null || trackId == null || user.getRemoteTrack(trackId) != null) {
                    continue;
                }
                TrackConsumer consumer = new TrackConsumer();
                consumer.setInfo(uid, trackId,
                        "audio".equals(json.optString("kind")) ? QNTrackKind.AUDIO : QNTrackKind.VIDEO,
                        json.optString("tag", ""), json.optBoolean("master"), json.optBoolean("muted"));
                consumer.setTrackInfoJson(json);
                user.addRemoteTrack(consumer);
                List<QNTrackInfo> list = byUser.get(uid);
                if (list == null) {
                    list = new ArrayList<>();
                    byUser.put(uid, list);
                }
                list.add(consumer);
            }
        }
        for (Map.Entry<String, List<QNTrackInfo>> entry : byUser.entrySet()) {
            listener.onRemotePublished(entry.getKey(), entry.getValue());
        }
    }

    private void removeRemoteTracks(JSONArray tracks) {
        if (tracks == null) {
            return;
        }
        Map<String, List<QNTrackInfo>> byUser = new LinkedHashMap<>();
        synchronized (this) {
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject json = tracks.optJSONObject(i);
                String trackId = json == null ? null : json.optString("trackid", null);
                for (RemoteUserInfo user : remoteUsers.values()) {
                    TrackConsumer consumer = trackId == null ? null : user.removeRemoteTrack(trackId);
                    if (consumer != null) {
                        consumer.remoteClose();
                        List<QNTrackInfo> list = byUser.get(user.getUserId());
                        if (list == null) {
                            list = new ArrayList<>();
                            byUser.put(user.getUserId(), list);
                        }
                        list.add(consumer);
                    }
                }
            }
        }
        for (Map.Entry<String, List<QNTrackInfo>> entry : byUser.entrySet()) {
            listener.onRemoteUnpublished(entry.getKey(), entry.getValue());
        }
    }

    private void muteRemoteTracks(String uid, JSONArray tracks) {
        RemoteUserInfo user = getRemoteUser(uid);
        if (user == null || tracks == null) {
            return;
        }
        List<QNTrackInfo> changed = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject json = tracks.optJSONObject(i);
            TrackConsumer consumer = json == null ? null : user.getRemoteTrack(json.optString("trackid"));
            if (consumer == null) {
                continue;
            }
            if (json.optBoolean("muted")) {
                consumer.remotePause();
            } else {
                consumer.remoteResume();
            }
            changed.add(consumer);
        }
        if (!changed.isEmpty()) {
            listener.onRemoteUserMuted(uid, changed);
        }
    }

    private void messages(JSONArray list) {
        if (list == null) {
            return;
        }
        List<QNCustomMessage> messages = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null) {
                messages.add(new QNCustomMessage(json.optString("msgid"), json.optString("playerid"),
                        json.optString("msg"), json.optLong("timestamp")));
            }
        }
        if (!messages.isEmpty()) {
            listener.onMessageReceived(messages);
        }
    }

    public void sendMessage(List<String> userIds, String type, String messageId, String message) {
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "msgid", messageId);
        JsonUtils.put(body, "type", type);
        JsonUtils.put(body, "msg", message);
        if (userIds != null && !userIds.isEmpty()) {
            JsonUtils.put(body, "target", new JSONArray(userIds));
        }
        signaling.sendNotify(SignalType.SEND_MESSAGE, body);
    }

    public void leave(StatisticsListener direction) {
        synchronized (this) {
            joined = false;
            for (RemoteUserInfo user : remoteUsers.values()) {
                for (TrackConsumer track : user.getRemoteTracks()) {
                    track.close();
                }
            }
            remoteUsers.clear();
        }
        listener.onRoomClosed(direction);
        signaling.disconnect(true);
    }

    public PubConnection createPubConnection() {
        return new PubConnection(factory, signaling, listener, this);
    }

    public SubConnection createSubConnection() {
        return new SubConnection(factory, signaling, listener, this);
    }

    public synchronized void addLocalTrack(TrackProducer producer) {
        localTracks.put(producer.getLocalId(), producer);
    }

    /** The master track of a kind among the local tracks (local == true) or the remote ones. */
    public synchronized QNTrackInfo findMasterTrack(QNTrackKind kind, boolean local) {
        if (local) {
            for (TrackProducer track : localTracks.values()) {
                if (track.isMaster() && kind.equals(track.getTrackKind())) {
                    return track;
                }
            }
            return null;
        }
        for (RemoteUserInfo user : remoteUsers.values()) {
            for (TrackConsumer track : user.getRemoteTracks()) {
                if (track.isMaster() && kind.equals(track.getTrackKind())) {
                    return track;
                }
            }
        }
        return null;
    }

    /** By server track id, or by local id before the track is published. */
    public synchronized TrackProducer getLocalTrack(String trackId) {
        if (trackId == null) {
            return null;
        }
        for (TrackProducer track : localTracks.values()) {
            if (trackId.equals(track.getTrackId())) {
                return track;
            }
        }
        return localTracks.get(trackId);
    }

    public synchronized TrackProducer getLocalAudioTrack(String localId) {
        TrackProducer track = localTracks.get(localId);
        return track != null && QNTrackKind.AUDIO.equals(track.getTrackKind()) ? track : null;
    }

    public synchronized TrackConsumer getRemoteTrack(String trackId) {
        for (RemoteUserInfo user : remoteUsers.values()) {
            TrackConsumer track = user.getRemoteTrack(trackId);
            if (track != null) {
                return track;
            }
        }
        return null;
    }

    public synchronized RemoteUserInfo getRemoteUser(String uid) {
        return uid == null ? null : remoteUsers.get(uid);
    }

    public synchronized List<QNRTCUser> getRemoteUserList() {
        List<QNRTCUser> users = new ArrayList<>();
        for (RemoteUserInfo info : remoteUsers.values()) {
            users.add(new QNRTCUser(info.getUserId(), info.getUserData()));
        }
        return users;
    }

    public synchronized boolean isFirstUser() {
        return firstUser;
    }

    public String getUserId() {
        return userId;
    }

    public synchronized void destroyTrack(TrackProducer producer) {
        if (producer == null) {
            return;
        }
        localTracks.remove(producer.getLocalId());
        producer.close();
    }

    public synchronized void release() {
        for (TrackProducer track : localTracks.values()) {
            track.close();
        }
        localTracks.clear();
        remoteUsers.clear();
        Logging.d(TAG, "released");
    }
}
