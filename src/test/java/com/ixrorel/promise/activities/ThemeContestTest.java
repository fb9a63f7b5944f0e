/*
 * Opens a theme contest through its deep link and checks what the page builds from the backend's
 * answers: its pages and starting page, title, chat size and unread badge, joining, the prize
 * address form, today's tasks, the rules page's script bridge, and the empty view for an unknown
 * contest. setUp runs before each test. It clears the shadowed MMKV store and the user singleton,
 * installs a user with a token, starts a server on a free port and points ApiConstants at it.
 * server.answer sets the reply for one path; tests that set none rely on what the server returns
 * by default. openByLink is the shared way in, and chatCount feeds the badge test.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.fragments.GroupAwardFragment;
import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import deeplink.DeepLinkRouter;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.message.MessagesTabTest;
import user.UserManager;

/** A theme contest opened by its link: its pages, its chat group, joining with the one child, a prize's delivery address. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class ThemeContestTest {

    // Supplies anUnknownContestSaysWhy with an empty folder for a backend that has no data; JUnit
    // removes it after each test.
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder temp = new org.junit.rules.TemporaryFolder();

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the MMKV values and the UserManager singleton keeps one test's user and server
        // address from reaching the next.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        // Port 0 lets the server take a free port. Its scheme and host go into AppStore and are
        // read back into ApiConstants, so the app's requests reach it.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        // Fresco has to be initialized before any page with drawee views inflates.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Routes the contest link from a plain host activity and builds ThemeActivity from the intent
    // the router started, failing if none was started. The id act-1 is what later checks expect in
    // groupId.
    static ThemeActivity openByLink() throws Exception {
        // The contest link /a?cid=... is what the activity groups and the messages open.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse("promise://app/a?cid=act-1"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
    }

    @Test
    public void aRunningContestShowsItsPagesJoinsWithTheOneChildAndTakesAPrizesAddress() throws Exception {
        server.answer("/group/activity/getGroupReward", "{\"rank\": [{\"childId\": \"20002\", \"ranking\": 1,"
                + " \"rewardName\": \"绘本\", \"groupRankChildResponse\": {\"childId\": \"20002\", \"name\": \"小明\"}}],"
                + " \"myChild\": [{\"childId\": \"20001\", \"ranking\": 1,"
                + " \"rewardName\": \"字帖\", \"status\": 2, \"statusName\": \"填写地址\","
                + " \"groupRankChildResponse\": {\"childId\": \"20001\", \"name\": \"乐乐\"}}]}");
        // no reward post yet
        server.answer("/group/moment/getRewardMoment", "{\"list\": [], \"hasMore\": false, \"cursor\": 0}");
        server.answer("/group/activity/address", "null");
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("20001");
        // A single child, which the join checks below expect to be handed to the join page.
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        ThemeActivity theme = openByLink();
        // The page asks for its contest 200 ms after it starts.
        assertTrue(Screens.await(() -> !server.calls("/group/activity/getInfo").isEmpty()));
        RecordedCall info = server.calls("/group/activity/getInfo").get(0);
        assertEquals("act-1", info.field("groupId"));
        assertTrue("the pages are built", Screens.await(() -> theme.pagerAdapter != null));
        // A running contest: its main page and its rules, then the award list, which it opens on.
        assertEquals(3, theme.pagerAdapter.getCount());
        assertEquals(2, theme.viewPager.getCurrentItem());
        assertEquals("春日朗读赛", theme.titleView.getText().toString());
        assertEquals("群聊36人", theme.chatGroupText.getText().toString());
        assertEquals(View.GONE, theme.emptyContainer.getVisibility());
        // The group chat's unread count comes from the chat socket (type 10301), off the main thread.
        Thread socket = new Thread(() -> app.chat.ChatClient.getInstance().getDispatcher()
                .dispatch(10301, com.google.gson.JsonParser.parseString("{\"count\":5}")));
        socket.start();
        socket.join();
        assertTrue(Screens.await(() -> "5".equals(theme.chatNumText.getText().toString())));
        // No child of this account is in the contest yet: it offers to join.
        assertTrue(Screens.await(() -> theme.joinButton.getVisibility() == View.VISIBLE));

        Screens.tap(theme.joinButton);
        Intent join = shadowOf(theme).getNextStartedActivity();
        assertNotNull(join);
        assertEquals(JoinHobbyActivity.class.getName(), join.getComponent().getClassName());
        // The join page must receive type 1 and the one child, passed as a parcelable.
        assertEquals(1, join.getIntExtra("type", 0));
        assertEquals("20001", ((ChildDetailBean) join.getParcelableExtra("child")).getChildId());

        // The contest opens on its award page, where the own child's prize asks for an address.
        GroupAwardFragment award = (GroupAwardFragment) theme.fragments.get(2);
        RecyclerView prizes = award.headerWidget.getHobbyRankListWidget().findViewById(R.id.awarded_list_view);
        View[] address = new View[1];
        // Polls until row 0 is bound and its action button is shown. The button is stored in a
        // one-element array because a lambda cannot assign a local variable.
        Screens.await(() -> prizes.findViewHolderForAdapterPosition(0) != null
                && (address[0] = prizes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.awarded_action_bt)).isShown());
        Screens.draw(theme.viewPager, "theme-award");
        Screens.assertOnScreen(award.headerWidget.getAwardedListWidget().smallTitleTv,
                award.headerWidget.getHobbyRankListWidget().smallTitleTv, address[0], prizes.getChildAt(0).findViewById(R.id.activity_iv_avatar));
        assertEquals("获奖名单", award.headerWidget.getAwardedListWidget().smallTitleTv.getText().toString());
        assertEquals("宝贝排名", award.headerWidget.getHobbyRankListWidget().smallTitleTv.getText().toString());
        assertEquals("填写地址", ((TextView) address[0]).getText().toString());
        // 获奖名单's 查看全部 opens the whole ranking
        TextView all = award.headerWidget.getAwardedListWidget().checkAllTv;
        assertEquals("查看全部", all.getText().toString());
        Screens.tap(all);
        Intent board = shadowOf(theme).getNextStartedActivity();
        assertEquals(LeaderBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(1, board.getIntExtra("type", 0));
        // The address button opens award.popupDialog, whose content view is the form checked
        // below.
        Screens.tap(address[0]);

        View form = award.popupDialog.getContentView();
        Screens.draw(form, "prize-address");
        assertEquals("您的奖品为：字帖", ((TextView) form.findViewById(R.id.tv_rewarded_goods_name)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_name)).setText("王芳");
        ((EditText) form.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) form.findViewById(R.id.edit_address)).setText("北京市海淀区1号");
        // Committing sends the three fields together with groupId and childId to
        // /group/activity/address.
        Screens.tap(form.findViewById(R.id.btn_commit_info));
        assertTrue(Screens.await(() -> !server.calls("/group/activity/address").isEmpty()));
        RecordedCall sent = server.calls("/group/activity/address").get(0);
        assertEquals("act-1", sent.field("groupId"));
        assertEquals("20001", sent.field("childId"));
        assertEquals("王芳", sent.field("name"));
        assertEquals("13800000000", sent.field("mobile"));
        assertEquals("北京市海淀区1号", sent.field("address"));
        // The dialog field is reset to null when the form closes, so null means closed.
        assertTrue("the form closes", Screens.await(() -> award.popupDialog == null));
        // A second reward request, making the count 2, shows that the list reloaded after the
        // address was saved.
        assertTrue("the award list reloads", Screens.await(() -> server.calls("/group/activity/getGroupReward").size() == 2));
        // a finger's pull down the cover asks for it again
        assertEquals("act-1", MessagesTabTest.pullAsks(server, theme.coverView, "/group/activity/getGroupReward").field("groupId"));
    }

    @Test
    public void aRunningContestListsTodaysTasksToClockIn() throws Exception {
        server.answer("/group/groupTask/getTodayTask", "{\"tasks\": [{\"taskId\": \"t1\", \"name\": \"朗读一首诗\"}]}");
        ThemeActivity theme = openByLink();
        assertTrue(Screens.await(() -> theme.pagerAdapter != null));
        // The main tab only switches the pager; one second of looper time lets the scroll finish
        // before fragment 0 is read.
        Screens.tap(com.ixrorel.promise.BackendScreenTest.findByText(theme.getWindow().getDecorView(), "主页"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pager scrolls to the page
        app.fragments.ActivityMainFragment main = (app.fragments.ActivityMainFragment) theme.fragments.get(0);
        com.ixrorel.promise.widgets.TaskClockInWidget clockIn = main.headerWidget.getClockInWidget();
        assertTrue("today's task is listed", Screens.await(() -> clockIn.isShown()
                && clockIn.taskListView.findViewHolderForAdapterPosition(0) != null));
        // the list lies under the board: the page is scrolled down to it
        main.recyclerView.scrollBy(0, clockIn.getBottom() - main.recyclerView.getHeight());
        View task = com.ixrorel.promise.BackendScreenTest.findByText(clockIn.taskListView.getChildAt(0), "朗读一首诗");
        Screens.draw(theme.viewPager, "main-clock-in");
        Screens.assertOnScreen(task);
    }

    // Sends an unread count as chat message type 10301 from another thread and returns only after
    // that thread has ended.
    static void chatCount(int count) throws InterruptedException {
        Thread socket = new Thread(() -> app.chat.ChatClient.getInstance().getDispatcher()
                .dispatch(10301, com.google.gson.JsonParser.parseString("{\"count\":" + count + "}")));
        socket.start();
        socket.join();
    }

    @Test
    public void theChatBadgeComesBackForNewMessagesAfterAllWereRead() throws Exception {
        ThemeActivity theme = openByLink();
        // With no answers set, the server's default contest gives an unread count of 3.
        assertTrue(Screens.await(() -> theme.chatNumText.isShown() && "3".equals(theme.chatNumText.getText().toString())));
        // all read: the badge goes; then two new messages come in the group chat
        chatCount(0);
        // A count of 0 hides the badge instead of showing 0.
        assertTrue(Screens.await(() -> !theme.chatNumText.isShown()));
        chatCount(2);
        assertTrue("the badge shows the new count", Screens.await(() -> theme.chatNumText.isShown()
                && "2".equals(theme.chatNumText.getText().toString())));
        Screens.assertOnScreen(theme.chatNumText);
    }

    @Test
    public void aContestNotStartedHasOnlyItsRulesAndRefusesToJoin() throws Exception {
        // Status 0 with both module switches off leaves a single page, and the send-news widget is
        // GONE.
        server.answer("/group/activity/getInfo", "{\"groupId\":\"act-1\",\"groupName\":\"冬日\",\"status\":0,"
                + "\"moduleConfig\":{\"awardSwitch\":false,\"momentSwitch\":false}}");
        ThemeActivity theme = openByLink();
        assertTrue(Screens.await(() -> theme.pagerAdapter != null));
        assertEquals(1, theme.pagerAdapter.getCount());
        assertEquals(View.GONE, theme.sendNewsWidget.getVisibility());
        Screens.tap(theme.findViewById(R.id.btn_join));
        // Joining a contest that has not started shows a toast and starts no activity.
        assertEquals("活动尚未开始", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(theme).getNextStartedActivity());
    }

    @Test
    public void theRulesPagePostsOnlyToTheAppsServer() throws Exception {
        server.answer("/group/activity/getInfo", "{\"groupId\":\"act-1\",\"groupName\":\"冬日\",\"status\":0,"
                + "\"explainUrl\":\"https://pages.example/rules.html\",\"moduleConfig\":{\"awardSwitch\":false,\"momentSwitch\":false}}");
        server.answer("/web/echo", "{\"said\":\"hi\"}");
        // A second server on its own port, used only to see whether the bridge posts to it.
        BackendServer other = new BackendServer().start(0);
        ThemeActivity theme = openByLink();
        assertTrue(Screens.await(() -> theme.pagerAdapter != null));
        app.fragments.ActivityIntroFragment rules = (app.fragments.ActivityIntroFragment) theme.fragments.get(0);
        assertTrue(Screens.await(() -> rules.introFragment != null && rules.introFragment.webView != null));
        // Calls the bridge's native side directly, as the page's script would.
        com.github.lzyzsd.jsbridge.BridgeWebView.NativeSide bridge = rules.introFragment.webView.new NativeSide();
        // A url starting with "@" followed by the other server's host must not reach that server.
        // The relative url on the next line goes to the app's server with its parameters.
        bridge.callHandler("jsPostRequest", "{\"url\": \"@" + other.host() + "/web/echo\"}", "cb-1");
        bridge.callHandler("jsPostRequest", "{\"url\": \"/web/echo\", \"parameters\": {\"word\": \"hi\"}}", "cb-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", server.awaitCall("/web/echo", 5000).field("word"));
        org.robolectric.shadows.ShadowWebView web = shadowOf(rules.introFragment.webView);
        // The echo reply's "said" key must appear in script evaluated on the web view, so the
        // reply is handed back to the page.
        assertTrue("the answer goes back to the page", Screens.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("said")));
        Screens.draw(theme.viewPager, "theme-rules");
        assertTrue("nothing goes to another server", other.calls().isEmpty());
        other.stop();
    }

    @Test
    public void anUnknownContestSaysWhy() throws Exception {
        // A backend with no data for the contest answers 404 with its message.
        server.stop();
        // The new server answers from the empty folder and gets a new port, so the host is pointed
        // at it again; the scheme stays as set in setUp.
        server = new BackendServer(temp.newFolder()).start(0);
        ApiConstants.serverHost = server.host();
        ThemeActivity theme = openByLink();
        // The empty container must hold exactly one child, an EmptyContentWidget.
        assertTrue("the empty view", Screens.await(() -> theme.emptyContainer.getChildCount() == 1
                && theme.emptyContainer.getChildAt(0) instanceof com.ixrorel.promise.widgets.EmptyContentWidget));
    }
}
