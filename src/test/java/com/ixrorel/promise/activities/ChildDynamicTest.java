/*
 * Opens a child's page in two ways and checks what it asks the local server and what it shows. The
 * first test routes a deep-link URI through DeepLinkRouter on a bare host activity, builds the
 * page from the intent the router started, then follows the child request, the moment list, the
 * header labels and the share call with its dialog. The second builds the page from a child object
 * taken from the signed-in user and checks that setup runs once: a single moment request and two
 * item decorations.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import deeplink.DeepLinkRouter;
import user.UserManager;

/** A child's page opened by the child's id (deep link /u/d, as a shared link opens it): profile, moments, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildDynamicTest extends BackendScreenTest {

    @Test
    public void theChildPageLoadsByIdAndShares() throws Exception {
        signIn();
        // The router starts the page from this host, and the started intent is read back from the
        // host's shadow to build the real page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The child id 20001 travels as the cid query parameter and must come out as the childId
        // field of the child request.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/u/d?cid=20001"));
        ChildDynamicActivity activity = Robolectric.buildActivity(ChildDynamicActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("20001", server.awaitCall("/promise/child/get", 5000).field("childId"));
        assertTrue("the child is shown", waitFor(() -> activity.childDetail != null));
        assertTrue(waitFor(() -> !server.calls("/promise/moment/getListByChildId").isEmpty()));
        assertEquals("20001", server.calls("/promise/moment/getListByChildId").get(0).field("childId"));
        // Idling the main looper for 300 ms lets posted and delayed UI work run before the adapter
        // count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("the child's moment is listed", waitFor(() -> activity.newsAdapter.getDataCount() == 1));
        assertEquals("乐乐", activity.headerWidget.nameView.getText().toString());

        // the header's counts say what they count; 分享 is a word at the top right
        Screens.draw(activity.shareButton, "child-page");
        assertEquals("获赞", activity.headerWidget.currentView.getText().toString());
        assertEquals("历史总分", activity.headerWidget.scoreHistoryView.getText().toString());
        Screens.assertOnScreen(activity.headerWidget.nameView, activity.headerWidget.currentScoreView, activity.headerWidget.currentView,
                activity.headerWidget.scoreHistoryView, activity.headerWidget.dayView, activity.headerWidget.containerLayout);
        Screens.tap(activity.shareButton);
        assertTrue(waitFor(() -> !server.calls("/promise/child/shareChild").isEmpty()));
        assertEquals("20001", server.calls("/promise/child/shareChild").get(0).field("childId"));
        // The share sheet may appear after asynchronous work, so it is polled for rather than
        // checked at once.
        assertTrue("the share sheet opens", waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPageOpenedWithTheChildSetsUpOnce() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildDynamicActivity.class)
                .putExtra("bean", UserManager.getInstance().getChildren().get(0));
        ChildDynamicActivity activity = Robolectric.buildActivity(ChildDynamicActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> !server.calls("/promise/child/get").isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(waitFor(() -> activity.newsAdapter.getDataCount() == 1));
        // Exactly one moment request shows the page did not load its list twice when given the
        // bean.
        assertEquals("one page of moments asked for", 1, server.calls("/promise/moment/getListByChildId").size());
        // A repeated setup would add decorations again and push the count above two.
        assertEquals("the list's spacing is set once", 2, activity.newsRecycler.getItemDecorationCount());
        // the user's own child: 编辑头像 opens the sheet to change the avatar or its dress
        Screens.draw(activity.changeHeadImageText, "child-page-own");
        // Tapping the edit-avatar text must create the popup; this entry is checked on the user's
        // own child.
        Screens.tap(activity.changeHeadImageText);
        assertNotNull(activity.popupWindow);
    }
}
