package app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 27: a child's habit statistics by week: the week asked for runs Monday to Sunday, and its charts show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class WeekStatisticsTest {

    public static class Host extends FragmentActivity {
        WeekAnalysisFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
            ChildBean child = new ChildBean();
            child.setChildId("child-1");
            fragment = WeekAnalysisFragment.newInstance(child);
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment, "week").commitNow();
        }
    }

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString2("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString2("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static void assertMondayToSunday(RecordedCall call) {
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(Long.parseLong(call.field("beginTime")));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(call.field("endTime")));
        assertEquals(Calendar.MONDAY, begin.get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.SUNDAY, end.get(Calendar.DAY_OF_WEEK));
        assertEquals(6L * 24 * 3600 * 1000, end.getTimeInMillis() - begin.getTimeInMillis());
    }

    @Test
    public void aWeekOfStatisticsShowsItsCharts() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecordedCall stats = server.awaitCall("/promise/dataCenter/getList", 5000);
        assertEquals("child-1", stats.field("childId"));
        assertMondayToSunday(stats);
        RecordedCall percent = server.awaitCall("/promise/dataCenter/getPercent", 5000);
        assertEquals(stats.field("beginTime"), percent.field("beginTime"));
        assertTrue("the week's chart shows", await(() -> host.fragment.chartContainer.getChildCount() == 1
                && host.fragment.chartContainer.getChildAt(0) instanceof AnalysisChartWidget));

        host.findViewById(R.id.ivb_back).performClick();
        assertTrue(await(() -> server.calls("/promise/dataCenter/getList").size() == 2));
        List<RecordedCall> calls = server.calls("/promise/dataCenter/getList");
        assertMondayToSunday(calls.get(1));
        assertEquals("the week before", 7L * 24 * 3600 * 1000,
                Long.parseLong(calls.get(0).field("beginTime")) - Long.parseLong(calls.get(1).field("beginTime")));
    }
}
