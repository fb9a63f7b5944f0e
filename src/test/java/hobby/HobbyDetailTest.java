package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyMemberListActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.detail.HobbyDetailIndexFragment;
import app.http3.ApiConstants;
import deeplink.DeepLinkRouter;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * Job 51: a group's link opens its page, which loads the group and the user's join state from the
 * backend stand-in, shows its name, tabs and home tab, opens its members, and a user whose only
 * child is not in the group joins it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class HobbyDetailTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c1";
        child.name = "小明";
        List<ChildDetailBean> children = new ArrayList<>();
        children.add(child);
        UserManager.getInstance().setChildren(children);
    }

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    private RecordedCall call(String path) throws InterruptedException {
        waitFor(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        GroupPage.waitFor(done);
    }

    @Test
    public void aGroupOpenedByItsLinkShowsItsHomeTabAndJoinsWithTheOnlyChild() throws Exception {
        server.answer("/group/subject/getGroupSubjectList", "{\"list\": [{\"subjectId\": \"s1\", \"groupId\": \"g1\","
                + " \"subjectName\": \"握笔姿势\"}], \"cursor\": 1, \"hasMore\": false, \"total\": 1}");
        server.answer("/group/groupTask/getTodayTask", "{\"tasks\": [{\"taskId\": \"t1\", \"name\": \"练字一页\"}]}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse("promise://app/f/i/g?cid=g1"));
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(from).getNextStartedActivity()) != null);
        HobbyDetailActivity activity = GroupPage.open(open[0]);
        assertEquals("c1", call("/group/member/getGroupChildByUser").field("childId"));

        TextView name = activity.findViewById(R.id.tv_name);
        waitFor(() -> "书法小组".contentEquals(name.getText()));
        assertEquals("书法小组", name.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("主页", tabs.getTabAt(0).getText().toString());

        // The home tab lists the group's moments under its topic and its task of the day.
        HobbyDetailIndexFragment home = (HobbyDetailIndexFragment) activity.pagerAdapter.pages.get(0);
        waitFor(() -> home.adapter != null && home.adapter.getDataCount() == 1);
        assertEquals(1, home.adapter.getDataCount());
        assertEquals(1, home.headerWidget.getTutorialWidget().adapter.getDataCount());
        assertEquals(1, home.headerWidget.getTaskWidget().adapter.getDataCount());

        TextView members = activity.findViewById(R.id.tv_number);
        assertEquals("12人", members.getText().toString());
        members.performClick();
        assertEquals(HobbyMemberListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View join = activity.findViewById(R.id.btn_join);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(JoinHobbyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", ((HobbyBean) started.getParcelableExtra("hobby")).getGroupId());
        assertEquals("c1", ((ChildDetailBean) started.getParcelableExtra("child")).getChildId());
    }
}
