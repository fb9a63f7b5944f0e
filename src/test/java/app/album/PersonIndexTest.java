/*
 * Robolectric UI tests that open the main screen's fifth bottom tab against a local BackendServer.
 * They check the counts, the child cards, the family unread dot and which activity each tap
 * starts. Each test gets a fresh server whose scheme and host are stored in AppStore before
 * initServerInfo reads them. Each test also gets a signed-in member with a token, a display name
 * and an avatar URL on that server. tearDown stops the server and empties the MMKV shadow and the
 * UserManager singleton, so nothing carries into the next test. Where a test needs other data, it
 * calls answer on an endpoint before the screen asks for it.
 */
package app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.MyDynamicActivity;
import com.ixrorel.promise.ui.editChild.ManageChildActivity;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import app.store.AppStore;
import app.store.ShadowMMKV;
import com.ixrorel.promise.Application;
import index.IndexFragment;
import org.robolectric.RuntimeEnvironment;
import standin.backend.BackendServer;
import ui.message.MessagesTabTest;
import user.UserManager;

/** The Me tab (tab 5 of the main screen): profile, counts, the children's card, shortcuts; the children managed from its 管理. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonIndexTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the server take any free port, so the scheme and host are read back from
        // it instead of being fixed.
        server = new BackendServer().start(0);
        // The app builds request URLs from these stored values, so they must be written before
        // initServerInfo runs, or requests would miss the local server.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        // The name view is later checked against this member's display name, and the avatar URL
        // points at the local server so the image request stays local too.
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        member.setDisplayName("乐乐妈妈");
        CoverBean avatar = new CoverBean();
        avatar.middle = server.baseUrl() + "/files/images/avatar_parent.png";
        member.setAvatar(avatar);
        UserManager.getInstance().setUser(member);
    }

    @After
    public void tearDown() {
        server.stop();
        // ShadowMMKV keeps stored values in a static map, so the stored server address and user
        // would otherwise leak into the next test.
        ShadowMMKV.VALUES.clear();
        // Clearing the singleton makes the next test's getInstance build a fresh UserManager
        // instead of reusing this member.
        UserManager.instance = null;
    }

    /**
     * Taps the fifth bottom item (index 4), then drains the main looper so the tab switch and its
     * fragment's setup run before the fragment is read. It returns whatever mineFragment holds at
     * that point, cast to PersonIndexFragment.
     */
    static PersonIndexFragment openMeTab(IndexActivity index) {
        IndexFragment fragment = (IndexFragment) index.fragment;
        Screens.tap(fragment.bottomNavigation.items.get(4));
        shadowOf(Looper.getMainLooper()).idle();
        return (PersonIndexFragment) fragment.mineFragment;
    }

    @Test
    public void theMeTabShowsTheCountsTheChildrenAndOpensMyMoments() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PersonIndexFragment me = openMeTab(index);
        assertNotNull(me);
        assertEquals("乐乐妈妈", me.nameView.getText().toString());
        // awaitCall waits up to 5000 ms for the request; if it never arrives it returns null and
        // the assertNotNull fails.
        assertNotNull(server.awaitCall("/cms/app/getCmsInfo", 5000));
        // Only this count is awaited; the next three are read at once, so they must already be set
        // by the time this one shows.
        assertTrue("the counts show", Screens.await(() -> "12".equals(me.dynamicNumberView.getText().toString())));
        assertEquals("3", me.followNumberView.getText().toString());
        assertEquals("25", me.collectionNumberView.getText().toString());
        assertEquals("140", me.historyNumberView.getText().toString());

        // The children come from the main screen's child list; two children show as two cards.
        assertTrue("the children show", Screens.await(() -> me.childAdapter.getDataCount() == 2));
        // With two children the list is visible and the empty card is gone, and the first child
        // (id 20001) becomes the current child.
        assertEquals(View.VISIBLE, me.childListView.getVisibility());
        assertEquals(View.GONE, me.emptyChildCard.getVisibility());
        assertEquals("20001", me.currentChild.getChildId());
        // The first child has unread family messages: its dot shows.
        assertNotNull(server.awaitCall("/message/v2/message/getNoReadByBusinessId", 5000));
        // Awaited, because the dot changes only after the unread reply has been handled.
        assertTrue(Screens.await(() -> me.familyRedDot.getVisibility() == View.VISIBLE));
        Screens.draw(me.childListView, "me");
        // each child's pill lies side by side with its name, the dot beside the family entry
        Screens.assertOnScreen(me.childListView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name),
                me.childListView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name), me.familyRedDot,
                me.avatarView, me.avatarBgView, me.getView().findViewById(R.id.ivb_scan_white), me.getView().findViewById(R.id.ivb_new_setting_white));

        // getNextStartedActivity returns the intent the shadow recorded for the tap, or null if
        // nothing was started.
        Screens.tap(me.dynamicNumberView);
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MyDynamicActivity.class.getName(), opened.getComponent().getClassName());
        // a finger's pull down the page asks for the counts again
        assertNotNull(MessagesTabTest.pullAsks(server, (View) me.emptyChildCard.getParent(), "/cms/app/getCmsInfo"));
    }

    @Test
    public void aPullAfterEveryMessageIsReadHidesTheFamilyDot() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PersonIndexFragment me = openMeTab(index);
        assertTrue("the children show", Screens.await(() -> me.childAdapter.getDataCount() == 2));
        assertTrue("unread family messages: the dot shows", Screens.await(() -> me.familyRedDot.getVisibility() == View.VISIBLE));
        // every message has been read meanwhile: the server's unread list is empty
        server.answer("/message/v2/message/getNoReadByBusinessId", "[]");
        // The empty card's parent is the view being pulled; pullAsks must return the recorded
        // request for the unread path, or the assertion fails.
        assertNotNull(MessagesTabTest.pullAsks(server, (View) me.emptyChildCard.getParent(), "/message/v2/message/getNoReadByBusinessId"));
        // Once nothing is unread the dot is INVISIBLE, not GONE, so this exact value is what is
        // checked.
        assertTrue("the dot goes", Screens.await(() -> me.familyRedDot.getVisibility() == View.INVISIBLE));
    }

    @Test
    public void manageOnTheChildrenCardOpensTheChildrenList() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PersonIndexFragment me = openMeTab(index);
        assertTrue("the children show", Screens.await(() -> me.childAdapter.getDataCount() == 2));
        // The manage button is looked up through the activity, since the tab's views sit in the
        // activity's view tree.
        View manage = index.findViewById(R.id.btn_manager_child);
        Screens.draw(manage, "me-manage");
        Screens.tap(manage);
        assertEquals(ManageChildActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noChildShowsTheEmptyCardAndASixthChildIsRefused() throws Exception {
        // Set before the activity is built, so the very first children request already gets the
        // empty list.
        server.answer("/promise/child/getChildByUserIdAll", "[]");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PersonIndexFragment me = openMeTab(index);
        assertTrue("no child: the empty card", Screens.await(() -> me.emptyChildCard.getVisibility() == View.VISIBLE));
        Screens.tap(me.createChildButton);
        assertEquals(CreateChildFileActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // five children listed on the card: its 添加 is refused
        StringBuilder five = new StringBuilder();
        // Builds a JSON array of five children, c0 to c4, each at processStep step 4. For example,
        // i = 0 appends "[{...c0...}", i = 1 appends ",{...c1...}", and the closing bracket is
        // added when the answer is set.
        for (int i = 0; i < 5; i++) {
            five.append(i == 0 ? "[" : ",").append("{\"childId\": \"c").append(i).append("\", \"name\": \"宝贝").append(i)
                    .append("\", \"processStep\": {\"step\": 4}}");
        }
        server.answer("/promise/child/getChildByUserIdAll", five + "]");
        // A second IndexActivity is built so the main screen loads the five-child answer from
        // scratch.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PersonIndexFragment full = openMeTab(again);
        // childAdapter can still be null just after the tab opens, so it is checked before its
        // count is read.
        assertTrue("five children", Screens.await(() -> full.childAdapter != null && full.childAdapter.getDataCount() == 5));
        Screens.tap(again.findViewById(R.id.btn_add_child));
        // The add tap must only show the limit toast; a null next intent proves no create screen
        // was started.
        assertEquals("创建孩子不能超过5个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
