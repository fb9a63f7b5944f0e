/*
 * Opens the friends circle the way its deep link does, then checks its list against the test
 * server. openCircle routes the link from a bare host activity, checks that the started intent
 * targets GroupNewsActivity and builds that activity from the same intent. fragmentOf then picks
 * the list fragment out of that activity. The media viewer tests reuse both helpers to reach the
 * feed. The test signs in first, expects a first-page request, two rows, a tap that starts the
 * details screen with the row's position and moment, and a pull that asks from cursor 0 again.
 */
package com.ixrorel.promise.fragments.index.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixrorel.promise.Screens;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.activities.GroupNewsActivity;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.widgets.group.GroupNewsItemWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import deeplink.DeepLinkRouter;
import ui.message.MessagesTabTest;

/** The friends circle (deep link /i/d) lists the moments of the user's circle; a tap opens that moment. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexGroupTest extends BackendScreenTest {

    /** The friends circle as its deep link opens it. */
    public static GroupNewsActivity openCircle() {
        // A plain activity is enough as host, because only the intent the router starts is
        // inspected, not the host screen itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/i/d"));
        // getNextStartedActivity pops the recorded intent, so it is null when the router started
        // nothing, and the next line then throws instead of asserting.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(GroupNewsActivity.class.getName(), open.getComponent().getClassName());
        // Building from the router's own intent keeps whatever extras the deep link put on it.
        return Robolectric.buildActivity(GroupNewsActivity.class, open).setup().get();
    }

    /**
     * Yields null when no IndexGroupFragment is attached, so a caller fails on the first field it
     * reads from the result.
     */
    public static IndexGroupFragment fragmentOf(GroupNewsActivity circle) {
        return (IndexGroupFragment) circle.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndexGroupFragment).findFirst().orElse(null);
    }

    @Test
    public void theCircleListsItsMomentsAndATapOpensOne() throws Exception {
        // Signing in comes before opening, so the list request is made as a signed-in user.
        signIn();
        GroupNewsActivity circle = openCircle();
        // awaitCall waits up to 5000 ms for the request, and a cursor field of "0" marks the first
        // page.
        assertEquals("the first page", "0", server.awaitCall("/promise/moment/getListByUserId", 5000).field("cursor"));
        IndexGroupFragment fragment = fragmentOf(circle);
        // A data count of 2 is not enough on its own: the first row's holder must also be laid out
        // before it can be drawn or tapped.
        assertTrue("both moments are listed", waitFor(() -> fragment.adapter.getDataCount() == 2
                && fragment.recyclerView.findViewHolderForAdapterPosition(0) != null));
        Screens.draw(fragment.recyclerView, "circle");
        Screens.assertOnScreen(fragment.manageButton, fragment.publishButton);

        Screens.tap(fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        Intent opened = shadowOf(circle).getNextStartedActivity();
        assertNotNull("the moment opens", opened);
        assertEquals(GroupNewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The default -1 is returned only when the extra is missing, so it can never match the
        // expected 0 by accident.
        assertEquals(0, opened.getIntExtra("position", -1));
        assertEquals("m-100", ((GroupNewsBean) opened.getParcelableExtra("news")).getMomentId());
        // a finger's pull down the list asks for the moments again, from the start
        assertEquals("0", MessagesTabTest.pullAsks(server, fragment.recyclerView, "/promise/moment/getListByUserId").field("cursor"));
        Screens.draw(fragment.recyclerView, "circle");
        // each moment shows its author's avatar beside the name
        Screens.assertOnScreen(((GroupNewsItemWidget) fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView).avatarView);
    }
}
