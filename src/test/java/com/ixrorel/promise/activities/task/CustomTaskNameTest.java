package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.task.DefaultTaskBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** A custom task's name, typed on the page the task list's 自定义任务 opens, is checked against the task library; tasks the child already has are not offered, and one chosen goes back to the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTaskNameTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    @Test
    public void typedNameOffersLibraryTasksTheChildDoesNotHave() throws Exception {
        // the child's list holds a, b, c (data/promise/personTask/getChildAllTask.json): b is not offered again
        server.answer("/promise/task/search", "{\"list\":[{\"name\":\"学习\",\"tasks\":["
                + "{\"taskId\":\"t1\",\"name\":\"阅读绘本\"},{\"taskId\":\"b\",\"name\":\"阅读打卡\"}]}],\"hasMore\":false}");
        CreateCustomizeTaskNameActivity activity = CustomTaskCreateTest.openNamePage(server);

        activity.nameInput.setText("阅读");

        assertEquals("阅读", server.awaitCall("/promise/task/search", 5000).field("keyword"));
        TaskBackend.idleUntil(() -> activity.recyclerView.getChildCount() > 0);
        assertEquals(1, activity.adapter.getDataCount());
        assertEquals("t1", activity.adapter.getItem(0).getTaskId());
        assertEquals("这是你要创建的任务吗？", activity.messageView.getText().toString());
        View row = activity.recyclerView.getChildAt(0);
        TextView title = row.findViewById(R.id.tv_title), choose = row.findViewById(R.id.tv_choose);
        Screens.draw(row, "name-match");
        Screens.assertOnScreen(activity.messageView, title);
        assertEquals("阅读绘本", title.getText().toString());

        // the row's 选择 hands the library task back to the list
        assertEquals("选择", choose.getText().toString());
        Screens.tap(choose);
        TaskBackend.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("t1", ((DefaultTaskBean) shadowOf(activity).getResultIntent().getParcelableExtra("task")).getTaskId());
    }

    @Test
    public void aSecondSearchShowsEachRowsOwnTask() throws Exception {
        CreateCustomizeTaskNameActivity activity = typeReading(
                "[{\"taskId\":\"t1\",\"name\":\"阅读绘本\"},{\"taskId\":\"t2\",\"name\":\"阅读古诗\"}]", 2);
        assertEquals(2, activity.recyclerView.getChildCount());

        // the name is typed on: the rows already shown are bound again to the new matches
        server.answer("/promise/task/search", "{\"list\":[{\"name\":\"学习\",\"tasks\":["
                + "{\"taskId\":\"t3\",\"name\":\"阅读报纸\"},{\"taskId\":\"t4\",\"name\":\"阅读英语\"}]}],\"hasMore\":false}");
        activity.nameInput.setText("阅读报");
        TaskBackend.idleUntil(() -> activity.adapter.getItem(0) != null && "t3".equals(activity.adapter.getItem(0).getTaskId())
                && !activity.recyclerView.isLayoutRequested());
        for (int i = 0; i < 2; i++) {
            View row = activity.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(activity.adapter.getItem(i).getName(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    @Test
    public void aNameWithNoMatchDropsTheEarlierMatches() throws Exception {
        CreateCustomizeTaskNameActivity activity = typeReading("[{\"taskId\":\"t1\",\"name\":\"阅读绘本\"}]", 1);

        // typed on to a name the library lacks: the not-found hint shows and 阅读绘本 is no longer offered
        server.answer("/promise/task/search", "{\"list\":[],\"hasMore\":false}");
        activity.nameInput.setText("阅读小说");
        TaskBackend.idleUntil(() -> activity.messageView.getText().toString().startsWith("没有找到"));
        TaskBackend.idleUntil(() -> !activity.recyclerView.isLayoutRequested());
        assertEquals("没有找到相关任务，点击“下一步”创建任务吧！", activity.messageView.getText().toString());
        assertEquals(0, activity.recyclerView.getChildCount());
    }

    /** The name page with 阅读 typed, once the library's matches (tasks, a JSON array) fill that many rows. */
    private CreateCustomizeTaskNameActivity typeReading(String tasks, int rows) throws Exception {
        server.answer("/promise/task/search", "{\"list\":[{\"name\":\"学习\",\"tasks\":" + tasks + "}],\"hasMore\":false}");
        CreateCustomizeTaskNameActivity activity = CustomTaskCreateTest.openNamePage(server);
        activity.nameInput.setText("阅读");
        TaskBackend.idleUntil(() -> activity.recyclerView.getChildCount() == rows);
        return activity;
    }
}
