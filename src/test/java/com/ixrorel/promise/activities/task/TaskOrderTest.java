package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

/** Job 25: the child's tasks are loaded, one is dragged by its handle to another place and the order is saved as weights. */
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOrderActivity.class).putExtra("child", child);
        TaskOrderActivity activity = Robolectric.buildActivity(TaskOrderActivity.class, intent).setup().visible().get();
        P11Backend.idleUntil(() -> activity.taskAdapter.getDataCount() == 3);
        assertEquals("c9", server.awaitCall("/promise/personTask/getChildAllTask", 1000).field("childId"));
        ShadowLooper.idleMainLooper();

        // press the first row's handle, then move the finger below the last row
        View first = activity.recyclerView.getChildAt(0);
        View last = activity.recyclerView.getChildAt(2);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.findViewById(R.id.btn_delete).getHeight() / 2f;
        activity.recyclerView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        for (float to = y; to <= last.getBottom(); to += first.getHeight() / 4f) {
            activity.recyclerView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, to));
            ShadowLooper.idleMainLooper();
        }
        activity.recyclerView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, last.getBottom()));
        ShadowLooper.idleMainLooper();
        assertEquals("a", activity.selectedTasks.get(2).getTaskId());

        activity.findViewById(R.id.btn_save).performClick();
        RecordedCall call = server.awaitCall("/promise/personTask/saveAll", 5000);
        assertEquals("c9", call.field("childId"));
        JsonArray saved = JsonParser.parseString(call.field("json")).getAsJsonArray();
        assertEquals("b", saved.get(0).getAsJsonObject().get("taskId").getAsString());
        assertEquals(4, saved.get(0).getAsJsonObject().get("weight").getAsInt());
        assertEquals("a", saved.get(2).getAsJsonObject().get("taskId").getAsString());
        assertEquals(2, saved.get(2).getAsJsonObject().get("weight").getAsInt());
        P11Backend.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
