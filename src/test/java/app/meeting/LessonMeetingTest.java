package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.analysis.bean.MeetingUserBean;
import app.chat.ChatClient;
import app.event2.ServerInfo;
import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import standin.backend.SignalRoom;
import user.UserManager;

/** Job 75: a live lesson joins its RTC room, shows a classmate's tracks, raises a hand, and leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class},
        instrumentedPackages = {"com.tencent.mmkv"})
public class LessonMeetingTest {


    public static class Host extends FragmentActivity {
        LessonMeetingFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
            LessonBean lesson = new LessonBean();
            lesson.contentId = "lesson-1";
            ChildBean child = new ChildBean();
            child.setChildId("child-1");
            child.setName("Lily");
            fragment = LessonMeetingFragment.newInstance(lesson, child, "group-1");
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment, "meeting").commitNow();
        }
    }

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString2("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString2("app_info_server_host", "");
        ServerInfo info = new ServerInfo();
        info.serverList = Collections.singletonList(server.wsUrl());
        info.sid = "sid";
        ChatClient.instance = new ChatClient();
        ChatClient.instance.setConfig(info);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ChatClient.instance.close();
        server.stop();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    boolean inRoom(String playerId) {
        return server.rtc.players().stream().anyMatch(p -> p.playerId.equals(playerId));
    }

    @Test
    public void joinsTheRoomSeesTheClassmatesTracksAndLeaves() throws Exception {
        server.rtc.addPlayer("child-2", new MeetingUserBean("child-2", "Tom", null, 1).toString(), "audio", "video");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        LessonMeetingFragment fragment = controller.get().fragment;

        RecordedCall tokenCall = server.awaitCall(SignalRoom.TOKEN_PATH, 5000);
        assertEquals("lesson-1", tokenCall.field("contentId"));
        assertEquals("child-1", tokenCall.field("childId"));
        assertEquals("group-1", tokenCall.field("groupId"));

        assertTrue("the child is in the room", await(() -> inRoom("child-1")));
        assertTrue("the classmate's tracks are shown", await(() ->
                fragment.userListWidget.userItems.get("child-2") != null
                        && fragment.userListWidget.userItems.get("child-2").getTracks() != null
                        && fragment.userListWidget.userItems.get("child-2").getTracks().size() == 2
                        && fragment.userListWidget.contentLayout.findViewWithTag("child-2") != null));
        assertEquals("Tom", fragment.userListWidget.userItems.get("child-2").getDisplayName());
        assertTrue(server.rtc.frames().stream().anyMatch(f -> f.startsWith("sub-tracks=") && f.contains("child-2-video")));

        server.rtc.removePlayer("child-2");
        assertTrue("the classmate's view goes when they leave", await(() ->
                fragment.userListWidget.contentLayout.findViewWithTag("child-2") == null));
        assertNull(fragment.userListWidget.userItems.get("child-2"));

        controller.pause().stop().destroy();
        assertTrue("leaving takes the child out of the room", await(() -> !inRoom("child-1")));
    }

    @Test
    public void aRaisedHandReachesTheRoom() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(await(() -> inRoom("child-1")));

        host.findViewById(R.id.btn_lesson_meeting_raise_hand).performClick();
        RecordedCall call = server.awaitCall("/cms/app/live/raiseHand", 5000);
        assertEquals("lesson-1", call.field("contentId"));
        assertEquals("child-1", call.field("childId"));
        assertTrue("a pending hand stays raised", host.findViewById(R.id.btn_lesson_meeting_raise_hand).isSelected());

        host.findViewById(R.id.btn_lesson_meeting_raise_hand).performClick();
        Thread.sleep(200);
        assertEquals("no second request while one is pending", 1, server.calls("/cms/app/live/raiseHand").size());
    }
}
