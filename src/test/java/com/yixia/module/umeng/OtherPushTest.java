package com.yixia.module.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** A clicked push opens the screen its link names, through the app's link scheme and the main screen's router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class OtherPushTest {

    BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer().start(0);
        // The scheme and host are stored first because the Application's initServerInfo, called
        // next, reads them.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @After
    public void stopBackend() {
        server.stop();
        // Clearing the store and the singleton after each test keeps the next test from seeing
        // this member.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    static OtherPushActivity clickPush(String body) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), OtherPushActivity.class).putExtra("body", body);
        // setup runs the activity's creation, where the push is handled, so the result can be
        // checked right away.
        return Robolectric.buildActivity(OtherPushActivity.class, push).setup().get();
    }

    @Test
    public void aClickedPushOpensItsScreen() {
        OtherPushActivity push = clickPush("{\"extra\":{\"path\":\"/d/t?cid=7\"}}");
        assertTrue(push.isFinishing());
        Intent link = shadowOf(push).getNextStartedActivity();
        assertEquals("ixrorel-promise://app/d/t?cid=7", link.getDataString());
        // The flags must be exactly these two; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags());
        // the link lands on the main screen, whose router opens the screen
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(IndexActivity.class.getName(), target.activityInfo.name);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, link).setup().get();
        // Idling lets the router's posted work run before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(index).getNextStartedActivity();
        // The /d/t path routes to the task-creation screen.
        assertEquals(CreateTaskActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFullLinkIsKeptAndAPushWithoutPathOpensNothing() {
        Intent link = shadowOf(clickPush("{\"extra\":{\"path\":\"ixrorel-promise://app/i/m\"}}")).getNextStartedActivity();
        assertNotNull(link);
        assertEquals("ixrorel-promise://app/i/m", link.getDataString());
        OtherPushActivity push = clickPush("{\"extra\":{}}");
        // With no path in extra, nothing is started but the page still finishes.
        assertNull(shadowOf(push).getNextStartedActivity());
        assertTrue(push.isFinishing());
    }
}
