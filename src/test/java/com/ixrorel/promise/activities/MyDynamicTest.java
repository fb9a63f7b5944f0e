package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.album.PersonIndexFragment;
import index.IndexFragment;

/** Job 45, from the Me tab: my moments (a moment deleted on its details page leaves the list) and the authors I follow. */
@Config(application = Application.class)
public class MyDynamicTest extends P12ScreenTest {

    /** The screen that the Me tab's view opens, once it asks for its list. */
    <T extends Activity> T openFromTheMeTab(Class<T> type, boolean follows, String path) throws Exception {
        signIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexFragment tabs = (IndexFragment) index.fragment;
        tabs.bottomNavigation.items.get(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PersonIndexFragment me = (PersonIndexFragment) tabs.mineFragment;
        (follows ? me.followNumberView : me.dynamicNumberView).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !server.calls(path).isEmpty());
        return screen;
    }

    @Test
    public void myMomentsListAndADeletedOneLeaves() throws Exception {
        MyDynamicActivity activity = openFromTheMeTab(MyDynamicActivity.class, false, "/promise/moment/getUserMomentList");
        assertEquals("the first page", "0", server.awaitCall("/promise/moment/getUserMomentList", 5000).field("cursor"));
        assertTrue("both moments are listed", waitFor(() -> activity.adapter.getDataCount() == 2));
        assertEquals(View.GONE, activity.contentContainer.getVisibility());

        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the moment opens", opened);
        assertEquals(GroupNewsDetailsActivity.class.getName(), opened.getComponent().getClassName());

        // The details page deleted it: its result carries the position and no news.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals(1, activity.adapter.getDataCount());
        assertEquals("m-102", activity.adapter.getItem(0).getMomentId());
    }

    @Test
    public void theFollowedAuthorsAreListedAndOneOpensTheirPage() throws Exception {
        FollowActivity follows = openFromTheMeTab(FollowActivity.class, true, "/cms/app/getFollowAuthorList");
        assertEquals("0", server.awaitCall("/cms/app/getFollowAuthorList", 5000).field("cursor"));
        assertTrue("both authors are listed", waitFor(() -> follows.adapter.getDataCount() == 2
                && follows.recyclerView.findViewHolderForAdapterPosition(0) != null));
        follows.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent author = shadowOf(follows).getNextStartedActivity();
        assertEquals(AdultActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10005", author.getStringExtra("userId"));
    }
}
