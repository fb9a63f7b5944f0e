package com.ixrorel.promise.ui.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.WebDataJoinMatchBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.web.ActiveWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.adapter.JoinStatusAdapter;
import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A web contest asks to join; the parent picks one of the children, who is signed up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class WebContestJoinTest {

    // Started fresh in setUp for each test and stopped in tearDown.
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // ShadowMMKV keeps its values in a static map, so they are cleared along with the static
        // UserManager instance to keep state from other tests out.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        // Port 0 lets the system choose a free port. The server's scheme and host are stored, then
        // read back into ApiConstants, so the app's requests reach this server.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        // Fresco needs initializing before any screen with its image views is inflated.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A child with only an id and a name, which is all this flow reads here.
    static ChildDetailBean child(String id, String name) {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId(id);
        child.setName(name);
        return child;
    }

    @Test
    public void theContestPageJoinsTheChosenChild() throws Exception {
        // Two children, so the join must ask which one.
        UserManager.getInstance().setChildren(Arrays.asList(child("20001", "乐乐"), child("20002", "果果")));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The game page's URL is encoded so its own characters stay inside the url parameter; aid
        // names the activity.
        new DeepLinkRouter(from).routeUri(Uri.parse("promise://app/h/d/a?aid=act-9&url=" + Uri.encode(server.baseUrl() + "/files/game.html")));
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(ActiveWebActivity.class.getName(), web.getComponent().getClassName());
        ActiveWebActivity page = Robolectric.buildActivity(ActiveWebActivity.class, web).setup().get();

        // The contest's page script asks to join.
        page.webView.new NativeSide().callHandler("jsJoinMatch", "{\"activeId\":\"act-9\",\"level\":\"2\"}", "cb-1");
        assertTrue(Screens.await(() -> !server.calls("/activity/activity/getActivity").isEmpty()));
        // The activity is fetched by the activeId from the web call's JSON.
        assertEquals("act-9", server.calls("/activity/activity/getActivity").get(0).field("activityId"));
        // A one-element array lets the lambda keep the intent. getNextStartedActivity takes it off
        // the queue, so it must be saved on the attempt that finds it.
        Intent[] next = new Intent[1];
        assertTrue("two children: the picker opens", Screens.await(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null));
        assertEquals(JoinActiveChildListActivity.class.getName(), next[0].getComponent().getClassName());
        // activeName and sourceId are not in the web call, so they come from the getActivity
        // reply.
        WebDataJoinMatchBean match = next[0].getParcelableExtra("matchBean");
        assertEquals("古诗闯关赛", match.activeName);
        assertEquals("src-7", match.sourceId);

        JoinActiveChildListActivity picker = Robolectric.buildActivity(JoinActiveChildListActivity.class, next[0]).setup().get();
        assertTrue(Screens.await(() -> !server.calls("/activity/activity/getActivityChild").isEmpty()));
        // joinedList is set once the getActivityChild reply has been handled, which is what the
        // button states depend on.
        assertTrue(Screens.await(() -> picker.adapter.joinedList != null));
        RecyclerView list = picker.recyclerView;
        // One row for each of the two children.
        assertTrue(Screens.await(() -> list.getChildCount() == 2));
        Screens.draw(list, "join-pick-child");
        JoinStatusAdapter.JoinViewHolder joined = (JoinStatusAdapter.JoinViewHolder) list.findViewHolderForAdapterPosition(0);
        JoinStatusAdapter.JoinViewHolder other = (JoinStatusAdapter.JoinViewHolder) list.findViewHolderForAdapterPosition(1);
        assertFalse("the child already in it cannot join again", joined.joinButton.isEnabled());
        assertTrue(other.joinButton.isEnabled());
        Screens.tap(other.joinButton);
        Intent join = shadowOf(picker).getNextStartedActivity();
        assertEquals(JoinActiveActivity.class.getName(), join.getComponent().getClassName());
        // The second child, 20002, goes on as a ChildBean extra.
        assertEquals("20002", ((com.ixrorel.promise.library.bean.ChildBean) join.getParcelableExtra("child")).getChildId());

        JoinActiveActivity form = Robolectric.buildActivity(JoinActiveActivity.class, join).setup().get();
        Screens.draw(form.findViewById(R.id.btn_join), "join-form");
        Screens.tap(form.findViewById(R.id.btn_join));
        assertTrue(Screens.await(() -> !server.calls("/activity/activity/joinActivity").isEmpty()));
        RecordedCall sent = server.calls("/activity/activity/joinActivity").get(0);
        assertEquals("act-9", sent.field("activityId"));
        assertEquals("20002", sent.field("childId"));
        // level 2 is from the web call's JSON and sourceId from the activity reply; both reach the
        // join request.
        assertEquals("2", sent.field("level"));
        assertEquals("src-7", sent.field("sourceId"));
        assertTrue("signed up: the form closes", Screens.await(form::isFinishing));
        // RESULT_OK is how the form reports the sign-up.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The picker's cancel slides it away.
        Screens.tap(picker.findViewById(R.id.btn_cancel));
        // Idling the main looper for one second of its clock lets the slide-out run before the
        // picker is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(picker.isFinishing());
    }
}
