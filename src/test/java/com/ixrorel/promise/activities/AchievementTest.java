package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.CoverBean;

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
import standin.backend.BackendServer;
import user.UserManager;

/** Job 30: the To-do tab shows the child's new achievements one after another: a reward card, then a check-in card, each with its buttons in the window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AchievementTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    @Test
    public void theTabShowsEachNewAchievementInTurn() throws Exception {
        server.answer("/promise/messageTask/gets", "{\"list\":["
                + "{\"messageId\":\"m1\",\"type\":3,\"content\":{\"name\":\"阅读之星\",\"desc\":\"连续阅读7天\",\"buttonUrl\":\"${base}/files/share.png\"}},"
                + "{\"messageId\":\"m2\",\"type\":5,\"content\":{\"name\":\"打卡达人\",\"desc\":\"今天的任务都完成了\",\"buttonUrl\":\"${base}/files/ok.png\"}}]}");
        IndexTaskFragment tab = ToDoTabTest.showTab();
        UserManager.getInstance().getCurrentChild().setAvatars(new CoverBean(server.scheme() + server.host() + "/files/avatar.png"));
        // the tab asks for the child's achievements a moment after it shows
        assertTrue(GrowthRecordTest.await(() -> !server.calls("/promise/messageTask/gets").isEmpty()));
        assertEquals("c1", server.calls("/promise/messageTask/gets").get(0).field("childId"));
        Intent[] open = new Intent[1];
        assertTrue(GrowthRecordTest.await(() -> (open[0] = shadowOf(tab.requireActivity()).getNextStartedActivity()) != null));
        AchievementActivity reward = Robolectric.buildActivity(AchievementActivity.class, open[0]).setup().visible().get();
        Screens.draw(reward.rewardLayout, "30-reward");
        assertEquals("恭喜小明获得", reward.title.getText().toString());
        assertEquals("阅读之星", reward.achievementName.getText().toString());
        Screens.assertOnScreen(reward.title, reward.achievementName, reward.achievementDesc, reward.shareButton);
        Screens.tap(reward.closeButton);
        assertTrue(reward.isFinishing());

        // closing it brings the next one, a check-in card
        AchievementActivity checkIn = Robolectric.buildActivity(AchievementActivity.class,
                shadowOf(reward).getNextStartedActivity()).setup().visible().get();
        Screens.draw(checkIn.checkInLayout, "30-check-in");
        assertEquals(View.GONE, checkIn.rewardLayout.getVisibility());
        assertEquals("打卡达人", checkIn.checkInTitle.getText().toString());
        Screens.assertOnScreen(checkIn.checkInTitle, checkIn.checkInDesc, checkIn.checkCloseButton);
        Screens.tap(checkIn.checkInButton);
        assertTrue(checkIn.isFinishing());
    }
}
