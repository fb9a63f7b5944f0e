/*
 * Opens the main screen with a signed-in member and one child, lets its delayed startup tasks run,
 * and checks the course pages those tasks start. The pages are a gift card that can be closed or
 * accepted, and a paged list of recommended courses. setUp resets the user singleton and the
 * ShadowMMKV values, starts a BackendServer, and routes requests to it through AppStore and
 * ApiConstants. offered() gives the server one answer from a data file, opens IndexActivity, and
 * pumps the app until the wanted page is started. idle does that pumping: server answers need real
 * time, while the startup delay and posted UI work need the main looper's clock to move.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.course.IndexCourseGiftActivity;
import com.ixrorel.promise.ui.course.IndexRecommendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** Three seconds after the main screen opens, its startup tasks offer a gifted course to accept and the recommended courses to open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class StartupCoursesTest {

    BackendServer server;
    Activity main;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // The static instance is nulled before getInstance() is called, so the calls below do not
        // act on the instance an earlier test left behind.
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        ChildDetailBean child = new ChildDetailBean();
        // The child id c1 is what the recommended-course request is expected to carry as childId.
        child.childId = "c1";
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        server = new BackendServer().start(0);
        // The address is written into AppStore under the app_info_server_* keys and then read back
        // into ApiConstants, so both of them name this server.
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

    /**
     * The stand-in answers the path with one of its data files; the main screen opens, and its startup chain (three
     * seconds after its delayed start) opens the page it offers.
     */
    Intent offered(String path, String data, Class<?> page) throws Exception {
        // The data file is read as UTF-8, and each ${base} in it is replaced by the server's
        // baseUrl(), so links inside the answer point at this server. For example, "${base}/x"
        // becomes baseUrl() followed by "/x".
        server.answer(path, new String(java.nio.file.Files.readAllBytes(new java.io.File(BackendServer.DEFAULT_DATA_DIR, data).toPath()),
                java.nio.charset.StandardCharsets.UTF_8).replace("${base}", server.baseUrl()));
        // setup() brings the activity to resumed. The startup chain does not fire here; it runs as
        // the loop below advances the looper clock.
        main = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The limit is ten seconds of wall-clock time. The startup delay is three seconds of
        // looper time, and idle(50) moves the looper clock by at most 60 ms, so at least fifty
        // rounds are needed to reach it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Drains every intent started since the last round. Pages other than the wanted one
            // are read and dropped, so the loop does not stop on them.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (page.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            idle(50);
        }
        // Returns null when the page was not started within ten seconds; both callers assert that
        // the result is not null.
        return null;
    }

    // Alternates a 20 ms real sleep, which lets the server's threads answer, with 20 ms of the
    // main looper's clock, which runs posted and delayed tasks. idle(50) makes at most three
    // rounds, starting near 0, 20 and 40 ms, and so moves the looper by up to 60 ms.
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void aGiftedCourseIsShownAndAccepted() throws Exception {
        Intent card = offered("/cms/course/getGroupGiveUserByUserId", "cms/course/getGroupGiveUserByUserId.gift.json", IndexCourseGiftActivity.class);
        assertNotNull(card);

        IndexCourseGiftActivity gift = Robolectric.buildActivity(IndexCourseGiftActivity.class, card).setup().get();
        assertTrue(((TextView) gift.findViewById(R.id.tv_course_name)).getText().toString().contains("阅读习惯"));
        idle(600);
        com.ixrorel.promise.Screens.draw(gift.findViewById(R.id.layout_root), "gift");
        // the card's close button shuts a second showing of it without taking the course
        IndexCourseGiftActivity shut = Robolectric.buildActivity(IndexCourseGiftActivity.class, card).setup().get();
        idle(600);
        com.ixrorel.promise.Screens.tap(shut.findViewById(R.id.btn_close));
        idle(300);
        // isFinishing together with an empty acquire log tells closing apart from accepting. The
        // 300 ms idle before it lets the close run first.
        assertTrue(shut.isFinishing() && server.calls("/cms/course/acquireGroupGiveUser").isEmpty());
        com.ixrorel.promise.Screens.tap(gift.findViewById(R.id.layout_root));
        // groupId 3001 comes from the gift data file. It is checked again on the group request
        // below, which ties the accepted gift to the class that opens.
        assertEquals("3001", server.awaitCall("/cms/course/acquireGroupGiveUser", 5000).field("groupId"));
        // accepted: the course's link opens the class (after the server names the group), and the card closes
        long end = System.currentTimeMillis() + 5000;
        // The group request follows the accept asynchronously, so it is polled for up to five
        // seconds. Reading index 0 below throws if the request never came.
        while (server.calls("/group/app/getGroup").isEmpty() && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertEquals("3001", server.calls("/group/app/getGroup").get(0).field("groupId"));
        idle(300);
        assertTrue(gift.isFinishing());
    }

    @Test
    public void theRecommendedCoursesOpenTheChosenCourse() throws Exception {
        Intent pop = offered("/cms/course/getRecommendCourseList", "cms/course/getRecommendCourseList.recommended.json", IndexRecommendActivity.class);
        assertNotNull(pop);
        // The request must carry the current child's id, which is c1 from setUp.
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), server.awaitCall("/cms/course/getRecommendCourseList", 5000).field("childId"));

        IndexRecommendActivity recommend = Robolectric.buildActivity(IndexRecommendActivity.class, pop).setup().get();
        long end = System.currentTimeMillis() + 5000;
        // The adapter fills only after its own request completes. It is polled for up to five
        // seconds, and then exactly two courses from the data file are expected.
        while (recommend.adapter.getDataCount() == 0 && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertEquals(2, recommend.adapter.getDataCount());
        // the course's page shows its cover; the arrows either side of the count turn the pages
        idle(600);
        com.ixrorel.promise.Screens.assertOnScreen(recommend.viewPager.findViewById(R.id.iv_cover), recommend.previousButton, recommend.nextButton);
        com.ixrorel.promise.Screens.draw(recommend.viewPager, "recommended-courses");
        com.ixrorel.promise.Screens.tap(recommend.nextButton);
        // The position text counts from 1 over the two courses: after one "next" it reads 2/2, and
        // after "previous" it reads 1/2 again.
        assertEquals("2/2", recommend.positionText.getText().toString());
        idle(600);
        com.ixrorel.promise.Screens.assertOnScreen(recommend.positionText);
        com.ixrorel.promise.Screens.draw(recommend.viewPager, "recommended-courses-2");
        com.ixrorel.promise.Screens.tap(recommend.previousButton);
        assertEquals("1/2", recommend.positionText.getText().toString());
        // With 1/2 showing, OK starts CourseInfoActivity for that page's course, whose ids 5002
        // and 3002 come from the data file.
        com.ixrorel.promise.Screens.tap(recommend.findViewById(R.id.btn_ok));
        Intent next = shadowOf(recommend).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ixrorel.promise.ui.course.CourseInfoActivity", next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("course_id"));
        assertEquals("3002", next.getStringExtra("class_id"));
    }
}
