package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.ixrorel.promise.P12ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.fragments.FeedListFragment;

import static org.robolectric.Shadows.shadowOf;

/** Job 47: an adult's page: the profile, its tabs with the author's moments, and following the author. */
public class AdultTest extends P12ScreenTest {

    @Test
    public void theAuthorShowsWithTheirMomentsAndIsFollowed() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdultActivity.class).putExtra("userId", "10002");
        AdultActivity activity = Robolectric.buildActivity(AdultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(waitFor(() -> !server.calls("/promise/user/getTab").isEmpty()));
        assertEquals("10002", server.calls("/promise/user/getUser").get(0).field("userId"));
        assertTrue("one tab: moments", waitFor(() -> activity.tabFragments.size() == 1));
        assertEquals("王老师", activity.authorHeadWidget.authorNameView.getText().toString());

        FeedListFragment moments = (FeedListFragment) activity.tabFragments.get(0);
        assertTrue(waitFor(() -> !server.calls("/promise/moment/getUserMomentList").isEmpty()));
        assertEquals("10002", server.calls("/promise/moment/getUserMomentList").get(0).field("userId"));
        assertTrue("the author's moments are listed", waitFor(() -> ((app.adapter.GroupNewsAdapter) moments.adapter).getDataCount() == 2));

        activity.authorHeadWidget.followButton.performClick();
        assertTrue(waitFor(() -> !server.calls("/user/relation/follow").isEmpty()));
        assertEquals("800200", server.calls("/user/relation/follow").get(0).field("displayFollowId"));
        assertTrue("followed", waitFor(() -> "已关注".contentEquals(activity.authorHeadWidget.followButton.getText())));
    }
}
