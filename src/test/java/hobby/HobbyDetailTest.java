package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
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

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * Job 51: a group page loads the group and the user's join state from the backend stand-in, shows
 * its name, member count and tabs, and a user whose only child is not in the group joins it.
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
        UserManager.getInstance().setChildren(null);
        server.stop();
    }

    private RecordedCall call(String path) throws InterruptedException {
        waitFor(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static HobbyDetailActivity open(boolean owner) {
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        hobby.setGroupName("小组");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HobbyDetailActivity.class);
        intent.putExtra("interest", hobby);
        intent.putExtra("owner", owner);
        return Robolectric.buildActivity(HobbyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void groupPageShowsTheGroupAndJoinsWithTheOnlyChild() throws Exception {
        HobbyDetailActivity activity = open(false);
        RecordedCall group = call("/group/app/getGroup");
        assertEquals("g1", group.field("groupId"));
        assertEquals("c1", call("/group/member/getGroupChildByUser").field("childId"));

        TextView name = activity.findViewById(R.id.tv_name);
        waitFor(() -> "书法小组".contentEquals(name.getText()));
        assertEquals("书法小组", name.getText().toString());
        assertEquals("12人", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        // the page asks for its group once
        assertEquals(1, server.calls("/group/app/getGroup").size());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("主页", tabs.getTabAt(0).getText().toString());
        assertEquals("精华", tabs.getTabAt(1).getText().toString());
        assertEquals("简介", tabs.getTabAt(2).getText().toString());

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
