/*
 * Implements the public engine facade that apps drive. The constructor builds one WebRTC factory,
 * signaling client, track manager, source manager, camera capturer and audio device manager, and
 * hands the inner listener classes to them as callbacks. Public methods check arguments and room
 * state, then delegate to the track manager, the camera capturer, the signaling client, or publish
 * and subscribe connections that are created on first use. The inner listeners receive signaling,
 * track and audio-route events, change roomState through updateRoomState, and post app callbacks
 * to the main thread. Tracks that publish(), publishAudio() and publishVideo() create are kept in
 * publishedTracks and destroyed when they are unpublished, fail to publish, or the room closes.
 */
package com.qiniu.droid.rtc.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;
import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFrame;
import com.qiniu.droid.rtc.g.PubConnection;
import com.qiniu.droid.rtc.g.SubConnection;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.qos.ErrorReporter;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioMixingManagerImpl;
import com.qiniu.droid.rtc.renderer.audio.AudioRenderListener;
import com.qiniu.droid.rtc.renderer.audio.ExternalAudioSource;
import com.qiniu.droid.rtc.signal.WebSocketSignalClient;
import com.qiniu.droid.rtc.signal.SignalEvents;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.signal.ResponseCallback;
import com.qiniu.droid.rtc.socket.RemoteUserInfo;
import com.qiniu.droid.rtc.socket.TrackBase;
import com.qiniu.droid.rtc.socket.TrackConsumer;
import com.qiniu.droid.rtc.socket.TrackInfoBuilderImpl;
import com.qiniu.droid.rtc.socket.TrackListener;
import com.qiniu.droid.rtc.socket.TrackManager;
import com.qiniu.droid.rtc.socket.TrackProducer;
import com.qiniu.droid.rtc.source.CameraCapturer;
import com.qiniu.droid.rtc.source.TrackSource;
import com.qiniu.droid.rtc.source.VideoSourceImpl;
import com.qiniu.droid.rtc.util.AudioEnvironment;
import com.qiniu.droid.rtc.util.JsonUtils;
import com.qiniu.droid.rtc.util.PeerConnectionFactoryHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.EglBaseHelper;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * One instance owns one EGL context, shared by the factory, the sources and every view. It has at
 * most one publish and one subscribe connection at a time, and both are dropped when the room
 * closes.
 */
public class RtcEngineImpl extends QNRTCEngine {
    private static final String TAG = "QNRTCEngine";

    private WebSocketSignalClient signaling;
    private TrackManager trackManager;
    /**
     * Starts IDLE. The constructor never sets it, and the inner listeners change it only through
     * updateRoomState, which ignores a repeated value. isConnected() reads it to gate most
     * signaling and publish calls.
     */
    private QNRoomState roomState = QNRoomState.IDLE;
    private SourceManager sourceManager;
    private Context appContext;
    private QNSurfaceView localView;
    /**
     * Created once in the constructor. Its context goes to the factory's hardware acceleration, to
     * the source manager, and to init() of every preview and render view, so all of them share one
     * EGL context.
     */
    private final EglBase eglBase;
    /**
     * Views are remembered only so destroy() can release them. A null view is never added, and
     * nothing here removes an entry before destroy().
     */
    private Set<QNSurfaceView> remoteSurfaceViews;
    private Set<QNTextureView> remoteTextureViews;
    /**
     * Keyed by producer local id. Holds only the master tracks made by createTrackInfo() for the
     * publish helpers. Tracks an app builds through createTrackInfoBuilder() never enter this map,
     * so the engine never destroys them on unpublish or room close.
     */
    private Map<String, TrackProducer> publishedTracks;

    private PeerConnectionFactory peerConnectionFactory;

    /**
     * Both stay null until the first publish or subscribe. onRoomClosed sets them back to null, so
     * the next room gets fresh connections from the track manager.
     */
    private PubConnection pubConnection;
    private SubConnection subConnection;

    private String roomId;
    private String roomToken;
    private CameraCapturer cameraCapturer;
    private ExternalAudioSource externalAudioSource;
    private AudioDeviceManager audioDeviceManager;

    private QNRTCEngineEventListener eventListener;
    private QNAudioMixingManager mixingManager;
    private final Handler mainHandler;
    /**
     * leaveRoom() sets this to true. ConnectionListener.onClosed reads it to decide whether
     * onRoomLeft is reported, then clears it.
     */
    private boolean leaving;
    /**
     * Video processor attached to the camera capturer. setBeauty() and setCaptureVideoCallBack()
     * configure this object, not the camera.
     */
    private final VideoProcessor capturer;
    private QNRTCSetting setting;
    /**
     * Volatile because setAutoSubscribe() may write it on an app thread while the runnable posted
     * by onRemotePublished reads it on the main thread. Defaults to true in the constructor.
     */
    private volatile boolean autoSubscribe;

    /**
     * The order of steps matters. The setting is finalized (null replaced, AEC3 possibly forced)
     * before it is serialized for the error reporter and passed to the factory. The factory must
     * exist before the track and source managers, which both receive it.
     */
    public RtcEngineImpl(Context context, QNRTCSetting setting, QNRTCEngineEventListener listener) {
        eglBase = EglBaseHelper.create();
        remoteSurfaceViews = new HashSet<>();
        remoteTextureViews = new HashSet<>();
        publishedTracks = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        appContext = context.getApplicationContext();
        capturer = new VideoProcessor(appContext);
        // Starts the processor with no beauty setting until setBeauty() supplies one.
        capturer.setBeautySetting(null);
        this.setting = setting == null ? new QNRTCSetting() : setting;
        setEventListener(listener);
        // This static audio-record flag is copied from the setting before the audio environment is
        // prepared and the factory is created below.
        WebRtcAudioRecord.setExternalAudioInputEnabled(this.setting.isExternalAudioInputEnabled());
        autoSubscribe = true;

        AudioEnvironment.getInstance().init(appContext);
        // If the audio environment reports that AEC3 is required, the setting is changed before it
        // is serialized and handed to the factory. Both then see AEC3 enabled whatever the caller
        // asked for.
        if (AudioEnvironment.getInstance().isAec3Required()) {
            this.setting.setAEC3Enabled(true);
        }

        ErrorReporter.getInstance().init(appContext);
        ErrorReporter.getInstance().setSettings(this.setting.toJsonObjectForSetting());

        AudioEnvironment.getInstance().prepare();

        initAudioManager(appContext);

        peerConnectionFactory = PeerConnectionFactoryHelper.createFactory(appContext, this.setting);
        // The same shared EGL context is given as both arguments of the hardware-acceleration
        // options.
        peerConnectionFactory.setVideoHwAccelerationOptions(getEglContext(), getEglContext());

        ConnectionListener connectionListener = new ConnectionListener();
        // Connection-level events (connected, error, closed, reconnecting) come back through
        // ConnectionListener.
        signaling = new WebSocketSignalClient(connectionListener);

        RoomEventListener trackListener = new RoomEventListener();
        // The track manager shares the factory and the signaling client. Room and track events
        // come back through RoomEventListener.
        trackManager = new TrackManager(
            appContext, this.setting, trackListener, peerConnectionFactory, signaling);

        SourceErrorCallback errorCallback = new SourceErrorCallback();
        sourceManager = new SourceManager(
            appContext, getEglContext(), peerConnectionFactory, this.setting, errorCallback);
        // The cast assumes createSource(VIDEO_CAMERA) returns a CameraCapturer. Any other type
        // would throw ClassCastException here, during construction.
        cameraCapturer = (CameraCapturer) sourceManager.createSource(QNSourceType.VIDEO_CAMERA);
        cameraCapturer.setVideoProcessor(capturer);

        // Created whatever the external-audio setting is. pushAudioBuffer() is a no-op only after
        // destroy() nulls this field.
        externalAudioSource = new ExternalAudioSource();
    }

    /**
     * A null job is ignored. A job is sent only while connected. The reply goes to
     * CreateMergeJobCallback, which reports timing and posts onCreateMergeJobSuccess with the
     * returned id.
     */
    @Override
    public void createMergeJob(QNMergeJob job) {
        if (job == null) {
            Logging.w(TAG, "skip createMergeJob, dummy parameters");
            return;
        }
        if (isConnected()) {
            signaling.sendMessage(SignalType.CREATE_MERGE_JOB, job.toJsonObject(), new CreateMergeJobCallback());
        } else {
            Logging.w(TAG, "skip createMergeJob, connection hasn't established");
        }
    }

    /**
     * Teardown runs in a fixed order: leave the room if not IDLE, release the track manager, audio
     * manager, sources and signaling, then views, the processor, mixing and external audio. Static
     * audio hooks, the factory helper and the error reporter are released last.
     */
    @Override
    public void destroy() {
        Logging.i(TAG, "destroy()");

        // Only a non-IDLE engine is left. leaveRoom() sets leaving and asks the track manager to
        // close the room.
        if (roomState != QNRoomState.IDLE) {
            leaveRoom();
        }

        if (trackManager != null) {
            trackManager.release();
        }
        releaseAudioManager();

        if (sourceManager != null) {
            sourceManager.release();
        }

        if (signaling != null) {
            signaling.destroy();
        }

        if (localView != null) {
            localView.release();
            localView = null;
        }
        for (QNSurfaceView QNSurfaceView : remoteSurfaceViews) {
            QNSurfaceView.release();
        }
        remoteSurfaceViews.clear();
        for (QNTextureView QNTextureView : remoteTextureViews) {
            QNTextureView.release();
        }
        remoteTextureViews.clear();

        // The map is only cleared here. Unlike onRoomClosed, its tracks are not passed to
        // destroyTrack one by one.
        publishedTracks.clear();

        if (this.capturer != null) {
            this.capturer.dispose();
        }

        // From here on, posted callbacks and onClosed find no listener and are dropped. That
        // includes the room-left event from the leaveRoom() call above.
        eventListener = null;
        if (mixingManager != null) {
            // This runs after the listener is nulled, so no mixing-related app callback posted
            // from here can reach the app.
            mixingManager.stopAudioMixing();
        }
        if (this.externalAudioSource != null) {
            this.externalAudioSource.release();
            this.externalAudioSource = null;
        }

        // Clears the static audio-record callback, so the static WebRTC class keeps no reference
        // to an app callback after destroy.
        WebRtcAudioRecord.setAudioSourceCallback(null);

        PeerConnectionFactoryHelper.release();

        ErrorReporter.getInstance().release();
    }

    /**
     * Only local producer tracks can be destroyed. Remote tracks and other QNTrackInfo
     * implementations are only logged.
     */
    @Override
    public void destroyTrack(QNTrackInfo trackInfo) {
        if (trackInfo instanceof TrackProducer) {
            trackManager.destroyTrack((TrackProducer) trackInfo);
        } else {
            Logging.w(TAG, "destroyTrack(), dummy param");
        }
    }

    /**
     * Only connections that already exist are stopped. A connection created after this call is not
     * affected by it.
     */
    @Override
    public void disableStatistics() {
        if (subConnection != null) {
            subConnection.stopStatistics();
        }
        if (pubConnection != null) {
            pubConnection.stopStatistics();
        }
    }

    @Override
    public void enableStatistics() {
        if (subConnection != null) {
            subConnection.startStatistics();
        }
        if (pubConnection != null) {
            pubConnection.startStatistics();
        }
    }

    /**
     * The interval goes to any existing connection and always to the error reporter, even when no
     * connection has been created yet.
     */
    @Override
    public void enableStatistics(int intervalMs) {
        if (subConnection != null) {
            subConnection.setStatisticsInterval(intervalMs);
        }
        if (pubConnection != null) {
            pubConnection.setStatisticsInterval(intervalMs);
        }

        ErrorReporter.getInstance().setStatisticsInterval(intervalMs);
    }

    /**
     * Created lazily and returned as the same instance afterwards. onRoomClosed and destroy() stop
     * mixing on it only if it was ever created.
     */
    @Override
    public QNAudioMixingManager getAudioMusicMixingManager() {
        if (this.mixingManager == null) {
            this.mixingManager = new AudioMixingManagerImpl();
        }
        return this.mixingManager;
    }

    @Override
    public int getMaxExposureCompensation() {
        return cameraCapturer.getMaxExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        return cameraCapturer.getMinExposureCompensation();
    }

    @Override
    public QNRoomState getRoomState() {
        return roomState;
    }

    /**
     * The list comes straight from the track manager's record of remote users.
     */
    @Override
    public List<QNRTCUser> getUserList() {
        return trackManager.getRemoteUserList();
    }

    @Override
    public List<Float> getZooms() {
        return cameraCapturer.getZooms();
    }

    @Override
    public boolean isFirstUser() {
        return trackManager.isFirstUser();
    }

    /**
     * Refused unless the state is IDLE, so a second call while connecting or connected only logs.
     * The state is not changed here; it moves later through RoomEventListener.onConnecting and
     * onRoomConnected.
     */
    @Override
    public void joinRoom(String roomId, String roomToken) {
        Logging.d(TAG, "joinRoom()");
        if (roomState != QNRoomState.IDLE) {
            Logging.e(TAG, "join room when room state is " + roomState.name());
            return;
        }
        this.roomId = roomId;
        this.roomToken = roomToken;
        trackManager.joinRoom(roomId, roomToken);
    }

    /**
     * Sends a CONTROL message carrying the kick-out command and the target in "playerid".
     * KickOutCallback later checks that the reply echoes the same command.
     */
    @Override
    public void kickOutUser(String uid) {
        if (isConnected()) {
            JSONObject msg = new JSONObject();
            JsonUtils.put(msg, "command", SignalType.CONTROL_KICK_OUT_USER.getValue());
            JsonUtils.put(msg, "playerid", uid);
            signaling.sendMessage(SignalType.CONTROL, msg, new KickOutCallback(uid));
        } else {
            Logging.w(TAG, "skip kickOutUser, connection hasn't established");
        }
    }

    @Override
    public void leaveRoom() {
        // Marks the leave as user-initiated so onClosed reports onRoomLeft. No state check is
        // made before leaving.
        leaving = true;
        // LOCAL is the direction that onRoomClosed later receives and logs for this close.
        trackManager.leave(StatisticsListener.LOCAL);
    }

    @Override
    public void manualFocus(float x, float y, int viewWidth, int viewHeight) {
        cameraCapturer.manualFocus(x, y, viewWidth, viewHeight);
    }

    /**
     * The muted flag is set on the track object before muteTracks() sends it. If no publish
     * connection exists, the flag stays changed but nothing is signaled.
     */
    @Override
    public void muteLocalAudio(boolean muted) {
        Logging.d(TAG, "muteLocalAudio() " + muted);
        QNTrackInfo trackInfo = trackManager.findMasterTrack(QNTrackKind.AUDIO, true);
        if (trackInfo == null) {
            Logging.w(TAG, "mute local audio error, can't find master audio track!!");
            return;
        }
        trackInfo.setMuted(muted);
        muteTracks(Collections.singletonList(trackInfo));
    }

    @Override
    public void muteLocalVideo(boolean muted) {
        Logging.d(TAG, "muteLocalVideo() " + muted);
        QNTrackInfo trackInfo = trackManager.findMasterTrack(QNTrackKind.VIDEO, true);
        if (trackInfo == null) {
            Logging.w(TAG, "mute local video error, can't find master video track!!");
            return;
        }
        trackInfo.setMuted(muted);
        muteTracks(Collections.singletonList(trackInfo));
    }

    /**
     * A static switch on WebRTC audio playback, so it mutes all remote audio at once rather than
     * one track.
     */
    @Override
    public void muteRemoteAudio(boolean muted) {
        WebRtcAudioTrack.setSpeakerMute(muted);
    }

    /**
     * Accepts producer objects directly or resolves other QNTrackInfo entries by track id.
     * Unresolvable entries are logged and skipped. There is no isConnected() check: a missing
     * publish connection is the only reason the call stops.
     */
    @Override
    public void muteTracks(List<QNTrackInfo> trackList) {
        Logging.d(TAG, "muteTracks()");
        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "unPublishTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackProducer> tracks = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackList) {
            TrackProducer trackBase;
            if (trackInfo instanceof TrackProducer) {
                trackBase = (TrackProducer) trackInfo;
            } else {
                // 根据 trackid 获取 track 信息
                trackBase = trackManager.getLocalTrack(trackInfo.getTrackId());
            }
            if (trackBase != null) {
                tracks.add(trackBase);
            } else {
                Logging.w(TAG, "muteTracks, can't find track, id : " + trackInfo.getTrackId());
            }
        }
        // Read once into a local, so a concurrent onRoomClosed setting the field to null cannot
        // null it between the check and the call.
        PubConnection connection = pubConnection;
        if (connection == null) {
            Logging.e(TAG, "muteTracks(), fail to get pub-pc!");
            return;
        }
        // Even an empty list, left after every entry failed to resolve, still reaches the
        // connection.
        connection.muteTracks(tracks);
    }

    /**
     * Creates and publishes a master track only for each kind not already published. For example,
     * with a master audio track already present, only a camera video track is built and published;
     * with both present, nothing is sent.
     */
    @Override
    public void publish() {
        Logging.d(TAG, "publish()");
        if (!isConnected()) {
            //未入房时，不能发布轨道
            notifyError(new RtcError(20500, "Please invoke joinRoom() first ! Can't publish when roomState is not connected"));
            return;
        }
        List<QNTrackInfo> trackList = new ArrayList<QNTrackInfo>();
        if (trackManager.findMasterTrack(QNTrackKind.AUDIO, true) != null) {
            Logging.e(TAG, "already publish master audio track");
        } else {
            // createTrackInfo() also records the new producer in publishedTracks, so a later
            // unpublish or room close destroys it.
            QNTrackInfo trackInfo = createTrackInfo(QNSourceType.AUDIO);
            trackList.add(trackInfo);
        }

        if (trackManager.findMasterTrack(QNTrackKind.VIDEO, true) != null) {
            Logging.e(TAG, "already publish master video track");
        } else {
            QNTrackInfo trackInfo = createTrackInfo(QNSourceType.VIDEO_CAMERA);
            trackList.add(trackInfo);
        }
        if (!trackList.isEmpty()) {
            publishTracks(trackList);
        }
    }


    /**
     * Same flow as publish(), limited to the master audio track.
     */
    @Override
    public void publishAudio() {
        Logging.d(TAG, "publishAudio()");
        if (!isConnected()) {
            //未入房时，不能发布轨道
            notifyError(new RtcError(20500, "Please invoke joinRoom() first ! Can't publish audio when roomState is not connected"));
            return;
        }

        QNTrackInfo trackInfo;

        if (trackManager.findMasterTrack(QNTrackKind.AUDIO, true) != null) {
            Logging.e(TAG, "already publish master audio track");
        } else {
            trackInfo = createTrackInfo(QNSourceType.AUDIO);
            publishTracks(Collections.singletonList(trackInfo));
        }
    }


    /**
     * Non-producer entries are dropped silently, and the list may be empty after filtering. The
     * publish connection is created here on first use.
     */
    @Override
    public void publishTracks(List<QNTrackInfo> trackList) {
        Logging.d(TAG, "publishTracks()");
        if (!isConnected()) {
            Logging.e(TAG, "Please invoke joinRoom() first ! Can't publish tracks when roomState is not connected");
            return;
        }

        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "publishTracks(), trackInfoList null or empty!");
            return;
        }
        List<TrackProducer> tracks = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackList) {
            if (!(trackInfo instanceof TrackProducer)) {
                continue;
            }
            tracks.add((TrackProducer) trackInfo);
        }

        PubConnection connection = getOrCreatePubConnection();
        if (connection == null) {
            Logging.e(TAG, "publishTracks(), fail to create pub-pc!");
            return;
        }

        connection.addTracks(tracks);
    }


    /**
     * Same flow as publish(), limited to the master camera video track.
     */
    @Override
    public void publishVideo() {
        Logging.d(TAG, "publishVideo()");
        if (!isConnected()) {
            //未入房时，不能发布轨道
            notifyError(new RtcError(20500, "Please invoke joinRoom() first ! Can't publish video when roomState is not connected"));
            return;
        }

        QNTrackInfo trackInfo;

        if (trackManager.findMasterTrack(QNTrackKind.VIDEO, true) != null) {
            Logging.e(TAG, "already publish master video track");
        } else {
            trackInfo = createTrackInfo(QNSourceType.VIDEO_CAMERA);
            publishTracks(Collections.singletonList(trackInfo));
        }
    }

    @Override
    @Deprecated
    public void pushAudioBuffer(byte[] buffer) {
        // destroy() sets the external source to null, so a push after destroy is ignored rather
        // than reaching a released source.
        if (this.externalAudioSource != null) {
            this.externalAudioSource.pushBuffer(buffer);
        }
    }

    @Override
    public void pushAudioBuffer(byte[] buffer, QNAudioFormat audioFormat) {
        if (this.externalAudioSource != null) {
            this.externalAudioSource.pushBuffer(buffer, audioFormat);
        }
    }

    /**
     * Frames go only to a local track whose source is a VideoSourceImpl. An unknown id, or a track
     * fed by another source type, drops the frame without logging.
     */
    @Override
    public void pushVideoBuffer(String trackId, QNVideoFrame videoFrame) {
        if (trackManager != null && videoFrame != null) {
            TrackProducer trackBase = trackManager.getLocalTrack(trackId);
            if (trackBase == null) {
                return;
            }
            TrackSource trackSource = trackBase.getSourceInfo();
            if (!(trackSource instanceof VideoSourceImpl)) {
                return;
            }
            VideoSourceImpl videoSource = (VideoSourceImpl) trackSource;
            videoSource.pushFrame(videoFrame.buffer, videoFrame.width, videoFrame.height, videoFrame.rotation, videoFrame.timestampNs);
        }
    }

    /**
     * Builds two copies of each option: one is sent unchanged under "remove"; the other, for the
     * error report, has "trackid" replaced by "track_id". For example, {"trackid":"t1",...} is
     * sent as is and reported as {"track_id":"t1",...}. An empty publishUrl means no "id" key.
     */
    @Override
    public void removeMergeStreamLayouts(List<QNMergeTrackOption> trackList, String publishUrl) {
        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "skip removeMergeStreamLayouts, dummy parameters");
            return;
        }
        if (isConnected()) {
            JSONObject msg = new JSONObject();
            if (!TextUtils.isEmpty(publishUrl)) {
                JsonUtils.put(msg, "id", publishUrl);
            }
            JSONArray trackOptions = new JSONArray();
            JSONArray trackOptions4Report = new JSONArray();
            for (QNMergeTrackOption trackOption : trackList) {
                JSONObject json = trackOption.toJsonObject();
                trackOptions.put(json);

                JSONObject jsonReport = trackOption.toJsonObject();
                JsonUtils.put(jsonReport, "track_id", trackOption.getTrackId());
                jsonReport.remove("trackid");
                trackOptions4Report.put(jsonReport);
            }
            JsonUtils.put(msg, "remove", trackOptions);
            signaling.sendMessage(SignalType.UPDATE_MERGE_TRACKS, msg, new SetMergeLayoutsCallback());
            // Removed layouts go in the third report argument; setMergeStreamLayouts() uses the
            // second for added ones.
            ErrorReporter.getInstance().reportMergeTracks(publishUrl, null, trackOptions4Report);
        } else {
            Logging.w(TAG, "skip removeMergeStreamLayouts, connection hasn't established");
        }
    }

    /**
     * Needs a connected room and a non-empty message. The message type passed to the track manager
     * is always "normal", and the user id list is passed through unchanged.
     */
    @Override
    public void sendMessage(List<String> usrIds, String messageId, String message) {
        if (!isConnected()) {
            Logging.e(TAG, "Can't sendMessage when roomState is not connected.");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Logging.e(TAG, "Can't send dummy message");
            return;
        }
        trackManager.sendMessage(usrIds, "normal", messageId, message);
    }

    /**
     * Installed on the static audio-record class, so it applies engine-wide until replaced, or
     * until destroy() clears it.
     */
    @Override
    public void setAudioSourceCallback(QNAudioSourceCallback callback) {
        WebRtcAudioRecord.setAudioSourceCallback(callback);
    }

    /**
     * Local tracks are resolved through their local id; remote tracks through their track id, and
     * a missing remote track is ignored. The local lookup result is used without a null check.
     */
    @Override
    public void setAudioVolumeCallback(QNTrackInfo trackInfo, QNAudioVolumeCallback callback) {
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e(TAG, "trackInfo null or is not audio track when invoke setAudioVolumeCallback");
            return;
        }
        if (trackInfo instanceof TrackProducer) {
            TrackProducer trackBase = (TrackProducer) trackInfo;
            trackManager.getLocalAudioTrack(trackBase.getLocalId()).setVolumeCallback(callback);
        } else if (trackInfo instanceof TrackConsumer) {
            TrackConsumer remoteTrack = trackManager.getRemoteTrack(trackInfo.getTrackId());
            if (remoteTrack != null) {
                remoteTrack.setVolumeCallback(callback);
            }
        }
    }

    /**
     * Affects only remote publish events handled after this call; each posted runnable reads the
     * value when it runs.
     */
    @Override
    public void setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }


    @Override
    public void setBeauty(QNBeautySetting beauty) {
        this.capturer.setBeautySetting(beauty);
    }

    @Override
    public void setCaptureVideoCallBack(QNCaptureVideoCallback captureVideoCallback) {
        this.capturer.setCameraVideoCallback(captureVideoCallback);
    }

    /**
     * Passing the current view again is ignored, so it is not released and re-initialized. A
     * different view replaces the old one, which is released first. The new view is initialized
     * with the shared EGL context before the camera is given it.
     */
    @Override
    public void setCapturePreviewWindow(QNSurfaceView view) {
        if (view == null) {
            Logging.w(TAG, "skip setLocalWindow, dummy param");
            return;
        }
        if (view == localView) {
            Logging.w(TAG, "skip setLocalWindow, duplicated");
            return;
        }
        if (localView != null) {
            localView.release();
        }
        localView = view;
        localView.init(getEglContext(), null);
        localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        this.cameraCapturer.setPreviewWindow(localView);
    }

    /**
     * Stored in the setting as well as applied to the live audio manager. The manager is null
     * after destroy().
     */
    @Override
    public void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        setting.setDefaultAudioRouteToSpeakerphone(defaultToSpeaker);
        audioDeviceManager.setDefaultSpeakerphone(defaultToSpeaker);
    }

    @Override
    public void setEventListener(QNRTCEngineEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setExposureCompensation(int exposureCompensation) {
        cameraCapturer.setExposureCompensation(exposureCompensation);
    }

    @Override
    public void setMergeStreamLayouts(List<QNMergeTrackOption> trackList, String publishUrl) {
        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "skip setMergeStreamLayouts, dummy parameters");
            return;
        }
        if (isConnected()) {
            JSONObject msg = new JSONObject();
            if (!TextUtils.isEmpty(publishUrl)) {
                JsonUtils.put(msg, "id", publishUrl);
            }
            JSONArray trackOptions = new JSONArray();
            JSONArray trackOptions4Report = new JSONArray();
            for (QNMergeTrackOption trackOption : trackList) {
                JSONObject json = trackOption.toJsonObject();
                trackOptions.put(json);

                JSONObject jsonReport = trackOption.toJsonObject();
                JsonUtils.put(jsonReport, "track_id", trackOption.getTrackId());
                jsonReport.remove("trackid");
                trackOptions4Report.put(jsonReport);
            }
            JsonUtils.put(msg, "add", trackOptions);
            signaling.sendMessage(SignalType.UPDATE_MERGE_TRACKS, msg, new SetMergeLayoutsCallback());
            ErrorReporter.getInstance().reportMergeTracks(publishUrl, trackOptions4Report, null);
        } else {
            Logging.w(TAG, "skip setMergeStreamLayouts, connection hasn't established");
        }
    }

    @Override
    public void setMirror(boolean enabled) {
        this.cameraCapturer.setMirror(enabled);
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        this.cameraCapturer.setPreviewEnabled(enabled);
    }

    @Override
    public void setPreviewMirror(boolean enabled) {
        if (this.localView != null) {
            this.localView.setMirror(enabled);
        }
    }

    /**
     * A null callback is ignored, so this method cannot clear a callback that was set earlier.
     * Only remote tracks whose kind is AUDIO get the callback.
     */
    @Override
    public void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback callback) {
        if (trackInfo == null || TextUtils.isEmpty(trackInfo.getTrackId()) || callback == null) {
            return;
        }
        TrackConsumer remoteAudioTrack = trackManager.getRemoteTrack(trackInfo.getTrackId());
        if (remoteAudioTrack != null && QNTrackKind.AUDIO.equals(remoteAudioTrack.getTrackKind())) {
            remoteAudioTrack.setRemoteAudioCallback(callback);
        }
    }

    /**
     * Works for any TrackBase, local or remote. A null view is passed to the track as is, without
     * init. A non-null view is initialized on the shared EGL context, set to aspect fill, and
     * remembered so destroy() releases it.
     */
    @Override
    public void setRenderTextureWindow(QNTrackInfo trackInfo, QNTextureView view) {
        Logging.d(TAG, "setRenderTextureWindow()");
        if (trackInfo == null) {
            Logging.w(TAG, "skip setRenderWindow, dummy param");
            return;
        }
        if (!QNTrackKind.VIDEO.equals(trackInfo.getTrackKind())) {
            Logging.w(TAG, "skip setRenderWindow for audio track");
            return;
        }
        if (trackInfo instanceof TrackBase) {
            if (view != null) {
                view.init(getEglContext(), null);
                view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                remoteTextureViews.add(view);
            }
            TrackBase trackBase = (TrackBase) trackInfo;
            trackBase.setRenderView(view);
        } else {
            Logging.w(TAG, "skip setRenderWindow, invalidate trackInfo, " +
                "it seems impossible, just add log in case.");
        }
    }

    /**
     * Same flow as setRenderTextureWindow(), for surface views. A non-null view is added to
     * remoteSurfaceViews for release in destroy().
     */
    @Override
    public void setRenderWindow(QNTrackInfo trackInfo, QNSurfaceView view) {
        Logging.d(TAG, "setRenderWindow()");
        if (trackInfo == null) {
            Logging.w(TAG, "skip setRenderWindow, dummy param");
            return;
        }
        if (!QNTrackKind.VIDEO.equals(trackInfo.getTrackKind())) {
            Logging.w(TAG, "skip setRenderWindow for audio track");
            return;
        }
        if (trackInfo instanceof TrackBase) {
            if (view != null) {
                view.init(getEglContext(), null);
                view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                remoteSurfaceViews.add(view);
            }
            TrackBase trackBase = (TrackBase) trackInfo;
            trackBase.setRenderView(view);
        } else {
            Logging.w(TAG, "skip setRenderWindow, invalidate trackInfo, " +
                "it seems impossible, just add log in case.");
        }
    }

    @Override
    public void setSpeakerphoneOn(boolean setOn) {
        audioDeviceManager.setSpeakerphoneOn(setOn);
    }

    @Override
    public void setZoom(float zoom) {
        cameraCapturer.setZoom(zoom);
    }

    /**
     * The file is opened read-write, created if missing, and truncated. detachFd() hands ownership
     * of the raw descriptor to the native dump, with -1 passed as the size argument. An open
     * failure is only logged, and no dump starts.
     */
    @Override
    public void startAudioProcessingDump(String filePathToDump) {
        int filePathDesc = -1;
        try {
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(
                new File(filePathToDump), ParcelFileDescriptor.MODE_READ_WRITE |
                    ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_TRUNCATE);
            filePathDesc = fileDescriptor.detachFd();
            peerConnectionFactory.startAecDump(filePathDesc, -1);
        } catch (IOException e) {
            Logging.e(TAG, "Can not open aecdump file", e);
        }
    }

    /**
     * Uses the preview format stored in the engine setting.
     */
    @Override
    public void startCapture() {
        Logging.d(TAG, "startCapture()");
        if (cameraCapturer != null) {
            cameraCapturer.startCapture(setting.getVideoPreviewFormat());
        }
    }

    @Override
    public void stopAudioProcessingDump() {
        peerConnectionFactory.stopAecDump();
    }

    @Override
    public void stopCapture() {
        Logging.d(TAG, "stopCapture()");
        cameraCapturer.stopCapture();
    }

    /**
     * Sent as a notify with no response callback, so failures are not reported back to the app the
     * way merge-layout errors are.
     */
    @Override
    public void stopMergeStream(String publishUrl) {
        Logging.d(TAG, "stopMergeStream");
        if (isConnected()) {
            JSONObject msg = new JSONObject();
            if (!TextUtils.isEmpty(publishUrl)) {
                JsonUtils.put(msg, "id", publishUrl);
            }
            signaling.sendNotify(SignalType.STOP_MERGE_STREAM, msg);
            ErrorReporter.getInstance().reportStopMergeStream(publishUrl);
        } else {
            Logging.w(TAG, "skip stopMergeStream, connection hasn't established");
        }
    }

    /**
     * Non-consumer entries are resolved through their user id and track id in the track manager's
     * remote user record. The subscribe connection is created on first use. onRemotePublished also
     * calls this when autoSubscribe is true.
     */
    @Override
    public void subscribeTracks(List<QNTrackInfo> trackList) {
        Logging.d(TAG, "subscribeTracks()");
        if (!isConnected()) {
            Logging.e(TAG, "Please invoke joinRoom() first ! Can't subscribe when roomState is not connected");
            return;
        }
        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "subscribeTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackConsumer> tracks = new ArrayList<>();

        for (QNTrackInfo trackInfo : trackList) {
            TrackConsumer trackBase = null;
            if (trackInfo instanceof TrackConsumer) {
                trackBase = (TrackConsumer) trackInfo;
            } else {
                String remoteUid = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();
                RemoteUserInfo remoteUserInfo = trackManager.getRemoteUser(remoteUid);
                if (remoteUserInfo != null) {
                    trackBase = remoteUserInfo.getRemoteTrack(trackId);
                }
            }

            if (trackBase == null) {
                Logging.w(TAG, "subscribeTracks, can't find track, id : " + trackInfo.getTrackId());
            } else {
                tracks.add(trackBase);
            }
        }
        SubConnection connection = getOrCreateSubConnection();
        if (connection == null) {
            Logging.e(TAG, "subscribeTracks(), fail to create sub-pc!");
            return;
        }
        connection.addTracks(tracks);
    }

    @Override
    public void switchCamera(QNCameraSwitchResultCallback callback) {
        cameraCapturer.switchCamera(callback);
    }

    @Override
    public boolean turnLightOff() {
        return cameraCapturer.turnLightOff();
    }

    @Override
    public boolean turnLightOn() {
        return cameraCapturer.turnLightOn();
    }

    /**
     * findMasterTrack() may return null for either kind; unPublishTracks() skips null entries. So
     * if only a master audio track exists, only that track is removed.
     */
    @Override
    public void unPublish() {
        Logging.d(TAG, "unPublish()");
        List<QNTrackInfo> trackList = new ArrayList<QNTrackInfo>();
        trackList.add(trackManager.findMasterTrack(QNTrackKind.AUDIO, true));
        trackList.add(trackManager.findMasterTrack(QNTrackKind.VIDEO, true));
        unPublishTracks(trackList);
    }

    @Override
    public void unPublishAudio() {
        Logging.d(TAG, "unPublishAudio()");

        List<QNTrackInfo> trackList = new ArrayList<QNTrackInfo>();
        trackList.add(trackManager.findMasterTrack(QNTrackKind.AUDIO, true));
        unPublishTracks(trackList);
    }

    /**
     * There is no room-state check. Every entry, even a producer object, is looked up again by
     * track id, so entries with an empty track id are skipped. Results return through
     * onLocalUnPublished, which destroys engine-created tracks.
     */
    @Override
    public void unPublishTracks(List<QNTrackInfo> trackList) {
        Logging.d(TAG, "unPublishTracks()");

        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "unPublishTracks(), trackInfoList null or empty!");
            return;
        }

        List<TrackProducer> tracks = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackList) {
            if (trackInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(trackInfo.getTrackId())) {
                Logging.w(TAG, "unPublishTracks(), skip item, it's trackId null or empty!");
                continue;
            }
            TrackProducer trackBase = trackManager.getLocalTrack(trackInfo.getTrackId());
            if (trackBase != null) {
                tracks.add(trackBase);
            } else {
                Logging.w(TAG, "unPublishTracks(), can't find related track, id : " + trackInfo.getTrackId());
            }
        }

        // Read once into a local for the same reason as in muteTracks(). Without a publish
        // connection there is nothing to remove from.
        PubConnection connection = pubConnection;
        if (connection == null) {
            Logging.e(TAG, "unPublishTracks(), fail to get pub-pc!");
            return;
        }

        connection.removeTracks(tracks);
    }

    @Override
    public void unPublishVideo() {
        Logging.d(TAG, "unPublishVideo()");
        List<QNTrackInfo> trackList = new ArrayList<QNTrackInfo>();
        trackList.add(trackManager.findMasterTrack(QNTrackKind.VIDEO, true));
        unPublishTracks(trackList);
    }

    /**
     * Each call returns a new builder bound to this engine, its setting, source manager and track
     * manager. Tracks it creates are not added to publishedTracks.
     */
    @Override
    public QNTrackInfoBuilder createTrackInfoBuilder() {
        TrackInfoBuilderImpl builder = new TrackInfoBuilderImpl(this, setting, sourceManager, trackManager);

        return builder;
    }

    /**
     * Resolves tracks the same way as subscribeTracks(). Unlike subscribe, it never creates a
     * subscribe connection; it only logs if none exists.
     */
    @Override
    public void unSubscribeTracks(List<QNTrackInfo> trackList) {
        Logging.d(TAG, "unSubscribeTracks()");
        if (!isConnected()) {
            Logging.e(TAG, "Please invoke joinRoom() first ! Can't unSubscribe when roomState is not connected");
            return;
        }
        if (trackList == null || trackList.isEmpty()) {
            Logging.w(TAG, "unSubscribeTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackConsumer> tracks = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackList) {
            TrackConsumer trackBase = null;
            if (trackInfo instanceof TrackConsumer) {
                trackBase = (TrackConsumer) trackInfo;
            } else {
                String remoteUid = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();
                RemoteUserInfo remoteUserInfo = trackManager.getRemoteUser(remoteUid);
                if (remoteUserInfo != null) {
                    trackBase = remoteUserInfo.getRemoteTrack(trackId);
                }
            }

            if (trackBase == null) {
                Logging.w(TAG, "unSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
            } else {
                tracks.add(trackBase);
            }
        }
        SubConnection connection = this.subConnection;
        if (connection == null) {
            Logging.e(TAG, "unSubscribeTracks(), fail to get sub-pc!");
            return;
        }
        connection.removeTracks(tracks);
    }

    /**
     * The static helpers below take the engine explicitly. The inner listener classes call them
     * with RtcEngineImpl.this to read or change engine state.
     */
    private static void notifyEngineError(RtcEngineImpl engine, RtcError error) {
        engine.notifyError(error);
    }

    private static void setRoomState(RtcEngineImpl engine, QNRoomState state) {
        engine.updateRoomState(state);
    }

    private static TrackManager getTrackManager(RtcEngineImpl engine) {
        return engine.trackManager;
    }

    private static QNRTCEngineEventListener getEventListener(RtcEngineImpl engine) {
        return engine.eventListener;
    }

    private static boolean isLeaving(RtcEngineImpl engine) {
        return engine.leaving;
    }

    /**
     * Returns the value just assigned.
     */
    private static boolean setLeaving(RtcEngineImpl engine, boolean value) {
        return engine.leaving = value;
    }

    private static QNRoomState getRoomStateStatic(RtcEngineImpl engine) {
        return engine.roomState;
    }

    private static PubConnection getPubConnection(RtcEngineImpl engine) {
        return engine.pubConnection;
    }

    private static PubConnection setPubConnection(RtcEngineImpl engine, PubConnection value) {
        return engine.pubConnection = value;
    }

    private static SubConnection getSubConnectionStatic(RtcEngineImpl engine) {
        return engine.subConnection;
    }

    private static SubConnection setSubConnection(RtcEngineImpl engine, SubConnection value) {
        return engine.subConnection = value;
    }

    /**
     * Reads the listener when the posted runnable runs on the main thread, so an error posted
     * before destroy() nulls the listener is dropped.
     */
    private static void notifyErrorListener(RtcEngineImpl engine, RtcError error) {
        QNRTCEngineEventListener listener = engine.eventListener;
        if (listener != null) {
            listener.onError(error.getErrorCode(), error.getErrorMessage());
        }
    }

    /**
     * Returns publishedTracks, the engine-created local producers keyed by local id.
     */
    private static Map<String, TrackProducer> getRemoteTrackMap(RtcEngineImpl engine) {
        return engine.publishedTracks;
    }

    private static QNAudioMixingManager getMixingManagerStatic(RtcEngineImpl engine) {
        return engine.mixingManager;
    }

    /**
     * Like notifyErrorListener(), this checks the listener at delivery time on the main thread.
     */
    private static void notifyRoomStateChanged(RtcEngineImpl engine, QNRoomState roomState) {
        QNRTCEngineEventListener listener = engine.eventListener;
        if (listener != null) {
            listener.onRoomStateChanged(roomState);
        }
    }

    private static Handler getMainHandler(RtcEngineImpl engine) {
        return engine.mainHandler;
    }

    private static boolean isAutoSubscribe(RtcEngineImpl engine) {
        return engine.autoSubscribe;
    }

    private EglBase.Context getEglContext() {
        return this.eglBase.getEglBaseContext();
    }

    /**
     * Always builds a master track of the given source type. Producers are recorded under their
     * local id so handleUnpublished() and onRoomClosed can destroy them later.
     */
    private QNTrackInfo createTrackInfo(QNSourceType sourceType) {

        QNTrackInfo info = createTrackInfoBuilder()
            .setSourceType(sourceType)
            .setMaster(true)
            .create();
        if (info instanceof TrackProducer) {
            TrackProducer producer = (TrackProducer) info;
            this.publishedTracks.put(producer.getLocalId(), producer);
        }
        return info;
    }

    /**
     * The subscribe connection comes from the track manager on first use and is reused until
     * onRoomClosed clears it.
     */
    private SubConnection getOrCreateSubConnection() {
        if (subConnection == null) {
            subConnection = trackManager.createSubConnection();
        }
        return subConnection;
    }

    private PubConnection getOrCreatePubConnection() {
        if (pubConnection == null) {
            pubConnection = trackManager.createPubConnection();
        }
        return pubConnection;
    }

    /**
     * The route listener is set before start(), and releaseAudioManager() removes it before
     * release.
     */
    private void initAudioManager(Context context) {
        AudioRouteListener routeListener = new AudioRouteListener();
        audioDeviceManager = AudioDeviceManager.create(context.getApplicationContext(), setting);
        audioDeviceManager.setRouteListener(routeListener);
        audioDeviceManager.start();
    }

    /**
     * RECONNECTED counts as connected. IDLE, CONNECTING and RECONNECTING do not, so calls made
     * during a reconnect are refused.
     */
    private boolean isConnected() {
        return roomState == QNRoomState.CONNECTED || roomState == QNRoomState.RECONNECTED;
    }

    /**
     * Every non-null error is logged and sent to the error reporter even with no listener. The
     * listener check here only skips the post; notifyErrorListener() checks again on the main
     * thread.
     */
    private void notifyError(RtcError error) {
        if (error == null) {
            return;
        }
        Logging.e(TAG, "notifyError() " + error.toString());
        ErrorReporter.getInstance().reportError(error.getErrorCode(), error.getErrorMessage());
        if (eventListener == null) {
            return;
        }
        mainHandler.post(() -> notifyErrorListener(this, error));
    }

    private void releaseAudioManager() {
        if (audioDeviceManager != null) {
            audioDeviceManager.setRouteListener(null);
            audioDeviceManager.release();
            audioDeviceManager = null;
        }
    }

    /**
     * A repeated state returns early, so there is no duplicate callback or report. The field
     * changes on the caller's thread at once; the app callback is posted to the main thread, and
     * the reporter receives the enum ordinal.
     */
    private void updateRoomState(QNRoomState target) {
        if (roomState == target) {
            return;
        }
        Logging.d(TAG, "updateRoomState() " + target.name());
        roomState = target;

        mainHandler.post(() -> notifyRoomStateChanged(this, target));
        ErrorReporter.getInstance().reportRoomState(target.ordinal());
    }

    /**
     * Sends errors raised by media sources into the engine's notifyError() path.
     */
    public class SourceErrorCallback implements ErrorCallback {
        private SourceErrorCallback() {}

        @Override
        public void onError(@NonNull RtcError error) {
            notifyEngineError(RtcEngineImpl.this, error);
        }
    }

    public class AudioRouteListener implements AudioRenderListener {
        private AudioRouteListener() {}

        /**
         * The app callback is posted to the main thread. The route report runs at once on the
         * calling thread, whether or not a listener exists.
         */
        @Override
        public void onAudioDeviceChanged(final QNAudioDevice newAudioDevice) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onAudioRouteChanged(newAudioDevice);
                }
            });

            ErrorReporter.getInstance().reportAudioRoute(true, newAudioDevice.value());
        }
    }

    public class ConnectionListener implements SignalEvents {
        private ConnectionListener() {}

        @Override
        public void onConnected() {
            // Hands the signaling connection to the track manager.
            trackManager.onConnected();
        }

        @Override
        public void onError(@NonNull RtcError error) {
            // Codes 20110 and 20100 are handled alike: the room goes IDLE and the app receives
            // code 20111 with the original message. Any other code is forwarded unchanged and
            // leaves the state alone.
            if (error.getErrorCode() == 20110) {
                updateRoomState(QNRoomState.IDLE);
                Logging.e(TAG, "sdk inner error, " + error.toString());
                notifyError(new RtcError(20111, error.getErrorMessage()));
            } else if (error.getErrorCode() == 20100) {
                updateRoomState(QNRoomState.IDLE);
                Logging.e(TAG, "sdk inner error, " + error.toString());
                notifyError(new RtcError(20111, error.getErrorMessage()));
            } else {
                notifyError(error);
            }
        }

        /**
         * The state always becomes IDLE. Unlike the other events, onRoomLeft is called directly on
         * the thread that delivers onClosed, not posted through mainHandler.
         */
        @Override
        public void onClosed(int kickoutCode, String reason) {
            setRoomState(RtcEngineImpl.this, QNRoomState.IDLE);
            // 是用户自己行为导致的离开，通知用户
            if (isLeaving(RtcEngineImpl.this) && getEventListener(RtcEngineImpl.this) != null) {
                getEventListener(RtcEngineImpl.this).onRoomLeft();
                setLeaving(RtcEngineImpl.this, false);
            }
        }

        @Override
        public void onReconnecting() {
            // isConnected() becomes false until onRoomConnected moves the state to RECONNECTED.
            setRoomState(RtcEngineImpl.this, QNRoomState.RECONNECTING);
        }

    }

    /**
     * Receives room and track events from the track manager. Most handlers post the matching app
     * callback to the main thread and check the listener when the runnable runs.
     */
    public class RoomEventListener implements TrackListener {
        private RoomEventListener() {}

        @Override
        public void onTransportReady(String trackId) {
            Logging.d(TAG, "transport ready, id " + trackId);
        }

        @Override
        public void onSubscribed(@NonNull final String remoteUserId, @NonNull final List<QNTrackInfo> subscribedTracks) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onSubscribed(remoteUserId, subscribedTracks);
                }
            });
        }

        @Override
        public void onLocalPublished(@NonNull final List<QNTrackInfo> publishedTracks) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onLocalPublished(publishedTracks);
                }
            });
        }

        @Override
        public void onRemoteTrackAdded(String uid, MediaStreamTrack remoteTrack) {
            Logging.d(TAG, "remote media track added " + remoteTrack.id());
        }

        @Override
        public void onRemoteStatistics(@NonNull final List<QNStatisticsReport> remoteStatsList) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onRemoteStatisticsUpdated(remoteStatsList);
                }
            });
        }

        /**
         * Coming from RECONNECTING gives RECONNECTED; any other state gives CONNECTED. Existing
         * connections are told only after the state is updated, so isConnected() already holds if
         * they call back into the engine.
         */
        @Override
        public void onRoomConnected() {
            if (getRoomStateStatic(RtcEngineImpl.this) == QNRoomState.RECONNECTING) {
                setRoomState(RtcEngineImpl.this, QNRoomState.RECONNECTED);
            } else {
                setRoomState(RtcEngineImpl.this, QNRoomState.CONNECTED);
            }
            if (getPubConnection(RtcEngineImpl.this) != null) {
                getPubConnection(RtcEngineImpl.this).onRoomConnected();
            }
            if (getSubConnectionStatic(RtcEngineImpl.this) != null) {
                getSubConnectionStatic(RtcEngineImpl.this).onRoomConnected();
            }
        }

        @Override
        public void onConnecting() {
            setRoomState(RtcEngineImpl.this, QNRoomState.CONNECTING);
        }

        /**
         * Drops both connection references, so the next publish or subscribe creates new ones.
         * Destroys every engine-created producer, empties their map, and stops mixing if a mixing
         * manager exists. The room state itself is not changed here.
         */
        @Override
        public void onRoomClosed(StatisticsListener direction) {
            Logging.d(TAG, "onRoomClosed : " + direction.name());
            // 清理
            setPubConnection(RtcEngineImpl.this, null);
            setSubConnection(RtcEngineImpl.this, null);
            Collection<TrackProducer> cache = getRemoteTrackMap(RtcEngineImpl.this).values();
            for (TrackProducer trackBase : cache) {
                getTrackManager(RtcEngineImpl.this).destroyTrack(trackBase);
            }
            getRemoteTrackMap(RtcEngineImpl.this).clear();
            if (getMixingManagerStatic(RtcEngineImpl.this) != null) {
                getMixingManagerStatic(RtcEngineImpl.this).stopAudioMixing();
            }
        }

        @Override
        public void onKickedOut(final String reason) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onKickedOut(reason);
                }
            });
        }

        @Override
        public void onMessageReceived(@NonNull final List<QNCustomMessage> messages) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    for (QNCustomMessage message : messages) {
                        getEventListener(RtcEngineImpl.this).onMessageReceived(message);
                    }
                }
            });
        }

        @Override
        public void onError(@NonNull RtcError error) {
            if (error.getErrorCode() == 20103) {
                // Codes 20103 and 20111 reset the room to IDLE before the error is forwarded.
                // Other codes keep the current state.
                setRoomState(RtcEngineImpl.this, QNRoomState.IDLE);
            } else if (error.getErrorCode() == 20111) {
                setRoomState(RtcEngineImpl.this, QNRoomState.IDLE);
            }
            notifyEngineError(RtcEngineImpl.this, error);
        }

        /**
         * A finished unpublish and a failed publish both go to handleUnpublished(), so
         * engine-created tracks are destroyed either way.
         */
        @Override
        public void onLocalUnPublished(@NonNull List<QNTrackInfo> publishedTracks) {
            Logging.d(TAG, "onLocalUnPublished()");
            handleUnpublished(publishedTracks);
        }

        @Override
        public void onLocalPublishedFailed(@NonNull List<QNTrackInfo> publishedTracks) {
            Logging.d(TAG, "onLocalPublishedFailed()");
            handleUnpublished(publishedTracks);
        }

        /**
         * Only logged; no app callback is made for local mute completion.
         */
        @Override
        public void onMuteLocalTracks(@NonNull List<QNTrackInfo> muteTrackInfos) {
            Logging.d(TAG, "onMuteLocalTracks()");
        }

        @Override
        public void onRemoteUserLeft(@NonNull final RemoteUserInfo userInfo) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onRemoteUserLeft(userInfo.getUserId());
                }
            });
        }

        /**
         * The listener is told first, then, inside the same main-thread runnable, the tracks are
         * subscribed if autoSubscribe is true. subscribeTracks() checks isConnected() at that
         * moment.
         */
        @Override
        public void onRemotePublished(@NonNull final String remoteUid, @NonNull final List<QNTrackInfo> trackInfos) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onRemotePublished(remoteUid, trackInfos);
                }
                if (isAutoSubscribe(RtcEngineImpl.this)) {
                    subscribeTracks(trackInfos);
                }
            });
        }

        @Override
        public void onRemoteUnpublished(@NonNull final String remoteUid, final @NonNull List<QNTrackInfo> unpublishedTracks) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onRemoteUnpublished(remoteUid, unpublishedTracks);
                }
            });
        }

        @Override
        public void onRemoteUserMuted(@NonNull final String remoteUid, @NonNull final List<QNTrackInfo> trackInfos) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onRemoteUserMuted(remoteUid, trackInfos);
                }
            });
        }

        @Override
        public void onRemoteUserJoined(@NonNull final RemoteUserInfo userInfo) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onRemoteUserJoined(userInfo.getUserId(), userInfo.getUserData());
                }
            });
        }

        @Override
        public void onStatisticsUpdated(final QNStatisticsReport statisticsReport) {
            mainHandler.post(() -> {
                if (getEventListener(RtcEngineImpl.this) != null) {
                    getEventListener(RtcEngineImpl.this).onStatisticsUpdated(statisticsReport);
                }
            });
        }

        /**
         * Only producers found in publishedTracks are destroyed; tracks the app built itself are
         * left alone. For example, after publish() creates audio A and video V, unPublishAudio()
         * leads here with [A]: A is destroyed and its key removed, while V stays.
         */
        private void handleUnpublished(@NonNull List<QNTrackInfo> unpublishedTracks) {
            List<QNTrackInfo> infoList = unpublishedTracks;
            for (QNTrackInfo info : infoList) {
                if (!(info instanceof TrackProducer)) {
                    continue;
                }
                TrackProducer producer = (TrackProducer) info;
                String key = producer.getLocalId();
                if (getRemoteTrackMap(RtcEngineImpl.this).containsKey(key)) {
                    // 销毁由 publish 系列方法创建的本地轨道
                    getTrackManager(RtcEngineImpl.this).destroyTrack(producer);
                    getRemoteTrackMap(RtcEngineImpl.this).remove(key);
                }
            }
        }

    }

    /**
     * Only failures are surfaced, through notifyError(). A successful layout change produces no
     * app callback.
     */
    public class SetMergeLayoutsCallback implements ResponseCallback {
        private SetMergeLayoutsCallback() {}

        @Override
        public void onResponse(@NonNull SignalType type, @NonNull RtcError error, @NonNull JSONObject message) {
            if (error.getErrorCode() != 0) {
                Logging.w(TAG, "SetMergeStreamLayouts fail: " + error.toString());
                notifyEngineError(RtcEngineImpl.this, error);
            }
        }
    }

    /**
     * startTime is taken when the callback is built, just before the request is sent, so the
     * report covers the round trip.
     */
    public class CreateMergeJobCallback implements ResponseCallback {

        private long startTime;

        public CreateMergeJobCallback() {
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(@NonNull SignalType type, @NonNull RtcError error, @NonNull JSONObject message) {
            // The timing is reported for success and failure alike, before the error check.
            ErrorReporter.getInstance().reportCreateMergeJob(this.startTime, System.currentTimeMillis(), "", error);

            if (error.getErrorCode() != 0) {
                Logging.w(TAG, "CreateMergeJob fail: " + error.toString());
                notifyEngineError(RtcEngineImpl.this, error);
                return;
            }

            // optString returns an empty string when the reply has no "id", so the app may receive
            // an empty job id.
            String jobId = message.optString("id");

            RtcEngineImpl.getMainHandler(RtcEngineImpl.this).post(() -> notifyJobCreated(jobId));
        }

        private void notifyJobCreated(String jobId) {
            if (RtcEngineImpl.getEventListener(getOuter()) != null) {
                RtcEngineImpl.getEventListener(getOuter()).onCreateMergeJobSuccess(jobId);
            }
        }

        private RtcEngineImpl getOuter() {
            return RtcEngineImpl.this;
        }
    }

    /**
     * Carries the target player id and send time so the report can pair them with the reply.
     */
    public class KickOutCallback implements ResponseCallback {
        private long startTime;
        private String playerId;

        public KickOutCallback(String playerId) {
            startTime = System.currentTimeMillis();
            this.playerId = playerId;
        }

        @Override
        public void onResponse(@NonNull SignalType type, @NonNull RtcError error, @NonNull JSONObject message) {
            // The report is sent before any check, so failed kicks are recorded as well.
            ErrorReporter.getInstance().reportKickOut(playerId, startTime, error);

            if (error.getErrorCode() != 0) {
                Logging.w(TAG, "KickOutUser fail: " + error.toString());
                notifyEngineError(RtcEngineImpl.this, error);
                return;
            }
            // A successful reply must echo the command. An empty command is logged as an error,
            // and a different command is ignored without logging.
            String command = message.optString("command");
            if (command.isEmpty()) {
                Logging.e(TAG, "Error message: " + message);
                return;
            }
            if (!command.equals(SignalType.CONTROL_KICK_OUT_USER.getValue())) {
                return;
            }
            Logging.i(TAG, "kick out user: " + message.optString("playerid") + ", done");
        }
    }
}
