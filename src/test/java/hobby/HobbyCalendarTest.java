/*
 * Checks that HobbyCalendarFragment, hosted in a bare FragmentActivity, lays out a 42-cell grid
 * for the month of SEPTEMBER_15 and asks a local BackendServer for that month's check-ins of group
 * g1 and task t9. Before each test, setUp clears the MMKV shadow store and points ApiConstants at
 * a fresh server, and tearDown stops it afterwards. The test waits for the adapter to fill, counts
 * the non-blank cells, checks the request's fields, and then waits for the reported records to
 * reach the adapter's dateTasks.
 */
package hobby;

import com.ixrorel.promise.Screens;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;



import app.fragments.HobbyCalendarFragment;
import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * A group task's check-in calendar lays out the chosen month from its Monday and marks the
 * days the members checked in, as the backend stand-in reports them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class HobbyCalendarTest {

    /** 15 September 2021, 12:00 UTC: that month begins on a Wednesday and has 30 days. */
    private static final long SEPTEMBER_15 = 1631707200000L;

    /**
     * Minimal host whose onCreate builds the fragment with group g1, task t9 and the fixed
     * timestamp, so every run sees the same month.
     */
    public static class Host extends FragmentActivity {
        HobbyCalendarFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The container needs an id so the fragment transaction can target it; content + 1
            // keeps it apart from the window's own content frame id.
            root.setId(android.R.id.content + 1);
            setContentView(root);
            HobbyBean hobby = new HobbyBean();
            hobby.setGroupId("g1");
            TaskBean task = new TaskBean();
            task.taskId = "t9";
            fragment = HobbyCalendarFragment.newInstance(SEPTEMBER_15, hobby, task, 1);
            // commitNow attaches the fragment before onCreate returns, so once setup() finishes
            // the fragment's view and adapter can start filling.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Port 0 lets the server pick a free port, and its scheme and host are copied into
        // ApiConstants before any activity is built so the fragment's requests reach it.
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void monthStartsOnItsMondayAndShowsTheMembersCheckIns() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HobbyCalendarFragment fragment = host.fragment;
        Screens.await(() -> fragment.calendarAdapter != null && fragment.calendarAdapter.getDataCount() > 0);

        // 42 cells is six Monday-first weeks. Trace: index 0 is Monday 30 Aug and 1 is Tuesday 31
        // Aug, so 1 Sept lands on index 2. The 30 days fill indexes 2 to 31, and indexes 32 to 41
        // stay blank, which here means getTime() is 0.
        assertEquals(42, fragment.calendarAdapter.getDataCount());
        int firstDay = -1;
        int days = 0;
        for (int i = 0; i < 42; i++) {
            if (fragment.calendarAdapter.getItem(i).getTime() != 0) {
                if (firstDay < 0) firstDay = i;
                days++;
            }
        }
        assertEquals("Monday 30 Aug and Tuesday 31 Aug stay blank", 2, firstDay);
        assertEquals(30, days);

        RecordedCall call = server.awaitCall("/group/groupTask/recordMonthUserList", 5000);
        assertEquals("g1", call.field("groupId"));
        assertEquals("t9", call.field("taskId"));
        // The key 15 is the day of SEPTEMBER_15, and the count of 2 comes from the server's reply
        // to recordMonthUserList.
        Screens.await(() -> fragment.calendarAdapter.dateTasks.containsKey(15));
        assertEquals(2, fragment.calendarAdapter.dateTasks.get(15).recordCount);
    }
}
