/*
 * Coordinates a real-time audio/video room session. It ties together a signaling room session, a
 * WebRTC peer-connection core, video renderers and an audio device manager. Public calls check
 * that init has run, then delegate to the session or peer core. Session and peer-connection
 * callbacks come back into this object and are forwarded to the app's QNRoomEventListener and to
 * the EventReporter. init must run before any other call and destroy ends the lifecycle. The
 * instance keeps shared state: paired lists of remote views and renderers, ICE timing maps keyed
 * by stream id, cached mute flags, and a room state that ICE recovery logic reads.
 */
package com.qiniu.droid.rtc.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNLocalSurfaceView;
import com.qiniu.droid.rtc.QNLocalVideoCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRemoteSurfaceView;
import com.qiniu.droid.rtc.QNRemoteVideoCallback;
import com.qiniu.droid.rtc.QNRoomEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.room.event.RoomObserver;
import com.qiniu.droid.rtc.qos.EventReporter;
import com.qiniu.droid.rtc.socket.RtcCallback;
import com.qiniu.droid.rtc.util.IdUtils;
import com.qiniu.droid.rtc.peer.PeerCore;
import com.qiniu.droid.rtc.peer.PeerConnectionListener;
import com.qiniu.droid.rtc.peer.RTCPeerConnectionWrapper;
import com.qiniu.droid.rtc.peer.RemoteStreamInfo;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeOption;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioRenderListener;
import com.qiniu.droid.rtc.renderer.audio.RemoteAudioSink;
import com.qiniu.droid.rtc.renderer.video.VideoRenderListener;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.EglBaseHelper;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

public class RtcManagerCore implements RoomObserver, RtcCallback, PeerConnectionListener, AudioRenderListener {
    private static final String TAG = "RTCManagerCore";

    /**
     * Receives local frames once it is handed to PeerCore in init. Its target is normally
     * localView, but switchWindow can point it at a remote view, so code that needs the view
     * currently showing the local feed reads getTarget() instead of using localView.
     */
    private VideoRenderer localRenderer = new VideoRenderer();
    private QNLocalSurfaceView localView;
    /**
     * Guards reads of roomSession in isLocalStream and handleIceFailure against destroy nulling it
     * from another thread.
     */
    private Object lock = new Object();
    /**
     * Kept index-aligned with remoteRenderers: addRemoteView appends to both lists together, and
     * switchWindow and onRemoteStreamAdded find a view's renderer at the same index.
     */
    private List<QNRemoteSurfaceView> remoteViews = new ArrayList<>();
    private List<VideoRenderer> remoteRenderers = new ArrayList<>();
    private RoomSession roomSession;
    private PeerCore peerCore;
    private EglBase eglBase;
    private QNRTCSetting setting;
    private QNRoomEventListener listener;
    /**
     * Recomputed on every setRoomState call, and true only in RECONNECTING; onIceStateReported
     * drops server ICE reports while it is set.
     */
    private boolean reconnecting;
    /**
     * Worker thread created in init; ICE state changes and camera-ready notifications are posted
     * here, so they are handled one at a time off the caller's thread. destroy quits its looper.
     */
    private Handler workHandler;
    private AudioDeviceManager audioRenderer;
    /**
     * Per-user callbacks for raw remote audio, keyed by user id; joinRoom clears them, so
     * registrations must come after joining.
     */
    private Map<String, QNRemoteAudioCallback> remoteAudioCallbacks = new HashMap<>();
    /**
     * Wall-clock start of ICE setup per stream id, recorded just before a peer connection is
     * created in publish or subscribeStream.
     */
    private Map<String, Long> iceStartTimes = new HashMap<>();
    /**
     * Wall-clock end of ICE setup per stream id; written by server ICE reports and, if still
     * absent, by the first rendered remote frame.
     */
    private Map<String, Long> iceEndTimes = new HashMap<>();

    private volatile QNRoomState roomState;

    //True if the client is leaving the room.
    private volatile boolean leaving = false;
    /**
     * Set last in init and cleared first in destroy, so isReady rejects every guarded call outside
     * that window.
     */
    private volatile boolean initialized;
    /**
     * This flag and unpublishAcked only count while leaving is true; once both are set,
     * resetRoomFlags returns the room to IDLE.
     */
    private volatile boolean publishAcked = false;
    private volatile boolean unpublishAcked = false;
    /**
     * Cached so both flags can be sent together in sendMuteState and reapplied when the local
     * stream's ICE reconnects.
     */
    private boolean audioMuted;
    private boolean videoMuted;

    /**
     * The single EGL context shared by PeerCore, the local view and every remote view; releaseAll
     * frees it after the views.
     */
    public RtcManagerCore() {
        eglBase = EglBaseHelper.create();
    }


    /**
     * Used as the guard at the top of most public and callback methods; every false result also
     * logs an error.
     */
    private boolean isReady() {
        boolean ready = initialized && roomSession != null && peerCore != null;
        if (!ready) {
            Logging.e(TAG, "Error: Something is null! please initialize first!");
        }
        return ready;
    }

    /**
     * Tears down rendering in order. Renderers are detached first so no frame reaches a view being
     * released. The peer core is released on the calling thread. Views and the EGL context are
     * then released on a throwaway thread.
     */
    private void releaseAll() {
        localRenderer.setTarget(null);
        for (VideoRenderer videoRenderer : remoteRenderers) {
            videoRenderer.setTarget(null);
        }
        remoteRenderers.clear();

        if (peerCore != null) {
            Logging.i(TAG, "stop RTCPeerCore +");
            peerCore.release();
            peerCore = null;
            Logging.i(TAG, "stop RTCPeerCore -");
        }

        // A fresh HandlerThread per call; quitting its looper at the end of the runnable lets the
        // thread finish.
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (localView != null) {
                    localView.release();
                }

                Logging.i(TAG, "stop remote render +");
                for (QNRemoteSurfaceView surfaceView : remoteViews) {
                    surfaceView.release();
                }
                remoteViews.clear();
                Logging.i(TAG, "stop remote render -");


                // Released only after every view that was initialized with this EGL context has
                // been released in the same runnable.
                eglBase.release();
                handler.getLooper().quit();
            }
        });
    }

    private void stopAudioRenderer() {
        if (audioRenderer != null) {
            // Stopping and clearing the field happen on the main thread, so the setAudio*Enabled
            // calls stop being forwarded only after this runnable runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    audioRenderer.stop();
                    audioRenderer = null;
                }
            });
        }
    }

    /**
     * Order matters here. The state is set to IDLE first, which notifies a listener if one is
     * already set. PeerCore gets the EGL context before setLocalView initializes the view with
     * that same context. The external-audio flag is set before the audio device starts.
     * initialized is set last so isReady stays false until every part exists.
     */
    public synchronized void init(Context context, QNRTCSetting setting, QNLocalSurfaceView surfaceView) {
        setRoomState(QNRoomState.IDLE);

        this.setting = setting;
        this.roomSession = new RoomSessionImpl(context, this);
        this.peerCore = new PeerCore(context, setting, localRenderer, this, this);
        peerCore.init(getEglBaseContext());
        // Set the local view.
        setLocalView(surfaceView);

        // A static WebRtcAudioRecord switch, so it affects audio capture process-wide rather than
        // only this instance.
        WebRtcAudioRecord.setExternalAudioInputEnabled(setting.isExternalAudioInputEnabled());
        initAudioRenderer(context);

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        workHandler = new Handler(thread.getLooper());

        initialized = true;
    }

    /**
     * Null or repeated views are ignored. A previous view is released before the new one is
     * initialized with the shared EGL context. Beauty is reset to null, and the local renderer is
     * pointed back at this view even if the local feed had been switched to a remote view.
     */
    public void setLocalView(QNLocalSurfaceView surfaceView) {
        if (surfaceView == null) {
            Logging.w(TAG, "skip setLocalWindow, dummy param");
            return;
        }

        if (surfaceView == localView) {
            Logging.w(TAG, "skip setLocalWindow, duplicated");
            return;
        }

        if (localView != null) {
            localView.release();
        }

        this.localView = surfaceView;
        localView.init(getEglBaseContext(), null);
        localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localView.setBeauty(null);
        localRenderer.setTarget(localView);
    }

    /**
     * Views must be added here before the listener hands them back from onRemoteStreamAdded,
     * because the matching renderer is found by the view's index in remoteViews.
     */
    public void addRemoteView(QNRemoteSurfaceView surfaceView) {
        surfaceView.init(getEglBaseContext(), null);
        surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        remoteViews.add(surfaceView);
        remoteRenderers.add(new VideoRenderer());
    }

    /**
     * Null callbacks and empty user ids are ignored, and a later call for the same user replaces
     * the earlier one. The sink is attached only when that user's stream arrives with at least one
     * video track and one audio track.
     */
    public void setRemoteAudioCallback(String userId, QNRemoteAudioCallback callback) {
        if (callback == null) {
            Logging.w(TAG, "Error: callback is null!");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            Logging.e(TAG, "Error: userId is null!");
            return;
        }

        remoteAudioCallbacks.put(userId, callback);
    }

    public void setListener(QNRoomEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null rather than an empty list before init or after destroy.
     */
    public ArrayList<String> getUserIds() {
        return roomSession != null ? roomSession.getUserIds() : null;
    }

    public boolean isRoomReady() {
        return roomSession != null && roomSession.isJoined();
    }

    /**
     * Builds one entry per remote stream known to the session, in the session's order.
     */
    public ArrayList<String> getStreamUserIds() {
        if (!isReady()) {
            return null;
        }

        ArrayList<String> userIds = new ArrayList<>();
        List<RemoteStreamInfo> remoteStreamInfos = roomSession.getRemoteStreams();
        for (RemoteStreamInfo receivedRTCStreamInfo : remoteStreamInfos) {
            userIds.add(receivedRTCStreamInfo.userId);
        }

        return userIds;
    }

    public void startMergeJob(QNMergeJob mergeJob) {
        if (!isReady()) {
            return;
        }

        roomSession.createMergeJob(mergeJob);
    }

    public void updateMergeOption(QNMergeOption mergeOption) {
        if (!isReady()) {
            return;
        }

        roomSession.setMergeOption(mergeOption);
    }

    /**
     * A non-positive width or height means the user is both hidden and muted in the merged output.
     * For example, w=0 and h=360 gives both flags true, while w=640 and h=360 gives both false.
     */
    public void addMergeUser(String userId, int x, int y, int z, int w, int h) {
        if (!isReady()) {
            return;
        }

        boolean dFlag = w <= 0 || h <= 0;
        addMergeUserWithFlags(userId, x, y, z, w, h, dFlag, dFlag);
    }

    public void addMergeUserWithFlags(String userId, int x, int y, int z, int w, int h, boolean closeFlag,
                                      boolean muteFlag) {
        if (!isReady()) {
            return;
        }

        // Builds a single-user option and sends it through the same setMergeOption path as
        // updateMergeOption.
        QNMergeOption mergeOption = new QNMergeOption();
        mergeOption.setUserId(userId);
        mergeOption.setX(x);
        mergeOption.setY(y);
        mergeOption.setZ(z);
        mergeOption.setWidth(w);
        mergeOption.setHeight(h);
        mergeOption.setHidden(closeFlag);
        mergeOption.setMuted(muteFlag);

        roomSession.setMergeOption(mergeOption);
    }

    /***
     * 切换前后摄像头
     */
    public void switchCamera(QNCameraSwitchResultCallback cameraSwitchResultCallback) {
        if (!isReady()) {
            return;
        }

        peerCore.switchCamera(cameraSwitchResultCallback);
    }

    public boolean isFlashOn() {
        // Returns false when not ready, which looks the same as the flash being off.
        if (!isReady()) {
            return false;
        }

        return peerCore.isFlashOn();
    }

    public void setTorch(boolean torchOn) {
        if (!isReady()) {
            return;
        }

        peerCore.setTorch(torchOn);
    }

    public void setFocus(float x, float y, int width, int height) {
        if (!isReady()) {
            return;
        }

        peerCore.setFocus(x, y, width, height);

        // The event is reported only after the focus request has been handed to the peer core.
        EventReporter.getInstance().reportEvent("manual_focus");
    }

    public boolean isFocusLocked() {
        if (!isReady()) {
            return false;
        }

        return peerCore.isFocusLocked();
    }

    public int getMinExposure() {
        // 0 is also returned when not ready, so callers cannot tell that case from a real bound of
        // 0.
        if (!isReady()) {
            return 0;
        }

        return peerCore.getMinExposure();
    }

    public int getMaxExposure() {
        if (!isReady()) {
            return 0;
        }

        return peerCore.getMaxExposure();
    }

    public void setExposureCompensation(int exposure) {
        if (!isReady()) {
            return;
        }

        Logging.d(TAG, "setExposureCompensation: " + exposure);
        peerCore.setExposureCompensation(exposure);
    }

    public List<Float> getZoomRatios() {
        // Returns null rather than an empty list when not ready.
        if (!isReady()) {
            return null;
        }

        return peerCore.getZoomRatios();
    }

    public void setZoom(float ratio) {
        if (!isReady()) {
            return;
        }

        Logging.d(TAG, "setZoom: " + ratio);
        peerCore.setZoom(ratio);
    }

    /**
     * Applies beauty to whichever view currently receives local frames. After switchWindow that is
     * a remote view, so the target is cast to QNRemoteSurfaceView.
     */
    public void setBeauty(QNBeautySetting beautySetting) {
        if (!isReady()) {
            return;
        }

        VideoSink localWindow = localRenderer.getTarget();
        if (localWindow == null) {
            Logging.w(TAG, "skip setBeauty, because no preview window");
            return;
        }

        if (localWindow == localView) {
            localView.setBeauty(beautySetting);
        } else {
            ((QNRemoteSurfaceView) localWindow).setBeauty(beautySetting);
        }
    }

    public void setAudioSourceCallback(QNAudioSourceCallback callback) {
        // A static hook on WebRtcAudioRecord, so it works without init and applies process-wide.
        WebRtcAudioRecord.setAudioSourceCallback(callback);
    }

    /***
     * 把指定用户从房间中踢出
     * @param param 要踢出的用户的userid
     */
    public void kickOut(String param) {
        if (!isReady()) {
            return;
        }

        roomSession.kickOut(param);

        EventReporter.getInstance().reportEvent("kickout_user");
    }

    /**
     * Looks up the connection by the given id and configures stats on it when found; the interval
     * is reported to EventReporter even when no connection matches.
     */
    public void setStreamState(String streamId, boolean enabled, int interval) {
        if (!isReady()) {
            return;
        }

        RTCPeerConnectionWrapper connectionWrapper = peerCore.getPeerConnection(streamId);
        if (connectionWrapper != null) {
            connectionWrapper.configureStatistics(enabled, interval);
        }

        EventReporter.getInstance().reportStatsInterval(interval);
    }

    public void setAudioOutputEnabled(boolean enable) {
        // Does nothing before init or after stopAudioRenderer has cleared the field.
        if (audioRenderer != null) {
            audioRenderer.setOutputEnabled(enable);
        }
    }

    public void setAudioInputEnabled(boolean enable) {
        if (audioRenderer != null) {
            audioRenderer.setInputEnabled(enable);
        }
    }

    public void setSpeakerMute(boolean muted) {
        // Static WebRtcAudioTrack setting, applied without an isReady check.
        WebRtcAudioTrack.setSpeakerMute(muted);
    }

    public void setLocalMirror(boolean mirror) {
        if (!isReady()) {
            return;
        }

        // Mirrors localView itself, whichever feed it is showing at the moment.
        if (localView != null) {
            localView.setMirror(mirror);
        }
    }

    public void setAudioMuted(boolean muted) {
        if (!isReady()) {
            return;
        }

        // The peer core is muted first and the flag cached. Both cached flags are then sent, so
        // remote users always receive the combined audio and video state.
        peerCore.setAudioMuted(muted);
        audioMuted = muted;

        //通知其他人我的状态
        roomSession.sendMuteState(roomSession.getUserId(), audioMuted, videoMuted);

        EventReporter.getInstance().reportAudioMuted(muted);
    }

    public void setVideoMuted(boolean videoDisable) {
        if (!isReady()) {
            return;
        }

        // Cached before use so the combined mute state sent below, and the one reapplied on ICE
        // reconnect, carry the new value.
        this.videoMuted = videoDisable;

        peerCore.setVideoMuted(videoMuted);

        //通知其他人我的状态
        roomSession.sendMuteState(roomSession.getUserId(), audioMuted, videoMuted);

        EventReporter.getInstance().reportVideoMuted(videoDisable);
    }

    /**
     * Toggles the local feed between localView and one remote view. If localView shows the local
     * feed, the feeds, callbacks and beauty move so the remote view shows the local camera and
     * localView shows that remote stream. If the given view already shows the local feed, the swap
     * is undone. Any other view hits the final branch and nothing changes. Calling this twice with
     * the same view restores the original layout.
     */
    public void switchWindow(QNRemoteSurfaceView remoteSurfaceView) {
        if (!isReady()) {
            return;
        }

        int index = remoteViews.indexOf(remoteSurfaceView);
        if (index == -1) {
            Logging.w(TAG, "cannot find this remote view: " + remoteSurfaceView + " in added remote window list.");
            return;
        }

        // Index-aligned with remoteViews, so a view found above always has a renderer at the same
        // position.
        VideoRenderer videoRenderer = remoteRenderers.get(index);
        if (videoRenderer == null) {
            Logging.e(TAG, "cannot find corresponding renderer of this remote view: " + remoteSurfaceView);
            return;
        }

        VideoSink localWindow = localRenderer.getTarget();
        if (localWindow == null) {
            Logging.w(TAG, "skip switchWindow, because no preview window");
            return;
        }

        // Both renderers are detached before any callback or beauty state moves, so no frame is
        // drawn while the two views are half reconfigured.
        if (localWindow == localView) {
            // local to remote
            // detach all
            localRenderer.setTarget(null);
            videoRenderer.setTarget(null);
            // get values
            QNLocalVideoCallback localVideoWindowCallback = localView.getLocalVideoCallback();
            QNBeautySetting beauty = localView.getBeautySetting();
            QNRemoteVideoCallback remoteVideoWindowCallback = remoteSurfaceView.getRemoteVideoCallback();
            // set callbacks
            localView.setLocalVideoCallback(null, false);
            // localView now shows the remote stream, so it takes over the remote view's
            // remote-video callback while the remote view takes the local callback and beauty.
            localView.setRemoteVideoCallback(remoteVideoWindowCallback);
            localView.setBeautyEnabled(false);
            remoteSurfaceView.setLocalVideoCallback(localVideoWindowCallback);
            remoteSurfaceView.setRemoteVideoCallback(null, false);
            remoteSurfaceView.setBeautyEnabled(true);
            remoteSurfaceView.setBeauty(beauty);
            // attach all
            localRenderer.setTarget(remoteSurfaceView);
            videoRenderer.setTarget(localView);
        } else if (localWindow == remoteSurfaceView) {
            // remote to local
            // detach all
            localRenderer.setTarget(null);
            videoRenderer.setTarget(null);
            // get values
            QNBeautySetting beauty = ((QNRemoteSurfaceView) localWindow).getBeautySetting();
            // set callbacks
            localView.setBeauty(beauty);
            // reset params
            localView.restore();
            remoteSurfaceView.restore();
            // attach all
            localRenderer.setTarget(localView);
            videoRenderer.setTarget(remoteSurfaceView);
        } else {
            Logging.e(TAG, "the remote view trying to restore is not the one switched before.");
            return;
        }
    }

    public void setLocalRendering(boolean isEnabled) {
        if (!isReady()) {
            return;
        }

        // Only toggles the renderer; the capture and publishing in PeerCore are not touched.
        localRenderer.setEnabled(isEnabled);
    }

    /**
     * Only CONNECTED blocks a repeat join. A call while CONNECTING or RECONNECTING sends another
     * join request. The state becomes CONNECTING, and listeners are told, before the request goes
     * out.
     */
    public synchronized void joinRoom(String joinKey) {
        if (!isReady()) {
            return;
        }

        if (getRoomState() == QNRoomState.CONNECTED) {
            Logging.i(TAG, "Already in room!");
            return;
        }

        setRoomState(QNRoomState.CONNECTING);

        roomSession.joinRoom(joinKey);

        // Cleared after the join request, so audio callbacks registered before joinRoom are
        // dropped.
        remoteAudioCallbacks.clear();
    }

    public QNRoomState getRoomState() {
        return roomState;
    }

    //订阅远端的流
    public synchronized void subscribe(String remoteUserId) {
        if (!isReady()) {
            return;
        }

        if (peerCore.hasPeerConnection(remoteUserId)) {
            Logging.e(TAG, "subscribe twice to the same userId : " + remoteUserId + ", just ignore it!");
            return;
        }

        roomSession.subscribe(remoteUserId);
    }

    //取消订阅远端的流
    public synchronized void unsubscribe(String streamID) {
        if (!isReady()) {
            return;
        }

        roomSession.unsubscribe(streamID);
    }

    /**
     * Publishes with the audio and video flags from the QNRTCSetting given at init.
     * handleIceFailure and onIceStateReported also call this to republish a dropped local stream.
     */
    public synchronized void publishTracks() {
        if (!isReady()) {
            return;
        }

        roomSession.publish(setting.isAudioEnabled(), setting.isVideoEnabled());
    }

    //取消发布自己的流
    public synchronized void unpublish() {
        if (!isReady()) {
            return;
        }

        // Assigned directly rather than through setRoomState, so the listener and EventReporter
        // are not notified and the reconnecting flag keeps its old value.
        roomState = QNRoomState.IDLE;
        roomSession.unpublish();
    }

    public synchronized void leaveRoom() {
        if (!isReady()) {
            return;
        }

        // leaving is set before the connections close. Their resulting ICE failures then skip
        // closePeerConnection, and publish and unpublish completions count toward resetRoomFlags.
        // IDLE also stops handleIceFailure from republishing the local stream.
        leaving = true;
        roomState = QNRoomState.IDLE;
        roomSession.leaveRoom();
        peerCore.closeAll();
    }

    /**
     * initialized is cleared first, so guarded callbacks that arrive during teardown return early.
     * The session is closed under lock because isLocalStream reads it under the same lock. Then
     * renderers and views are released, audio stops on the main thread, the reporter is released,
     * and the worker looper quits. Looper.quit discards work that was posted but not yet run.
     */
    public synchronized void destroy() {
        if (!initialized) {
            return;
        }

        Logging.i(TAG, "destroy +");

        initialized = false;

        synchronized (lock) {
            if (roomSession != null) {
                roomSession.close(true);
                roomSession = null;
            }
        }

        if (listener != null) {
            listener = null;
        }

        releaseAll();

        stopAudioRenderer();

        EventReporter.getInstance().release();

        workHandler.getLooper().quit();

        Logging.i(TAG, "destroy -");
    }


    /**
     * Has no isReady guard and uses peerCore directly, so it may only be called between init and
     * destroy.
     */
    public void inputVideoFrame(byte[] nv21Bytes, int srcWidth, int srcHeight, int rotation, long timestamp) {
        peerCore.inputVideoFrame(nv21Bytes, srcWidth, srcHeight, rotation, timestamp);
    }

    /**
     * Forwarded to the static WebRtcAudioRecord hook, which only uses the frames when external
     * audio input was enabled in init.
     */
    public void inputAudioFrame(byte[] bytes) {
        WebRtcAudioRecord.inputAudioFrame(bytes);
    }

    private EglBase.Context getEglBaseContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Finds the connection by user id but closes it by its connection id; does nothing when the
     * user has no connection.
     */
    private void closePeerConnection(String userId) {
        if (!isReady()) {
            return;
        }

        RTCPeerConnectionWrapper connectionWrapper = peerCore.getPeerConnection(userId);
        if (connectionWrapper != null) {
            Logging.d(TAG, "close peerconnection: userid = " + userId);
            peerCore.closePeerConnection(connectionWrapper.getConnectionId());
        }
    }

    private void initAudioRenderer(Context context) {
        // Reads this.setting, so init must store the setting before calling this. Route changes
        // come back through onAudioRouteChanged.
        audioRenderer = AudioDeviceManager.create(context, setting);
        audioRenderer.setAudioRenderListener(this);
        audioRenderer.start();
    }

    /**
     * The path for room state changes that must reach the listener and EventReporter; the reporter
     * receives the enum ordinal. Any state other than RECONNECTING clears the reconnecting flag.
     */
    private void setRoomState(QNRoomState state) {
        this.roomState = state;
        reconnecting = state == QNRoomState.RECONNECTING;
        if (listener != null) {
            listener.onStateChanged(roomState);
        }
        EventReporter.getInstance().reportRoomState(state.ordinal());
    }

    /**
     * Runs once both the publish and unpublish completions have arrived while leaving. Both flags
     * are cleared before the room goes to IDLE.
     */
    private void resetRoomFlags() {
        unpublishAcked = false;
        publishAcked = false;
        setRoomState(QNRoomState.IDLE);
    }

    /**
     * Points the renderer at the view and installs a first-frame hook that reports subscription
     * timing. The report is sent only if a start time was recorded for the stream. An ICE end time
     * already stored wins over the frame time. For example, a start at 1000, an ICE report at 1400
     * and a first frame at 1600 report 1000 to 1400; with no ICE report they report 1000 to 1600.
     */
    private void setRenderTarget(VideoRenderer videoRenderer, final QNRemoteSurfaceView remoteWindow, final RemoteStreamInfo info) {
        if (!isReady()) {
            return;
        }

        Logging.i(TAG, "setRenderTarget: streamid = " + info.streamId);
        videoRenderer.setTarget(remoteWindow);

        videoRenderer.setVideoRenderListener(new VideoRenderListener() {
            @Override
            public void onFirstFrameRendered() {
                Logging.i(TAG, "first frame rendering, remote userid = " + info.userId);

                if (!iceStartTimes.containsKey(info.streamId)) {
                    return;
                }

                if (!iceEndTimes.containsKey(info.streamId)) {
                    iceEndTimes.put(info.streamId, System.currentTimeMillis());
                }

                long iceStartMs = 0;
                long iceEndMs = 0;
                // Unboxing a missing map entry throws; the catch logs the problem and keeps the
                // defaults of 0.
                try {
                    iceStartMs = iceStartTimes.get(info.streamId);
                    iceEndMs = iceEndTimes.get(info.streamId);
                } catch (Exception e) {
                    Logging.e(TAG, "Can't find iceStartMs or iceEndMs for streamId : " + info.streamId);
                }


                EventReporter.getInstance().reportSubscribeState(info.userId, info.streamId, info.connectionId, PeerConnection.IceConnectionState.CONNECTED.ordinal(), iceStartMs, iceEndMs);
            }
        });
    }

    /**
     * Checked under lock because destroy can null roomSession; returns false once the session is
     * gone.
     */
    private boolean isLocalStream(RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        synchronized (lock) {
            return roomSession != null && rtcPeerConnectionWrapper.getUserId() == roomSession.getUserId();
        }
    }

    private void notifyStreamRemoved(RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {

        if (!isReady()) {
            return;
        }

        // Only remote streams are announced as removed; the local stream's closure is not reported
        // to the listener.
        if (listener != null && !isLocalStream(rtcPeerConnectionWrapper)) {
            listener.onRemoteStreamRemoved(rtcPeerConnectionWrapper.getUserId());
        }
    }

    private void logIceConnected(RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        if (!isReady()) {
            return;
        }

        Logging.d(TAG, "ICE connected, user = " + rtcPeerConnectionWrapper.getUserId());
    }

    /**
     * Finds the view tagged with this user id in onRemoteStreamAdded, taking only the first match.
     * If that view is currently showing the local feed, it is switched back first. Clearing the
     * tag frees the view for reuse.
     */
    private void removeRemoteView(String userId) {
        VideoSink localWindow = localRenderer.getTarget();
        for (final QNRemoteSurfaceView remoteView : remoteViews) {
            if (remoteView.getTag() != null && remoteView.getTag().toString().equals(userId)) {

                if (localWindow == remoteView) {
                    switchWindow(remoteView);
                }

                remoteView.setTag(null);
                break;
            }
        }
    }

    /**
     * Runs on the worker thread. Only FAILED, not DISCONNECTED, is reported as error 20200. While
     * not leaving, the dropped connection is closed. A local stream is republished unless the room
     * is IDLE. Otherwise the stream, including a local one while IDLE, is handled as remote: its
     * view is freed and it is marked unsubscribed so it can be subscribed again.
     */
    private void handleIceFailure(RTCPeerConnectionWrapper rtcPeerConnectionWrapper, boolean isFailed) {
        if (!isReady()) {
            return;
        }

        //find which userId is disconnected
        String userId = rtcPeerConnectionWrapper.getUserId();

        if (isFailed) {
            String errorMsg = "ICE connection failed, userid = " + userId;
            Logging.e(TAG, errorMsg);
            EventReporter.getInstance().reportError(
                    20200,
                    errorMsg
            );
        }

        if (!leaving) {
            //remove the peer connection which disconnected (ignore it when client has left the room)
            closePeerConnection(userId);
        }

        if (isLocalStream(rtcPeerConnectionWrapper) && roomState != QNRoomState.IDLE) {
            //the disconnected stream is local stream, re-publish it
            publishTracks();
        } else {
            //the disconnected remote stream should be removed from surface view
            removeRemoteView(userId);
            synchronized (lock) {
                if (roomSession != null) {
                    roomSession.setSubscribed(userId, false);
                }
            }

            Logging.i(TAG, "this is a subscribed stream, doesn't have to deal with it here.");
        }
    }


    /**
     * leaving is reset so later ICE failures close connections again. onJoinedRoom fires only when
     * no local peer connection exists yet, so a reconnection that kept the local connection does
     * not report joining a second time.
     */
    private void onRoomJoined() {
        setRoomState(QNRoomState.CONNECTED);

        leaving = false;

        if (listener != null) {
            if (!peerCore.hasPeerConnection(roomSession.getUserId())) {
                listener.onJoinedRoom();
            }
        }
    }

    /**
     * Appends the user and connection ids when a connection is known, then reports the text under
     * error code 20300.
     */
    @Override
    public void onPeerConnectionError(String description, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        if (rtcPeerConnectionWrapper != null) {
            description = description + ", userId = " + rtcPeerConnectionWrapper.getUserId()
                    + ", id = " + rtcPeerConnectionWrapper.getConnectionId();
        }
        Logging.e(TAG, "onPeerConnectionError(). " + description);
        EventReporter.getInstance().reportError(20300, description);
    }

    @Override
    public void onConnected() {
        onRoomJoined();
    }

    @Override
    public void onReconnecting() {
        QNRoomState state = QNRoomState.RECONNECTING;
        setRoomState(state);
    }

    /**
     * Ignored unless leaving. Whichever of this and onUnpublishCompleted arrives second triggers
     * resetRoomFlags; for example, publish completing first sets publishAcked and waits for the
     * unpublish completion.
     */
    @Override
    public void onPublishCompleted() {
        if (!leaving) {
            return;
        }

        publishAcked = true;

        if (unpublishAcked) {
            resetRoomFlags();
        }
    }

    @Override
    public void onUnpublishCompleted() {
        if (!leaving) {
            return;
        }

        unpublishAcked = true;

        if (publishAcked) {
            resetRoomFlags();
        }
    }

    @Override
    public void onRemoteUserJoined(String remoteUserId) {
        if (listener != null) {
            listener.onRemoteUserJoined(remoteUserId);
        }
    }

    @Override
    public void onRemoteUserLeft(String remoteUserId) {
        // The view is freed, and switched back if it holds the local feed, before the connection
        // is closed and the listener told.
        removeRemoteView(remoteUserId);
        closePeerConnection(remoteUserId);

        if (listener != null) {
            listener.onRemoteUserLeaved(remoteUserId);
        }
    }

    @Override
    public void onRemotePublished(String remoteUserId, String streamID, boolean isAudioEnabled, boolean isVideoEnabled) {
        if (listener != null) {
            listener.onRemotePublished(remoteUserId, isAudioEnabled, isVideoEnabled);
        }
    }

    @Override
    public void onLocalPreview() {
        // Starting capture is deferred to the main thread by onLocalViewReady.
        onLocalViewReady(localView);
    }

    @Override
    public void onRemoteUnpublished(String remoteUserId) {
        removeRemoteView(remoteUserId);
        closePeerConnection(remoteUserId);

        if (listener != null) {
            listener.onRemoteUnpublished(remoteUserId);
        }
    }

    @Override
    public void onUserKickedOut(String userId) {
        if (listener != null) {
            listener.onUserKickedOut(userId);
        }
    }

    /**
     * Handles the server's ICE verdict for a stream, and is dropped while reconnecting. The
     * current time is stored as the ICE end, overwriting any earlier one. On connect, a local
     * stream gets its cached mute flags reapplied and its publish timing reported, and the
     * listener hears that the stream was published or subscribed. On disconnect, the connection is
     * closed and the stream republished or resubscribed.
     */
    @Override
    public void onIceStateReported(String userId, String streamId, String connectionId, boolean isConnected) {
        Logging.i(TAG, "remote ice state: userId = " + userId + ", streamId = " + streamId + ", connId = "
                + connectionId + ", isConnected = " + isConnected);

        if (!isReady() || reconnecting) {
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            Logging.e(TAG, "userId is null!");
            return;
        }

        if (TextUtils.isEmpty(streamId)) {
            Logging.e(TAG, "streamId is null!");
            return;
        }

        boolean isLocal = userId.equals(roomSession.getUserId());
        iceEndTimes.put(streamId, System.currentTimeMillis());

        long iceStartMs = 0;
        long iceEndMs;
        try {
            // A missing start time makes unboxing throw, so the report goes out with both times
            // left at 0.
            iceStartMs = iceStartTimes.get(streamId);
            iceEndMs = iceEndTimes.get(streamId);
        } catch (Exception e) {
            Logging.e(TAG, "Can't find iceStartMs for streamId : " + streamId);
            iceEndMs = 0;
        }

        if (isConnected) {
            if (isLocal) {
                // restore the mute state on the newly connected local stream
                peerCore.setAudioMuted(audioMuted);
                peerCore.setVideoMuted(videoMuted);
                roomSession.sendMuteState(userId, audioMuted, videoMuted);
                EventReporter.getInstance().reportPublishState(streamId,
                        PeerConnection.IceConnectionState.CONNECTED.ordinal(), iceStartMs, iceEndTimes.get(streamId),
                        setting);
            }

            // Read once into a local so a concurrent destroy clearing the field cannot cause a
            // null call between the check and the use.
            QNRoomEventListener eventListener = listener;
            if (eventListener != null) {
                if (isLocal) {
                    eventListener.onLocalPublished();
                } else {
                    eventListener.onSubscribed(userId);
                }
            }
        } else {
            // The old connection is closed before publishTracks or subscribe, since both skip
            // users that still have a peer connection.
            closePeerConnection(userId);
            int state = PeerConnection.IceConnectionState.DISCONNECTED.ordinal();
            if (isLocal) {
                publishTracks();
                EventReporter.getInstance().reportPublishState(streamId, state, iceStartMs, iceEndMs, setting);
            } else {
                subscribe(userId);
                EventReporter.getInstance().reportSubscribeState(userId, streamId, connectionId, state, iceStartMs, iceEndMs);
            }
        }
    }

    @Override
    public void onRemoteSdp(String streamId, String connectionId, SessionDescription sessionDescription) {
        // The peer id is built with the same IdUtils.buildPeerId scheme used when the connection
        // was created in publish or subscribeStream, so the description reaches that connection.
        peerCore.setRemoteDescription(sessionDescription, IdUtils.buildPeerId(streamId, connectionId));
    }

    @Override
    public void onRemoteIceCandidate(String streamId, String connectionId, IceCandidate candidate) {
        // Candidates that arrive before init or after destroy are dropped with an error log.
        if (peerCore == null) {
            Logging.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }

        peerCore.addRemoteIceCandidate(candidate, IdUtils.buildPeerId(streamId, connectionId));
    }

    @Override
    public void onRemoteMuteChanged(String userId, boolean isAudioMuted, boolean isVideomuted) {
        if (listener != null) {
            listener.onRemoteMute(userId, isAudioMuted, isVideomuted);
        }
    }

    @Override
    public void publish(String streamId) {
        // Only one local connection per user; a repeat publish callback is ignored. The stream's
        // ICE start time is recorded just before the sending connection is created with an empty
        // connection id.
        if (peerCore.hasPeerConnection(roomSession.getUserId())) {
            Logging.i(TAG, "stream has already existed.");
            return;
        }

        iceStartTimes.put(streamId, System.currentTimeMillis());
        peerCore.createPeerConnection(roomSession.getUserId(),
                IdUtils.buildPeerId(streamId, ""),
                true,
                setting.isAudioEnabled(),
                setting.isVideoEnabled());
    }

    @Override
    public void subscribeStream(String streamId, String connectionId) {
        // getRemoteStream must know this stream id, since its fields are read without a null
        // check. The ICE start time is recorded before the receiving connection is created.
        if (roomSession != null) {
            RemoteStreamInfo rtcStreamInfo = roomSession.getRemoteStream(streamId);
            String remoteUserId = rtcStreamInfo.userId;
            boolean isAudioEnabled = rtcStreamInfo.audioEnabled;
            boolean isVideoEnabled = rtcStreamInfo.videoEnabled;

            if (peerCore.hasPeerConnection(remoteUserId)) {
                Logging.i(TAG, "stream has already existed.");
                return;
            }

            iceStartTimes.put(streamId, System.currentTimeMillis());
            peerCore.createPeerConnection(remoteUserId,
                    IdUtils.buildPeerId(streamId, connectionId),
                    false,
                    isAudioEnabled,
                    isVideoEnabled);
        }
    }

    public void unpublishRemote(String userId) {
        if (!isReady()) {
            return;
        }

        roomSession.unpublishRemote(userId);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // The same code and message go to the listener and to EventReporter.
        if (listener != null) {
            listener.onError(errCode, errMsg);
        }

        EventReporter.getInstance().reportError(errCode, errMsg);
    }

    @Override
    public void onMergeJobCreated(String jobId) {
        if (listener != null) {
            listener.onCreateMergeJobSuccess(jobId);
        }
    }


    @Override
    public void onLocalSdp(SessionDescription localSdp, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        if (!isReady()) {
            return;
        }

        // The SDP is sent through the session, addressed by the connection's user id.
        roomSession.sendSdp(rtcPeerConnectionWrapper.getUserId(), localSdp);
    }

    @Override
    public void onCameraFrameReady() {

    }

    @Override
    public void onCameraCaptureReady() {
        // The listener is called on the worker thread rather than on whichever thread reported
        // capture readiness.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraCaptureReady();
                }
            }
        });
    }

    @Override
    public void onLocalIceCandidate(IceCandidate localIceCandidate, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        if (!isReady()) {
            return;
        }

        roomSession.sendIceCandidate(rtcPeerConnectionWrapper.getUserId(), localIceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {

    }

    @Override
    public void onIceStateChanged(final PeerConnection.IceConnectionState state, final RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        if (!isReady()) {
            return;
        }

        // Posting to the worker thread serializes handling of state changes from all connections.
        // CLOSED announces removal, FAILED and DISCONNECTED go to handleIceFailure with the
        // failure flag set only for FAILED, CONNECTED is just logged, and NEW, CHECKING and
        // COMPLETED are ignored.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "IceConnectionState: " + state
                        + ", id = " + rtcPeerConnectionWrapper.getConnectionId() + ", user = " + rtcPeerConnectionWrapper.getUserId());
                switch (state) {
                    case CLOSED:
                        notifyStreamRemoved(rtcPeerConnectionWrapper);
                        break;
                    case FAILED:
                        handleIceFailure(rtcPeerConnectionWrapper, true);
                        break;
                    case DISCONNECTED:
                        handleIceFailure(rtcPeerConnectionWrapper, false);
                        break;
                    case CONNECTED:
                        logIceConnected(rtcPeerConnectionWrapper);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRemoteStreamAdded(MediaStream mediaStream, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        Logging.i(TAG, "onRemoteStreamAdded from RTCPeerConnection: " + rtcPeerConnectionWrapper.getConnectionId());

        // The local stream's own media is never routed to a remote view.
        if (!isReady() || isLocalStream(rtcPeerConnectionWrapper)) {
            return;
        }

        //find user info
        RemoteStreamInfo streamInfo = null;
        // Matches stream info by user id and takes the first match; a stream with no matching info
        // is dropped.
        List<RemoteStreamInfo> streamInfoList = roomSession.getRemoteStreams();
        for (RemoteStreamInfo rtcStreamInfo : streamInfoList) {
            if (rtcStreamInfo.userId.equals(rtcPeerConnectionWrapper.getUserId())) {
                streamInfo = rtcStreamInfo;
                break;
            }
        }

        if (streamInfo == null) {
            Logging.d(TAG, "no RTCStreamInfo !!!");
            return;
        }
        final String userId = rtcPeerConnectionWrapper.getUserId();

        // A stream without video is still announced, but the view the listener returns is ignored
        // and no audio callback is attached.
        if (mediaStream.videoTracks.size() == 0) {
            Logging.d(TAG, "no video track: user = " + userId);

            if (listener != null) {
                listener.onRemoteStreamAdded(rtcPeerConnectionWrapper.getUserId(), streamInfo.audioEnabled, streamInfo.videoEnabled, streamInfo.audioMuted, streamInfo.videoMuted);
            }

            return;
        }

        //拿到对应的音频数据，并传给回调方法
        if (mediaStream.audioTracks.size() > 0 && remoteAudioCallbacks.containsKey(userId)) {
            QNRemoteAudioCallback callback = remoteAudioCallbacks.get(userId);
            if (callback != null) {
                mediaStream.audioTracks.get(0).addSink(new RemoteAudioSink(userId, callback));
            }
        }

        if (listener != null) {
            //设置视频的路由
            QNRemoteSurfaceView surfaceView = listener.onRemoteStreamAdded(rtcPeerConnectionWrapper.getUserId(), streamInfo.audioEnabled, streamInfo.videoEnabled, streamInfo.audioMuted, streamInfo.videoMuted);
            if (surfaceView == null) {
                Logging.d(TAG, "surface view is null !!!");
                return;
            }

            // The listener must return a view added through addRemoteView; its index selects the
            // paired renderer, which then receives frames from the first video track.
            VideoRenderer videoRenderer = remoteRenderers.get(remoteViews.indexOf(surfaceView));
            mediaStream.videoTracks.get(0).addSink(videoRenderer);
            setRenderTarget(videoRenderer, surfaceView, streamInfo);

            //设置surfaceview的tag，方便后面删除
            surfaceView.setTag(rtcPeerConnectionWrapper.getUserId());
        }
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream mediaStream, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {
        Logging.i(TAG, "onRemoteStreamRemoved from RTCPeerConnection: " + rtcPeerConnectionWrapper.getConnectionId());
    }


    @Override
    public void onStatisticsReport(QNStatisticsReport statisticsReport, RTCPeerConnectionWrapper rtcPeerConnectionWrapper) {

        if (!isReady()) {
            return;
        }


        if (statisticsReport == null) {
            return;
        }

        // The listener gets reports only for connections whose stats were enabled, for example
        // through setStreamState, while EventReporter receives every report that passes the
        // guards.
        if (listener != null) {
            if (rtcPeerConnectionWrapper.isStatsEnabled()) {
                listener.onStatisticsUpdated(statisticsReport);
            }
        }

        EventReporter.getInstance().reportStatistics(statisticsReport, rtcPeerConnectionWrapper, roomSession.getUserId());
    }


    private void onLocalViewReady(QNLocalSurfaceView surfaceViewRenderer) {
        // Capture is started on the main thread; the view argument is not used when starting it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                peerCore.startCapture();
            }
        });
    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice routeType) {
        // Forwarded only if a listener is set; otherwise route changes are dropped.
        if (listener != null) {
            listener.onAudioRouteChanged(routeType);
        }
    }
}
