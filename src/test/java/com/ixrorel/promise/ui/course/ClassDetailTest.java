/*
 * Follows a class link through DeepLinkRouter into ClassDetailActivity and checks both of its tabs
 * against a local BackendServer. setUp logs in a user with one current child and points the app at
 * the server through the stored scheme and host. It also registers the getGroup answer whose group
 * name the routed intent must carry. The test reads the lesson list on the first pager page and
 * opens a lesson. It then switches to the home tab, waits for the moments requested on showing,
 * checks a pull-to-refresh through MessagesTabTest.pullAsks, and taps through to the member and
 * application lists.
 */
package com.ixrorel.promise.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.message.MessagesTabTest.pullAsks;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.HobbyApplyListActivity;
import com.ixrorel.promise.activities.hobby.HobbyMemberListActivity;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.course.lesson.LessonDetailActivity;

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

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import hobby.ui.HobbyDetailFragment;
import hobby.ui.HobbyTaskFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A class link opens the class page: its course tab lists the class's lessons and opens one, its home tab shows the class
 *  and its moments when shown, and a pull down the page asks for them again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class ClassDetailTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Clearing the singleton gives this test its own user manager.
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        member.setUserId("u1");
        UserManager.getInstance().setUser(member);
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c1";
        // The single child c1 is both the only child and the current child.
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        UserManager.getInstance().setCurrentChild(child);
        server = new BackendServer().start(0);
        // The scheme and host are saved in AppStore and read back into ApiConstants, so the store
        // and the constants name the same server.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Group 3002 with 12 members; its name reappears in the routed intent's HobbyBean.
        server.answer("/group/app/getGroup", "{\"groupId\":\"3002\",\"groupName\":\"收纳习惯1班\",\"memberCount\":12,\"permission\":0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Polls for at most 5 s of wall-clock time. Each round sleeps 20 ms for background replies,
    // then advances the main looper's clock by 50 ms so delayed posts run. It returns the final
    // state of the condition for the caller to assert.
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    @Test
    public void theClassPageListsItsLessonsAndOpensOne() throws Exception {
        // A plain Activity acts as the launcher, so its shadow captures the intent the router
        // starts.
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new DeepLinkRouter(main).routeUri(Uri.parse("ixrorel-promise://app/s/g/d?gid=3002"));
        // Routing may wait on the getGroup reply, so the started intent is polled for.
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("收纳习惯1班", ((HobbyBean) open.getParcelableExtra("interest")).getGroupName());

        ClassDetailActivity page = Robolectric.buildActivity(ClassDetailActivity.class, open).setup().get();
        // Page 0 of the pager is the lesson fragment.
        HobbyTaskFragment lessons = (HobbyTaskFragment) page.pagerAdapter.pages[0];
        assertTrue(idleUntil(() -> !server.calls("/group/course/getCourseContentList").isEmpty()));
        RecordedCall call = server.calls("/group/course/getCourseContentList").get(0);
        // The lesson list is requested for the class id taken from the link.
        assertEquals("3002", call.field("groupId"));
        RecyclerView list = lessons.recyclerView;
        // More than one row is required because the second row (position 1) is tapped below.
        assertTrue(idleUntil(() -> list.getChildCount() > 1));
        Screens.draw(list, "class-lessons");
        // a lesson row: its number over the title's start, date and teacher, its state, and its cover at the right
        Screens.assertOnScreen(list.getChildAt(0).findViewById(R.id.tv_title), list.getChildAt(0).findViewById(R.id.tv_progress), list.getChildAt(0).findViewById(R.id.iv_cover));
        // Tapping position 1 opens lesson-2 and passes the class id and position 1 with it.
        Screens.tap(list.getChildAt(1));
        Intent lesson = shadowOf(lessons.getActivity()).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("lesson-2", ((LessonBean) lesson.getParcelableExtra("bean")).getContentId());
        assertEquals("3002", lesson.getStringExtra("class_id"));
        assertEquals(1, lesson.getIntExtra("position", -1));

        // the class home tab binds its class; the member count and the applications open their lists
        Screens.tap(page.tabLayout.getTabAt(1).view);
        // Page 1 of the pager is the class home fragment.
        HobbyDetailFragment home = (HobbyDetailFragment) page.pagerAdapter.pages[1];
        // The header binds its class asynchronously, so both the widget and its class are polled
        // for.
        assertTrue(idleUntil(() -> home.headerWidget != null && home.headerWidget.hobby != null));
        assertEquals("3002", home.headerWidget.hobby.getGroupId());
        // the tab asks for the class's moments when shown, with no pull, and lists them
        assertTrue(idleUntil(() -> !server.calls("/group/moment/getGroupMomentList").isEmpty()));
        // The first request asks from cursor 0.
        assertEquals("0", server.calls("/group/moment/getGroupMomentList").get(0).field("cursor"));
        // One moment in the data gives two children: a header row followed by the moment, so the
        // moment is child 1.
        assertTrue(idleUntil(() -> home.adapter.getDataCount() == 1 && home.recyclerView.getChildCount() == 2));
        // One more second of looper time lets delayed posts settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.draw(home.getView(), "class-moments");
        TextView moment = home.recyclerView.getChildAt(1).findViewById(R.id.tv_content);
        assertEquals("今天写了十个大字", moment.getText().toString());
        Screens.assertOnScreen(page.tabLayout, home.headerWidget.banner, home.headerWidget.findViewById(R.id.tv_dynamic), moment, page.headerWidget.numberText, page.headerWidget.rankingWidget);
        // a finger's pull down the page asks for them again, from the first page
        assertEquals("0", pullAsks(server, home.recyclerView, "/group/moment/getGroupMomentList").field("cursor"));
        // Tapping the member count opens the member list, and the application message opens the
        // application list.
        Screens.tap(page.headerWidget.numberText);
        assertEquals(HobbyMemberListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(page.findViewById(R.id.tv_apply_message));
        assertEquals(HobbyApplyListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
