package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ClassRoomActivity;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** Job 71: the class room lists the classes from the server; a class opens its course page through its link. */
@RunWith(RobolectricTestRunner.class)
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
        ClassRoomActivity room = Robolectric.buildActivity(ClassRoomActivity.class).setup().get();
        assertEquals("classroom_list", server.awaitCall("/app/advert/getListByCode", 5000).field("code"));
        RecyclerView list = room.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0) {
            if (System.currentTimeMillis() > end) break;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
        }
        list.getChildAt(0).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.ixrorel.promise.ui.course.CourseInfoActivity", next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("course_id"));
        assertEquals("3002", next.getStringExtra("class_id"));
    }
}
