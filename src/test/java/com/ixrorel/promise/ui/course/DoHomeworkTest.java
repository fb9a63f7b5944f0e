/*
 * Drives the homework page under Robolectric against a BackendServer started for each test. setUp
 * clears the shadowed MMKV values, resets the user singleton to a member with a token, and points
 * ApiConstants at the server; tearDown stops it. open() builds the page from a HomeworkBean and a
 * ChildBean put in the intent. One test taps submit with text and checks the submit request's form
 * fields; the other taps it empty and checks for a toast and no request.
 */
package com.ixrorel.promise.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A child's homework is handed in (first submission) through the upload queue; empty homework is not. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class DoHomeworkTest {

    // Started in each setUp on a free port and stopped in tearDown, so each test sees only its own
    // recorded calls.
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The MMKV values and UserManager.instance are static, so clearing them stops stored
        // settings and the signed-in user carrying over from an earlier test.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        // start(0) lets the server pick a free port, and its scheme and host are read back from it
        // below.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        // The scheme and host are written to AppStore and read back into ApiConstants, which sends
        // the page's requests to this server.
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        // Fresco is initialized before any page is built, for the image views the page inflates.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The record id, homework id and child id set here are the values the first test expects back
    // as homeworkRecordId, homeworkId and childId.
    DoHomeworkActivity open() {
        HomeworkBean homework = new HomeworkBean();
        homework.homeworkRecordId = "record-1";
        homework.resourceId = "hw-1";
        ChildBean child = new ChildBean();
        child.setChildId("child-5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoHomeworkActivity.class)
                .putExtra("homework", homework).putExtra("child", child);
        // setup() drives the activity through create, start, postCreate and resume and makes it
        // visible, so the on-screen checks have laid-out views.
        return Robolectric.buildActivity(DoHomeworkActivity.class, intent).setup().visible().get();
    }

    @Test
    public void homeworkIsHandedIn() throws Exception {
        DoHomeworkActivity activity = open();
        // the album and voice buttons, the words, the child and 提交 fit the window; no empty media block takes room
        Screens.assertOnScreen(activity.findViewById(R.id.btn_publish_album), activity.findViewById(R.id.btn_publish_voice),
                activity.findViewById(R.id.edit_input), activity.findViewById(R.id.btn_ok));
        Screens.draw(activity.findViewById(R.id.btn_ok), "homework-form");
        ((EditText) activity.findViewById(R.id.edit_input)).setText("我背完了");
        // Text is entered before the tap; the empty case is covered by the second test.
        Screens.tap(activity.findViewById(R.id.btn_ok));
        // The page is finishing right after the tap, before the request is awaited, so the
        // submission goes on after the page has closed.
        assertTrue("the page closes at once", activity.isFinishing());

        // awaitCall waits up to 5000 ms for the request to reach the server and returns it with
        // its form fields.
        RecordedCall call = server.awaitCall("/group/courseHomework/submitGroupCourseHomework", 5000);
        assertEquals("record-1", call.field("homeworkRecordId"));
        assertEquals("hw-1", call.field("homeworkId"));
        assertEquals("child-5", call.field("childId"));
        assertEquals("我背完了", call.field("content"));
        // submitType 1 is what the page sends for this first submission.
        assertEquals("1", call.field("submitType"));
    }

    @Test
    public void emptyHomeworkIsNotHandedIn() throws Exception {
        DoHomeworkActivity activity = open();
        Screens.tap(activity.findViewById(R.id.btn_ok));
        // Running queued main-thread work lets the toast from the tap be recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The 200 ms pause gives any request time to arrive before checking that none did.
        Thread.sleep(200);
        assertTrue(server.calls("/group/courseHomework/submitGroupCourseHomework").isEmpty());
        // 语音 opens the recorder; with nothing entered the back button closes the page at once
        Screens.tap(activity.findViewById(R.id.btn_publish_voice));
        // Only the class name of the started intent is checked, so the extras passed to the
        // recorder are not tested.
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With nothing entered, btn_close finishes the page without any prompt.
        Screens.tap(activity.findViewById(R.id.btn_close));
        assertTrue(activity.isFinishing());
    }
}
