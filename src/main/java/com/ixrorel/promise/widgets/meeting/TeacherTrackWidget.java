/*
 * Shows one meeting participant's master video track full-size in a single surface view. Publish
 * events from an EngineEventHub and chat messages of type 10708 both feed trackMap, which is keyed
 * by user id. renderTracks binds the chosen user's master video track to the surface and detaches
 * the one shown before. register must be called for publish events to arrive, and setEngine must
 * supply an engine before anything is rendered. The chat listener is removed on ON_DESTROY only if
 * the widget has been added as a lifecycle observer.
 */
package com.ixrorel.promise.widgets.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.google.gson.JsonElement;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;

import app.analysis.bean.MeetingUserBean;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.json.GsonProvider;
import app.meeting.RtcEventAdapter;
import app.meeting.EngineEventHub;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.RendererCommon;

public class TeacherTrackWidget extends FrameLayout implements LifecycleObserver {

    /**
     * Remote user whose tracks are rendered automatically while no user is playing yet.
     */
    public String teacherId;
    /**
     * Key under which the local user's own published tracks are stored in trackMap.
     */
    public String childId;
    public QNRTCEngine engine;
    /**
     * Latest published track list per user id. A later publish for the same id replaces the
     * earlier list, and entries are never removed here.
     */
    public Map<String, List<QNTrackInfo>> trackMap = new HashMap<>();
    /**
     * User whose tracks are on the large surface. It stays null until the first render or the
     * first setPlayingUser call.
     */
    public String playingUser;
    public QNSurfaceView largeSurfaceView;
    public RtcEventAdapter publishListener;
    public ChatListener messageListener;
    /**
     * Track currently bound to largeSurfaceView, kept so the next render can detach it.
     */
    public QNTrackInfo masterTrack;

    public TeacherTrackWidget(Context context) {
        this(context, null, 0);
    }

    public TeacherTrackWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherTrackWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Opaque black fills the area that aspect-fit scaling leaves around the video.
        setBackgroundColor(0xff000000);
        LayoutInflater.from(context).inflate(R.layout.widget_teacher_track, this);

        largeSurfaceView = findViewById(R.id.qn_surface_view_large);

        publishListener = new RtcEventAdapter() {

            @Override
            public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
                // Local tracks are only stored, not rendered. They appear once the local child is
                // chosen through setPlayingUser or a message.
                trackMap.put(childId, trackInfoList);
            }

            @Override
            public void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList) {
                trackMap.put(userId, trackInfoList);
                // && binds tighter than ||, so this renders when the publisher is the playing
                // user, or when nobody is playing yet and the publisher is the teacher.
                if (playingUser != null && playingUser.equals(userId) || (playingUser == null && userId.equals(teacherId))) {
                    renderTracks(userId, trackInfoList);
                }
            }
        };

        // Switches the surface to the display id named in the payload, but only if tracks for it
        // are already in trackMap. Otherwise the selection is dropped and playingUser is left
        // unchanged.
        messageListener = (int type, JsonElement jsonElement) -> {
            MeetingUserBean meetingUserBean = GsonProvider.createGson().fromJson(jsonElement, MeetingUserBean.class);
            if (meetingUserBean.getDisplayId() == null) {
                return;
            }
            List<QNTrackInfo> trackInfoList = trackMap.get(meetingUserBean.getDisplayId());
            if (trackInfoList != null) {
                renderTracks(meetingUserBean.getDisplayId(), trackInfoList);
            }
        };
        // Paired with the unregister in onDestroy, which uses the same listener instance and type.
        ChatClient.getInstance().getDispatcher().register(10708, messageListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NonNull LifecycleOwner owner) {
        ChatClient.getInstance().getDispatcher().unregister(10708, messageListener);
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setEngine(QNRTCEngine engine) {
        this.engine = engine;
    }

    public void setPlayingUser(String userId) {
        // A null userId throws here. Choosing the user who is already playing does nothing, so the
        // same tracks are not rebound.
        if (userId.equals(playingUser)) {
            return;
        }
        // playingUser changes even when no tracks are known yet, so a later onRemotePublished from
        // this user renders them.
        playingUser = userId;
        List<QNTrackInfo> trackInfoList = trackMap.get(playingUser);
        if (trackInfoList != null) {
            renderTracks(userId, trackInfoList);
        }
    }

    /**
     * Binds the list's master video track to largeSurfaceView with aspect-fit scaling, then
     * detaches the previous master track if it is different. If the list has no master video
     * track, masterTrack keeps its old value and nothing is detached, but playingUser still
     * changes.
     */
    public final void renderTracks(String userId, List<QNTrackInfo> tracks) {
        playingUser = userId;
        QNTrackInfo oldTrackInfo = masterTrack;
        for (QNTrackInfo trackInfo : tracks) {
            if (trackInfo.isMaster() && trackInfo.getTrackKind().equals(QNTrackKind.VIDEO)) {
                QNRTCEngine engine = this.engine;
                masterTrack = trackInfo;
                engine.setRenderWindow(trackInfo, largeSurfaceView);
                largeSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
            if (trackInfo.isMaster() && trackInfo.getTrackKind().equals(QNTrackKind.AUDIO)) {
                // Master audio tracks are only logged with their mute state and are not routed
                // anywhere here.
                System.out.println("音频静音：" + (trackInfo.isMuted()));
            }
        }
        // detach the previously rendered track from the surface
        if (oldTrackInfo != null && oldTrackInfo != masterTrack) {
            engine.setRenderWindow(oldTrackInfo, null);
        }
    }

    /**
     * Publish callbacks fire only after this call.
     */
    public void register(EngineEventHub registry) {
        registry.addListener(publishListener);
    }
}
