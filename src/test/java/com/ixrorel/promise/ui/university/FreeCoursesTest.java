package com.ixrorel.promise.ui.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 67: the free courses of a category are listed from the server, and a course opens its course page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class FreeCoursesTest {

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
    public void theFreeCoursesOfACategoryOpenTheirCoursePage() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CourseListFreeActivity.class).putExtra("sore_name", "阅读");
        CourseListFreeActivity list = Robolectric.buildActivity(CourseListFreeActivity.class, start).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (list.adapter.getDataCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        RecordedCall call = server.awaitCall("/cms/course/getCourseGroupList", 1000);
        assertEquals("阅读", call.field("courseTag"));
        assertEquals("2", call.field("courseType"));
        assertEquals(1, list.adapter.getDataCount());

        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 1920);
        list.recyclerView.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ixrorel.promise.ui.course.CourseInfoActivity", next.getComponent().getClassName());
        assertEquals("5003", next.getStringExtra("course_id"));
        assertEquals("3003", next.getStringExtra("class_id"));
    }
}
