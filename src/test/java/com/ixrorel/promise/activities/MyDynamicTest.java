package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.message.MessagesTabTest.pull;
import static ui.message.MessagesTabTest.until;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Function;

import app.album.PersonIndexFragment;
import index.IndexFragment;

/** From the Me tab: my moments (a moment deleted on its details page leaves the list), the authors I follow and my favourites. */
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDynamicTest extends BackendScreenTest {

    /** The screen that the Me tab's view opens, once it asks for its list. */
    <T extends Activity> T openFromTheMeTab(Class<T> type, Function<PersonIndexFragment, View> count, String path) throws Exception {
        signIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexFragment tabs = (IndexFragment) index.fragment;
        // Item index 4 is the fifth entry in the bottom bar, which this test takes as the Me tab.
        Screens.tap(tabs.bottomNavigation.items.get(4));
        PersonIndexFragment me = (PersonIndexFragment) tabs.mineFragment;
        Screens.draw(me.getView(), "me-counts");
        // The count function chooses which of the Me page's count views to tap, so this one helper
        // serves all three tests.
        Screens.tap(count.apply(me));
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        // The started intent is only recorded, so the screen is built here from it.
        T screen = Robolectric.buildActivity(type, open).setup().get();
        // Waiting for the list request makes sure the screen has started loading before it is
        // returned.
        assertTrue(until(() -> !server.calls(path).isEmpty()));
        return screen;
    }

    @Test
    public void myMomentsListAndADeletedOneLeaves() throws Exception {
        MyDynamicActivity activity = openFromTheMeTab(MyDynamicActivity.class, me -> me.dynamicNumberView, "/promise/moment/getUserMomentList");
        assertEquals("the first page", "0", server.awaitCall("/promise/moment/getUserMomentList", 5000).field("cursor"));
        RecyclerView list = activity.recyclerView;
        // A view holder at position 0 means the row is bound and can be tapped, not just counted
        // in the adapter.
        assertTrue("both moments are listed", until(() -> activity.adapter.getDataCount() == 2
                && list.findViewHolderForAdapterPosition(0) != null));
        // contentContainer is hidden once the list has rows.
        assertEquals(View.GONE, activity.contentContainer.getVisibility());
        Screens.draw(list, "my-moments");
        Screens.assertOnScreen(activity.findViewById(R.id.btn_back));
        Screens.tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the moment opens", opened);
        assertEquals(GroupNewsDetailsActivity.class.getName(), opened.getComponent().getClassName());

        // The details page deleted it: its result carries the position and no news.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        // Position 0 is removed, so two items drop to one: the former second moment, m-102, is now
        // at index 0.
        assertEquals(1, activity.adapter.getDataCount());
        assertEquals("m-102", activity.adapter.getItem(0).getMomentId());
    }

    @Test
    public void theFollowedAuthorsAreListedAndOneOpensTheirPage() throws Exception {
        FollowActivity follows = openFromTheMeTab(FollowActivity.class, me -> me.followNumberView, "/cms/app/getFollowAuthorList");
        // Cursor 0 asks for the first page of followed authors.
        assertEquals("0", server.awaitCall("/cms/app/getFollowAuthorList", 5000).field("cursor"));
        assertTrue("both authors are listed", until(() -> follows.adapter.getDataCount() == 2
                && follows.recyclerView.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(follows.recyclerView, "follows");
        Screens.assertOnScreen(follows.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_avatar));
        Screens.tap(follows.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        Intent author = shadowOf(follows).getNextStartedActivity();
        assertEquals(AdultActivity.class.getName(), author.getComponent().getClassName());
        // The first row's author has userId 10005, and tapping it opens AdultActivity with that
        // id.
        assertEquals("10005", author.getStringExtra("userId"));
        // a pull down the list asks for the first page again; back closes the page
        pull(follows.recyclerView);
        // A second call to the same path is the refresh after the pull, on top of the first load.
        assertTrue(until(() -> server.calls("/cms/app/getFollowAuthorList").size() == 2));
        Screens.tap(follows.findViewById(R.id.btn_back));
        assertTrue(follows.isFinishing());
    }

    @Test
    public void myFavouritesAreListedUnderTheTopBar() throws Exception {
        // Favourites are reached through the collection count, and the screen waits for
        // getFavoriteContentList.
        CollectionOrHistoryActivity favourites = openFromTheMeTab(CollectionOrHistoryActivity.class, me -> me.collectionNumberView,
                "/cms/app/getFavoriteContentList");
        RecyclerView list = favourites.recyclerView;
        assertTrue("both favourites are listed", until(() -> favourites.adapter.getDataCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(list, "favourites");
        View bar = favourites.topNavigation, back = bar.findViewById(R.id.btn_back);
        int[] barAt = new int[2], listAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        // These are window coordinates, so the list's top must equal the bar's bottom; a bar at y
        // 0 that is 56 tall puts the list at 56.
        assertEquals("the list starts below the top bar", barAt[1] + bar.getHeight(), listAt[1]);
        Screens.assertOnScreen(BackendScreenTest.findByText(bar, "收藏"));
        View row = list.findViewHolderForAdapterPosition(0).itemView, title = row.findViewById(R.id.tv_title), delete = row.findViewById(R.id.btn_delete);
        Screens.assertOnScreen(BackendScreenTest.findByText(list, "宝宝睡眠的五个习惯"), delete, list.findViewHolderForAdapterPosition(1).itemView);
        int[] titleAt = new int[2], deleteAt = new int[2];
        title.getLocationInWindow(titleAt);
        delete.getLocationInWindow(deleteAt);
        // The delete button's left edge must not be left of the title's right edge.
        assertTrue("the delete button stands right of the title", deleteAt[0] >= titleAt[0] + title.getWidth());
        // The two vertical ranges must overlap: each view's top lies above the other view's
        // bottom.
        assertTrue("in the title's row", deleteAt[1] < titleAt[1] + title.getHeight() && titleAt[1] < deleteAt[1] + delete.getHeight());
        // the video favourite is a small-image row: its cover and its delete button show
        View video = list.findViewHolderForAdapterPosition(1).itemView;
        Screens.assertOnScreen(video.findViewById(R.id.iv_cover), video.findViewById(R.id.tv_title), video.findViewById(R.id.btn_delete));
        // a tap on it takes the article out of the favourites and the row leaves the list
        Screens.tap(delete);
        // Removing the first favourite sends unDig for content cnt-1.
        assertEquals("cnt-1", server.awaitCall("/interaction/dig/unDig", 5000).field("contentId"));
        // The row leaves only after the unDig reply, so the test waits until one item is left.
        assertTrue(until(() -> favourites.adapter.getDataCount() == 1));
        Screens.tap(back);
        assertTrue(favourites.isFinishing());
    }
}
