/*
 * Robolectric tests of HobbyDetailActivity against a local BackendServer, with user u1 logged in
 * by setUp, and GroupPage.close and the server stop run in tearDown. The first test goes from the
 * Home tab's Discover header row to the group page. It checks the join-state request, the name,
 * the tabs, the home tab's lists and header views, the member count link, and the join button's
 * intent with the group and the only child. The other two tests use openOwnersIntroduction, which
 * opens the owner's page through GroupPage with a chosen introduction reply and turns to its third
 * tab. Waits go through GroupPage.waitFor, which alternates real sleeps with main-looper advances
 * so replies from the server thread get delivered.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyIntroductionSetActivity;
import com.ixrorel.promise.activities.hobby.HobbyMemberListActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;
import com.ixrorel.promise.widgets.group.GroupNewsItemWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import app.detail.HobbyDetailIndexFragment;
import app.detail.HobbyDetailIntroductionFragment;
import app.discover.DiscoverFragment;
import app.store.AppStore;
import index.IndexFragment;
import ui.hobby.HobbySearchFragment;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * A group row of the Discover header opens its page, which loads the group and the user's join state from the
 * backend stand-in, shows its name, tabs and home tab, opens its members, and a user whose only
 * child is not in the group joins it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyDetailTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        // Here the server address goes through AppStore keys rather than ApiConstants.
        // initServerInfo must run after both puts so the Application reads this test's server.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        // The user is set before IndexActivity is built, since the Discover header and the group
        // page both depend on a logged-in account with a token.
        MemberBean parent = new MemberBean();
        parent.setUserId("u1");
        parent.setAccessToken("token");
        UserManager.getInstance().setUser(parent);
    }

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    /**
     * waitFor gives up quietly after 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5
     * s. A call that never came is then left to awaitCall's own 1000 ms wait.
     */
    private RecordedCall call(String path) throws InterruptedException {
        GroupPage.waitFor(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    @Test
    public void aGroupOpenedFromARowShowsItsHomeTabAndJoinsWithTheOnlyChild() throws Exception {
        // All four replies are registered before IndexActivity is built, because its Home tab and
        // the group page request them as they load. Each list holds exactly one item, which the
        // counts of one below depend on.
        server.answer("/group/subject/getGroupSubjectList", "{\"list\": [{\"subjectId\": \"s1\", \"groupId\": \"g1\","
                + " \"subjectName\": \"握笔姿势\"}], \"cursor\": 1, \"hasMore\": false, \"total\": 1}");
        server.answer("/group/groupTask/getTodayTask", "{\"tasks\": [{\"taskId\": \"t1\", \"name\": \"练字一页\"}]}");
        // The account's only child, 小明, has joined no group: the Discover header of the Home tab recommends it.
        server.answer("/promise/child/getChildByUserIdAll", "[{\"childId\": \"c1\", \"name\": \"小明\", \"processStep\": {\"step\": 3}}]");
        server.answer("/group/app/getGroupRecommendByRand", "{\"list\": [{\"groupId\": \"g1\", \"groupName\": \"书法小组\"}], \"cursor\": 1}");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The casts reach the Home tab's search fragment, take its first page, the
        // DiscoverFragment, and find the recommended-groups list in that fragment's header.
        RecyclerView groups = ((DiscoverFragment) ((HobbySearchFragment) ((IndexFragment) index.fragment).homeFragment).fragments.get(0))
                .headerWidget.findViewById(R.id.list_view_recommend);
        // The wait covers both the row and the user's child list. The join step later needs that
        // one child, c1 from getChildByUserIdAll, to have been stored.
        GroupPage.waitFor(() -> groups.isShown() && groups.getChildCount() == 1 && UserManager.getInstance().getChildren().size() == 1);
        Screens.tap(groups.getChildAt(0));
        // The page is built from the intent the row tap recorded, so it gets the group the row
        // carried.
        HobbyDetailActivity activity = Robolectric.buildActivity(HobbyDetailActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        // The page asks for the join state with c1 because that is the account's only child.
        assertEquals("c1", call("/group/member/getGroupChildByUser").field("childId"));

        TextView name = activity.findViewById(R.id.tv_name);
        GroupPage.waitFor(() -> "书法小组".contentEquals(name.getText()));
        assertEquals("书法小组", name.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("主页", tabs.getTabAt(0).getText().toString());

        // The home tab lists the group's moments under its topic and its task of the day.
        HobbyDetailIndexFragment home = (HobbyDetailIndexFragment) activity.pagerAdapter.pages.get(0);
        // The tutorial widget's one row is subject s1 from getGroupSubjectList, and the task
        // widget's one row is t1 from getTodayTask.
        GroupPage.waitFor(() -> home.adapter != null && home.adapter.getDataCount() == 1);
        assertEquals(1, home.adapter.getDataCount());
        assertEquals(1, home.headerWidget.getTutorialWidget().adapter.getDataCount());
        assertEquals(1, home.headerWidget.getTaskWidget().adapter.getDataCount());
        Screens.draw(activity.findViewById(R.id.view_pager), "group");
        Screens.assertOnScreen(home.headerWidget.getTutorialWidget(), home.headerWidget.getTaskWidget());
        // the header: the group's cover beside its member count, over the blurred cover behind the name
        Screens.assertOnScreen(activity.coverView, name, activity.headerWidget.coverView, activity.findViewById(R.id.tv_number));
        // the moment's row, scrolled up into view: its avatar, its child's name and its words
        RecyclerView list = home.getView().findViewById(R.id.list);
        // Scrolling one list height brings the moment's row, at adapter position 1 after the
        // header at 0, into the laid-out area. The idle lets that layout pass run, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollBy(0, list.getHeight());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GroupNewsItemWidget row = (GroupNewsItemWidget) list.findViewHolderForAdapterPosition(1).itemView;
        Screens.draw(row, "group-moment");
        Screens.assertOnScreen(row.avatarView, row.nameView, row.contentView);
        assertEquals("小红", row.nameView.getText().toString());
        assertEquals("the avatar is a square", row.avatarView.getWidth(), row.avatarView.getHeight());

        TextView members = activity.findViewById(R.id.tv_number);
        assertEquals("12人", members.getText().toString());
        // The tap only records an intent for HobbyMemberListActivity, and the page itself stays
        // open for the join check.
        Screens.tap(members);
        assertEquals(HobbyMemberListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View join = activity.findViewById(R.id.btn_join);
        // The join button is waited for rather than asserted at once, since it may only show after
        // the page has loaded.
        GroupPage.waitFor(() -> join.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, join.getVisibility());
        Screens.tap(join);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(JoinHobbyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g1", ((HobbyBean) started.getParcelableExtra("hobby")).getGroupId());
        // The child extra must be c1, the only child stored during the wait above, so the join
        // form opens already set to that child.
        assertEquals("c1", ((ChildDetailBean) started.getParcelableExtra("child")).getChildId());
    }

    /** The owner's group page turned to 简介, the group's introduction given with the fields named. */
    private HobbyDetailIntroductionFragment openOwnersIntroduction(String descriptionFields) throws Exception {
        // descriptionFields is spliced in after descriptionContent inside the descriptions object,
        // so it must be one or more comma-separated JSON pairs with no leading or trailing comma.
        // The userId u1 matches the logged-in user.
        server.answer("/group/app/getGroup", "{\"groupId\": \"g1\", \"userId\": \"u1\", \"groupName\": \"书法小组\", \"descriptions\":"
                + " {\"descriptionTitle\": \"小组介绍\", \"descriptionContent\": \"每周六一起练字\", " + descriptionFields + "}}");
        HobbyDetailActivity page = GroupPage.openAsOwner();
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        // The wait needs four tabs with the third one named, because the tap and the pages.get(2)
        // lookup both assume the introduction is at index 2.
        GroupPage.waitFor(() -> tabs.getTabCount() == 4 && "简介".contentEquals(tabs.getTabAt(2).getText()));
        Screens.tap(tabs.getTabAt(2).view);
        HobbyDetailIntroductionFragment intro = (HobbyDetailIntroductionFragment) page.pagerAdapter.pages.get(2);
        // The fragment's view is created lazily once its tab is chosen, so the wait checks that
        // the view exists before reading contentLayout.
        GroupPage.waitFor(() -> intro.getView() != null && intro.contentLayout.isShown());
        return intro;
    }

    @Test
    public void theOwnersIntroductionTabShowsItAndItsEditButton() throws Exception {
        // Type 0 is what the assertion message below calls a written introduction. For the owner,
        // the tab shows the text, the title and the edit button.
        HobbyDetailIntroductionFragment intro = openOwnersIntroduction("\"descriptionType\": 0");
        HobbyDetailActivity page = (HobbyDetailActivity) intro.requireActivity();
        Screens.draw(intro.getView(), "group-introduction");
        Screens.assertOnScreen(intro.titleView, intro.descriptionView, intro.editButton);
        assertEquals("每周六一起练字", intro.descriptionView.getText().toString());
        assertEquals("编辑", intro.editButton.getText().toString());
        assertEquals("no 添加内容 beside a written introduction", View.GONE, intro.noContentLayout.getVisibility());
        Screens.tap(intro.editButton);
        assertEquals(HobbyIntroductionSetActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIntroductionOfAVoiceWithoutItsAudioShowsItsWordsAndOpensInTheEditor() throws Exception {
        // A voice-type introduction whose audios array is empty still shows its text and still
        // opens the editor.
        HobbyDetailIntroductionFragment intro = openOwnersIntroduction("\"descriptionType\": 3, \"audios\": []");
        HobbyDetailActivity page = (HobbyDetailActivity) intro.requireActivity();
        assertEquals("每周六一起练字", intro.descriptionView.getText().toString());
        Screens.tap(intro.editButton);
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(HobbyIntroductionSetActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the recorded intent, and its title input must hold the
        // descriptionTitle of the reply.
        HobbyIntroductionSetActivity editor = Robolectric.buildActivity(HobbyIntroductionSetActivity.class, edit).setup().get();
        assertEquals("小组介绍", ((TextView) editor.findViewById(R.id.input_title)).getText().toString());
        assertEquals("the voice can be chosen again", View.VISIBLE, editor.findViewById(R.id.layout_select_media).getVisibility());
    }
}
