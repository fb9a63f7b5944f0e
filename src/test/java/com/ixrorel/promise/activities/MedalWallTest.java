/*
 * Robolectric tests open the medal wall through a deep link for child c1, load its medal groups
 * from a local BackendServer, and open one medal's pager. The pager wears the medal and then takes
 * it off, and leaving it sends a result that makes the wall ask for the medals again. setUp
 * initialises Fresco once, points ApiConstants at a fresh server and gives UserManager a single
 * child. tearDown stops the server and clears the shared MMKV values and the user singleton.
 * idleUntil drives the main looper while the real server thread answers.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.CoverBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** The medal wall opened by its link shows the child's medals; a medal is worn and taken off in its pager, and the wall reloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class MedalWallTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The guard keeps Fresco from being initialised a second time when it is already set up in
        // this process.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // The only child is c1, the same id as the deep link's cid, with a name and an avatar for
        // the wall to show.
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c1");
        child.setName("小明");
        child.setAvatars(new CoverBean("http://img.example/c1.png"));
        // Nulling the instance first makes getInstance build a new manager, which then holds only
        // this child.
        UserManager.instance = null;
        UserManager.getInstance().setChildren(Collections.singletonList(child));
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleaning up here, not in setUp, leaves the MMKV values and the user singleton empty for
        // whichever test runs next.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    /**
     * The helper runs up to 600 rounds, and each round idles the main looper and then sleeps 25 ms
     * of real time so server replies can arrive; that adds up to about 15 s of sleeping. It
     * returns nothing when time runs out, so callers assert afterwards. The last idle always runs:
     * if done is already true, the loop body is skipped and only that final idle happens.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theWallShowsTheMedalsAndAMedalIsWornThenTakenOff() throws Exception {
        // the link /m/l?cid=c1 opens the wall for that child
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the router, and the router's result is read back as the next
        // started intent.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/m/l?cid=c1"));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MedalListActivity.class.getName(), open.getComponent().getClassName());

        // visible() attaches and lays out the views, which drawing and the on-screen checks need.
        ActivityController<MedalListActivity> wallPage = Robolectric.buildActivity(MedalListActivity.class, open).setup().visible();
        MedalListActivity wall = wallPage.get();
        idleUntil(() -> wall.adapter.getDataCount() == 2);
        // The wait allows up to 10000 ms, and the request must carry childId c1 from the link.
        assertEquals("c1", server.awaitCall("/promise/pendant/getMedalList", 10000).field("childId"));
        idleUntil(() -> wall.recyclerView.getChildCount() == 2);
        Screens.draw(wall.recyclerView, "wall");
        Screens.assertOnScreen(wall.pointLightNumView, wall.overPercentView, wall.modalTitleView);
        // No answer is set for getMedalList, so these figures and the title are the server's own
        // reply for that path.
        assertEquals("2", wall.pointLightNumView.getText().toString());
        assertEquals("12.5%", wall.overPercentView.getText().toString());
        assertEquals("早起之星", wall.modalTitleView.getText().toString());

        // the first group lists its medals; the second one (earned, not worn) opens its pager
        RecyclerView group = wall.recyclerView.getChildAt(0).findViewById(R.id.medal_list_view);
        // The inner list must lay out at least two medals before its second one is read or tapped.
        idleUntil(() -> group.getChildCount() > 1);
        TextView name = group.getChildAt(1).findViewById(R.id.tv_name);
        Screens.assertOnScreen(name);
        assertEquals("阅读达人", name.getText().toString());
        Screens.tap(group.getChildAt(1));
        // The wall starts the pager for a result, so the intent is read from the for-result
        // record; the same intent is used again for receiveResult later.
        Intent pagerIntent = shadowOf(wall).getNextStartedActivityForResult().intent;
        ArrayList<MedalBean> levels = pagerIntent.getParcelableArrayListExtra("medalBeanList");
        // The tapped medal hands its two levels to the pager.
        assertEquals(2, levels.size());

        MedalPagerActivity pager = Robolectric.buildActivity(MedalPagerActivity.class, pagerIntent).setup().visible().get();
        // One idle lets work posted during setup finish before the pager's title is drawn.
        ShadowLooper.idleMainLooper();
        Screens.draw(pager.titleText, "medal");
        Screens.assertOnScreen(pager.titleText);
        assertEquals("阅读达人", pager.titleText.getText().toString());
        assertEquals("佩戴", pager.actionButton.getText().toString());
        Screens.tap(pager.actionButton);
        RecordedCall wear = server.awaitCall("/promise/pendant/setMedal", 10000);
        assertEquals("c1", wear.field("childId"));
        // Wearing sends the tapped medal's id, p2, together with child c1.
        assertEquals("p2", wear.field("pendantId"));
        // The label changes only after the wear request is answered, so the test waits for it.
        idleUntil(() -> "取消佩戴".contentEquals(pager.actionButton.getText()));
        assertEquals("取消佩戴", pager.actionButton.getText().toString());

        // past the double-tap guards of the button (wall clock) and of the page (system clock)
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Screens.tap(pager.actionButton);
        // The take-off request names the same medal, p2.
        assertEquals("p2", server.awaitCall("/promise/pendant/unsetMedal", 10000).field("pendantId"));
        idleUntil(() -> "佩戴".contentEquals(pager.actionButton.getText()));
        assertEquals("佩戴", pager.actionButton.getText().toString());

        // leaving the pager after a change hands OK back, and the wall asks for the medals again
        Screens.tap(pager.findViewById(R.id.iv_back_white));
        // Leaving after a change must finish the pager with RESULT_OK.
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // Robolectric does not carry the pager's result back to the wall by itself, so the result
        // is handed over here.
        shadowOf(wall).receiveResult(pagerIntent, Activity.RESULT_OK, null);
        // Two calls means the first load plus one reload after the result.
        idleUntil(() -> server.calls("/promise/pendant/getMedalList").size() == 2);
        assertEquals(2, server.calls("/promise/pendant/getMedalList").size());
        idleUntil(() -> wall.adapter.getDataCount() == 2 && wall.recyclerView.getChildCount() == 2);
        assertEquals(2, wall.recyclerView.getChildCount());
        // After the reload, the second group row is titled 运动勋章.
        assertEquals("运动勋章", ((TextView) wall.recyclerView.getChildAt(1).findViewById(R.id.tv_medal_type_name)).getText().toString());
    }
}
