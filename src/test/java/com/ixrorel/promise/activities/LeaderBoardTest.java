/*
 * Robolectric tests follow a contest's ranking from the board widget on the contest main page to
 * the full board screen. A local BackendServer answers the screens' requests by path, and a new
 * one is started for each test. setUp also resets the MMKV shadow and the user singleton, signs in
 * a member, and points ApiConstants at that server. Each test reaches the widget through
 * openContestsMainPage and leaderBoard, which wait until the board shows its first place and the
 * child's own row. The tests then check the rank request, the row order, the intents opened by the
 * points view and by rows, and the empty-board message.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.RankBean;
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


import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** The contest ranking: the child's own rank heads the list, its points open from there, a row opens that child. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
public class LeaderBoardTest {

    // Replaced in every setUp and stopped in tearDown, so no answers or recorded calls carry over
    // from one test to the next.
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Both resets must come before setUser: getInstance then builds a fresh manager instead of
        // reusing one that still holds another test's user or stored values.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        // The scheme and host are written to AppStore and then read back into ApiConstants, so the
        // store and the request constants agree on this test's server.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        // Fresco has to be initialised before any screen that inflates image views is built.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOwnRankHeadsTheBoardAndOpensItsPoints() throws Exception {
        // The contest's main page shows its board for the child in the contest; 查看全部 opens the whole board.
        ThemeActivity theme = openContestsMainPage();
        com.ixrorel.promise.widgets.LeaderBoardWidget widget = leaderBoard(theme);
        Screens.draw(widget, "main-leaderboard");
        // Each view passed here must be laid out within the drawn screen, including the first row
        // of joinedList and the theme's childrenButton.
        Screens.assertOnScreen(widget.firstHeadImage, widget.firstNameText, widget.thirdNameText, widget.joinedList.getChildAt(0), theme.childrenButton);
        Screens.tap(widget.findViewById(R.id.check_all_leader_board_tv));
        // The shadow only records the started intent and does not open the screen, so the test
        // builds LeaderBoardActivity from that intent itself.
        Intent intent = shadowOf(theme).getNextStartedActivity();
        assertEquals(LeaderBoardActivity.class.getName(), intent.getComponent().getClassName());
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, intent).setup().get();
        assertTrue(Screens.await(() -> !server.calls("/group/activity/getGroupRankList").isEmpty()));
        RecordedCall call = server.calls("/group/activity/getGroupRankList").get(0);
        // act-1 comes from the contest opened by its link, 20001 is the child in the
        // getGroupChildByUser answer, and cursor 0 asks for the first page.
        assertEquals("act-1", call.field("groupId"));
        assertEquals("20001", call.field("childId"));
        assertEquals("0", call.field("cursor"));
        // No answer is set for getGroupRankList in this test, so these three rows are the server's
        // own reply for that path; the own row must sort to position 0.
        assertTrue(Screens.await(() -> board.rankAdapter.getDataCount() == 3));
        RankBean own = board.rankAdapter.getItem(0);
        assertTrue("the child's own row", own.isMy());
        assertFalse(board.rankAdapter.getItem(1).isMy());
        // A hidden msgLayout means neither an empty message nor a loading view covers the filled
        // list.
        assertEquals(View.GONE, board.msgLayout.getVisibility());

        RecyclerView list = board.recyclerView;
        // The list must lay out more than one row before it is drawn and before a row's view
        // holder is looked up.
        assertTrue(Screens.await(() -> list.getChildCount() > 1));
        Screens.draw(list, "leaderboard");
        Screens.tap(board.integralDetailView);
        Intent points = shadowOf(board).getNextStartedActivity();
        assertEquals(ActivityScoreDetailActivity.class.getName(), points.getComponent().getClassName());
        // 320 is the score that openContestsMainPage's answer gives 乐乐, the child's own entry.
        assertEquals(320, ((RankBean) points.getParcelableExtra("rankBean")).getScore());

        View avatar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_avatar);
        // The avatar must be at least 40 pixels tall so the tap lands on the avatar itself.
        assertTrue("the avatar has room", avatar.getHeight() >= 40);
        Screens.tap(avatar);
        Intent child = shadowOf(board).getNextStartedActivity();
        assertNotNull("a row opens that child's page", child);
        assertEquals(ChildDynamicActivity.class.getName(), child.getComponent().getClassName());
    }

    @Test
    public void theOnlyRankedChildOpensFromTheTopOfTheBoard() throws Exception {
        // The board ranks one child, 小宇: tapping its first place opens 小宇's page.
        ThemeActivity theme = openContestsMainPage();
        com.ixrorel.promise.widgets.LeaderBoardWidget widget = leaderBoard(theme);
        Screens.draw(widget, "main-leaderboard-first");
        // 小宇 is the only entry in groupRankResponseList, so the first-place name is the one to
        // tap; the bean it opens must carry 20005.
        Screens.tap(widget.firstNameText);
        Intent child = shadowOf(theme).getNextStartedActivity();
        assertNotNull("the first place opens its child", child);
        assertEquals(ChildDynamicActivity.class.getName(), child.getComponent().getClassName());
        assertEquals("20005", ((com.ixrorel.promise.library.bean.ChildDetailBean) child.getParcelableExtra("bean")).getChildId());
    }

    @Test
    public void anEmptyBoardSaysSoInsteadOfLoading() throws Exception {
        // The answer has to be set before the page opens, because the full board's first request
        // is made as soon as the board screen is set up.
        server.answer("/group/activity/getGroupRankList", "{\"list\": [], \"cursor\": 0, \"hasMore\": false}");
        ThemeActivity theme = openContestsMainPage();
        com.ixrorel.promise.widgets.LeaderBoardWidget widget = leaderBoard(theme);
        Screens.draw(widget, "main-leaderboard-empty");
        Screens.tap(widget.findViewById(R.id.check_all_leader_board_tv));
        LeaderBoardActivity board = Robolectric.buildActivity(LeaderBoardActivity.class, shadowOf(theme).getNextStartedActivity()).setup().get();

        // the board has no rows yet: it says so, and no spinner is left turning
        assertTrue(Screens.await(() -> com.ixrorel.promise.BackendScreenTest.findByText(board.msgLayout, "暂无数据") != null));
        Screens.assertOnScreen(com.ixrorel.promise.BackendScreenTest.findByText(board.msgLayout, "暂无数据"));
        // The message must be msgLayout's only child, so no loading view is left alongside it.
        assertEquals(1, board.msgLayout.getChildCount());
    }

    /** The child 乐乐 is in the contest, ranked 7th; 小宇 heads it. The contest opens by its link on 主页. */
    private ThemeActivity openContestsMainPage() throws Exception {
        // The signed-in user has one child, 20001 乐乐, and that child is a member of the contest.
        server.answer("/group/member/getGroupChildByUser", "[{\"childId\": \"20001\", \"name\": \"乐乐\", \"memberStatus\": 2}]");
        // First place is 小宇 with 980 points. The child's own entry is 乐乐, ranked 7 with 320, and
        // that entry fills the widget's joinedList.
        server.answer("/group/activity/getGroupInfoRankList", "{\"type\": 0, \"groupRankResponseList\": [{\"ranking\": 1, \"score\": 980,"
                + " \"groupRankChildResponse\": {\"childId\": \"20005\", \"name\": \"小宇\"}}], \"groupUserRankResponseList\": [{\"ranking\": 7,"
                + " \"score\": 320, \"groupRankChildResponse\": {\"childId\": \"20001\", \"name\": \"乐乐\"}}]}");
        ThemeActivity theme = ThemeContestTest.openByLink();
        // The main-page tab can only be tapped once the pager has an adapter.
        assertTrue(Screens.await(() -> theme.pagerAdapter != null));
        Screens.tap(com.ixrorel.promise.BackendScreenTest.findByText(theme.getWindow().getDecorView(), "主页"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pager scrolls to the page
        return theme;
    }

    /** The main page's board, once it shows 小宇 first and the child's own row. */
    private static com.ixrorel.promise.widgets.LeaderBoardWidget leaderBoard(ThemeActivity theme) throws Exception {
        // The board lives in the header of the first fragment, which is cast to
        // ActivityMainFragment.
        com.ixrorel.promise.widgets.LeaderBoardWidget widget = ((app.fragments.ActivityMainFragment) theme.fragments.get(0)).headerWidget.getLeaderBoardWidget();
        // Both conditions are needed: the first-place name is 小宇, and joinedList has laid out
        // exactly the child's own row.
        assertTrue(Screens.await(() -> "小宇".equals(widget.firstNameText.getText().toString()) && widget.joinedList.getChildCount() == 1));
        return widget;
    }
}
