/*
 * Exercises the owner's task screens against a local BackendServer. setUp scripts the group's full
 * task list, the save reply and one task of the day, then opens the owner's group page and waits
 * for its task header. openSettings follows the manage button into HobbyTaskSettingActivity, where
 * tests delete rows and save, checking the saveAll request or its absence. The last test follows a
 * task's check-in widget into HobbyCreatorTaskListActivity and drives its calendar and month
 * buttons. Fields hold the page, header fragment, settings activity and list across these steps.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.HobbyCreatorTaskListActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyTaskSettingActivity;
import com.ixrorel.promise.activities.task.TaskMarketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.detail.HobbyDetailIndexFragment;
import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * The owner sets the group's daily tasks; the whole list is saved at once and an empty
 * list is never saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyTaskSettingTest {

    private BackendServer server;
    private HobbyDetailActivity page;
    private HobbyDetailIndexFragment home;
    private HobbyTaskSettingActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The stored values are cleared, and ApiConstants is pointed at the freshly started server
        // so that each test's requests are recorded there.
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // One category with two tasks, so the settings list shows two rows: t1 at row 0 and t2 at
        // row 1.
        server.answer("/group/groupTask/getGroupAllTask", "[{\"name\": \"每日\", \"tasks\": ["
                + "{\"taskId\": \"t1\", \"name\": \"练字一页\", \"taskType\": 0},"
                + "{\"taskId\": \"t2\", \"name\": \"背一首诗\", \"taskType\": 0}]}]");
        // The saveAll reply is null; the tests check what was sent and whether the screen closes,
        // not a reply body.
        server.answer("/group/groupTask/saveAll", "null");
        // One task of the day, which is the count the header's task adapter is awaited to reach.
        server.answer("/group/groupTask/getTodayTask", "{\"tasks\": [{\"taskId\": \"t1\", \"name\": \"练字一页\"}]}");
        // The owner's group page shows the task of the day on its home tab.
        page = GroupPage.openAsOwner();
        home = (HobbyDetailIndexFragment) page.pagerAdapter.pages.get(0);
        // The header is created asynchronously, so the null check must come before its adapter is
        // read.
        GroupPage.waitFor(() -> home.headerWidget != null && home.headerWidget.getTaskWidget().adapter.getDataCount() == 1);
    }

    /** The task widget's "manage" button opens the group's task settings. */
    private void openSettings() throws Exception {
        Screens.tap(home.headerWidget.getTaskWidget().findViewById(R.id.btn_action));
        // Built from the intent the tap recorded so the settings screen gets the group extras the
        // page passed.
        activity = Robolectric.buildActivity(HobbyTaskSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.rv_activity);
        // Two visible rows show that the getGroupAllTask reply has been bound.
        GroupPage.waitFor(() -> list.getChildCount() == 2);
        Screens.draw(list, "task-setting");
        // awaitCall waits at most 1000 ms for the recorded request before the group id is read
        // from it.
        assertEquals("g1", server.awaitCall("/group/groupTask/getGroupAllTask", 1000).field("groupId"));
    }

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    /**
     * Taps the row's own delete button; later rows move up one position after each delete.
     */
    private void delete(int row) {
        Screens.tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_delete));
    }

    @Test
    public void theOwnerAddsAndRemovesTasksAndTheWholeListIsSaved() throws Exception {
        openSettings();
        Screens.tap(activity.findViewById(R.id.btn_add_new_task));
        // Only the started intent is checked, and the market activity is never built, so the list
        // still holds t1 and t2.
        assertEquals(TaskMarketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        delete(1);
        Screens.tap(activity.findViewById(R.id.btn_save));
        // Waits up to 5000 ms; the saved json must name t1 and must not name t2, which row 1 held
        // before it was deleted.
        RecordedCall save = server.awaitCall("/group/groupTask/saveAll", 5000);
        assertNotNull(save);
        assertEquals("g1", save.field("groupId"));
        assertTrue(save.field("json").contains("t1"));
        assertFalse(save.field("json").contains("t2"));
        // Saving finishes the screen with RESULT_OK once the save call has gone out.
        GroupPage.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyListIsNotSaved() throws Exception {
        openSettings();
        delete(1);
        // Deleting row 1 before row 0 keeps each index valid as the rows shift.
        delete(0);
        // the emptied list says it is empty
        View empty = com.ixrorel.promise.BackendScreenTest.findByText(activity.findViewById(R.id.layout_container), "没内容哦");
        assertNotNull(empty);
        Screens.assertOnScreen(empty);
        Screens.tap(activity.findViewById(R.id.btn_save));
        // With no tasks, save stops at the toast: the screen stays open and not one saveAll call
        // is recorded.
        assertEquals("至少要添加一项任务哦", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, server.calls("/group/groupTask/saveAll").size());
    }

    @Test
    public void theOwnerSeesATasksCheckInsPageByPage() throws Exception {
        RecyclerView tasks = home.headerWidget.getTaskWidget().recyclerView;
        // The check-in widget in the first task row of the home header opens the records screen.
        Screens.tap(tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.widget_punch_card_member));
        HobbyCreatorTaskListActivity records = Robolectric.buildActivity(HobbyCreatorTaskListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("g1", server.awaitCall("/group/groupTask/recordChildList", 5000).field("groupId"));
        View strip = records.findViewById(R.id.magic_indicator);
        // Waits until the first page fragment has been laid out with height before sizes are
        // compared.
        GroupPage.waitFor(() -> records.pageFragments.get(0).getView().getHeight() > 0);
        Screens.draw(strip, "task-records");
        Screens.assertOnScreen(strip, records.pageFragments.get(0).getView());
        // The limits are in pixels: the tab strip stays under 400 while the page below gets more
        // than 400.
        assertTrue("the tabs show", strip.getHeight() < 400);
        assertTrue("the page has room", records.pageFragments.get(0).getView().getHeight() > 400);

        // the day tapped in the calendar is the one marked and the one the label names
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日记录", records.dateText.getText().toString());
        // Reads the day grid of the month page that the calendar pager currently shows.
        RecyclerView month = records.calendarWidget.days.get(records.calendarWidget.viewPager.getCurrentItem()).calendarList;
        Screens.tap(firstDay(month));
        GroupPage.waitFor(() -> !month.isLayoutRequested());
        Screens.draw(strip, "task-records-day");
        // After the first day is tapped, the label reads 1日记录 and that cell's selection mark is on
        // screen.
        assertEquals("1日记录", records.dateText.getText().toString());
        Screens.assertOnScreen(records.dateText, firstDay(month).findViewById(R.id.tv_select));
        // the calendar's month buttons, beside its title
        TextView title = records.findViewById(R.id.tv_title_time);
        String shown = title.getText().toString();
        Screens.tap(records.findViewById(R.id.btn_forward));
        // Waits until the title text differs from the month shown before the forward tap.
        GroupPage.waitFor(() -> !shown.equals(title.getText().toString()));
        Screens.assertOnScreen(title, records.findViewById(R.id.btn_next));
        assertNotEquals(shown, title.getText().toString());
        Screens.tap(records.findViewById(R.id.btn_back));
        // The back button finishes the records screen.
        assertTrue(records.isFinishing());
    }

    /**
     * Scans the month grid's children in order and returns the first whose day label reads 1; the
     * loop has no bound, so such a cell must be laid out.
     */
    private static View firstDay(RecyclerView month) {
        for (int i = 0; ; i++)
            if ("1".equals(((TextView) month.getChildAt(i).findViewById(R.id.tv_time)).getText().toString())) return month.getChildAt(i);
    }
}
