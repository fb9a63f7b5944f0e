/*
 * Connects a meeting control bar of mic, camera, chat and raise-hand buttons to a Qiniu RTC
 * engine, where a selected mic or camera button means that source is muted. Button clicks and
 * chat-server pushes (dispatched by type code) both go through setMicMuted and setCameraMuted.
 * These keep the button, the engine and a sticky StateHolder event in step. setEngine, the bean
 * setters and registerRoomListener must be called before the room connects: CONNECTED triggers
 * publishTracks, and setMicMuted does nothing until audioTrack exists. Registrations made in the
 * constructor are released in onDestroy, which runs only when the widget observes a lifecycle.
 */
package com.ixrorel.promise.widgets.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.analysis.bean.MeetingUserBean;
import app.api.KeepMuteRequest;
import app.api.RaiseHandRequest;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.event.StateHolder;
import app.json.GsonProvider;
import app.meeting.EngineEventHub;
import app.meeting.RtcEventAdapter;
import meetingevent.MeetingRedPointEvent;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.listener.ClickListener;
import toast.ToastUtil;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.google.gson.JsonElement;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNVideoFormat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlWidget extends ConstraintLayout implements LifecycleObserver {

    public RtcEventAdapter roomListener;
    /**
     * Holds the raise-hand cooldown timer and the fire-and-forget requests, all disposed together
     * in onDestroy.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public ChildBean childBean;
    public QNRTCEngine engine;
    /**
     * Replaced by each publishTracks call; null until the room first reaches CONNECTED.
     */
    public QNTrackInfo videoTrack;
    /**
     * Null until tracks are published, which makes setMicMuted a no-op before then.
     */
    public QNTrackInfo audioTrack;
    public LessonBean lessonBean;

    public ImageButton micButton;

    public ImageButton cameraButton;

    public ChatListener micListener;
    public ChatListener cameraListener;

    /**
     * Set by the keep argument of setMicMuted: true after a button click or the unmute dialog,
     * false after a remote mute or unmute. A remote unmute that arrives while this is true opens
     * showMuteDialog instead of unmuting.
     */
    public boolean keepMuted;
    public ImageButton chatButton;
    public ControlListener listener;
    public ImageView redPoint;

    public ControlWidget(Context context) {
        this(context, null);
    }

    public ControlWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Paired with the unregister in onDestroy; until then EventBus holds a reference to this
        // view.
        EventBus.getDefault().register(this);

        LayoutInflater.from(context).inflate(R.layout.widget_lesson_meetingcontrol, this);

        micButton = findViewById(R.id.btn_lesson_meeting_mic);

        cameraButton = findViewById(R.id.btn_lesson_meeting_camera);

        chatButton = findViewById(R.id.btn_lesson_meeting_chat);

        redPoint = findViewById(R.id.iv_switch_redPoint);        // 红点

        // Tracks are built and published on every transition to CONNECTED, so a reconnect
        // publishes freshly created track infos.
        roomListener = new RtcEventAdapter() {
            @Override
            public void onRoomStateChanged(QNRoomState state) {
                if (state == QNRoomState.CONNECTED) {
                    publishTracks(false);
                }
            }
        };

        this.micButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The button is toggled first and its new selected state becomes the mute flag;
                // keep=true marks the change as the user's own.
                v.setSelected(!v.isSelected());
                setMicMuted(v.isSelected(), true);
            }
        });

        this.cameraButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                v.setSelected(!v.isSelected());
                engine.muteLocalVideo(v.isSelected());
                // The camera state is posted sticky under key 2 (the mic uses 1), so subscribers
                // that register later still receive the latest value.
                EventBus.getDefault().postSticky(new StateHolder(2, v.isSelected()));
            }
        });

        this.chatButton.setOnClickListener(this::toggleChat);

        // Holding the raise-hand button for more than 2 seconds performs the click
        findViewById(R.id.btn_lesson_meeting_raise_hand).setOnTouchListener(new OnTouchListener() {
            // Time of the last ACTION_DOWN, used to measure how long the press has lasted.
            public long lastTouchTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // While a raise is active (selected during the 6-second cooldown set in
                // raiseHand), every touch is swallowed.
                if (v.isSelected()) {
                    return true;
                }
                long currentTime = System.currentTimeMillis();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true from ACTION_DOWN is what keeps the later events of the
                        // gesture coming to this listener.
                        lastTouchTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onRaiseHandChanged(1);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (listener != null) {
                            listener.onRaiseHandChanged(2);
                        }
                        return true;
                    default:
                        // Elapsed time is checked only on other actions, such as moves. For
                        // example, a move 2500 ms after the down passes 2500 > 2000 and fires the
                        // click, while a move at 1500 ms keeps waiting.
                        if (!((currentTime - lastTouchTime) > 2000)) {
                            break;
                        }
                        v.performClick();
                        if (listener != null) {
                            listener.onRaiseHandChanged(2);
                        }
                        // Returning false lets the view's own touch handling see this event.
                        return false;
                }
                return true;
            }
        });
        // Taps do not reach this listener, because the touch listener consumes down and up; it
        // runs through performClick after a long hold.
        findViewById(R.id.btn_lesson_meeting_raise_hand).setOnClickListener(this::raiseHand);
        micListener = this::handleMicEvent;
        cameraListener = this::handleCameraEvent;
        // One handler serves both mic types and tells them apart by type; these same instances
        // must be passed to unregister in onDestroy.
        ChatClient.getInstance().getDispatcher().register(10703, micListener);
        ChatClient.getInstance().getDispatcher().register(10704, micListener);
        ChatClient.getInstance().getDispatcher().register(10705, cameraListener);
        ChatClient.getInstance().getDispatcher().register(10706, cameraListener);
    }

    public void setOnControlListener(ControlListener controlListener) {
        listener = controlListener;
    }

    /**
     * Each toggle, whether it opens or closes the panel, also clears the unread red point.
     */
    private void toggleChat(View view) {
        view.setSelected(!view.isSelected());
        if (listener != null) {
            listener.onPanelToggled();
        }
        redPoint.setVisibility(INVISIBLE);
    }

    /**
     * Needs the lesson and child for the request headers; without them it only shows an error
     * toast. Selected works as a cooldown flag: it is set now and cleared on the main thread 6
     * seconds later, and clicks in between return early.
     */
    private void raiseHand(View view) {
        if (lessonBean == null || childBean == null) {
            ToastUtil.show(getContext(), "系统错误，不能举手");
            return;
        }

        if (view.isSelected()) {
            return;
        }

        view.setSelected(true);

        disposables.add(
                Observable.just(view)
                        .delay(6, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ControlWidget::deselect, Throwable::printStackTrace)
        );

        BaseRequest raiseHandRequest = new RaiseHandRequest();
        raiseHandRequest.addHeader("contentId", lessonBean.getContentId());
        raiseHandRequest.addHeader("childId", childBean.getChildId());
        // A null callback means the request's outcome is ignored.
        disposables.add(HttpTool.requestWithCallback(raiseHandRequest, null));
    }

    /**
     * Static and declared to throw Throwable so it fits as the RxJava consumer for the delayed
     * deselect.
     */
    public static void deselect(View view) throws Throwable {
        view.setSelected(false);
    }

    /**
     * Undoes every registration made in the constructor and cancels pending timers and requests.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NonNull LifecycleOwner owner) {
        ChatClient.getInstance().getDispatcher().unregister(10703, micListener);
        ChatClient.getInstance().getDispatcher().unregister(10704, micListener);
        ChatClient.getInstance().getDispatcher().unregister(10705, cameraListener);
        ChatClient.getInstance().getDispatcher().unregister(10706, cameraListener);
        EventBus.getDefault().unregister(this);
        disposables.dispose();
    }

    /**
     * Must be called before the room connects, or the CONNECTED transition that publishes the
     * tracks is missed.
     */
    public void registerRoomListener(EngineEventHub registrar) {
        registrar.addListener(roomListener);
    }

    public void setEngine(QNRTCEngine engine) {
        this.engine = engine;
    }

    public void setLessonBean(LessonBean lessonBean) {
        this.lessonBean = lessonBean;
    }

    public void setChildBean(ChildBean childBean) {
        this.childBean = childBean;
    }

    /**
     * Builds a 640×360 camera track at 400,000 bps and an audio track at 64,000 bps, stores both
     * in the fields and publishes them in one call. Requires engine to be set.
     */
    public final void publishTracks(boolean cancelable) {
        videoTrack = engine.createTrackInfoBuilder()
                .setVideoEncodeFormat(new QNVideoFormat(640, 360, 20))
                .setSourceType(QNSourceType.VIDEO_CAMERA)
                .setBitrate(400_000)
                .setMaster(true)
                .setTag("video")
                .create();

        audioTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO)
                .setBitrate(64_000)
                .setMaster(true)
                .setTag("audio")
                .create();

        ArrayList<QNTrackInfo> tracks = new ArrayList<>();
        tracks.add(videoTrack);
        tracks.add(audioTrack);
        engine.publishTracks(tracks);
    }

    /**
     * Acts only when the payload's displayId equals this child's id. Type 10703 mutes and 10704
     * unmutes, each only when the button is in the opposite state, so repeated pushes are ignored.
     * Remote changes pass keep=false.
     */
    private void handleMicEvent(int type, JsonElement data) {
        MeetingUserBean user;
        user = GsonProvider.createGson().fromJson(data, MeetingUserBean.class);
        if (user.getDisplayId() == null) {
            return;
        }
        if (!user.getDisplayId().equals(childBean.getChildId())) {
            return;
        }
        if (type == 10703 && !micButton.isSelected()) {
            setMicMuted(true, false);
        }
        if (type == 10704 && micButton.isSelected()) {
            // The mute was the user's own choice, so they are asked through the dialog instead of
            // being unmuted silently.
            if (keepMuted) {
                showMuteDialog();
                return;
            }
            setMicMuted(false, false);
        }
    }

    /**
     * Same pattern for the camera: 10705 mutes and 10706 unmutes, each only when the state
     * differs.
     */
    private void handleCameraEvent(int type, JsonElement data) {
        if (type == 10705 && !cameraButton.isSelected()) {
            setCameraMuted(true);
        }
        if (type == 10706 && cameraButton.isSelected()) {
            setCameraMuted(false);
        }
    }

    private void setCameraMuted(boolean muted) {
        cameraButton.setSelected(muted);
        engine.muteLocalVideo(muted);
        EventBus.getDefault().postSticky(new StateHolder(2, muted));
    }

    /**
     * Posts the sticky state under key 1, syncs the button, flags the track and has the engine
     * apply it, then records keep. Nothing changes while audioTrack is null.
     */
    public final void setMicMuted(boolean muted, boolean keep) {
        if (audioTrack == null) {
            return;
        }
        EventBus.getDefault().postSticky(new StateHolder(1, muted));
        micButton.setSelected(muted);
        audioTrack.setMuted(muted);
        engine.muteTracks(Collections.singletonList(audioTrack));
        keepMuted = keep;
    }

    /**
     * The teacher is required because the keep-muted choice sends the teacher's displayId. Without
     * the lesson, teacher or child, no dialog appears and the mic stays muted.
     */
    public final void showMuteDialog() {
        if (lessonBean == null ||
                lessonBean.getTeacher() == null ||
                childBean == null
        ) {
            return;
        }
        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(getContext());
        builder.msgText = new StyledText("老师邀请你解除静音");
        builder.cancelText = new StyledText("保持静音");
        builder.cancelListener = this::onKeepMutedClick;
        builder.okText = new StyledText("解除静音");
        builder.okListener = this::onUnmuteClick;
        builder.create().show();
    }

    /**
     * Leaves the mic muted and reports the choice to the server with the content, child and
     * teacher ids.
     */
    private void onKeepMutedClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        BaseRequest request = new KeepMuteRequest();
        request.addHeader("contentId", lessonBean.getContentId());
        request.addHeader("childId", childBean.getChildId());
        request.addHeader("teacherId", lessonBean.getTeacher().getDisplayId());
        disposables.add(HttpTool.requestWithCallback(request, null));
    }

    private void onUnmuteClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Unmuting through the dialog counts as the user's own choice, so keepMuted becomes true,
        // as it does after a button click.
        setMicMuted(false, true);
    }

    /**
     * Posted by MeetingChatWidget.requestShow when a comment arrives while the chat is hidden. The
     * dot is shown only while the chat button is visible, and toggleChat clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingNoReadMessageRedPointShow(MeetingRedPointEvent event) {
        if (chatButton.getVisibility() == View.VISIBLE) {
            redPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onRaiseHandChanged receives 1 on press, and 2 on release, on cancel or after a completed
     * long hold. onPanelToggled fires on each chat button click.
     */
    public interface ControlListener {
        void onRaiseHandChanged(int type);

        void onPanelToggled();
    }

    /**
     * Copies the current constraints, sets all four buttons to View.VISIBLE (0) and reapplies the
     * set to this layout.
     */
    public void applyLayout() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setVisibility(R.id.btn_lesson_meeting_mic, 0);
        set.setVisibility(R.id.btn_lesson_meeting_camera, 0);
        set.setVisibility(R.id.btn_lesson_meeting_chat, 0);
        set.setVisibility(R.id.btn_lesson_meeting_raise_hand, 0);
        set.applyTo(this);
    }
}
