/*
 * Robolectric tests of the group members and ranking screens against a local BackendServer, with
 * the group page opened through GroupPage as the owner or as a plain member. The owner's test goes
 * from the page's settings to the manage page and the member list, kicks one member, returns the
 * list's result to the manage page, and dismisses the group. Results are handed back with
 * receiveResult, because Robolectric keeps separately built activities unlinked. Other tests check
 * the plain member's single leave button, the member search request, and the ranking page's top
 * row, list and rules link. call() and members() wrap GroupPage.waitFor, which alternates real
 * sleeps with main-looper advances so server replies get delivered.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyManageActivity;
import com.ixrorel.promise.activities.hobby.HobbyMemberListActivity;
import com.ixrorel.promise.activities.hobby.HobbyScoreRankingActivity;
import com.ixrorel.promise.activities.hobby.SearchHobbyMemberActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.web.WebActivity;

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

import java.util.ArrayList;
import java.util.Collections;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * The group members (the owner goes from the group page to its management, lists and kicks members and
 * dismisses the group; members are searched; a plain member may only take an own child out) and the group ranking (the group's score
 * ranking, opened from the group page's ranking widget, with the child's own place on top and the
 * rules page), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyMembersTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The store is cleared before the server starts so no saved state carries over between
        // tests.
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // Fresco is set up in setUp, before any activity is built.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // GroupPage.close drops the user that GroupPage.openAsOwner or openAsMember logged in, so
        // the next test starts logged out.
        GroupPage.close();
        server.stop();
    }

    /**
     * waitFor gives up quietly after about 5 s of 50 ms rounds, so a request that never came is
     * left to awaitCall's own 1000 ms wait.
     */
    private RecordedCall call(String path) throws InterruptedException {
        GroupPage.waitFor(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    /** The group page's member count (12人) opens its members. */
    private static HobbyMemberListActivity members(HobbyDetailActivity page) throws InterruptedException {
        TextView count = page.findViewById(R.id.tv_number);
        // Waiting for the count text means the page has loaded its group before the tap, and the
        // member list is then built from the intent that tap recorded.
        GroupPage.waitFor(() -> "12人".contentEquals(count.getText()));
        Screens.tap(count);
        return Robolectric.buildActivity(HobbyMemberListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theOwnerManagesMembersAndDismissesTheGroupFromItsPage() throws Exception {
        // The dismissal reply is registered up front, because the confirm tap sends the request at
        // once.
        server.answer("/group/app/dismissGroup", "true");
        HobbyDetailActivity page = GroupPage.openAsOwner();
        Screens.tap(page.findViewById(R.id.btn_setting));
        HobbyManageActivity manage = Robolectric.buildActivity(HobbyManageActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TextView look = manage.findViewById(R.id.btn_look);
        // The label showing three members is the sign that the manage page has loaded the list of
        // members.
        GroupPage.waitFor(() -> "3名成员".contentEquals(look.getText()));
        Screens.draw(look, "manage");
        RecyclerView strip = manage.findViewById(R.id.recycler_view);
        // Checking the strip's last child means the whole member strip fits on screen, not just
        // its first item.
        Screens.assertOnScreen(strip.getChildAt(strip.getChildCount() - 1));
        Screens.tap(look);
        HobbyMemberListActivity activity = Robolectric.buildActivity(HobbyMemberListActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        GroupPage.waitFor(() -> list.getChildCount() == 3);
        Screens.draw(list, "members");
        // Kicking the row at position 2 must send that member's child id, c5, with the group id.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        TextView name = row.itemView.findViewById(R.id.tv_name);
        Screens.assertOnScreen(name);
        assertEquals("小华", name.getText().toString());

        Screens.tap(row.itemView.findViewById(R.id.btn_kick_out));
        RecordedCall kick = call("/group/member/kickedOut");
        assertEquals("g1", kick.field("groupId"));
        assertEquals("c5", kick.field("childId"));
        // The list must drop from three items to two once the kick reply arrives, without being
        // reloaded.
        GroupPage.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        activity.finish();
        // finish() sets the result, and its "count" extra is the 2 members left. The -1 default
        // shows up only if the extra is missing.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("count", -1));
        // The member list's own intent stands in as the request intent, and the manage page gets
        // its result code and data as if the list had returned.
        shadowOf(manage).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // Dismissing the group asks first; after the members' change it still returns 100, and the group page closes.
        Screens.tap(manage.findViewById(R.id.btn_delete));
        // Before the dialog is confirmed, nothing has been sent to dismissGroup.
        assertEquals(0, server.calls("/group/app/dismissGroup").size());
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals("g1", call("/group/app/dismissGroup").field("groupId"));
        GroupPage.waitFor(manage::isFinishing);
        assertEquals(100, shadowOf(manage).getResultCode());
        // Passing the 100 result to the group page makes it finish, which the next line checks.
        shadowOf(page).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPlainMemberMayOnlyLeaveWithOwnChild() throws Exception {
        ChildDetailBean own = new ChildDetailBean();
        own.childId = "c1";
        // The list is a modifiable copy of a one-item list, holding only the user's own child c1.
        UserManager.getInstance().setChildren(new ArrayList<>(Collections.singletonList(own)));
        // The finally block resets the children to null even if an assertion fails, so c1 does not
        // leak into later tests.
        try {
            HobbyMemberListActivity activity = members(GroupPage.openAsMember());
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            GroupPage.waitFor(() -> list.getChildCount() == 3);
            // Rows 0, 1 and 2 are an adult, the user's own child and another child. Only row 1 may
            // show its button, and it reads as leave, not kick.
            TextView adult = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_kick_out);
            TextView mine = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_kick_out);
            TextView other = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_kick_out);
            assertEquals(View.GONE, adult.getVisibility());
            assertEquals(View.GONE, other.getVisibility());
            assertEquals(View.VISIBLE, mine.getVisibility());
            assertEquals("退出", mine.getText().toString());

            Screens.tap(mine);
            // For the user's own child the request goes to output with c1, not to kickedOut.
            RecordedCall leave = call("/group/app/output");
            assertEquals("g1", leave.field("groupId"));
            assertEquals("c1", leave.field("childId"));
            GroupPage.waitFor(activity::isFinishing);
            // The result count is 11, the 12 shown on the page minus the child that left.
            assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("count", -1));
        } finally {
            UserManager.getInstance().setChildren(null);
        }
    }

    @Test
    public void searchFindsMembersByName() throws Exception {
        HobbyMemberListActivity members = members(GroupPage.openAsOwner());
        Screens.tap(members.findViewById(R.id.btn_search));
        Intent open = shadowOf(members).getNextStartedActivity();
        assertEquals(SearchHobbyMemberActivity.class.getName(), open.getComponent().getClassName());

        SearchHobbyMemberActivity search = Robolectric.buildActivity(SearchHobbyMemberActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.edit_input);
        input.setText("小华");
        // Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key, which
        // is what starts the search request.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecordedCall call = call("/group/member/searchGroupMember");
        assertEquals("g1", call.field("groupId"));
        assertEquals("小华", call.field("keyword"));
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // One row is expected, the single match for the keyword.
        GroupPage.waitFor(() -> list.getChildCount() == 1);
        Screens.draw(list, "member-search");
        Screens.assertOnScreen(list.getChildAt(0).findViewById(R.id.tv_name));
    }

    @Test
    public void theGroupsRankingShowsOwnPlaceOnTopAndOpensTheRules() throws Exception {
        HobbyDetailActivity page = GroupPage.openAsOwner();
        // The ranking widget's tap records an intent, and the ranking page is built from it.
        Screens.tap(page.findViewById(R.id.ranking_widget));
        HobbyScoreRankingActivity activity = Robolectric.buildActivity(HobbyScoreRankingActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("g1", call("/group/app/getGroupRankList").field("groupId"));
        TextView name = activity.findViewById(R.id.tv_name);
        GroupPage.waitFor(() -> "小明".contentEquals(name.getText()));
        assertEquals("小明", name.getText().toString());
        // The top rows show the child's own place: name, score 88 and rank 5 as text.
        assertEquals("88", ((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_ranking)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list below is waited for separately, because its two rows may arrive after the top
        // rows.
        GroupPage.waitFor(() -> list.getChildCount() == 2);
        Screens.draw(list, "group-ranking");
        Screens.assertOnScreen(name, activity.findViewById(R.id.tv_score), list.getChildAt(1).findViewById(R.id.tv_name));

        Screens.tap(activity.findViewById(R.id.btn_question));
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page must open HobbyScoreRankingActivity.RANK_URL in WebActivity through the
        // "url" extra.
        assertEquals(HobbyScoreRankingActivity.RANK_URL, rules.getStringExtra("url"));
    }
}
