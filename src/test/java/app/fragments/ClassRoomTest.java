package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ClassRoomActivity;
import com.ixrorel.promise.activities.hobby.AllClassesActivity;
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
import user.UserManager;

/** Job 71: the class room (link /s/c/l) lists the classes from the server; a class opens its course page through its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class ClassRoomTest {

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
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aClassOfTheClassRoomOpensItsCoursePage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse("ixrorel-promise://app/s/c/l"));
        ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("classroom_list", server.awaitCall("/app/advert/getListByCode", 5000).field("code"));
        RecyclerView list = room.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 5000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.draw(room.findViewById(R.id.container), "job71-classroom");
        assertTrue("the class's cover has room", list.getChildAt(0).getHeight() > 100);
        Screens.tap(list.getChildAt(0));
        Intent next = shadowOf(room).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ixrorel.promise.ui.course.CourseInfoActivity", next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("course_id"));
        assertEquals("3002", next.getStringExtra("class_id"));
    }

    /** The To-do header's class list (job 71's entry there): its title and 查看全部, which opens all the child's classes. */
    @Test
    public void theToDoHeadersClassListOpensAllClasses() throws Exception {
        server.answer("/group/app/getChildCourseGroup", "{\"list\":[{\"groupId\":\"3002\",\"groupName\":\"收纳习惯1班\",\"teacherName\":\"王老师\"}],\"cursor\":1}");
        IndexTaskFragment tab = ToDoTabTest.showTab();
        LBannerWidget classes = tab.taskHeaderWidget.classBanner;
        long end = System.currentTimeMillis() + 5000;
        while (classes.lessonList.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.draw(classes, "job71-todo-classes");
        assertEquals("我的班级", classes.titleText.getText().toString());
        Screens.assertOnScreen(classes.titleText, classes.lessonList.getChildAt(0), classes.lessonList.getChildAt(0).findViewById(R.id.iv_cover));
        Screens.tap(classes.moreButton);
        assertEquals(AllClassesActivity.class.getName(), shadowOf(tab.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
