/*
 * Walks a child's homework from the list to its detail page and its resubmission, against the
 * local server. setUp clears the shadowed store and the user singleton, sets a member with a
 * token, starts the server, copies its scheme and host into ApiConstants via the app store, and
 * initialises Fresco. tearDown stops the server. idleUntil polls a condition while advancing the
 * main looper. The single test answers the list, moment and submitted-records requests with canned
 * JSON. It follows the first tab's filter, the detail's title, summary and submission, the
 * submitted tab and its pull to refresh, and then resubmits the unchanged submission.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.course.DoHomeworkActivity;
import com.ixrorel.promise.ui.course.homework.HomeworkDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.homework.HomeworkDetailFragment;
import app.homework.HomeworkSubmitRecordFragment;
import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.message.MessagesTabTest;
import user.UserManager;

/** A child's homework list (by correction status) opens a homework, whose page shows it, who handed it in and the child's submission, which the child modifies. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkListTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // These are cleared at the start of each test, so values and a user left by an earlier
        // test cannot leak in.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        // The scheme and host are read back from the store and written straight into ApiConstants'
        // static fields.
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        // Fresco has to be initialised before any of its image views are inflated.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Polls until done is true or millis have passed, whichever comes first, and returns quietly
    // on timeout, so callers assert afterwards; each round sleeps 20 ms of real time for
    // background work and advances the main looper 20 ms so posted results reach the views.
    static void idleUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void theListOpensAHomeworkWithTheChildsSubmission() throws Exception {
        server.answer("/group/courseHomework/getGroupCourseHomeworkRecordListByChild",
                "{\"list\":[{\"homeworkRecordId\":\"r1\",\"resourceId\":\"hw1\",\"momentId\":\"m1\",\"groupId\":\"g1\","
                        + "\"name\":\"Read a poem\",\"summary\":\"Read it aloud\",\"childId\":\"c1\"}],\"cursor\":1,\"hasMore\":false}");
        server.answer("/promise/moment/get", "{\"momentId\":\"m1\",\"content\":\"I read it\",\"homeworkRecordId\":\"r1\"}");
        ChildBean child = new ChildBean();
        child.setChildId("c1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AllHomeworkActivity.class)
                .putExtra("child", child).putExtra("groupId", "g1");
        AllHomeworkActivity list = Robolectric.buildActivity(AllHomeworkActivity.class, start).setup().visible().get();
        Screens.assertOnScreen(list.magicIndicator, list.viewPager);

        // the first tab asks for the homework not yet done (uncorrected or sent back), the next for the submitted
        idleUntil(5000, () -> server.calls("/group/courseHomework/getGroupCourseHomeworkRecordListByChild").size() >= 2);
        // Both tabs call the same endpoint, so the first tab's call is picked out by its
        // correctStatus of 0,2 rather than by its position in the call list.
        RecordedCall call = server.calls("/group/courseHomework/getGroupCourseHomeworkRecordListByChild").stream()
                .filter(c -> "0,2".equals(c.field("correctStatus"))).findFirst().orElse(null);
        assertNotNull(call);
        assertEquals("c1", call.field("childId"));
        assertEquals("g1", call.field("groupId"));
        RecyclerView rows = list.fragments.get(0).getView().findViewById(R.id.recycler_view);
        idleUntil(5000, () -> rows.getChildCount() > 0);
        TextView row = rows.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("Read a poem", row.getText().toString());
        Screens.assertOnScreen(rows.getChildAt(0).findViewById(R.id.iv_cover), row, rows.getChildAt(0).findViewById(R.id.iv_status));
        Screens.draw(rows, "homework-list");
        Screens.tap(row);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(HomeworkDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the row's record as a parcelable, and its record id r1 must
        // match the list answer.
        assertEquals("r1", ((HomeworkBean) detail.getParcelableExtra("homework")).homeworkRecordId);

        HomeworkDetailActivity page = Robolectric.buildActivity(HomeworkDetailActivity.class, detail).setup().visible().get();
        // The detail page asks for the submission by the row's momentId, m1.
        assertEquals("m1", server.awaitCall("/promise/moment/get", 5000).field("momentId"));
        // the homework's page shows it and the child's submission
        HomeworkDetailFragment homework = (HomeworkDetailFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The wait covers both the loaded submission and the content view being shown, since the
        // fields are read only after both.
        idleUntil(5000, () -> page.submitted != null && homework.contentView.isShown());
        assertEquals("Read a poem", homework.titleView.getText().toString());
        assertEquals("Read it aloud", homework.descriptionView.getText().toString());
        assertEquals("I read it", homework.contentView.getText().toString());
        // With a submission loaded, the button must read 修改作业.
        assertEquals("修改作业", page.submitButton.getText().toString());
        Screens.draw(page.viewPager, "homework");
        Screens.assertOnScreen(homework.titleView, homework.descriptionView, homework.contentView);

        // the submitted tab lists who handed it in
        server.answer("/group/courseHomework/getGroupCourseHomeworkRecordByHomework",
                "{\"list\":[{\"homeworkRecordId\":\"r1\",\"childResponse\":{\"childId\":\"c1\"}}],\"cursor\":1,\"hasMore\":false}");
        Screens.tap(page.tabLayout.getTabAt(1).view);
        // The fragment is found by its type among the manager's fragments, not by its index.
        java.util.function.BooleanSupplier listed = () -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeworkSubmitRecordFragment && ((HomeworkSubmitRecordFragment) f).adapter.getDataCount() == 1);
        idleUntil(5000, listed);
        assertTrue(listed.getAsBoolean());
        RecordedCall records = server.calls("/group/courseHomework/getGroupCourseHomeworkRecordByHomework").get(0);
        // Submitted records are asked for with correctStatus 1 and by the homework's resource id
        // hw1, not by the record id.
        assertEquals("1", records.field("correctStatus"));
        assertEquals("hw1", records.field("homeworkId"));
        // a finger's pull down the list asks for it again
        HomeworkSubmitRecordFragment handedIn = (HomeworkSubmitRecordFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeworkSubmitRecordFragment).findFirst().get();
        // The request recorded after the pull must again carry the homework id hw1.
        assertEquals("hw1", MessagesTabTest.pullAsks(server, handedIn.recyclerView, "/group/courseHomework/getGroupCourseHomeworkRecordByHomework").field("homeworkId"));
        Screens.draw(handedIn.recyclerView, "homework-submitted");

        // the button opens the submission to modify it, and it goes out again
        Screens.tap(page.submitButton);
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(DoHomeworkActivity.class.getName(), edit.getComponent().getClassName());
        DoHomeworkActivity form = Robolectric.buildActivity(DoHomeworkActivity.class, edit).setup().visible().get();
        // The form is filled from the submission after it opens, so the content is waited for
        // before OK is tapped.
        idleUntil(5000, () -> form.contentEdit.getText().length() > 0);
        Screens.assertOnScreen(form.contentEdit);
        Screens.tap(form.findViewById(R.id.btn_ok));
        RecordedCall submit = server.awaitCall("/group/courseHomework/submitGroupCourseHomework", 5000);
        assertEquals("r1", submit.field("homeworkRecordId"));
        assertEquals("I read it", submit.field("content"));
        // The submission goes out again with record id r1, the unchanged content and submitType 2.
        assertEquals("2", submit.field("submitType"));
    }
}
