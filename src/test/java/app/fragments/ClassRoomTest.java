package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ClassRoomActivity;
import com.ixrorel.promise.activities.hobby.AllClassesActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.widgets.course.LBannerWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.http3.ApiConstants;
import app.index.task.IndexTaskFragment;
import app.index.task.ToDoTabTest;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import ui.message.MessagesTabTest;
import user.UserManager;

/** The class room (link /s/c/l) lists the classes from the server; a class opens its course page through its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class ClassRoomTest {

    // Each test gets a new server, started in setUp and stopped in tearDown. A test can set a
    // canned answer with answer before the screen asks for it.
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the shadowed MMKV values and drops the user singleton, so stored settings and the
        // signed-in member from an earlier test do not leak into this one.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        // Port 0 lets the server take any free port. Its scheme and host are then written to
        // AppStore and read back from it into ApiConstants.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        // Initialised before any test builds a screen that shows images.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aClassOfTheClassRoomOpensItsCoursePage() throws Exception {
        // A bare activity serves as the starting point for the router. Its next started intent is
        // then built into the real ClassRoomActivity, because Robolectric does not launch started
        // activities by itself.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse("ixrorel-promise://app/s/c/l"));
        ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The list asks the advert endpoint with code classroom_list. Waiting up to 5 s for this
        // call also confirms the request has gone out before the list is polled.
        assertEquals("classroom_list", server.awaitCall("/app/advert/getListByCode", 5000).field("code"));
        RecyclerView list = room.findViewById(R.id.recycler_view);
        // Polls for up to 5 s, idling the main looper every 20 ms so the answer can be posted and
        // the adapter can lay out rows. If no row appears in time, the assertions below fail.
        long end = System.currentTimeMillis() + 5000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.draw(room.findViewById(R.id.container), "classroom");
        // A height over 100 px shows that the cover area was laid out rather than collapsed.
        assertTrue("the class's cover has room", list.getChildAt(0).getHeight() > 100);
        Screens.tap(list.getChildAt(0));
        // Tapping the first class starts CourseInfoActivity, named here by string, with course_id
        // 5002 and class_id 3002 from the server's answer.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ixrorel.promise.ui.course.CourseInfoActivity", next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("course_id"));
        assertEquals("3002", next.getStringExtra("class_id"));
        // a finger's pull down the list asks for the classes again, from the start
        assertEquals("0", MessagesTabTest.pullAsks(server, list, "/app/advert/getListByCode").field("cursor"));
    }

    /** A class room with no classes yet says so instead of staying blank. */
    @Test
    public void anEmptyClassRoomSaysItIsEmpty() throws Exception {
        // An empty list with hasMore false replaces the default answer, so the room has nothing to
        // list.
        server.answer("/app/advert/getListByCode", "{\"list\":[],\"cursor\":0,\"hasMore\":false}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse("ixrorel-promise://app/s/c/l"));
        ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        server.awaitCall("/app/advert/getListByCode", 5000);
        ViewGroup empty = room.findViewById(R.id.empty_view);
        // until keeps idling until the empty container is visible and its first child is an
        // EmptyContentWidget, which the cast on the next lines depends on.
        assertTrue("the empty view shows", MessagesTabTest.until(() -> empty.getVisibility() == View.VISIBLE
                && empty.getChildAt(0) instanceof EmptyContentWidget));
        Screens.draw(room.findViewById(R.id.container), "classroom-empty");
        Screens.assertOnScreen(((EmptyContentWidget) empty.getChildAt(0)).messageView);
        // The empty widget's message reads 暂无内容 and lies within the window.
        assertEquals("暂无内容", ((EmptyContentWidget) empty.getChildAt(0)).messageView.getText().toString());
    }

    /** The To-do header's class list (the class room's entry there): its title and 查看全部, which opens all the child's classes. */
    @Test
    public void theToDoHeadersClassListOpensAllClasses() throws Exception {
        // Answers with one class group and cursor 1, the next page's cursor, which the pull check
        // below must not reuse.
        server.answer("/group/app/getChildCourseGroup", "{\"list\":[{\"groupId\":\"3002\",\"groupName\":\"收纳习惯1班\",\"teacherName\":\"王老师\"}],\"cursor\":1}");
        IndexTaskFragment tab = ToDoTabTest.showTab();
        LBannerWidget classes = tab.taskHeaderWidget.classBanner;
        long end = System.currentTimeMillis() + 5000;
        // Uses the same 5 s polling as the class room, here on the banner's lessonList.
        while (classes.lessonList.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.draw(classes, "todo-classes");
        assertEquals("我的班级", classes.titleText.getText().toString());
        Screens.assertOnScreen(classes.titleText, classes.lessonList.getChildAt(0), classes.lessonList.getChildAt(0).findViewById(R.id.iv_cover));
        Screens.tap(classes.moreButton);
        Intent next = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(AllClassesActivity.class.getName(), next.getComponent().getClassName());
        // all classes: back and 课程订单 in the top bar above the list; a pull asks for the classes again; back closes
        AllClassesActivity all = Robolectric.buildActivity(AllClassesActivity.class, next).setup().visible().get();
        assertTrue(MessagesTabTest.until(() -> all.recyclerView.getChildCount() == 1));
        View back = all.topNavigation.findViewById(R.id.btn_back), order = all.findViewById(R.id.btn_order);
        Screens.draw(all.recyclerView, "all-classes");
        Screens.assertOnScreen(back, order, all.recyclerView.getChildAt(0));
        // Each array receives the window x and y of the back button, the order button and the
        // list, in that order.
        int[] b = new int[2], o = new int[2], l = new int[2];
        back.getLocationInWindow(b);
        order.getLocationInWindow(o);
        all.recyclerView.getLocationInWindow(l);
        // Both buttons must share the same top y, and back's bottom must not pass the list's top.
        // For example, back at y 40 with height 48 passes only if the list starts at y 88 or more.
        assertTrue("back and 课程订单 share the top bar above the list", o[1] == b[1] && b[1] + back.getHeight() <= l[1]);
        // the page's answer carried cursor 1 (the next page's); a pull asks for the classes again from the first, cursor 0
        assertEquals("0", MessagesTabTest.pullAsks(server, all.recyclerView, "/group/app/getChildCourseGroup").field("cursor"));
        // Tapping back finishes the all-classes activity.
        Screens.tap(back);
        assertTrue(all.isFinishing());
    }
}
