// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the engine API; internal.RtcEngineImpl implements it.
package com.qiniu.droid.rtc;

import android.content.Context;

import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;

import com.qiniu.droid.rtc.internal.RtcEngineImpl;

import java.util.List;

public abstract class QNRTCEngine {
    public static QNRTCEngine createEngine(Context context) {
        return new RtcEngineImpl(context, null, null);
    }

    public abstract void createMergeJob(QNMergeJob job);

    public abstract void destroy();

    public abstract void destroyTrack(QNTrackInfo trackInfo);

    public abstract void disableStatistics();

    public abstract void enableStatistics();

    public abstract void enableStatistics(int intervalMs);

    public abstract QNAudioMixingManager getAudioMusicMixingManager();

    public abstract int getMaxExposureCompensation();

    public abstract int getMinExposureCompensation();

    public abstract QNRoomState getRoomState();

    public abstract List<QNRTCUser> getUserList();

    public abstract List<Float> getZooms();

    public abstract boolean isFirstUser();

    public abstract void joinRoom(String roomToken, String userData);

    public abstract void kickOutUser(String uid);

    public abstract void leaveRoom();

    public abstract void manualFocus(float x, float y, int viewWidth, int viewHeight);

    public abstract void muteLocalAudio(boolean muted);

    public abstract void muteLocalVideo(boolean muted);

    public abstract void muteRemoteAudio(boolean muted);

    public abstract void muteTracks(List<QNTrackInfo> trackList);

    public abstract void publish();

    public abstract void publishAudio();

    public abstract void publishTracks(List<QNTrackInfo> trackList);

    public abstract void publishVideo();

    public abstract void pushAudioBuffer(byte[] buffer);

    public abstract void pushAudioBuffer(byte[] buffer, QNAudioFormat audioFormat);

    public abstract void pushVideoBuffer(String trackId, QNVideoFrame videoFrame);

    public abstract void removeMergeStreamLayouts(List<QNMergeTrackOption> trackList, String publishUrl);

    public abstract void sendMessage(List<String> usrIds, String messageId, String message);

    public abstract void setAudioSourceCallback(QNAudioSourceCallback callback);

    public abstract void setAudioVolumeCallback(QNTrackInfo trackInfo, QNAudioVolumeCallback callback);

    public abstract void setAutoSubscribe(boolean autoSubscribe);

    public abstract void setBeauty(QNBeautySetting beauty);

    public abstract void setCaptureVideoCallBack(QNCaptureVideoCallback captureVideoCallback);

    public abstract void setCapturePreviewWindow(QNSurfaceView view);

    public abstract void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker);

    public abstract void setEventListener(QNRTCEngineEventListener listener);

    public abstract void setExposureCompensation(int exposureCompensation);

    public abstract void setMergeStreamLayouts(List<QNMergeTrackOption> trackList, String publishUrl);

    public abstract void setMirror(boolean enabled);

    public abstract void setPreviewEnabled(boolean enabled);

    public abstract void setPreviewMirror(boolean enabled);

    public abstract void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback callback);

    public abstract void setRenderTextureWindow(QNTrackInfo trackInfo, QNTextureView view);

    public abstract void setRenderWindow(QNTrackInfo trackInfo, QNSurfaceView view);

    public abstract void setSpeakerphoneOn(boolean setOn);

    public abstract void setZoom(float zoom);

    public abstract void startAudioProcessingDump(String filePathToDump);

    public abstract void startCapture();

    public abstract void stopAudioProcessingDump();

    public abstract void stopCapture();

    public abstract void stopMergeStream(String publishUrl);

    public abstract void subscribeTracks(List<QNTrackInfo> trackList);

    public abstract void switchCamera(QNCameraSwitchResultCallback callback);

    public abstract boolean turnLightOff();

    public abstract boolean turnLightOn();

    public abstract void unPublish();

    public abstract void unPublishAudio();

    public abstract void unPublishTracks(List<QNTrackInfo> trackList);

    public abstract void unPublishVideo();

    public abstract QNTrackInfoBuilder createTrackInfoBuilder();

    public abstract void unSubscribeTracks(List<QNTrackInfo> trackList);
}
