/*
 * Robolectric test that opens the data-analysis page through the Me tab and walks its day, week
 * and month views against a local BackendServer. It checks both the requests the page sends and
 * the views it lays out. setUp points the app at a fresh server and signs in a member with only an
 * access token, and tearDown stops the server and clears the MMKV shadow and UserManager. switchTo
 * changes the page's period through its sheet. at reads a millisecond field of a recorded call
 * into a Calendar, so begin and end times can be compared by weekday, day of year and month.
 */
package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ixrorel.promise.BackendScreenTest.findByText;
import static com.ixrorel.promise.Screens.await;
import static com.ixrorel.promise.activities.GrowthRecordTest.openFromMe;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.DataAnalysisActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.widgets.dataAnalysis.AnalysisChartWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import app.dimen.TimeUtils;
import app.store.AppStore;
import app.ui.widget.DebouncedClickListener;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the Me tab, the child's habit statistics by day, then by week (Monday to Sunday) and by month through the switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeekStatisticsTest {

    /**
     * Per-test local backend; its recorded calls let the test read the fields each request
     * carried, such as childId, beginTime and endTime.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; the stored scheme and host then point the app's requests at
        // it before initServerInfo reads them.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        // A member with just an access token is signed in; the page's data itself comes from the
        // server's answers.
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

    /** Taps the switch (not within the half second its clicks are debounced), then the choice in the sheet it opens. */
    static void switchTo(DataAnalysisActivity page, String choice) throws InterruptedException {
        // The sheet is found as the latest dialog, so the switch tap must open it before the
        // choice is looked up by its text in the dialog's decor view.
        Thread.sleep(DebouncedClickListener.DEBOUNCE_MS);
        Screens.tap(page.findViewById(R.id.btn_switch_time));
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice));
    }

    /**
     * Parses the named field as epoch milliseconds into a Calendar in the default time zone; a
     * missing or non-numeric field makes Long.parseLong throw, which fails the test.
     */
    static Calendar at(RecordedCall call, String field) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(Long.parseLong(call.field(field)));
        return time;
    }

    /** The back and forward buttons lie either side of the date, in its row. */
    static void assertBesideDate(View back, View date, View forward) {
        Screens.assertOnScreen(back, date, forward);
        // Edges are compared rather than centres: for example, back at 0–40, date at 40–200 and
        // forward at 200–240 passes, while any overlap fails.
        assertTrue("back, date, forward from left to right", back.getRight() <= date.getLeft() && date.getRight() <= forward.getLeft());
        // Sharing one parent means the three really sit in the same row container, not just at
        // matching positions.
        assertTrue("in one row", back.getParent() == date.getParent() && forward.getParent() == date.getParent());
    }

    @Test
    public void theStatisticsSwitchFromDayToWeekToMonth() throws Exception {
        // the last five days' rates, today last, for the day cells
        StringBuilder days = new StringBuilder("[");
        // Five entries from i = 4 down to 0. Each time is now minus i days and each percent is
        // 20*(5-i), so the oldest day gets 20 and today 100. The last entry closes the array
        // instead of adding a comma.
        for (int i = 4; i >= 0; i--) {
            days.append("{\"time\":").append(System.currentTimeMillis() - i * 86400000L).append(",\"percent\":").append(20 * (5 - i)).append(i > 0 ? "}," : "}]");
        }
        server.answer("/promise/dataCenter/getPercent", days.toString());
        // openFromMe gives the intent the Me tab's entry starts, and the page is built from it, so
        // it gets whatever extras that entry sets.
        Intent opened = openFromMe(R.id.tv_data_analysis);
        DataAnalysisActivity page = Robolectric.buildActivity(DataAnalysisActivity.class, opened).setup().visible().get();

        // by day: today's report of the child shows
        assertEquals("20001", server.awaitCall("/promise/dataCenter/get", 5000).field("childId"));
        DayAnalysisFragment day = (DayAnalysisFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue("the day's report shows", await(() -> "3/5".contentEquals(day.topWidget.overTaskView.getText())));
        assertEquals("按日", page.switchTimeButton.getText().toString());
        // the day cells, today chosen: a tap on another day shows that day's report
        RecyclerView cells = day.topWidget.recyclerView;
        // Five cells, one for each percent entry answered above.
        assertTrue("the day cells show", await(() -> cells.getChildCount() == 5));
        // nothing finished today: the page offers 去首页
        TaskAnalysisFragment tasks = day.taskFragment;
        assertTrue(await(tasks.jumpIndexButton::isShown));
        Screens.assertOnScreen(tasks.jumpIndexButton);
        Screens.draw(cells, "days");
        // Index 4 is today, the last entry, and index 2 is two days earlier.
        View today = cells.getChildAt(4), earlier = cells.getChildAt(2);
        Screens.assertOnScreen(today.findViewById(R.id.tv_day), today.findViewById(R.id.tv_today), today.findViewById(R.id.progress_bar));
        // For example, a 1000-pixel list needs each cell to be under 200 pixels wide.
        assertTrue("a cell is narrow, not the window's width", today.getWidth() < cells.getWidth() / 5);
        // an earlier day with a finished and an unfinished task (it has no cover) lists them
        server.answer("/promise/dataCenter/get", "{\"childId\":\"20001\",\"finishTask\":[{\"taskId\":\"1\",\"name\":\"刷牙\",\"score\":2,\"taskDay\":3,\"taskTime\":0}],"
                + "\"unFinishTask\":[{\"taskId\":\"2\",\"name\":\"读书\"}],\"taskComplete\":1,\"taskNumber\":2}");
        // Older calls are cleared so that awaitCall returns this tap's request, not today's.
        server.clearCalls();
        Screens.tap(earlier);
        // The request's dateTime must equal the time the adapter holds for the tapped cell's
        // position.
        assertEquals(String.valueOf(day.topWidget.adapter.getItem(2).getTime()), server.awaitCall("/promise/dataCenter/get", 5000).field("dateTime"));
        // The finished task goes to taskRecycler and the unfinished one to gridRecycler, one row
        // each.
        assertTrue(await(() -> tasks.taskRecycler.getChildCount() == 1 && tasks.gridRecycler.getChildCount() == 1));
        TextView unfinished = tasks.gridRecycler.getChildAt(0).findViewById(R.id.tv_name);
        Screens.assertOnScreen(tasks.taskRecycler.getChildAt(0).findViewById(R.id.tv_task_name), unfinished);
        assertEquals("读书", unfinished.getText().toString());
        assertTrue("the 去首页 prompt is gone", !tasks.jumpIndexButton.isShown());
        Screens.draw(cells, "day-tasks");

        // by week: Monday to Sunday, and its chart shows
        switchTo(page, "按周统计");
        assertEquals("按周", page.switchTimeButton.getText().toString());
        // The week request must run from a Monday (beginTime) to a Sunday (endTime) and carry the
        // child's id.
        RecordedCall week = server.awaitCall("/promise/dataCenter/getList", 5000);
        assertEquals("20001", week.field("childId"));
        assertEquals(Calendar.MONDAY, at(week, "beginTime").get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.SUNDAY, at(week, "endTime").get(Calendar.DAY_OF_WEEK));
        WeekAnalysisFragment weekPage = (WeekAnalysisFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue("the week's chart shows", await(() -> weekPage.chartContainer.getChildCount() == 1
                && weekPage.chartContainer.getChildAt(0) instanceof AnalysisChartWidget));
        // The ring's progress must reach 75 from the week's data before the layout checks.
        assertTrue("the week's ring shows its rate", await(() -> weekPage.topWidget.progressBar.progress == 75));
        Screens.assertOnScreen(weekPage.topWidget.overTaskView, weekPage.topWidget.progressBar);
        assertEquals("the ring is drawn about the centre of a square", weekPage.topWidget.progressBar.getWidth(), weekPage.topWidget.progressBar.getHeight());
        Screens.draw(weekPage.chartContainer, "week-statistics");
        AnalysisChartWidget chart = (AnalysisChartWidget) weekPage.chartContainer.getChildAt(0);
        // Scrolls the fragment's root view down to the chart, then drains the looper so the scroll
        // is applied before the chart's parts are checked on screen.
        weekPage.getView().scrollTo(0, weekPage.chartContainer.getTop());
        ShadowLooper.idleMainLooper();
        Screens.assertOnScreen(chart.columnarChart, chart.nameView);
        // the week's header: back turns to the week before
        weekPage.getView().scrollTo(0, 0);
        ShadowLooper.idleMainLooper();
        assertBesideDate(weekPage.topWidget.findViewById(R.id.ivb_back), weekPage.topWidget.centerProgressView, weekPage.topWidget.forwardButton);
        Screens.draw(weekPage.topWidget, "week-header");
        // Cleared so the next awaitCall returns the back button's request.
        server.clearCalls();
        Screens.tap(weekPage.topWidget.findViewById(R.id.ivb_back));
        Calendar weekBefore = at(server.awaitCall("/promise/dataCenter/getList", 5000), "beginTime");
        Calendar shown = at(week, "beginTime");
        shown.add(Calendar.DATE, -7);
        // Compared by day of year: for example, a shown week starting on day 100 must give a new
        // begin on day 93.
        assertEquals(shown.get(Calendar.DAY_OF_YEAR), weekBefore.get(Calendar.DAY_OF_YEAR));
        // The header text must start with the new begin date in yyyy.MM.dd, followed by a dash.
        assertTrue(weekPage.topWidget.centerProgressView.getText().toString().startsWith(TimeUtils.formatDateWithPattern(weekBefore.getTimeInMillis(), "yyyy.MM.dd") + "-"));

        // by month: from the first day of last month, and its chart shows; its rates are for a day of last month
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        server.answer("/promise/dataCenter/getPercent", "[{\"time\":" + lastMonth.getTimeInMillis() + ",\"percent\":60}]");
        switchTo(page, "按月统计");
        assertEquals("按月", page.switchTimeButton.getText().toString());
        // The week's back tap made one getList call after the clear and the month switch makes
        // another, so at least two are expected; the last one is the month's.
        assertTrue(await(() -> server.calls("/promise/dataCenter/getList").size() >= 2));
        List<RecordedCall> calls = server.calls("/promise/dataCenter/getList");
        Calendar begin = at(calls.get(calls.size() - 1), "beginTime");
        assertEquals(1, begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(lastMonth.get(Calendar.MONTH), begin.get(Calendar.MONTH));
        MonthAnalysisFragment monthPage = (MonthAnalysisFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertNotNull(monthPage);
        assertTrue("the month's chart shows", await(() -> monthPage.chartContainer.getChildCount() == 1));
        Screens.assertOnScreen(monthPage.topWidget.progressBar);
        // the month's header: back turns to the month before
        assertBesideDate(monthPage.topWidget.findViewById(R.id.ivb_back), monthPage.topWidget.centerProgressView, monthPage.topWidget.forwardButton);
        Screens.draw(monthPage.topWidget, "month-header");
        server.clearCalls();
        Screens.tap(monthPage.topWidget.findViewById(R.id.ivb_back));
        Calendar monthBefore = at(server.awaitCall("/promise/dataCenter/getList", 5000), "beginTime");
        // Moved back once more, so lastMonth now names the month before last, which the back tap
        // must request.
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(lastMonth.get(Calendar.MONTH), monthBefore.get(Calendar.MONTH));
        // The month header shows only yyyy.MM of the new begin.
        assertEquals(TimeUtils.formatDateWithPattern(monthBefore.getTimeInMillis(), "yyyy.MM"), monthPage.topWidget.centerProgressView.getText().toString());
    }
}
