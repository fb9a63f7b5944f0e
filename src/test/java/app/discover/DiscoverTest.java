/*
 * Opens IndexActivity against a local BackendServer and takes the DiscoverFragment as the first
 * page of the home HobbySearchFragment. The server's scheme and host are first written into
 * AppStore, and initServerInfo is called after that. openDiscover waits for the recommend-list
 * request and for at least two feed items on screen. The tests tap a row's praise view and check
 * the dig or unDig request fields along with the item's like state and count. Others scroll to the
 * end to load the page after the cursor, or recreate the activity and compare how many dispatcher
 * listeners are registered for type 300100500. tearDown stops the server and clears MMKV and
 * UserManager so the next test starts with no stored values or user.
 */
package app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.beans.hobby.FindGroupNewsBean;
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


import app.chat.ChatClient;
import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.hobby.HobbySearchFragment;
import ui.message.MessagesTabTest;
import user.UserManager;

/** The Discover feed of tab 1: recommended moments from the stand-in, liked and unliked from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        // initServerInfo runs only after both values are stored, so the app's requests in these
        // tests go to the local server.
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    DiscoverFragment openDiscover() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        HobbySearchFragment home = (HobbySearchFragment) ((IndexFragment) index.fragment).homeFragment;
        DiscoverFragment discover = (DiscoverFragment) home.fragments.get(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A height above zero shows the page was laid out below the tab strip; the later on-screen
        // checks depend on it.
        assertTrue("the tab's page has room below its tab strip", discover.getView().getHeight() > 0);
        // Tests that register no answer for this path rely on the server's own reply for it, which
        // the first test reads as "乐乐", m-1 and author 10002.
        assertNotNull(server.awaitCall("/group/moment/getMomentRecommendListOrderByGrade", 5000));
        assertTrue("the moments are listed", Screens.await(() -> discover.feedAdapter.getDataCount() >= 2));
        Screens.assertOnScreen(discover.recyclerView);
        return discover;
    }

    static FindGroupNewsBean news(DiscoverFragment discover, int index) {
        return (FindGroupNewsBean) discover.feedAdapter.getItem(index).getData();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which
     * assertNotNull turns into a clear failure before the tap.
     */
    static void praise(DiscoverFragment discover, int index) {
        // Adapter position 0 holds the header, so row i sits at position i + 1.
        RecyclerView.ViewHolder row = discover.recyclerView.findViewHolderForAdapterPosition(index + 1);
        assertNotNull(row);
        Screens.tap(row.itemView.findViewById(R.id.tv_praise));
    }

    @Test
    public void aMomentOfTheFeedIsLiked() throws Exception {
        DiscoverFragment discover = openDiscover();
        // the first moment's card: its child's avatar and name under its words
        app.feed.NewsViewHolder row = (app.feed.NewsViewHolder) discover.recyclerView.findViewHolderForAdapterPosition(1);
        assertTrue(Screens.await(() -> "乐乐".contentEquals(row.nameView.getText())));
        Screens.draw(discover.getView(), "discover");
        Screens.assertOnScreen(row.avatarView, row.nameView, row.contentView);
        // the recommended group's card below them, scrolled up into view: its banner and member count
        discover.recyclerView.scrollBy(0, 600);
        shadowOf(Looper.getMainLooper()).idle();
        app.feed.HobbyViewHolder group = (app.feed.HobbyViewHolder) discover.recyclerView.findViewHolderForAdapterPosition(3);
        Screens.draw(discover.getView(), "discover-group");
        Screens.assertOnScreen(group.banner, group.tvNumber, group.itemView.findViewById(R.id.btn_see));
        assertEquals("12名成员", group.tvNumber.getText().toString());
        assertFalse(news(discover, 0).isHasDig());
        praise(discover, 0);
        // The like request names the moment m-1, its business id and its author 10002 as toUserId.
        RecordedCall dig = server.awaitCall("/interaction/dig/dig", 5000);
        assertEquals("m-1", dig.field("contentId"));
        assertEquals("70005", dig.field("businessId"));
        assertEquals("10002", dig.field("toUserId"));
        // The item turns liked only after the server's reply is handled, so the state is polled
        // rather than read at once.
        assertTrue(Screens.await(() -> news(discover, 0).isHasDig()));
        assertEquals(5, news(discover, 0).getDigCount());
    }

    @Test
    public void aLikedMomentIsUnlikedAndItsCountNeverGoesBelowZero() throws Exception {
        // This reply replaces the default: m-1 is already liked with digCount 0, so the tap must
        // send unDig, and the count must stay at 0 instead of dropping to -1.
        server.answer("/group/moment/getMomentRecommendListOrderByGrade", "{\"list\":[{\"contentId\":\"m-1\",\"businessId\":1,"
                + "\"content\":{\"momentId\":\"m-1\",\"userId\":\"10002\",\"groupId\":\"g-1\",\"digCount\":0,\"hasDig\":true}},"
                + "{\"contentId\":\"m-2\",\"businessId\":1,\"content\":{\"momentId\":\"m-2\",\"userId\":\"10003\",\"digCount\":3,\"hasDig\":true}}],"
                + "\"cursor\":2,\"hasMore\":false}");
        DiscoverFragment discover = openDiscover();
        praise(discover, 0);
        assertEquals("m-1", server.awaitCall("/interaction/dig/unDig", 5000).field("contentId"));
        assertTrue(Screens.await(() -> !news(discover, 0).isHasDig()));
        assertEquals(0, news(discover, 0).getDigCount());
        // calls lists every recorded request for a path; an empty list here means the tap sent
        // only unDig.
        assertTrue("no like was sent", server.calls("/interaction/dig/dig").isEmpty());
        // a finger's pull down the feed asks for the moments again, from the start
        assertEquals("0", MessagesTabTest.pullAsks(server, discover.recyclerView, "/group/moment/getMomentRecommendListOrderByGrade").field("cursor"));
    }
    @Test
    public void theNextPageOfMomentsShowsBelowTheFirst() throws Exception {
        String path = "/group/moment/getMomentRecommendListOrderByGrade";
        // a first page longer than the screen, so its end is out of sight until scrolled to
        StringBuilder page = new StringBuilder("{\"list\":[");
        // Ten moments, m-1 to m-10, with cursor 10 and hasMore true, so reaching the end of the
        // list must ask for more.
        for (int i = 1; i <= 10; i++) {
            page.append(i > 1 ? "," : "").append("{\"contentId\":\"m-").append(i).append("\",\"businessId\":1,\"content\":{\"momentId\":\"m-")
                    .append(i).append("\",\"userId\":\"10002\",\"content\":\"打卡第").append(i).append("天\"}}");
        }
        server.answer(path, page.append("],\"cursor\":10,\"hasMore\":true}").toString());
        DiscoverFragment discover = openDiscover();
        // Set after the first page has loaded, this reply serves only the next request, giving the
        // single moment m-11.
        server.answer(path, "{\"list\":[{\"contentId\":\"m-11\",\"businessId\":1,\"content\":{\"momentId\":\"m-11\",\"userId\":\"10004\",\"content\":\"第二页的动态\"}}],"
                + "\"cursor\":11,\"hasMore\":false}");
        // scrolled to the feed's end, it asks for the next page from the cursor, and that page's moment shows below
        discover.recyclerView.scrollBy(0, 10000);
        // Two calls mean the first load plus the next page; the second carries the first page's
        // cursor 10.
        assertTrue("the next page is asked for", Screens.await(() -> server.calls(path).size() == 2));
        assertEquals("10", server.calls(path).get(1).field("cursor"));
        // The poll scrolls again on each try, because the new row is appended below the old end;
        // position 11 is the header plus ten first-page rows, so it holds m-11.
        assertTrue("the next page's moment shows", Screens.await(() -> {
            discover.recyclerView.scrollBy(0, 10000);
            RecyclerView.ViewHolder row = discover.recyclerView.findViewHolderForAdapterPosition(11);
            return row instanceof app.feed.NewsViewHolder && "第二页的动态".contentEquals(((app.feed.NewsViewHolder) row).contentView.getText());
        }));
        Screens.assertOnScreen(((app.feed.NewsViewHolder) discover.recyclerView.findViewHolderForAdapterPosition(11)).contentView);
    }

    @Test
    public void aRebuiltDiscoverPageLeavesNoRefreshListenerOfItsGoneView() throws Exception {
        DiscoverFragment discover = openDiscover();
        // Counts the listeners registered on the shared ChatClient for type 300100500 while the
        // first view is alive.
        int listening = ChatClient.getInstance().getDispatcher().listeners.get(300100500).size();
        // the screen is built again, as on a rotation: the gone view's listener goes, the new view's comes
        discover.requireActivity().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the old fragment instance has no view, and an equal count shows the
        // rebuild left no extra listener behind.
        assertNull(discover.getView());
        assertEquals(listening, ChatClient.getInstance().getDispatcher().listeners.get(300100500).size());
    }
}
