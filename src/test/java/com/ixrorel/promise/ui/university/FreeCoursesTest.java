/*
 * Hosts CourseSortFragment in a bare FragmentActivity, with a local backend whose course group
 * list answer is four copies of one course. setUp clears the shadowed MMKV values and the user
 * singleton, signs in a member with a token, starts the server, and points ApiConstants at it
 * through AppStore; it also sets up Fresco for the image views. The test turns to the second
 * category tab, checks the request fields and the layout, opens the free-course list and then a
 * course page from it, and checks that a pull on either list asks again from cursor 0. idleUntil
 * alternates real sleeps with looper time until a condition holds.
 */
package com.ixrorel.promise.ui.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.university.CourseListFragment;
import app.university.CourseSortFragment;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.message.MessagesTabTest;
import user.UserManager;

/** The course tab (an orphan tab, hosted here) lists a category's courses; its free courses open their course page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class FreeCoursesTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the store and nulling the singleton makes getInstance build a fresh manager
        // with no user from an earlier test.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        // The values are read back from AppStore rather than taken from the server, so they pass
        // through the same store the app reads.
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCategoryListsItsCoursesAndAllItsFreeCoursesOpenTheirCoursePage() throws Exception {
        String item = "{\"businessId\":2,\"cellStyle\":1,\"content\":{\"courseId\":\"5003\",\"groupId\":\"3003\",\"title\":\"亲子共读体验课\","
                + "\"scheme\":\"ixrorel-promise://app/s/c/d?cid=5003&gid=3003\"}}";
        // nCopies joins four identical items with commas, giving a list of four and a cursor of 4.
        server.answer("/cms/course/getCourseGroupList", "{\"list\":[" + String.join(",", Collections.nCopies(4, item)) + "],\"cursor\":4}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseSortFragment tab = new CourseSortFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The navigator has two titles only once the categories have arrived, so tapping title 1
        // any earlier could find nothing.
        idleUntil(() -> tab.navigatorAdapter.getCount() == 2);
        Screens.tap((View) ((CommonNavigator) tab.magicIndicator.getNavigator()).getPagerTitleView(1));
        CourseListFragment page = tab.pagerAdapter.fragments.get(1);
        // scrollX equal to the pager's width means page 1 sits fully in view; more than one child
        // means rows have been laid out beside the header.
        idleUntil(() -> page.recyclerView.getChildCount() > 1 && tab.viewPager.getScrollX() == tab.viewPager.getWidth());
        // The category list asks with type 1; anyMatch accepts any of the calls recorded so far.
        assertTrue(server.calls("/cms/course/getCourseGroupList").stream().anyMatch(c -> "习惯".equals(c.field("courseTag")) && "1".equals(c.field("courseType"))));
        Screens.draw(page.recyclerView, "courses");
        RecyclerView free = page.headerWidget.getListView();
        View cover = free.getChildAt(2).findViewById(R.id.iv_cover);
        Screens.assertOnScreen(page.headerWidget.findViewById(R.id.layout_head), cover, page.recyclerView.getChildAt(1));
        // A cover 100 px tall or less would mean the row is squeezed.
        assertTrue("the course's cover has room", cover.getHeight() > 100);
        Screens.tap(page.headerWidget.findViewById(R.id.btn_more_free_lesson));
        Intent start = shadowOf(host).getNextStartedActivity();
        CourseListFreeActivity list = Robolectric.buildActivity(CourseListFreeActivity.class, start).setup().get();
        idleUntil(() -> list.recyclerView.getChildCount() > 0);
        // A timeout of 0 takes a call that is already recorded; the free list asks with type 2 and
        // the same tag.
        RecordedCall call = server.awaitCall("/cms/course/getCourseGroupList", 0);
        assertEquals("习惯", call.field("courseTag"));
        assertEquals("2", call.field("courseType"));

        Screens.draw(list.recyclerView, "free-courses");
        Screens.tap(list.recyclerView.getChildAt(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ixrorel.promise.ui.course.CourseInfoActivity", next.getComponent().getClassName());
        // The ids come from the item's scheme, cid=5003 and gid=3003, passed as course_id and
        // class_id.
        assertEquals("5003", next.getStringExtra("course_id"));
        assertEquals("3003", next.getStringExtra("class_id"));
        // a finger's pull down either list asks for its courses again, from the start
        assertEquals("0", MessagesTabTest.pullAsks(server, page.recyclerView, "/cms/course/getCourseGroupList").field("cursor"));
        assertEquals("0", MessagesTabTest.pullAsks(server, list.recyclerView, "/cms/course/getCourseGroupList").field("cursor"));
    }

    // Returns quietly after about 5 s even if done is still false, so callers rely on their next
    // assertions to catch a timeout; each round is 20 ms of sleep plus 50 ms of looper time.
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
