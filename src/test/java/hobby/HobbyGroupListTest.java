/*
 * Robolectric tests of the Discover header of IndexActivity's Home tab against a local
 * BackendServer. setUp points the Application at the server through AppStore and logs in a member
 * that has only a token, and tearDown stops the server, clears the MMKV shadow store and drops the
 * user. The single test builds the header twice: first with recommended groups registered, to open
 * the all-groups list and tap a group, then with the child's groups registered as well, to open
 * the child's list and its create button. header() builds a fresh IndexActivity each time, and
 * open() taps a header view, checks and builds the started list, and checks its layout.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.hobby.HobbyCreateActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListJoinActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import app.discover.DiscoverFragment;
import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.hobby.HobbySearchFragment;
import user.UserManager;

/**
 * The Discover header of the Home tab opens all groups and the child's own groups; each
 * list's page has room under its tab strip and loads from the backend stand-in; a tapped group
 * opens its page, and "create" opens the new group form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyGroupListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and its address is stored in AppStore before
        // initServerInfo reads it, so the app's requests reach this server.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        // The member has an access token but no user id, which is all the header's requests rely
        // on here.
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @After
    public void tearDown() {
        server.stop();
        // The store is cleared after the test, unlike the other hobby tests, which clear it in
        // setUp.
        ShadowMMKV.VALUES.clear();
        // Nulling the singleton means the next test builds a fresh UserManager with no user.
        UserManager.instance = null;
    }

    /** The Discover header of a freshly opened Home tab, once its sections have come. */
    private static View header(int section) throws InterruptedException {
        // A new IndexActivity is built on every call, so a reply registered since the last call
        // shows up in this header.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The casts reach the Home tab's search fragment, then its first page, the
        // DiscoverFragment, and that fragment's header widget.
        View header = ((DiscoverFragment) ((HobbySearchFragment) ((IndexFragment) index.fragment).homeFragment).fragments.get(0)).headerWidget;
        // The wait ends when the requested section is shown, which depends on the replies
        // registered so far.
        Screens.await(() -> header.findViewById(section).isShown());
        return header;
    }

    /** Opens the list that the header's view starts; its page has room under the tab strip. */
    private static <T extends Activity> T open(View header, int view, Class<T> list) throws Exception {
        Screens.tap(header.findViewById(view));
        // The header's context is the IndexActivity, and that is where the tap recorded the
        // started intent.
        Intent intent = shadowOf((Activity) header.getContext()).getNextStartedActivity();
        assertEquals(list.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(list, intent).setup().get();
        // At least one row must arrive before the layout check, so the tab strip and the list are
        // measured with content in them.
        Screens.await(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() > 0);
        Screens.assertOnScreen(activity.findViewById(R.id.magic_indicator), activity.findViewById(R.id.recycler_view));
        return activity;
    }

    @Test
    public void theDiscoverHeaderOpensAllGroupsAndTheChildsGroups() throws Exception {
        // The Home tab, with the account's children from the stand-in (乐乐, 20001, the current one), who has
        // joined no group yet: the header recommends groups.
        String groups = "{\"list\": [{\"groupId\": \"g1\", \"groupName\": \"书法小组\"}], \"cursor\": 1, \"hasMore\": false}";
        // This is registered before header() builds the activity, so the recommended section is
        // the one that appears.
        server.answer("/group/app/getGroupRecommendByRand", groups);
        View header = header(R.id.layout_recommend_list);
        Screens.draw(header, "discover-recommended-groups");
        Screens.assertOnScreen(header.findViewById(R.id.iv_cover), BackendScreenTest.findByText(header, "书法小组"));
        HobbyGroupListRecommendActivity all = open(header, R.id.tv_all_hobby_group, HobbyGroupListRecommendActivity.class);
        RecordedCall call = server.awaitCall("/group/app/getGroupList", 5000);
        assertNotNull(call);
        // The list page asks for the first page with cursor "0", for child 20001, the current
        // child named in the comment above.
        assertEquals("20001", call.field("childId"));
        assertEquals("0", call.field("cursor"));
        RecyclerView list = all.findViewById(R.id.recycler_view);
        Screens.await(() -> list.getAdapter().getItemCount() >= 2);
        // Position 1 is tapped after the wait for at least two items, and its group, g2, comes
        // from the getGroupList reply.
        Screens.tap(list.findViewHolderForAdapterPosition(1).itemView);
        Intent group = shadowOf(all).getNextStartedActivity();
        assertEquals(HobbyDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g2", ((HobbyBean) group.getParcelableExtra("interest")).getGroupId());

        // Once the child has joined one, the header lists the child's groups.
        server.answer("/group/member/getGroupFollowListByChild", groups);
        header = header(R.id.layout_mine_list);
        Screens.draw(header, "discover-childs-groups");
        // The first row of the child's list must show its cover, its name and its description.
        View row = ((RecyclerView) header.findViewById(R.id.list_mine_recommend)).getChildAt(0);
        Screens.assertOnScreen(row.findViewById(R.id.iv_cover), BackendScreenTest.findByText(row, "书法小组"), row.findViewById(R.id.tv_description));
        HobbyGroupListJoinActivity mine = open(header, R.id.tv_person_hobby_group, HobbyGroupListJoinActivity.class);
        // The child's list requests the groups for the same child, 20001.
        assertEquals("20001", server.awaitCall("/group/member/getGroupFollowListByChild", 5000).field("childId"));
        // The create button only records an intent for HobbyCreateActivity, which this test does
        // not build.
        Screens.tap(mine.findViewById(R.id.btn_create_hobby));
        assertEquals(HobbyCreateActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
