// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a remote user of the room and the tracks it publishes.
package com.qiniu.droid.rtc.socket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteUserInfo {
    private final String userId;
    private final String userData;
    private final Map<String, TrackConsumer> remoteTracks = new LinkedHashMap<>();

    public RemoteUserInfo(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserData() {
        return userData;
    }

    public TrackConsumer getRemoteTrack(String trackId) {
        return remoteTracks.get(trackId);
    }

    public void addRemoteTrack(TrackConsumer track) {
        remoteTracks.put(track.getTrackId(), track);
    }

    public TrackConsumer removeRemoteTrack(String trackId) {
        return remoteTracks.remove(trackId);
    }

    public List<TrackConsumer> getRemoteTracks() {
        return new ArrayList<>(remoteTracks.values());
    }
}
