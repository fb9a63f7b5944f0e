/*
 * Runs the growth record page against the local server without the shared base class. setUp starts
 * the server on a free port, stores its scheme and host in the app store, reinitialises the app's
 * server info and places a member in the user singleton. tearDown stops the server and clears the
 * stored values and the singleton, so the next test starts empty. openFromMe opens the Me tab,
 * taps an entry and returns the intent it starts, and seen waits for a pager page to show a text
 * before drawing it. The tests answer the diary request with canned JSON and check the diary, the
 * share card, the moments and album tabs, and a video record with no videos.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.album.PersonIndexFragment;
import app.fragment.center.DiaryListFragment;
import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import user.UserManager;

/** From the Me tab, the child's growth record: its diary, moments and album pages have room and show the child's data; the diary's achievement opens its share card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GrowthRecordTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the scheme and host are then read back from
        // the server.
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        member.setUserId("10001");
        // The member is set directly rather than through a sign-in request, with just a token and
        // a user id.
        UserManager.getInstance().setUser(member);
    }

    @After
    public void tearDown() {
        server.stop();
        // VALUES is the shadow's static store and instance is the singleton, so both are cleared
        // or the next test would see this one's data.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    /**
     * Depth-first search that returns the first shown TextView whose text contains the given text,
     * or null; views that are not shown are skipped, and a label with extra text around the target
     * still matches.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a leaf view runs no iterations and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the main screen's Me tab, once the child shows taps this entry, and gives what it starts. */
    public static Intent openFromMe(int entry) throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexFragment tabs = (IndexFragment) index.fragment;
        // The fifth bottom item, index 4, is the one tapped to reach Me.
        Screens.tap(tabs.bottomNavigation.items.get(4));
        PersonIndexFragment me = (PersonIndexFragment) tabs.mineFragment;
        // Screens.await polls until the child has loaded, failing with this message otherwise; the
        // entry is tapped only after that.
        assertTrue("the child shows", Screens.await(() -> me.currentChild != null));
        Screens.tap(me.getView().findViewById(entry));
        // getNextStartedActivity removes the start from the index activity's record, so a second
        // call would not return it.
        return shadowOf(index).getNextStartedActivity();
    }

    /** The page at this position, once the pager has turned to it and come to rest, shows this text on screen. */
    static void seen(NewDynamicActivity page, int position, String text, String name) throws Exception {
        // All three must hold together: the pager is on the position, that page's view has been
        // created, and the text is found inside it.
        assertTrue(text + " shows", Screens.await(() -> page.viewPager.getCurrentItem() == position
                && page.fragments.get(position).getView() != null && findByText(page.fragments.get(position).getView(), text) != null));
        // A further second of main-looper time lets the pager settle before the view is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View shown = findByText(page.fragments.get(position).getView(), text);
        Screens.draw(shown, name);
        Screens.draw(shown, name);
        Screens.assertOnScreen(shown);
    }

    @Test
    public void theDiaryTheMomentsAndTheAlbumOfTheChildShow() throws Exception {
        // The answer holds two diary entries with different business ids: a day record whose
        // inAmount of 12 is expected to show as 获得 12, and an achievement named 阅读之星.
        server.answer("/promise/diary/getList", "[{\"feedId\":\"f-1\",\"childId\":\"20001\",\"businessId\":30000,"
                + "\"content\":{\"dayTime\":1700000000000,\"inAmount\":12,\"outAmount\":3,\"icons\":[],\"userUploadCovers\":[]}},"
                + "{\"feedId\":\"f-2\",\"childId\":\"20001\",\"businessId\":30002,"
                + "\"content\":{\"name\":\"阅读之星\",\"desc\":\"连续阅读7天\",\"covers\":{\"o\":\"${base}/files/cup.png\"}}}]");
        // tv_edit_rate is the Me entry that leads to this growth record page.
        Intent opened = openFromMe(R.id.tv_edit_rate);
        NewDynamicActivity page = Robolectric.buildActivity(NewDynamicActivity.class, opened).setup().visible().get();

        // the diary: the child's days, with what was earned, and an achievement the child lit
        assertEquals("20001", server.awaitCall("/promise/diary/getList", 5000).field("childId"));
        seen(page, 0, "获得 12", "diary");
        View diary = page.fragments.get(0).getView();
        TextView selectDay = diary.findViewById(R.id.tv_select_day);
        assertEquals("选择日期", selectDay.getText().toString());
        // the achievement's row shows its picture beside its name
        View achievement = findByText(diary, "阅读之星");
        // findContainingItemView climbs from the name to its row, so the icon checked is the one
        // in that same row.
        Screens.assertOnScreen(achievement, ((DiaryListFragment) page.fragments.get(0)).recyclerView.findContainingItemView(achievement).findViewById(R.id.iv_icon));
        Screens.tap(selectDay);
        assertTrue("the date picker opens", ShadowDialog.getLatestDialog().isShowing());
        // The picker is dismissed so the achievement row can be tapped next.
        ShadowDialog.getLatestDialog().dismiss();

        // the achievement's row opens its share card, with the ways to share it below
        Screens.tap(findByText(diary, "阅读之星"));
        AchievementActivity card = Robolectric.buildActivity(AchievementActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().visible().get();
        // Five seconds of main-looper time are run through before the card is drawn.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Screens.draw(card.secondLayout, "share-card");
        assertEquals("阅读之星", card.achievementName2.getText().toString());
        Screens.assertOnScreen(card.achievementName2, card.childName, card.findViewById(R.id.iv_close_top),
                findByText(card.shareRecyclerView, "存至相册"), findByText(card.shareRecyclerView, "微信"));
        Screens.tap(card.findViewById(R.id.iv_close_top));
        assertTrue(card.isFinishing());

        // the moments, through their tab
        Screens.tap(findByText(page.magicIndicator, "动态"));
        assertEquals("20001", server.awaitCall("/promise/moment/getListByChildId", 5000).field("childId"));
        seen(page, 1, "第一天上学", "moments");

        // the album, through its tab: the child's pictures by month
        Screens.tap(findByText(page.magicIndicator, "相册"));
        assertEquals("20001", server.awaitCall("/promise/moment/getChildAlbum", 5000).field("childId"));
        seen(page, 2, "2023年11月", "album");
    }
    @Test
    public void aVideoRecordWithNoVideoStillShowsItsName() throws Exception {
        // The record's media holds an empty videos list, yet its name must still show in the
        // diary.
        server.answer("/promise/diary/getList", "[{\"feedId\":\"f-3\",\"childId\":\"20001\",\"businessId\":30003,"
                + "\"content\":{\"name\":\"跳绳打卡\",\"desc\":\"连续跳绳7天\",\"time\":1700000000000,\"media\":{\"videos\":[]}}}]");
        NewDynamicActivity page = Robolectric.buildActivity(NewDynamicActivity.class, openFromMe(R.id.tv_edit_rate)).setup().visible().get();
        assertEquals("20001", server.awaitCall("/promise/diary/getList", 5000).field("childId"));
        seen(page, 0, "跳绳打卡", "diary-video");
    }
}
