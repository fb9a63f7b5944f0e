/*
 * Opens the scoring screen for a task that has no record yet and taps "完成". It then checks the
 * score request the backend server receives and the result the activity returns. Setup starts a
 * fresh server and points the app's API constants at it through AppStore; tearDown stops it.
 * Unlike the other screen tests, this class does its own setup and needs no signed-in user;
 * MMKV-backed storage is replaced through ShadowMMKV.
 */
package com.ixrorel.promise.ui.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/** A task without a record opens the scoring step; "完成" sends the task's reward points and hands the scored task back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScoreTest {

    /**
     * Recreated for each test in setUp, and stopped in tearDown.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Fresco may already be initialized in the same process by an earlier test, so it is set
        // up only once.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        server = new BackendServer().start(0);
        // The server address is written to AppStore and read back into ApiConstants, so requests
        // built from ApiConstants reach this server. The defaults apply only if a key is missing.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "https://");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        // Guards against setUp having failed before the server was assigned.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstScoreSendsTheRewardAndReturnsTheScoredTask() throws Exception {
        // The reply carries a record with score 3, which the returned task is checked against at
        // the end.
        server.answer("/promise/personTask/score", "{\"taskId\":\"t1\",\"name\":\"阅读\",\"record\":{\"flowId\":\"f1\",\"taskResult\":1,\"score\":3}}");
        ChildBean child = new ChildBean();
        child.childId = "c1";
        TaskBean task = new TaskBean();
        task.taskId = "t1";
        task.name = "阅读";
        // The reward value is expected to become the score sent for a completed task; the punish
        // value must not be used.
        task.rewardValue = 3;
        task.punishValue = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
                .putExtra("child_bean", child).putExtra("task_bean", task).putExtra("position", 2);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().visible().get();
        // Lets posted work run for up to a second, so the activity has chosen and attached its
        // fragment.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A task without a record leads to the create fragment.
        assertTrue(activity.fragment instanceof ScoreCreateFragment);

        // the page offers its album and voice buttons, each a picture
        View page = activity.fragment.getView();
        Screens.assertOnScreen(page.findViewById(R.id.btn_publish_album), page.findViewById(R.id.btn_publish_voice));
        Screens.draw(page, "score");
        Screens.tap(page.findViewById(R.id.btn_ok));

        RecordedCall call = server.awaitCall("/promise/personTask/score", 5000);
        assertEquals("t1", call.field("taskId"));
        assertEquals("c1", call.field("childId"));
        // taskResult 1, sent with score 3, the task's rewardValue rather than its punishValue of
        // 1.
        assertEquals("1", call.field("taskResult"));
        assertEquals("3", call.field("score"));
        // Polls for the result for about 5 seconds at most (200 rounds of 25 ms), idling the main
        // looper so the response callback can run.
        for (int i = 0; i < 200 && shadowOf(activity).getResultIntent() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TaskBean scored = shadowOf(activity).getResultIntent().getParcelableExtra("task_bean");
        // The returned task carries the record from the server's reply.
        assertEquals(3, scored.getRecord().getScore());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
    }
}
