/*
 * Exercises the live lesson meeting in a landscape configuration against a BackendServer that also
 * serves the RTC room and the chat socket. setUp signs in a member with one child, points
 * ApiConstants at the server, gives a fresh ChatClient the server's websocket URL and grants
 * camera and microphone. open answers contentInfo with a live lesson, routes the lesson link and
 * builds LessonDetailActivity from the started intent. Each test then waits on the server's
 * recorded calls, RTC players, frames and chat clients to check joining, subscribing, leaving,
 * hand raising and camera pushes. tearDown closes the chat client before stopping the server.
 */
package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.course.lesson.LessonDetailActivity;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.analysis.bean.MeetingUserBean;
import app.chat.ChatClient;
import app.event2.ServerInfo;
import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import standin.backend.SignalRoom;
import user.UserManager;

/** A live lesson's link opens its classroom (landscape, as the page asks) in its RTC room, which shows a classmate's
 *  tracks, opens the chat, raises a hand held down, and leaves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+land", shadows = {ShadowMMKV.class},
        instrumentedPackages = {"com.tencent.mmkv"})
public class LessonMeetingTest {


    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Drops the user singleton before setting the member and the single child, child-1, whose
        // id the token, room and raise-hand checks expect.
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "child-1";
        child.setName("Lily");
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        ServerInfo info = new ServerInfo();
        // The chat client takes its server list from this ServerInfo, so it connects to the local
        // server's websocket. A new ChatClient replaces any left over from an earlier test.
        info.serverList = Collections.singletonList(server.wsUrl());
        info.sid = "sid";
        ChatClient.instance = new ChatClient();
        ChatClient.instance.setConfig(info);
        // Both permissions are granted up front so the child can publish audio and video in the
        // room.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The chat client is closed first, while the server it is connected to is still running.
        ChatClient.instance.close();
        server.stop();
    }

    /** The live lesson's link (/s/g/v) opens the lesson, which on air in a landscape classroom is the meeting. */
    ActivityController<LessonDetailActivity> open() throws Exception {
        // contentType 2 with liveStatus 1 is the live case, the same pair FeedParsingTest reads as
        // a live bean. The answer must be set before the link is routed.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"lesson-1\",\"contentType\":2,\"liveStatus\":1,\"screenType\":1,"
                + "\"author\":{\"displayId\":\"t1\"}}");
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new DeepLinkRouter(main).routeUri(Uri.parse("ixrorel-promise://app/s/g/v?cid=lesson-1&gid=group-1&chid=child-1"));
        // The started intent is awaited rather than read at once, and peek leaves it queued for
        // the next line to take.
        assertTrue(Screens.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        // setup() drives create, start and resume, which shows the lesson page and starts joining
        // the room.
        return Robolectric.buildActivity(LessonDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    boolean inRoom(String playerId) {
        // True when the RTC room's player list holds this id; the tests use it for both joining
        // and leaving.
        return server.rtc.players().stream().anyMatch(p -> p.playerId.equals(playerId));
    }

    @Test
    public void joinsTheRoomSeesTheClassmatesTracksAndLeaves() throws Exception {
        // The classmate is already in the room before the child joins, with a user description
        // string plus audio and video tracks.
        server.rtc.addPlayer("child-2", new MeetingUserBean("child-2", "Tom", null, 1).toString(), "audio", "video");
        ActivityController<LessonDetailActivity> controller = open();
        // Once the lesson is live, the activity's current fragment is expected to be the meeting
        // fragment, and the cast relies on that.
        LessonMeetingFragment fragment = (LessonMeetingFragment) controller.get().currentFragment;

        // The room token request carries the lesson, child and group ids taken from the link's
        // cid, chid and gid.
        RecordedCall tokenCall = server.awaitCall(SignalRoom.TOKEN_PATH, 5000);
        assertEquals("lesson-1", tokenCall.field("contentId"));
        assertEquals("child-1", tokenCall.field("childId"));
        assertEquals("group-1", tokenCall.field("groupId"));

        assertTrue("the child is in the room", Screens.await(() -> inRoom("child-1")));
        // The classmate counts as shown only when its item holds both tracks and a view tagged
        // child-2 is in the layout.
        assertTrue("the classmate's tracks are shown", Screens.await(() ->
                fragment.userListWidget.userItems.get("child-2") != null
                        && fragment.userListWidget.userItems.get("child-2").getTracks() != null
                        && fragment.userListWidget.userItems.get("child-2").getTracks().size() == 2
                        && fragment.userListWidget.contentLayout.findViewWithTag("child-2") != null));
        assertEquals("Tom", fragment.userListWidget.userItems.get("child-2").getDisplayName());
        // A sub-tracks frame naming child-2-video shows that the child subscribed to the
        // classmate's video.
        assertTrue(server.rtc.frames().stream().anyMatch(f -> f.startsWith("sub-tracks=") && f.contains("child-2-video")));

        // Removing the player from the room must drop both the classmate's view and its item.
        server.rtc.removePlayer("child-2");
        assertTrue("the classmate's view goes when they leave", Screens.await(() ->
                fragment.userListWidget.contentLayout.findViewWithTag("child-2") == null));
        assertNull(fragment.userListWidget.userItems.get("child-2"));

        // Driving the activity through pause, stop and destroy must take the child out of the
        // room.
        controller.pause().stop().destroy();
        assertTrue("leaving takes the child out of the room", Screens.await(() -> !inRoom("child-1")));
    }

    /** A finger at the view's centre, through its window. */
    static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The event goes to the root view, so the window dispatches it the way it would a real
        // touch at the view's centre.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aHandRaisedByHoldingTheButtonReachesTheRoom() throws Exception {
        LessonDetailActivity host = open().get();
        View hand = host.findViewById(R.id.btn_lesson_meeting_raise_hand);
        // The hand button is only shown once the child is in the room, so the test waits for both
        // conditions.
        assertTrue("the controls show once the room is joined", Screens.await(() -> inRoom("child-1") && hand.isShown()));
        Screens.assertOnScreen(host.findViewById(R.id.widget_teacher_track), host.findViewById(R.id.widget_users), hand);
        // the chat button beside it opens the class chat
        Screens.tap(host.findViewById(R.id.btn_lesson_meeting_chat));
        Screens.assertOnScreen(host.findViewById(R.id.btn_input), host.findViewById(R.id.ivb_send), host.findViewById(R.id.btn_lesson_meeting_camera));
        // the microphone mutes with a tap: it turns grey and struck through
        View mic = host.findViewById(R.id.btn_lesson_meeting_mic);
        // A tap selects the mic button, which is its muted state.
        Screens.tap(mic);
        assertTrue(mic.isSelected());
        Screens.draw(hand, "meeting");

        // a press asks to hold; held past two seconds, the hand goes up
        touch(hand, MotionEvent.ACTION_DOWN);
        Screens.assertOnScreen(host.findViewById(R.id.tv_countdown));
        // Sleeping 2.1 s passes the two-second hold, then the move and the up complete the press.
        Thread.sleep(2100);
        touch(hand, MotionEvent.ACTION_MOVE);
        touch(hand, MotionEvent.ACTION_UP);
        RecordedCall call = server.awaitCall("/cms/app/live/raiseHand", 5000);
        assertEquals("lesson-1", call.field("contentId"));
        assertEquals("child-1", call.field("childId"));
        // While the request is pending, the hand button stays selected.
        assertTrue("a pending hand stays raised", hand.isSelected());

        // A tap while the request is pending must not send a second one. The 200 ms wait gives any
        // extra request time to be recorded.
        Screens.tap(hand);
        Thread.sleep(200);
        assertEquals("no second request while one is pending", 1, server.calls("/cms/app/live/raiseHand").size());
    }

    @Test
    public void theTeacherTurnsTheChildsCameraOffAndOn() throws Exception {
        LessonDetailActivity host = open().get();
        View camera = host.findViewById(R.id.btn_lesson_meeting_camera);
        View mic = host.findViewById(R.id.btn_lesson_meeting_mic);
        // Waits until the child has joined, published tracks and connected to chat, because the
        // pushes below arrive through chat.
        assertTrue("the child publishes in the room", Screens.await(() -> inRoom("child-1")
                && server.rtc.frames().stream().anyMatch(f -> f.startsWith("pub-tracks="))
                && !server.chat.clients().isEmpty()));

        // After a chat push with 10705 for child-1, the test expects the camera button selected
        // and the mic left unselected. The push with 10706 below is expected to clear the camera
        // again.
        server.chat.push(null, 10705, "{\"displayId\":\"child-1\"}");
        assertTrue("the teacher turns the camera off", Screens.await(camera::isSelected));
        assertFalse("the microphone stays on", mic.isSelected());

        server.chat.push(null, 10706, "{\"displayId\":\"child-1\"}");
        assertTrue("the teacher turns the camera on again", Screens.await(() -> !camera.isSelected()));
        assertFalse(mic.isSelected());
    }
}
