/*
 * Hosts ActiveGroupFragment alone in a bare activity and checks how it loads from a BackendServer.
 * setUp signs in a member with a token and calls startServer. startServer is a separate method so
 * that a test can stop the default server and start one over an empty folder. With data, the
 * backgrounds and then the list at cursor 0 are requested; a row with a link opens its contest,
 * and a pull reloads from cursor 0. Without data, the empty view shows and the activity list is
 * never requested.
 */
package ui.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.message.MessagesTabTest;
import user.UserManager;

/** The activity groups: backgrounds first, then the activity page; a row opens its contest by its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class ActiveGroupTest {

    // The fragment is added in onCreate and kept in a field, so the test reaches it directly from
    // the built activity.
    public static class Host extends FragmentActivity {
        ActiveGroupFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // add() finds its container by id, so the frame needs one. Using content + 1 keeps it
            // apart from android.R.id.content itself.
            root.setId(android.R.id.content + 1);
            setContentView(root);
            fragment = ActiveGroupFragment.newInstance();
            // commitNow attaches the fragment synchronously, so it already exists when setup()
            // returns and the test reads host.fragment.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment, "active").commitNow();
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        startServer(new BackendServer());
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    // Starts the given backend and overwrites both the AppStore keys and ApiConstants. It is
    // called from setUp and again mid-test, and the host must open after it so its requests reach
    // the new server.
    void startServer(BackendServer backend) throws Exception {
        server = backend.start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGroupsShowAndARowOpensItsContest() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The backgrounds request is awaited before the list request; each must arrive within five
        // seconds.
        server.awaitCall("/group/activity/getGroupActivityBg", 5000);
        RecordedCall list = server.awaitCall("/group/activity/getGroupActivityList", 5000);
        assertEquals("the first page", "0", list.field("cursor"));
        ActiveGroupFragment fragment = host.fragment;
        assertTrue("both activities are listed", Screens.await(() -> fragment.adapter.getDataCount() == 2));
        // The loading layout must be GONE once both rows are in.
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());

        RecyclerView recycler = fragment.recyclerView;
        // Row 1 has to be laid out before the list is drawn or the row is tapped.
        assertTrue(Screens.await(() -> recycler.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(recycler, "active-groups");
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        Screens.assertOnScreen(row.findViewById(R.id.iv_stats));
        // A height above 1 px shows that the status icon got real size in layout.
        assertTrue("the status icon has room", row.findViewById(R.id.iv_stats).getHeight() > 1);
        Screens.tap(row.findViewById(R.id.iv_content));
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("the contest page opens", opened);
        assertEquals("com.ixrorel.promise.activities.ThemeActivity", opened.getComponent().getClassName());
        // act-1 is the first row's id, which ThemeActivity receives as the activityId extra.
        assertEquals("act-1", opened.getStringExtra("activityId"));

        // The second row has no link: a tap on it opens nothing.
        Screens.tap(recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_content));
        assertEquals(null, Shadows.shadowOf(host).getNextStartedActivity());
        // a finger's pull down the list asks for the activities again, from the start
        assertEquals("0", MessagesTabTest.pullAsks(server, recycler, "/group/activity/getGroupActivityList").field("cursor"));
    }

    @Test
    public void withoutBackgroundsTheListStaysEmptyAndSaysWhy() throws Exception {
        // A backend with no data at all answers 404 with its message.
        server.stop();
        // The new server is built over the empty folder, and startServer points AppStore and
        // ApiConstants at it before the host opens.
        startServer(new BackendServer(temp.newFolder()));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        server.awaitCall("/group/activity/getGroupActivityBg", 5000);
        ActiveGroupFragment fragment = host.fragment;
        // Both conditions are needed: a visible loading layout alone could still lack the empty
        // view.
        assertTrue("the empty view shows", Screens.await(() -> fragment.loadingLayout.getChildCount() > 0
                && fragment.loadingLayout.getVisibility() == View.VISIBLE));
        // Checked after the wait. With the backgrounds request failing, the fragment never asks
        // for the activity page.
        assertTrue("no activity page is asked for", server.calls("/group/activity/getGroupActivityList").isEmpty());
    }
}
