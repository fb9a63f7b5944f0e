/*
 * Drives one edit of a child's task list across five screens: the To-do tab, CreateTaskActivity,
 * EditTaskActivity, TaskMarketActivity and TaskSearchActivity, all served by the local
 * BackendServer. Each screen is opened for a result. The test takes the intent from
 * getNextStartedActivityForResult and builds the next activity from it. When that activity
 * finishes, the test hands its result code and intent back with receiveResult; without that step
 * the list would not learn of the edit or the picks. The final saveAll request is parsed with Gson
 * to check both the added task and the edited one.
 */
package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.index.task.IndexTaskFragment;
import app.index.task.ToDoTabTest;
import app.store.ShadowMMKV;
import app.task.market.TaskMarketFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the To-do tab's "manage tasks", a task of the child's list is edited and one picked in the market grid joins it (the market's search fills the same cart); the list is saved whole and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListTest {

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
    public void aTaskFromTheMarketIsSavedWithTheList() throws Exception {
        IndexTaskFragment tab = ToDoTabTest.showTab();
        Activity host = tab.requireActivity();
        // The manage button is tapped only after the tab's own task list has loaded.
        TaskBackend.idleUntil(() -> tab.taskAdapter.getDataCount() > 0);

        Screens.tap(tab.taskHeaderWidget.findViewById(R.id.btn_manage_task));
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        CreateTaskActivity list = Robolectric.buildActivity(CreateTaskActivity.class, open.intent).setup().visible().get();
        TaskBackend.idleUntil(() -> list.adapter.getDataCount() == 3);
        // The list loads the tasks for child c1; three rows are awaited before drawing, so the
        // picture shows a filled list.
        assertEquals("c1", server.awaitCall("/promise/personTask/getChildAllTask", 1000).field("childId"));
        Screens.draw(list.recyclerView, "task-list");
        View row = list.recyclerView.getChildAt(0), editButton = row.findViewById(R.id.btn_edit);
        Screens.assertOnScreen(row.findViewById(R.id.tv_title), row.findViewById(R.id.tv_integral), row.findViewById(R.id.btn_delete));
        // Equal width and height means the edit button is a square icon rather than being
        // stretched across the row.
        assertEquals("the row's buttons sit beside its words", editButton.getWidth(), editButton.getHeight());

        // the first row's edit button: its points and frequency go up and it comes back to its place
        Screens.tap(editButton);
        // The intent is kept because receiveResult below pairs the editor's result with it.
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class, toEdit).setup().visible().get();
        // The editor fills in its values after it opens, so the test waits for the reward text
        // before tapping.
        TaskBackend.idleUntil(() -> edit.rewardWidget.quantityWidget.valueText.length() > 0);
        Screens.draw(edit.subtitleView, "edit");
        // One tap on each add button raises the reward to 3分 and the frequency to 2次, the same 3
        // and 2 that the saveAll payload must carry for task a.
        Screens.tap(edit.rewardWidget.quantityWidget.addButton);
        Screens.tap(edit.frequencyWidget.quantityWidget.addButton);
        assertEquals("3分", edit.rewardWidget.quantityWidget.valueText.getText().toString());
        assertEquals("2次", edit.subtitleView.getText().toString());
        Screens.assertOnScreen(edit.rewardWidget.quantityWidget.valueText, edit.subtitleView);
        Screens.tap(edit.findViewById(R.id.btn_ok));
        // If the editor's result were not passed back, the list would keep the old reward and
        // frequency.
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // the market: its categories become pages, the first page's grid comes from the server
        Screens.tap(list.findViewById(R.id.btn_add_new_task));
        Intent toMarket = shadowOf(list).getNextStartedActivityForResult().intent;
        TaskMarketActivity market = Robolectric.buildActivity(TaskMarketActivity.class, toMarket).setup().visible().get();
        // Two pages means the market built one page per category; the first page's grid must also
        // have rows before a cell is tapped.
        TaskBackend.idleUntil(() -> market.pagerAdapter.getCount() == 2
                && ((TaskMarketFragment) market.pagerAdapter.getItem(0)).recyclerView.getChildCount() > 0);
        // anyMatch is used because the market can call /promise/task/list more than once; the test
        // only requires that a request for category 1 is among those calls.
        assertTrue(server.calls("/promise/task/list").stream().anyMatch(call -> "1".equals(call.field("categoryId"))));
        TaskMarketFragment page = (TaskMarketFragment) market.pagerAdapter.getItem(0);
        Screens.tap(page.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        // Advancing the looper clock by 300 ms lets delayed work from the tap run before the cart
        // bar is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Screens.draw(page.recyclerView, "market");
        assertEquals(View.VISIBLE, market.shoppingCartWidget.getVisibility());
        assertEquals("已选择 1 项任务", market.shoppingCartWidget.countText.getText().toString());
        Screens.assertOnScreen(market.shoppingCartWidget.countText);
        // the market's search: a result picked there shows in its cart, at the foot of the page
        server.answer("/promise/task/search", "{\"list\":[{\"name\":\"学习\",\"tasks\":[{\"taskId\":\"s1\",\"name\":\"练字\"}]}]}");
        Screens.tap(market.findViewById(R.id.btn_search));
        TaskSearchActivity search = Robolectric.buildActivity(TaskSearchActivity.class, shadowOf(market).getNextStartedActivityForResult().intent).setup().visible().get();
        ((TextView) search.findViewById(R.id.edit_input)).setText("练字");
        TaskBackend.idleUntil(() -> search.resultRecyclerView.getChildCount() > 0);
        Screens.tap(search.resultRecyclerView.getChildAt(0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Screens.draw(search.resultRecyclerView, "task-search");
        // The count is 2 although only one result was picked on this page, so the search page's
        // cart also counts the market's pick.
        assertEquals("已选择 2 项任务", search.shoppingCartWidget.countText.getText().toString());
        Screens.assertOnScreen(search.findViewById(R.id.btn_cancel), search.shoppingCartWidget.findViewById(R.id.btn_ok));
        Screens.tap(search.shoppingCartWidget.countText);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Screens.draw(search.resultRecyclerView, "task-search-cart");
        View clear = search.shoppingCartListWidget.findViewById(R.id.btn_clear);
        // Row 1 of the open cart is the second pick; removing it leaves only the market's task.
        View remove = ((ViewGroup) search.shoppingCartListWidget.findViewById(R.id.rv_task)).getChildAt(1).findViewById(R.id.view_icon_selected);
        Screens.assertOnScreen(clear, remove, search.shoppingCartWidget.countText);
        int[] clearAt = new int[2], barAt = new int[2];
        clear.getLocationInWindow(clearAt);
        search.shoppingCartWidget.getLocationInWindow(barAt);
        // In window y coordinates the clear button lies higher than the cart bar, so the open cart
        // list sits above the bar.
        assertTrue("the cart opens over the page, its bar still at the foot", clearAt[1] < barAt[1]);
        assertEquals("the cart's remove mark is an icon", remove.getWidth(), remove.getHeight());
        Screens.tap(remove);
        assertEquals("已选择 1 项任务", search.shoppingCartWidget.countText.getText().toString());
        // The market's own ok button confirms the shared cart while the search page is still open,
        // and the market then finishes with that selection.
        Screens.tap(market.shoppingCartWidget.findViewById(R.id.btn_ok));
        assertTrue(market.isFinishing());
        shadowOf(list).receiveResult(toMarket, shadowOf(market).getResultCode(), shadowOf(market).getResultIntent());

        Screens.tap(list.findViewById(R.id.btn_next));
        // saveAll is awaited by polling the recorded calls while the main looper runs, because the
        // request goes out after the tap's main-thread work.
        TaskBackend.idleUntil(() -> !server.calls("/promise/personTask/saveAll").isEmpty());
        RecordedCall save = server.awaitCall("/promise/personTask/saveAll", 1000);
        assertEquals("c1", save.field("childId"));
        // The json field holds the whole list as a JSON array string.
        JsonArray saved = JsonParser.parseString(save.field("json")).getAsJsonArray();
        // There are four entries: the three tasks the list loaded plus m1, with m1 sent first and
        // a second.
        assertEquals(4, saved.size());
        assertEquals("m1", saved.get(0).getAsJsonObject().get("taskId").getAsString());
        assertEquals("a", saved.get(1).getAsJsonObject().get("taskId").getAsString());
        assertEquals(3, saved.get(1).getAsJsonObject().getAsJsonObject("reward").get("value").getAsInt());
        assertEquals(2, saved.get(1).getAsJsonObject().getAsJsonObject("frequency").get("value").getAsInt());
        TaskBackend.idleUntil(list::isFinishing);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }
}
