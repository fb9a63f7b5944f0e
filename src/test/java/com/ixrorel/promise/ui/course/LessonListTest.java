/*
 * Opens the lesson outline for course-1 in class-1 against a BackendServer and checks what a tap
 * on a lesson does. Setup matches the other course tests: clear the shadowed MMKV values, reset
 * the user singleton to a member with a token, and point ApiConstants at a freshly started server.
 * open() waits until the adapter holds two lessons and the first row has a view holder, so the row
 * can be tapped. The from_class_room extra chooses between the purchase dialog and no dialog.
 */
package com.ixrorel.promise.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A course's lesson outline, whose lessons stay locked behind the purchase dialog until the course is bought. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class LessonListTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        // Each test gets its own server, so the outline request recorded below is the only one.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // from_class_room is added only when true, so the false case runs with the extra absent rather
    // than set to false.
    LessonListActivity open(boolean fromClassRoom) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class)
                .putExtra("course_id", "course-1").putExtra("class_id", "class-1");
        if (fromClassRoom) {
            intent.putExtra("from_class_room", true);
        }
        LessonListActivity activity = Robolectric.buildActivity(LessonListActivity.class, intent).setup().get();
        // Screens.await polls until two lessons are loaded and row 0 is laid out; without it the
        // tap below could find no view holder.
        assertTrue("the outline shows", Screens.await(() -> activity.adapter != null && activity.adapter.getDataCount() == 2
                && activity.recyclerView.findViewHolderForAdapterPosition(0) != null));
        return activity;
    }

    @Test
    public void aLessonOfAnUnboughtCourseAsksToBuyIt() throws Exception {
        LessonListActivity activity = open(false);
        // The first page is requested from cursor 0 with a limit of 30, and the class id is sent
        // as groupId.
        RecordedCall call = server.awaitCall("/group/course/getCourseContentList", 5000);
        assertEquals("course-1", call.field("courseId"));
        assertEquals("class-1", call.field("groupId"));
        assertEquals("0", call.field("cursor"));
        assertEquals("30", call.field("limit"));
        // After two lessons are loaded the page's cursor has moved from 0 to 2, the offset of the
        // next page.
        assertEquals(2, activity.cursor);

        Screens.tap(activity.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        // Idling the main looper lets the dialog shown on the tap be created before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the purchase dialog shows", dialog != null && dialog.isShowing());
        assertEquals("尚未购买", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // The locked lesson starts no activity; the dialog is the only result of the tap.
        assertNull("no lesson opens", shadowOf(activity).getNextStartedActivity());

        // Confirming the dialog finishes the outline page with RESULT_OK.
        Screens.tap(dialog.findViewById(R.id.btn_ok));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void fromTheClassRoomLessonsOfferNoPurchase() throws Exception {
        LessonListActivity activity = open(true);
        Screens.tap(activity.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        ShadowLooper.idleMainLooper();
        // From the class room the tap shows no dialog at all and the page stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
