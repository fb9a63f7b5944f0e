/*
 * Sends a comment from the lesson comment form to a BackendServer and checks both the request and
 * the result handed back. The intent carries businessId, the lesson and teacher ids as contact_id
 * and contact_uid, child and class ids, and a list position. The form trims the typed text, posts
 * it to /interaction/comment/create, then finishes with RESULT_OK, the position and a
 * LessonCommentBean. Without contact_id the page closes during setup and sends nothing.
 */
package com.ixrorel.promise.ui.course.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A comment on a recorded lesson is sent with the lesson, its teacher and the child/class, and handed back to the lesson page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class LessonCommentSubmitTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the shadowed MMKV values and the user singleton keeps state from other tests
        // out of this one.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCommentIsSentAndReturnedToTheLesson() throws Exception {
        // child_id 12 and groupId 34 are passed as strings but appear as numbers in the ext field
        // checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonCommentSubmitActivity.class)
                .putExtra("businessId", "30001").putExtra("contact_id", "lesson-1")
                .putExtra("contact_uid", "teacher-1").putExtra("child_id", "12").putExtra("groupId", "34")
                .putExtra("position", 3);
        LessonCommentSubmitActivity activity = Robolectric.buildActivity(LessonCommentSubmitActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_contact)).setText("  讲得很清楚 ");
        Screens.tap(activity.findViewById(R.id.btn_submit));

        RecordedCall call = server.awaitCall("/interaction/comment/create", 5000);
        assertEquals("lesson-1", call.field("contentId"));
        assertEquals("teacher-1", call.field("toUserId"));
        assertEquals("讲得很清楚", call.field("content"));
        assertEquals("30001", call.field("businessId"));
        // ext is a JSON string holding live set to 1 and the child and class ids as numbers,
        // compared here in exactly this key order.
        assertEquals("{\"live\":1,\"childId\":12,\"groupId\":34}", call.field("ext"));

        // The page finishes only some time after the tap, so this polls rather than asserting at
        // once.
        assertTrue("the page closes with the new comment", Screens.await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The position 3 from the intent comes back unchanged in the result.
        assertEquals(3, result.getIntExtra("position", -1));
        LessonCommentBean comment = result.getParcelableExtra("content");
        assertEquals("the comment as typed", "讲得很清楚", comment.getContent());
        // Only non-null is checked, since setUp gives the member no name to compare.
        assertTrue("the author is filled in from the user", comment.getAuthor() != null);
    }

    @Test
    public void withoutTheLessonThePageClosesAndSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonCommentSubmitActivity.class)
                .putExtra("businessId", "30001");
        LessonCommentSubmitActivity activity = Robolectric.buildActivity(LessonCommentSubmitActivity.class, intent).setup().get();
        // The page is already finishing when setup returns, because the lesson id is missing.
        assertTrue(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        // Idling, then pausing 200 ms, gives any queued request time to reach the server before
        // checking that none was recorded.
        Thread.sleep(200);
        assertTrue(server.calls().isEmpty());
    }
}
