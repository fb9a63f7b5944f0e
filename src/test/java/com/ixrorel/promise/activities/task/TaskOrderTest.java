package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/** Job 25: on the child's task list the order button gives each row a handle; one is dragged to another place and the order is saved as weights. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv", qualifiers = "h2000dp")
public class TaskOrderTest {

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

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aTaskDraggedDownIsSavedWithTheWeightOfItsNewPlace() throws Exception {
        // the tasks come from data/promise/personTask/getChildAllTask.json: a, b, c
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("c9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskActivity.class).putExtra("child", child);
        CreateTaskActivity activity = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().visible().get();
        P11Backend.idleUntil(() -> activity.adapter.getDataCount() == 3);
        assertEquals("c9", server.awaitCall("/promise/personTask/getChildAllTask", 1000).field("childId"));

        // the order button turns the rows' edit and delete buttons into drag handles
        activity.findViewById(R.id.btn_task_order).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("完成", ((TextView) activity.findViewById(R.id.btn_next)).getText().toString());

        // press the first row's handle, then move the finger a row's height below the last row
        View first = activity.recyclerView.getChildAt(0);
        View last = activity.recyclerView.getChildAt(2);
        View handle = first.findViewById(R.id.btn_move);
        assertEquals(View.VISIBLE, handle.getVisibility());
        float x = first.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        activity.recyclerView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        float end = last.getBottom() + first.getHeight();
        for (float to = y; to <= end; to += first.getHeight() / 4f) {
            activity.recyclerView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, to));
            ShadowLooper.idleMainLooper();
        }
        activity.recyclerView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, end));
        ShadowLooper.idleMainLooper();
        assertEquals("a", activity.tasks.get(2).getTaskId());

        // "done" leaves the order mode, "save" sends the list
        // (the button takes one tap per 500 ms)
        activity.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(600);
        activity.findViewById(R.id.btn_next).performClick();
        P11Backend.idleUntil(() -> !server.calls("/promise/personTask/saveAll").isEmpty());
        RecordedCall call = server.awaitCall("/promise/personTask/saveAll", 1000);
        assertEquals("c9", call.field("childId"));
        JsonArray saved = JsonParser.parseString(call.field("json")).getAsJsonArray();
        assertEquals("b", saved.get(0).getAsJsonObject().get("taskId").getAsString());
        assertEquals(3, saved.get(0).getAsJsonObject().get("weight").getAsInt());
        assertEquals("a", saved.get(2).getAsJsonObject().get("taskId").getAsString());
        assertEquals(1, saved.get(2).getAsJsonObject().get("weight").getAsInt());
        P11Backend.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
