/*
 * Follows recommended tasks from the Discover tab of a full IndexActivity to RecommendTaskActivity
 * and then to TaskDetailActivity, with every request answered by a local BackendServer.
 * Robolectric records started intents instead of launching them, so each next activity is built
 * from the captured intent, which keeps its extras. setUp stores the server's scheme and host in
 * AppStore before initServerInfo runs, because that is where the app reads its address from.
 * tearDown stops the server and clears the shadowed MMKV values and the UserManager singleton, so
 * no test inherits another's state.
 */
package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.GrowthRecordTest;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.discover.DiscoverFragment;
import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import ui.hobby.HobbySearchFragment;
import ui.message.MessagesTabTest;
import user.UserManager;

/** "all" beside the Discover header's recommended tasks opens the recommended tasks; they come from the server, and a tap opens the task's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTaskTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        // A member with an access token is put into UserManager before any screen opens, so a user
        // is present when the screens start.
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    @Test
    public void theDiscoverHeaderOpensTheListAndATapOpensTheTask() throws Exception {
        // Only the random-recommendation endpoint that feeds the Discover header is answered here;
        // the list page later asks a different endpoint, taskRecommendList.
        server.answer("/promise/task/taskRecommendListByRand", "[{\"useCount\":35000,\"task\":{\"taskId\":\"t1\",\"name\":\"每天阅读\"}}]");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        DiscoverFragment discover = (DiscoverFragment) ((HobbySearchFragment) ((IndexFragment) index.fragment).homeFragment).fragments.get(0);
        View all = discover.getView().findViewById(R.id.tv_all_task);
        // The link is polled rather than checked once, because the header is filled from the
        // server's answer, which arrives asynchronously.
        assertTrue("the recommended tasks show", Screens.await(all::isShown));
        Screens.draw(all, "discover-recommended-tasks");
        Screens.tap(all);
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(RecommendTaskActivity.class.getName(), open.getComponent().getClassName());

        RecommendTaskActivity page = Robolectric.buildActivity(RecommendTaskActivity.class, open).setup().visible().get();
        // Both counts are awaited because items can reach the adapter before the RecyclerView has
        // laid out their rows.
        assertTrue(Screens.await(() -> page.adapter.getDataCount() == 2 && page.recyclerView.getChildCount() >= 2));
        assertEquals("0", server.awaitCall("/promise/task/taskRecommendList", 1000).field("cursor"));
        View first = page.recyclerView.getChildAt(0), second = page.recyclerView.getChildAt(1);
        TextView title = first.findViewById(R.id.tv_title), description = first.findViewById(R.id.tv_description);
        assertEquals("每天阅读", title.getText().toString());
        assertEquals("读书20分钟", description.getText().toString());
        // The second task has no description, so its description view is GONE rather than left
        // empty.
        assertEquals(View.GONE, second.findViewById(R.id.tv_description).getVisibility());
        // After the first page the activity holds cursor 2, yet the pull checked at the end still
        // sends 0, so a refresh restarts the list instead of continuing it.
        assertEquals(2L, page.cursor);
        Screens.assertOnScreen(title, description);
        Screens.draw(first, "recommended-tasks");

        Screens.tap(second);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2", ((TaskBean) detail.getParcelableExtra("task_bean")).getTaskId());
        // The position extra is the tapped row's adapter index, which is 1 for the second row.
        assertEquals(1, detail.getIntExtra("position", -1));
        // a finger's pull down the list asks for the tasks again, from the start
        assertEquals("0", MessagesTabTest.pullAsks(server, page.recyclerView, "/promise/task/taskRecommendList").field("cursor"));
    }
}
