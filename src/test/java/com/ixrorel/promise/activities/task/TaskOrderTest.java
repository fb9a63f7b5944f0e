/*
 * Checks drag-to-reorder on CreateTaskActivity. The list a, b, c is opened from the To-do tab, and
 * the order button turns each row's buttons into a move handle. Raw MotionEvents sent through the
 * window's decor view then drag the first row below the last. btn_next is tapped twice, first to
 * leave order mode and then to save, and the saveAll payload must weight the rows by their new
 * places.
 */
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
import com.ixrorel.promise.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.index.task.IndexTaskFragment;
import app.index.task.ToDoTabTest;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** On the child's task list (the To-do tab's "manage tasks") the order button gives each row a handle; one is dragged to another place and the order is saved as weights. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskOrderTest {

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

    /**
     * Creates a fresh event whose down time and event time are both now, with no meta keys;
     * callers create one event per touch step.
     */
    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aTaskDraggedDownIsSavedWithTheWeightOfItsNewPlace() throws Exception {
        // the To-do tab's "manage tasks" opens the child's list: a, b, c (data/promise/personTask/getChildAllTask.json)
        IndexTaskFragment tab = ToDoTabTest.showTab();
        TaskBackend.idleUntil(() -> tab.taskAdapter.getDataCount() > 0);
        Screens.tap(tab.taskHeaderWidget.findViewById(R.id.btn_manage_task));
        Intent intent = shadowOf(tab.requireActivity()).getNextStartedActivity();
        CreateTaskActivity activity = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().visible().get();
        TaskBackend.idleUntil(() -> activity.adapter.getDataCount() == 3);
        assertEquals("c1", server.awaitCall("/promise/personTask/getChildAllTask", 1000).field("childId"));

        // the order button turns the rows' edit and delete buttons into drag handles
        Screens.tap(activity.findViewById(R.id.btn_task_order));
        // One second of looper time lets the switch into order mode settle before the button and
        // the handle are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView next = activity.findViewById(R.id.btn_next);
        assertEquals("完成", next.getText().toString());
        Screens.draw(next, "order");

        // a finger presses the first row's handle, then moves a row's height below the last row
        View first = activity.recyclerView.getChildAt(0);
        View last = activity.recyclerView.getChildAt(2);
        View handle = first.findViewById(R.id.btn_move);
        Screens.assertOnScreen(handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The press point is the centre of the handle in window coordinates, the space in which
        // the decor view receives touches.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        // Touches go to the decor view, so they travel down the view hierarchy as a real finger's
        // would and reach the list as well as the handle.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // The end point is the press point moved by the distance from the first row's top to the
        // last row's bottom. With 100 px rows at 0, 100 and 200, that distance is 300 px, so the
        // finger ends a row's height below the last row's centre.
        float end = y + last.getBottom() - first.getTop();
        // The finger moves a quarter row at a time, and the looper idles after each move, so the
        // list can swap rows step by step. With 100 px rows that gives 25 px steps, 13 moves from
        // 0 to 300 px.
        for (float to = y; to <= end; to += first.getHeight() / 4f) {
            window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, to));
            ShadowLooper.idleMainLooper();
        }
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, end));
        ShadowLooper.idleMainLooper();
        // After the drop the rows run b, c, a.
        assertEquals("a", activity.tasks.get(2).getTaskId());

        // "done" leaves the order mode, "save" sends the list
        // (the button takes one tap per 500 ms)
        Screens.tap(next);
        Thread.sleep(600);
        // The second tap on the same button sends the list.
        Screens.tap(next);
        TaskBackend.idleUntil(() -> !server.calls("/promise/personTask/saveAll").isEmpty());
        RecordedCall call = server.awaitCall("/promise/personTask/saveAll", 1000);
        assertEquals("c1", call.field("childId"));
        JsonArray saved = JsonParser.parseString(call.field("json")).getAsJsonArray();
        assertEquals("b", saved.get(0).getAsJsonObject().get("taskId").getAsString());
        // With three rows the weights fall from the top: b at index 0 weighs 3 and a at index 2
        // weighs 1, which is the row count minus the index.
        assertEquals(3, saved.get(0).getAsJsonObject().get("weight").getAsInt());
        assertEquals("a", saved.get(2).getAsJsonObject().get("taskId").getAsString());
        assertEquals(1, saved.get(2).getAsJsonObject().get("weight").getAsInt());
        TaskBackend.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // RESULT_OK is what the calling tab receives once the activity finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
