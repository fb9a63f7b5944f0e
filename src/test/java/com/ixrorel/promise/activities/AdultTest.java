/*
 * Checks the profile page of another user against answers from the shared BackendServer. The test
 * signs in, overrides the profile answer and opens AdultActivity for user 10002. It then polls
 * until the tab, profile and moment-list requests have been made and the single moments tab has
 * filled its adapter. Once the header has laid out, it saves a picture of the page, checks that
 * the header's parts and the tabs are in the window with the tabs placed close under the child
 * card, and taps follow. The follow request must carry the profile's displayId, and the button's
 * text must change to the followed label.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.fragments.FeedListFragment;

import static org.robolectric.Shadows.shadowOf;

/** An adult's page: the profile, its tabs with the author's moments, and following the author. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdultTest extends BackendScreenTest {

    @Test
    public void theAuthorShowsWithTheirMomentsAndIsFollowed() throws Exception {
        signIn();
        // A profile with userType "6", not yet followed and with one child; its displayId is what
        // the follow request must send later.
        server.answer("/promise/user/getUser", "{\"displayId\":\"800200\",\"displayName\":\"王老师\",\"authorName\":\"王老师\","
                + "\"userType\":\"6\",\"hasFlow\":false,\"fansCount\":3,\"courseCount\":2,\"content\":\"小学语文老师\","
                + "\"organizationName\":\"阳光小学\",\"childList\":[{\"childId\":\"20009\",\"name\":\"小雨\","
                + "\"childIntegralData\":{\"availableAmount\":30,\"keepPromise\":5,\"familyCount\":2}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdultActivity.class).putExtra("userId", "10002");
        AdultActivity activity = Robolectric.buildActivity(AdultActivity.class, intent).setup().get();
        // Runs posts delayed up to 300 ms, so the page's first requests go out before the polling
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(waitFor(() -> !server.calls("/promise/user/getTab").isEmpty()));
        assertEquals("10002", server.calls("/promise/user/getUser").get(0).field("userId"));
        assertTrue("one tab: moments", waitFor(() -> activity.tabFragments.size() == 1));
        assertEquals("王老师", activity.authorHeadWidget.authorNameView.getText().toString());

        FeedListFragment moments = (FeedListFragment) activity.tabFragments.get(0);
        assertTrue(waitFor(() -> !server.calls("/promise/moment/getUserMomentList").isEmpty()));
        assertEquals("10002", server.calls("/promise/moment/getUserMomentList").get(0).field("userId"));
        assertTrue("the author's moments are listed", waitFor(() -> ((app.adapter.GroupNewsAdapter) moments.adapter).getDataCount() == 2));

        // the header holds the profile, the school and the child's card, the tabs right under it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView children = activity.authorHeadWidget.childRecyclerView;
        Screens.draw(activity.magicIndicator, "adult-page");
        Screens.assertOnScreen(activity.authorHeadWidget.avatarView, activity.authorHeadWidget.fansCountView,
                activity.authorHeadWidget.groupNameView, children.getChildAt(0).findViewById(R.id.btn_guard),
                activity.magicIndicator);
        int[] tabs = new int[2];
        activity.magicIndicator.getLocationInWindow(tabs);
        int[] card = new int[2];
        children.getLocationInWindow(card);
        // The gap from the card list's bottom to the tabs' top must stay under 100 px: a list at y
        // 900 that is 200 px tall allows tabs starting above 1300.
        assertTrue("the tabs follow the header with no band between", tabs[1] - (card[1] + children.getHeight()) < 100);

        Screens.tap(activity.authorHeadWidget.followButton);
        // The button's text is polled rather than read at once, because it changes only after the
        // follow answer comes back.
        assertTrue(waitFor(() -> !server.calls("/user/relation/follow").isEmpty()));
        assertEquals("800200", server.calls("/user/relation/follow").get(0).field("displayFollowId"));
        assertTrue("followed", waitFor(() -> "已关注".contentEquals(activity.authorHeadWidget.followButton.getText())));
    }
}
