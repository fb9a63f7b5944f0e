// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): engine settings.
package com.qiniu.droid.rtc;

import org.json.JSONException;
import org.json.JSONObject;

public class QNRTCSetting {
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private int videoBitrate;
    private int audioBitrate;
    private QNVideoFormat videoPreviewFormat = new QNVideoFormat(640, 480, 20);
    private boolean externalAudioInputEnabled;
    private boolean defaultAudioRouteToSpeakerphone = true;
    private boolean aec3Enabled;

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public QNVideoFormat getVideoPreviewFormat() {
        return videoPreviewFormat;
    }

    public boolean isExternalAudioInputEnabled() {
        return externalAudioInputEnabled;
    }

    public QNRTCSetting setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        defaultAudioRouteToSpeakerphone = defaultToSpeaker;
        return this;
    }

    public QNRTCSetting setAEC3Enabled(boolean enabled) {
        aec3Enabled = enabled;
        return this;
    }

    public JSONObject toJsonObjectForSetting() {
        JSONObject json = new JSONObject();
        try {
            json.put("video_enabled", videoEnabled);
            json.put("audio_enabled", audioEnabled);
            json.put("video_bitrate", videoBitrate);
            json.put("audio_bitrate", audioBitrate);
            json.put("preview_format", videoPreviewFormat.toString());
            json.put("external_audio_input", externalAudioInputEnabled);
            json.put("speakerphone", defaultAudioRouteToSpeakerphone);
            json.put("aec3", aec3Enabled);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
