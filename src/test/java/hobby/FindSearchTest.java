/*
 * setUp reaches the search page the way a user would: it builds IndexActivity, takes its Home
 * fragment, checks that fragment's pager is on screen, taps the search button, and builds
 * FindSearchActivity from the intent that tap started. The backend's scheme and host reach the app
 * through AppStore and initServerInfo, and a member is signed in. The long test types a keyword,
 * checks the tips request and list, answers the search with one entry per section, presses Enter,
 * and checks the combined page's layout, taps and pull; it then opens the group tab and the
 * children tab. The short test checks that Enter on an empty box only shows a prompt and sends no
 * group search.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.task.TaskPageTest;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.hobby.search.FindSearchActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;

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

import java.time.Duration;

import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.hobby.HobbySearchFragment;
import ui.message.MessagesTabTest;
import user.UserManager;

/**
 * The Home tab's search button (on screen, above the tab's pages) opens the search page; typing there asks for tips, and Enter sends the keyword to the result tabs,
 * whose group tab searches the groups; an empty box with no hot key only asks for a keyword.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindSearchTest {

    private BackendServer server;
    private FindSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The store is cleared before the test here, so values left by another test cannot leak
        // in.
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The casts need the index fragment to be an IndexFragment and its home fragment a
        // HobbySearchFragment; anything else fails setUp with a ClassCastException.
        HobbySearchFragment home = (HobbySearchFragment) ((IndexFragment) index.fragment).homeFragment;
        // Idling lets the Home fragment lay out its views before they are checked and tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.assertOnScreen(home.viewPager);
        Screens.tap(home.getView().findViewById(R.id.btn_search));
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(FindSearchActivity.class.getName(), open.getComponent().getClassName());
        activity = Robolectric.buildActivity(FindSearchActivity.class, open).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Nulling the singleton makes the next getInstance start without this member.
        UserManager.instance = null;
    }

    /**
     * Waits until at least one call to the path is recorded, then takes it through awaitCall with
     * a 1 s limit.
     */
    private RecordedCall call(String path) throws InterruptedException {
        Screens.await(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    /**
     * Both a down and an up event are sent, as a real key press gives, so a listener acting on
     * either one sees Enter.
     */
    private void pressEnter(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typingShowsTipsAndEnterSearchesTheGroups() throws Exception {
        EditText input = activity.findViewById(R.id.edit_input);
        input.setText("书法");
        // Setting the text alone asks for tips with that keyword; no Enter is needed.
        assertEquals("书法", call("/group/app/searchTips").field("keyword"));
        RecyclerView tips = activity.findViewById(R.id.list_tags);
        Screens.await(() -> tips.getAdapter().getItemCount() == 2);
        assertEquals(2, tips.getAdapter().getItemCount());
        Screens.assertOnScreen(input, tips);
        Screens.draw(tips, "search-tips");

        // One activity, one author, one group and one video, so each section of the combined page
        // has a row.
        server.answer("/group/app/searchList", "{\"groupActivityResponses\": [{\"type\": 1}], \"userResponses\": [{\"authorInfo\": {\"nickname\": \"王老师\"}}],"
                + " \"groupResponseList\": [{\"groupId\": \"g1\", \"groupName\": \"硬笔书法\"}],"
                + " \"cmsContentVideoResponses\": [{\"contentId\": \"v1\", \"content\": {\"title\": \"书法入门\"}}]}");
        pressEnter(input);
        assertEquals("书法", call("/group/app/searchList").field("keyword"));
        // The tips list becomes INVISIBLE, not GONE, after the search.
        assertEquals(View.INVISIBLE, tips.getVisibility());

        // 综合 shows the groups found under their title, with 查看更多 below them
        View pages = activity.findViewById(R.id.view_pager), groupsFound = activity.findViewById(R.id.widget_hobby);
        Screens.await(() -> groupsFound.isShown() && BackendScreenTest.findByText(groupsFound, "硬笔书法") != null);
        Screens.draw(pages, "search-complex");
        Screens.assertOnScreen(activity.findViewById(R.id.widget_active).findViewById(R.id.iv_cover),
                activity.findViewById(R.id.widget_author).findViewById(R.id.iv_avatar));
        // The answer has no task entry, so the task section is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.widget_task).getVisibility());
        // each list is as tall as its rows: 兴趣组's title follows 作者's last row, with no empty band between
        ViewGroup authors = activity.findViewById(R.id.widget_author).findViewById(R.id.recycler_apply);
        View lastAuthor = authors.getChildAt(authors.getChildCount() - 1);
        int[] row = new int[2], title = new int[2];
        lastAuthor.getLocationInWindow(row);
        groupsFound.findViewById(R.id.tv_title1).getLocationInWindow(title);
        // The gap is the title's top less the row's top and height; for example, a row at y 500
        // that is 120 px tall and a title at 630 leave 10 px, which passes, while any gap of 20 px
        // or more fails.
        assertTrue("兴趣组 starts " + (title[1] - row[1] - lastAuthor.getHeight()) + " px below 作者's last row", title[1] - row[1] - lastAuthor.getHeight() < 20);
        // 活动, 作者 and 视频 offer no 查看更多, and a tap on their title turns to no tab
        for (int section : new int[]{R.id.widget_active, R.id.widget_author, R.id.widget_video}) {
            assertEquals(View.GONE, activity.findViewById(section).findViewById(R.id.tv_more).getVisibility());
            Screens.tap(activity.findViewById(section).findViewById(R.id.tv_title1));
            // Page index 0 is still current after each title tap.
            assertEquals(0, ((androidx.viewpager2.widget.ViewPager2) pages).getCurrentItem());
        }
        // a tap on a video found opens it
        Screens.tap(BackendScreenTest.findByText(activity.findViewById(R.id.widget_video), "书法入门"));
        assertEquals(UniversityDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a finger's pull down the page searches again
        assertEquals("书法", MessagesTabTest.pullAsks(server, pages, "/group/app/searchList").field("keyword"));
        Screens.await(() -> groupsFound.isShown() && BackendScreenTest.findByText(groupsFound, "硬笔书法") != null);
        // The swipe brings the group section, which sits below the other sections, into view for
        // the draw and checks.
        TaskPageTest.swipeUp(pages);
        Screens.draw(pages, "search-complex-groups");
        Screens.assertOnScreen(BackendScreenTest.findByText(groupsFound, "兴趣组"), BackendScreenTest.findByText(groupsFound, "硬笔书法"), groupsFound.findViewById(R.id.iv_cover));
        Screens.tap(groupsFound.findViewById(R.id.tv_more));
        assertEquals("查看更多 turns to the 兴趣组 tab", 1, ((androidx.viewpager2.widget.ViewPager2) pages).getCurrentItem());

        // The group tab got the keyword too and searches once it is shown.
        Screens.tap(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).view);
        RecordedCall groups = call("/group/app/searchGroupList");
        assertNotNull(groups);
        assertEquals("书法", groups.field("keyword"));
        Screens.await(() -> BackendScreenTest.findByText(pages, "书法小组") != null);
        View found = BackendScreenTest.findByText(pages, "书法小组");
        // The name's parent's parent is the row holding the cover.
        Screens.assertOnScreen(found, ((View) found.getParent().getParent()).findViewById(R.id.iv_cover));
        Screens.draw(pages, "search-groups");
        assertEquals("书法", MessagesTabTest.pullAsks(server, pages, "/group/app/searchGroupList").field("keyword"));

        // 宝贝: a child found shows its avatar beside its name and grade
        server.answer("/promise/child/searchChildList", "{\"list\": [{\"childId\": \"c9\", \"name\": \"小明\", \"grade\": 4, \"avatars\": {\"url\": \"\"}}], \"cursor\": 1}");
        // Tab 4 is 宝贝, which searches children with the answer above.
        Screens.tap(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).view);
        Screens.await(() -> BackendScreenTest.findByText(pages, "小明") != null);
        View child = (View) BackendScreenTest.findByText(pages, "小明").getParent().getParent();
        Screens.assertOnScreen(child.findViewById(R.id.iv_avatar), child.findViewById(R.id.tv_grade));
        Screens.draw(pages, "search-children");
    }

    @Test
    public void enterOnAnEmptyBoxAsksForAKeyword() throws Exception {
        pressEnter(activity.findViewById(R.id.edit_input));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty box with no hot key gives only this prompt.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time pass before the search history is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.assertOnScreen(activity.findViewById(R.id.widget_search_history));
        Screens.draw(activity.findViewById(R.id.edit_input), "search");
        // No group search is sent for an empty keyword.
        assertEquals(0, server.calls("/group/app/searchGroupList").size());
    }
}
