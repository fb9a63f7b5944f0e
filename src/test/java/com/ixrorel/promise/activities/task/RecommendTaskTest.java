package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.widgets.hobby.IndexHobbyHeaderWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.store.ShadowMMKV;
import standin.backend.BackendServer;

/** Job 26: "all tasks" in the Discover header opens the recommended tasks; they come from the server, and a tap opens the task's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv", qualifiers = "h2000dp")
public class RecommendTaskTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = P11Backend.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theDiscoverHeaderOpensTheListAndATapOpensTheTask() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IndexHobbyHeaderWidget header = new IndexHobbyHeaderWidget(host);
        header.findViewById(R.id.tv_all_task).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(RecommendTaskActivity.class.getName(), open.getComponent().getClassName());

        RecommendTaskActivity page = Robolectric.buildActivity(RecommendTaskActivity.class, open).setup().visible().get();
        P11Backend.idleUntil(() -> page.adapter.getDataCount() == 2 && page.recyclerView.getChildCount() >= 2);
        assertEquals("0", server.awaitCall("/promise/task/taskRecommendList", 1000).field("cursor"));
        View first = page.recyclerView.getChildAt(0);
        assertEquals("每天阅读", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("读书20分钟", ((TextView) first.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(View.GONE, page.recyclerView.getChildAt(1).findViewById(R.id.tv_description).getVisibility());
        assertEquals(2L, page.cursor);

        page.recyclerView.getChildAt(1).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2", ((TaskBean) detail.getParcelableExtra("task_bean")).getTaskId());
        assertEquals(1, detail.getIntExtra("position", -1));
    }
}
