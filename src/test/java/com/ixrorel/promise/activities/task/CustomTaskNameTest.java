package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.store.ShadowMMKV;
import standin.backend.BackendServer;

/** Job 20: a custom task's name is checked against the task library; tasks the child already has are not offered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class CustomTaskNameTest {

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
    public void typedNameOffersLibraryTasksTheChildDoesNotHave() throws Exception {
        server.answer("/promise/task/search", "{\"list\":[{\"name\":\"学习\",\"tasks\":["
                + "{\"taskId\":\"t1\",\"name\":\"阅读绘本\"},{\"taskId\":\"t2\",\"name\":\"阅读打卡\"}]}],\"hasMore\":false}");
        ArrayList<DefaultTaskBean> existing = new ArrayList<>();
        DefaultTaskBean has = new DefaultTaskBean();
        has.setTaskId("t2");
        existing.add(has);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCustomizeTaskNameActivity.class)
                .putParcelableArrayListExtra("task_array", existing);
        CreateCustomizeTaskNameActivity activity = Robolectric.buildActivity(CreateCustomizeTaskNameActivity.class, intent).setup().get();

        activity.nameInput.setText("阅读");

        assertEquals("阅读", server.awaitCall("/promise/task/search", 5000).field("keyword"));
        P11Backend.idleUntil(() -> activity.adapter.getDataCount() > 0);
        assertEquals(1, activity.adapter.getDataCount());
        assertEquals("t1", activity.adapter.getItem(0).getTaskId());
        assertEquals("这是你要创建的任务吗？", activity.messageView.getText().toString());
    }

    @Test
    public void nameWithNoMatchInvitesCreatingIt() throws Exception {
        server.answer("/promise/task/search", "{\"list\":[],\"hasMore\":false}");
        CreateCustomizeTaskNameActivity activity = Robolectric.buildActivity(CreateCustomizeTaskNameActivity.class).setup().get();

        activity.nameInput.setText("跳绳");

        server.awaitCall("/promise/task/search", 5000);
        P11Backend.idleUntil(() -> activity.messageView.getText().length() > 0);
        assertEquals(0, activity.adapter.getDataCount());
        assertEquals("没有找到相关任务，点击“下一步”创建任务吧！", activity.messageView.getText().toString());
    }
}
