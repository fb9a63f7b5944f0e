// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the audio route, handed on to android.media.AudioManager.
package com.qiniu.droid.rtc.renderer.audio;

import android.content.Context;
import android.media.AudioManager;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.model.QNAudioDevice;

public class AudioDeviceManager {
    private final AudioManager audioManager;
    private AudioRenderListener routeListener;
    private boolean defaultSpeakerphone = true;
    private boolean started;
    private int savedMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerphone;

    private AudioDeviceManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context, QNRTCSetting setting) {
        return new AudioDeviceManager(context);
    }

    public void setRouteListener(AudioRenderListener listener) {
        routeListener = listener;
    }

    public void setDefaultSpeakerphone(boolean defaultToSpeaker) {
        defaultSpeakerphone = defaultToSpeaker;
        if (started) {
            setSpeakerphoneOn(defaultToSpeaker);
        }
    }

    public void start() {
        if (started || audioManager == null) {
            return;
        }
        started = true;
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setSpeakerphoneOn(defaultSpeakerphone);
    }

    public void setSpeakerphoneOn(boolean on) {
        if (audioManager == null) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
        AudioRenderListener listener = routeListener;
        if (listener != null) {
            listener.onAudioDeviceChanged(on ? QNAudioDevice.SPEAKER_PHONE : QNAudioDevice.EARPIECE);
        }
    }

    public void release() {
        if (!started || audioManager == null) {
            return;
        }
        started = false;
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
    }
}
