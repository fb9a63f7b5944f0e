/*
 * Runs a live lesson room. Arguments give the lesson, child and group, bindEvents builds the RTC
 * engine and wires the widgets, and onLoadResult starts a camera and microphone check that leads
 * to a room token request and an engine join. Engine events reach the fragment and its widgets
 * through engineEventHub. The CONNECTED state fetches live data, which is kept in joinTimer for
 * the chat, the user list and the comment page. ChatClient messages switch to an ended view or
 * show a flower tip for six seconds. Errors surface on the main thread, and onDestroy leaves the
 * room and drops the chat listeners.
 */
package app.meeting;

import app.analysis.bean.LiveBean;
import app.analysis.bean.MeetingUserBean;
import app.analysis.bean.MeetingUserDetailBean;
import app.analysis.bean.TokenBean;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.api.FlowersAndLiveDataRequest;
import app.api.RoomTokenRequest;
import app.bean.LiveState;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.anim.ViewAnimators;
import app.lesson.fragment.LessonBaseFragment;
import app.params.BaseRequest;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import toast.ToastUtil;
import app.util3.FrescoUtils;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitHorizontalActivity;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.widgets.LoadingWhiteWidget;
import com.ixrorel.promise.widgets.meeting.ControlWidget;
import com.ixrorel.promise.widgets.meeting.MeetingChatWidget;
import com.ixrorel.promise.widgets.meeting.RaiseHandWidget;
import com.ixrorel.promise.widgets.meeting.TeacherTrackWidget;
import com.ixrorel.promise.widgets.meeting.UserListTackWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiniu.droid.rtc.QNLogLevel;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNRoomState;

import java.util.concurrent.TimeUnit;

public class LessonMeetingFragment extends LessonBaseFragment {

    /**
     * Packs the three values into the arguments under PARAM_BEAN, PARAM_CHILD and PARAM_GROUP,
     * which onCreate reads back. Because they are fragment arguments, they survive the fragment
     * being recreated.
     */
    public static LessonMeetingFragment newInstance(LessonBean lessonBean, ChildBean childBean, String groupId) {
        LessonMeetingFragment lessonMeetingFragment = new LessonMeetingFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_BEAN, lessonBean);
        args.putParcelable(PARAM_CHILD, childBean);
        args.putString(PARAM_GROUP, groupId);
        lessonMeetingFragment.setArguments(args);
        return lessonMeetingFragment;
    }

    public static final String PARAM_BEAN = "param_bean";
    public static final String PARAM_CHILD = "param_child";
    public static final String PARAM_GROUP = "param_group";

    /**
     * These are filled from the arguments in onCreate. joinRoom needs both lesson and child
     * non-null, openCommentSubmit and fetchMeetingInfo need lesson, and the other uses check child
     * first.
     */
    public LessonBean lesson;
    public ChildBean child;
    public String groupId;

    public ConstraintLayout rootLayout;
    public LoadingWhiteWidget loadingWidget;
    public SimpleDraweeView coverView;
    public TeacherTrackWidget teacherTrackWidget;
    public UserListTackWidget userListWidget;
    public ControlWidget controlWidget;
    public MeetingChatWidget chatWidget;
    public RaiseHandWidget raiseHandWidget;
    public TextView flowerTipView;

    /**
     * Created in bindEvents and null until then, which is why onDestroy checks it before leaving
     * the room.
     */
    public QNRTCEngine rtcEngine;

    /**
     * Its getEventListener() is handed to the engine in bindData. The fragment's own
     * RtcEventAdapter and the teacher track, control and user list widgets are then added to it.
     */
    public EngineEventHub engineEventHub = new EngineEventHub();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Without arguments, lesson, child and groupId all stay null.
        if (getArguments() != null) {
            lesson = getArguments().getParcelable(PARAM_BEAN);
            child = getArguments().getParcelable(PARAM_CHILD);
            groupId = getArguments().getString(PARAM_GROUP);
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        // rootLayout is kept so showLessonEndedView can rebuild its constraints later.
        rootLayout = view.findViewById(R.id.layout_root);
        coverView = view.findViewById(R.id.iv_cover);
        teacherTrackWidget = view.findViewById(R.id.widget_teacher_track);
        controlWidget = view.findViewById(R.id.widget_control);
        userListWidget = view.findViewById(R.id.widget_users);
        chatWidget = view.findViewById(R.id.widget_chat);
        raiseHandWidget = view.findViewById(R.id.widget_raise_hand);
        loadingWidget = view.findViewById(R.id.widget_anim_loading);
        flowerTipView = view.findViewById(R.id.tv_flower_tip);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onDestroy() {

        // Leaves the room before destroying the engine. Both steps are skipped if bindEvents never
        // created the engine.
        if (rtcEngine != null) {
            rtcEngine.leaveRoom();
            rtcEngine.destroy();
        }
        // Removes the same listener instances that bindData registered under message types 10400
        // and 10701, so the dispatcher no longer calls into this fragment.
        ChatClient.getInstance().getDispatcher().unregister(10400, liveStatusListener);
        ChatClient.getInstance().getDispatcher().unregister(10701, rewardListener);
        if (rtcManager != null) {
            rtcManager.ping();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_meeting;
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        // isSuccess is not checked: any load result starts the permission check and, through it,
        // the join.
        checkPermissionsAndJoin();
    }

    /**
     * These are fixed values: the meeting page is never collapsible and always reports 0 percent
     * progress.
     */
    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public int getProgressPercent() {
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied permission ends the page at once. For example, results [GRANTED, DENIED]
        // finish on the second entry without joining.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishPage();
                return;
            }
        }
        // An empty result, which Android returns when the request is interrupted, also finishes
        // the page. Otherwise every permission was granted, and checkPermissionsAndJoin checks
        // again and joins.
        if (grantResults.length == 0) {
            finishPage();
            return;
        }
        checkPermissionsAndJoin();
    }

    /**
     * Joins only when both CAMERA and RECORD_AUDIO are granted. Otherwise asks for both with
     * request code 0, and the answer comes back through onRequestPermissionsResult.
     */
    public final void checkPermissionsAndJoin() {
        if (getActivity() == null) {
            return;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            joinRoom();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    /**
     * Creates rtcEngine, which bindData, joinRoom and onDestroy use, so this must run before them.
     */
    @Override
    public void bindEvents(@NonNull View view) {

        // Blurs the bundled live-room background with Fresco's BlurPostProcessor (radius 10, 3
        // iterations) and shows it as the cover until showLessonEndedView hides it.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(FrescoUtils.getResourceUri(R.drawable.bg_live_room))
                .setPostprocessor(new BlurPostProcessor(
                        10,
                        context,
                        3
                ))
                .build();
        coverView.setImageRequest(imageRequest);

        // The screen height in pixels sizes the user list. For example, 1080 px gives (int)(1080 /
        // 3.2F) = 337 px of width.
        int screenHeight = DeviceUtils.getDisplayMetrics(context).heightPixels;

        ConstraintLayout layoutRoot = view.findViewById(R.id.layout_root);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layoutRoot);

        // The filler gets a width of 1 px and a height of 0, which ConstraintSet treats as
        // MATCH_CONSTRAINT so it stretches between its constraints. The user list gets the same 0
        // height.
        constraintSet.constrainWidth(R.id.view_filling_action_bar, 1);
        constraintSet.constrainHeight(R.id.view_filling_action_bar, 0);
        constraintSet.constrainWidth(R.id.widget_users, (int) (screenHeight / 3.2F));
        constraintSet.constrainHeight(R.id.widget_users, 0);

        // Applies the new sizes to layout_root, the same layout that prepareView stored in
        // rootLayout.
        constraintSet.applyTo(layoutRoot);

        // 注册widget事件
        getLifecycle().addObserver(teacherTrackWidget);
        getLifecycle().addObserver(controlWidget);
        getLifecycle().addObserver(userListWidget);
        getLifecycle().addObserver(raiseHandWidget);

        // 初始化SDK必填步骤
        QNRTCEnv.init(context.getApplicationContext());
        // 设置log输出等级
        QNRTCEnv.setLogLevel(QNLogLevel.ERROR);

        // 创建 RTCEngine 实例
        rtcEngine = QNRTCEngine.createEngine(context.getApplicationContext());
        // 为三个widget提供engine引用
        teacherTrackWidget.setEngine(rtcEngine);
        // The teacher track, control and user list widgets all get the same engine instance, which
        // is created with the application context rather than the fragment's context.
        controlWidget.setEngine(rtcEngine);
        userListWidget.setEngine(rtcEngine);

        // Only the user list and control widgets receive the child object itself. The teacher
        // track gets just its id, below.
        userListWidget.setChildBean(child);

        // The teacher id is set only when the lesson has an author, and the child id only when a
        // child was passed in.
        if (lesson != null && lesson.getAuthor() != null) {
            teacherTrackWidget.setTeacherId(lesson.getAuthor().getDisplayId());
        }
        if (child != null) {
            teacherTrackWidget.setChildId(child.getChildId());
        }

        controlWidget.setLessonBean(lesson);
        controlWidget.setChildBean(child);

        // Binds the chat first with a null LiveBean. fetchMeetingInfo binds it again with the live
        // data once the room connects.
        chatWidget.bind(lesson, child, groupId, null);

    }

    /**
     * Hides every live widget. When getView() is non-null, it also inflates the ended view with the
     * teacher's avatar and name.
     */
    public final void showLessonEndedView() {
        // Works on a clone of rootLayout so that only the listed visibilities change. Calling
        // beginDelayedTransition before applyTo animates the change.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.iv_cover, View.INVISIBLE);
        constraintSet.setVisibility(R.id.widget_users, View.INVISIBLE);
        constraintSet.setVisibility(R.id.widget_teacher_track, View.INVISIBLE);
        constraintSet.setVisibility(R.id.widget_control, View.INVISIBLE);
        constraintSet.setVisibility(R.id.widget_chat, View.INVISIBLE);
        constraintSet.setVisibility(R.id.widget_anim_loading, View.INVISIBLE);
        TransitionManager.beginDelayedTransition(rootLayout);
        constraintSet.applyTo(rootLayout);

        // Without a view, the widgets are still hidden but no ended view is shown.
        if (getView() == null) {
            return;
        }

        ViewStub endedStub = getView().findViewById(R.id.layout_university_live_play_end);
        // A missing stub skips the ended view. ViewStub.inflate works only once per stub, since it
        // replaces the stub in the hierarchy.
        if (endedStub == null) {
            return;
        }
        View endedView = endedStub.inflate();
        SimpleDraweeView avatarView = endedView.findViewById(R.id.iv_avatar);
        TextView nameView = endedView.findViewById(R.id.tv_name);

        // Avatar and name are set only when the lesson has an author. An empty author name shows
        // the fallback label instead.
        if (lesson.getAuthor() != null) {
            CoverBean cover = lesson.getAuthor().getAvatar();
            if (cover != null) {
                avatarView.setImageURI(cover.getSmall());
            }
            nameView.setText(lesson.getAuthor() != null && !TextUtils.isEmpty(lesson.getAuthor().getName()) ? lesson.getAuthor().getName() : "老师");
        }

        // The back button on the ended view closes the page through finishPage.
        endedView.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }

    @Override
    public void bindData(@NonNull View view) {
        // The hub's listener becomes the engine's listener. The adapter below and the widgets
        // registered after it all receive engine events through the hub.
        rtcEngine.setEventListener(engineEventHub.getEventListener());
        engineEventHub.addListener(new RtcEventAdapter() {
            @Override
            public void onRoomStateChanged(QNRoomState roomState) {
                switch (roomState) {
                    // CONNECTING and RECONNECTING show the loading widget, and CONNECTED and
                    // RECONNECTED hide it.
                    case CONNECTING:
                        System.out.println("CONNECTING");
                        loadingWidget.setVisibleWithFade(true);
                        break;
                    case CONNECTED:
                        System.out.println("CONNECTED");

                        // Only CONNECTED fetches live data and announces the child. A RECONNECTED
                        // state does neither.
                        fetchMeetingInfo();

                        // Kept so onDestroy can ping it. It stays null if the room never connected.
                        rtcManager = ChatClient.getInstance();
                        if (child != null) {
                            // Sends the lesson content id with the child id through ChatClient.
                            // This is skipped when there is no child.
                            rtcManager.sendWithType(lesson.getContentId(), child.getChildId());
                        }

                        // The teacher track becomes visible and the control widget applies its
                        // layout only once the room has connected.
                        teacherTrackWidget.setVisibility(View.VISIBLE);
                        controlWidget.applyLayout();
                        loadingWidget.setVisibleWithFade(false);
                        break;
                    case RECONNECTING:
                        System.out.println("RECONNECTING");
                        loadingWidget.setVisibleWithFade(true);
                        break;
                    case RECONNECTED:
                        System.out.println("RECONNECTED");
                        loadingWidget.setVisibleWithFade(false);
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                // Dialog cases offer a retry that runs joinRoom again. Toast cases offer no
                // retry. Unlisted codes show the engine's own description.
                switch (errorCode) {
                    case 10001:
                    case 20103:
                        showErrorDialog("roomToken 错误，请检查后重新生成，再加入房间");
                        break;
                    case 10002:
                        showErrorDialog("roomToken过期");
                        break;
                    case 10004:
                    case 20111:
                    case 20500:
                        // 这些错误不做处理
                        break;
                    case 10005:
                        showErrorDialog("房间被关闭");
                        break;
                    case 10011:
                        showErrorDialog("房间人数已满!");
                        break;
                    case 10022:
                        showErrorDialog("不允许同一用户重复加入");
                        break;
                    case 10051:
                        showToastError("权限错误:" + description);
                        break;
                    case 10053:
                        showErrorDialog("请检查参数设置:" + description);
                        break;
                    case 20503:
                        showToastError("请检查摄像头权限，或者被占用");
                        break;
                    default:
                        showToastError(description);
                }
            }
        });

        teacherTrackWidget.register(engineEventHub);
        controlWidget.registerRoomListener(engineEventHub);
        userListWidget.register(engineEventHub);
        //操作栏切换
        controlWidget.setOnControlListener(new ControlWidget.ControlListener() {

            @Override
            public void onPanelToggled() {
                // Toggles the chat between VISIBLE and GONE. An INVISIBLE chat also counts as not
                // visible, so it becomes VISIBLE.
                if (chatWidget.getVisibility() == View.VISIBLE) {
                    chatWidget.setVisibility(View.GONE);
                } else {
                    chatWidget.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRaiseHandChanged(int status) {
                // Status 1 shows the raise-hand widget, and any other status removes it from the
                // layout.
                raiseHandWidget.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
            }
        });
        // The value from the chat widget is passed on as the comment page's "input" extra.
        chatWidget.setOnChatListener(chat -> openCommentSubmit(chat));
        // The listeners are kept in fields because onDestroy must remove these same instances.
        ChatClient.getInstance().getDispatcher().register(10400, liveStatusListener = this::onLiveStatusMessage);
        ChatClient.getInstance().getDispatcher().register(10701, rewardListener = this::onRewardMessage);
    }

    private void onBackClicked(View view) {
        finishPage();
    }

    /**
     * 请求调起创建评论页面
     */
    private void openCommentSubmit(String entryType) {
        // Opens CommentSubmitHorizontalActivity with the lesson content id, the author id when
        // there is an author, the group id and the chat entry type. The result comes back to
        // onActivityResult under REQUEST_CODE_COMMENT.
        Intent intent = new Intent(context, CommentSubmitHorizontalActivity.class);
        intent.putExtra("businessId", "60012");
        intent.putExtra("contact_id", lesson.getContentId());
        if (lesson.getAuthor() != null) {
            intent.putExtra("contact_uid", lesson.getAuthor().getDisplayId());
        }
        intent.putExtra("is_live", true);
        // view_time is the milliseconds since the live began. It is sent only once
        // fetchMeetingInfo has stored a LiveBean with a positive begin time. For example, a begin
        // time 600000 ms before now gives 600000.
        if (joinTimer != null && joinTimer.getLiveBeginTime() > 0) {
            intent.putExtra("view_time", System.currentTimeMillis() - joinTimer.getLiveBeginTime());
        }
        intent.putExtra("groupId", groupId);
        intent.putExtra("input", entryType);
        // The custom alpha animations make the comment page fade in and fade out over the meeting.
        startActivityForResult(
                intent,
                REQUEST_CODE_COMMENT,
                ActivityOptions.makeCustomAnimation(
                        context,
                        R.anim.anim_alpha_in,
                        R.anim.anim_alpha_out
                ).toBundle()
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any returned data sets the chat placeholder from the
        // "msg" extra, even when that extra is null, and no data leaves the placeholder unchanged.
        switch (requestCode) {
            case REQUEST_CODE_COMMENT:
                if (data != null) {
                    chatWidget.setPlaceholder(data.getStringExtra("msg"));
                }
        }
    }

    public final void joinRoom() {
        // The loading widget shows until the token request reports progress, when onProgress hides
        // it. The room state callbacks show it again while the engine connects.
        loadingWidget.setVisibleWithFade(true);
        BaseRequest request = new RoomTokenRequest();
        // The three headers identify the lesson, child and group that the token is issued for.
        request.addHeader("contentId", lesson.getContentId());
        request.addHeader("childId", child.getChildId());
        request.addHeader("groupId", groupId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<TokenBean>() {
            @Override
            public void onFailure(int code, String message) {
                // A failed token request offers two choices. Retry calls joinRoom again and shows
                // loading, and cancel closes the page.
                StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(context);
                alertBuilder.msgText = new StyledText("进入房间失败，请重试！");
                alertBuilder.cancelText = new StyledText("取消");
                alertBuilder.cancelListener = this::onCancel;
                alertBuilder.okText = new StyledText("重试");
                alertBuilder.okListener = this::onRetry;
                alertBuilder.create().show();
            }

            private void onRetry(DialogInterface dialog, int which) {
                dialog.dismiss();
                joinRoom();
            }

            private void onCancel(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishPage();
            }

            @Override
            public void onStart(int code) {
            }

            @Override
            public void onProgress(int percentage) {
                loadingWidget.setVisibleWithFade(false);
            }

            @Override
            public void onSuccess(TokenBean response) {
                // Joins with the token and with the child's id, name, avatars and sex as user
                // data. RtcEventAdapter.onRemoteUserJoined parses user data of this form back into
                // a MeetingUserBean.
                rtcEngine.joinRoom(
                        response.getToken(),
                        new MeetingUserBean(
                                child.getChildId(),
                                child.getName(),
                                child.getAvatars(),
                                child.getSex()
                        ).toString()
                );
            }

        }));
    }

    /**
     * The dialog is delivered through AndroidSchedulers.mainThread() and the subscription is held in
     * disposables, so engine callbacks can call this.
     */
    public final void showErrorDialog(String error) {
        disposables.add(Observable.just(error)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showJoinFailDialog, Throwable::printStackTrace)
        );
    }

    private void showJoinFailDialog(String error) throws Throwable {
        // Offers the same retry and cancel choices as a failed token request, with the engine
        // error text as the message.
        StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(context);
        alertBuilder.msgText = new StyledText(error);
        alertBuilder.cancelText = new StyledText("取消");
        alertBuilder.cancelListener = this::onCancelClicked;
        alertBuilder.okText = new StyledText("重试");
        alertBuilder.okListener = this::onRetryClicked;
        alertBuilder.create().show();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishPage();
    }

    /**
     * Retry starts over from the token request, not just from the engine join.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        joinRoom();
    }

    /**
     * Like showErrorDialog, it moves to the main thread before touching the UI, but it only shows
     * a toast and offers no retry.
     */
    public final void showToastError(String error) {
        disposables.add(Observable.just(error)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showToast, Throwable::printStackTrace)
        );
    }

    private void showToast(String error) throws Throwable {
        ToastUtil.show(context, error);
    }

    //    课程信息
    public LiveBean joinTimer;

    //    监听房间状态
    public ChatListener liveStatusListener;
    //    监听礼物
    public ChatListener rewardListener;

    /**
     * The request code for the comment page, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_COMMENT = 1;

    public ChatClient rtcManager;

    /**
     * Runs on the CONNECTED state. It needs lesson non-null and adds the childId header only when
     * there is a child.
     */
    public final void fetchMeetingInfo() {
        BaseRequest request = new FlowersAndLiveDataRequest(true);
        request.addHeader("groupId", groupId);
        request.addHeader("contentId", lesson.getContentId());
        if (child != null) {
            request.addHeader("childId", child.getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<LiveBean>() {


            @Override
            public void onSuccess(LiveBean response) {
                // A non-empty speaker in the live info becomes the teacher track's playing user.
                // Otherwise the current playing user is kept.
                if (response != null && response.getLiveInfo() != null && !TextUtils.isEmpty(response.getLiveInfo().getSpeaker())) {

                    teacherTrackWidget.setPlayingUser(response.getLiveInfo().getSpeaker());
                }

                // Stored so openCommentSubmit can compute view_time, then handed to the user list
                // and used for a second bind of the chat widget.
                joinTimer = response;
                userListWidget.setBeginMessage(response);
                chatWidget.bind(
                        lesson,
                        child,
                        groupId,
                        joinTimer
                );
            }

            @Override
            public void onStart(int code) {
            }

            @Override
            public void onProgress(int percentage) {
            }

            // Failures are ignored. joinTimer stays null, the chat keeps its first binding, and
            // comments carry no view_time.
            @Override
            public void onFailure(int code, String message) {
            }
        }));
    }

    private void onLiveStatusMessage(int type, com.google.gson.JsonElement element) {
        // A null parse result, for example from a JSON null element, is ignored.
        LiveState liveState = GsonProvider.createGson().fromJson(element, LiveState.class);
        if (liveState == null) {
            return;
        }
        // Any live status other than 1 ends the lesson view. For example, 0 or 2 both show the
        // ended view.
        if (liveState.getLiveStatus() != 1) {
            showLessonEndedView();
        }
    }

    private void onRewardMessage(int type, com.google.gson.JsonElement element) {
        // The same parsed bean is passed as both arguments of showFlowerTip.
        MeetingUserDetailBean lastFlowerBean = GsonProvider.createGson().fromJson(element, MeetingUserDetailBean.class);
        // The tip is shown on the main thread and hidden 6 seconds later. delay moves emission to
        // RxJava's computation scheduler, so the second observeOn brings hideFlowerTip back to the
        // main thread.
        disposables.add(Observable.just(lastFlowerBean)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(flowerBean -> showFlowerTip(lastFlowerBean, flowerBean))
                        .delay(6L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::hideFlowerTip, Throwable::printStackTrace)
        );
    }

    private Boolean showFlowerTip(MeetingUserDetailBean rewordResp, MeetingUserDetailBean flowerBean) throws Throwable {
        // When isShow is false nothing is shown, but returning true still lets the delayed hide
        // run.
        if (!rewordResp.isShow()) {
            return true;
        }
        String tip;
        // The tip text depends on whether the rewarded display id matches this child's id. For
        // another user, their display name fills the %s.
        if (flowerBean.getDisplayId().equals(child.getChildId())) {
            tip = "恭喜你被奖励小红花，请继续努力";
        } else {
            tip = String.format("%s被奖励小红花，小朋友们请加油", rewordResp.getDisplayName());
        }

        flowerTipView.setText(tip);
        // Slides the tip from 44 dp above its place down to its place, then makes it visible.
        ViewAnimators.translationY(flowerTipView, -DensityUtils.dpToPx(context, 44.0F), 0.0F)
                .start();
        flowerTipView.setVisibility(View.VISIBLE);
        return true;
    }

    private void hideFlowerTip(Boolean aBoolean) throws Throwable {
        // Animates the tip toward the -44 dp offset that showFlowerTip started it from. Its
        // visibility stays VISIBLE.
        ViewAnimators.translationYWithDuration(flowerTipView, 0L, -DensityUtils.dpToPx(context, 44.0F))
                .start();
    }

}
