/*
 * Drives two purchase flows through the app's own screens and checks both the requests sent to the
 * recording backend and what the user sees. The first flow buys an avatar pendant and wears it.
 * The second buys a head image. Each test signs in, reaches its page by taking the intent the
 * previous screen started, and waits for the 60-coin item to load. It then taps the price and
 * expects a clickNewPendant request, then a confirmation dialog, and only after that dialog's
 * button a pickNewPendant request. The type field of the first getNewPendant request tells the two
 * lists apart: "3" for pendants and "1" for head images.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the deep link /p/d, a pendant for the child's avatar, bought with coins after a confirmation; from the child's page, a head image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PendantTest extends BackendScreenTest {

    @Test
    public void aPendantIsBoughtWithCoinsAndWorn() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The router starts the page from host, so host's next started intent carries the cid
        // query on to the activity built below.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/p/d?cid=" + child.getChildId()));
        ChangeChildHeadDressActivity page = Robolectric.buildActivity(ChangeChildHeadDressActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The list fills from the backend after setup, so the test polls until the price row
        // appears instead of asserting at once.
        assertTrue(waitFor(() -> findByText(page.dressListView, "60约定币") != null));
        // The first list request for this page must carry type "3"; the head-image test expects
        // "1" from the same endpoint.
        assertEquals("3", server.calls("/promise/pendant/getNewPendant").get(0).field("type"));
        Screens.draw(page.dressListView, "pendants");
        View buy = findByText(page.dressListView, "60约定币");
        // The preview and the priced row's picture must be visible together, so a long list may
        // not push the preview off screen.
        Screens.assertOnScreen(page.childHeadImage, page.dressListView.findContainingItemView(buy).findViewById(R.id.dress_image));
        Screens.tap(buy);
        // The tap only tells the server which item was chosen (501); the wait allows up to 5000 ms
        // for that call.
        RecordedCall click = server.awaitCall("/promise/pendant/clickNewPendant", 5000);
        assertEquals("501", click.field("pendantId"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog confirm = ShadowDialog.getLatestDialog();
        View root = confirm.getWindow().getDecorView();
        assertNotNull(findByText(root, "兑换此物品将扣除60约定币"));
        // While the dialog is open no pick request may exist yet: the coins are spent only through
        // the dialog's button.
        assertTrue(server.calls("/promise/pendant/pickNewPendant").isEmpty());

        Screens.tap(findByText(root, "兑换"));
        RecordedCall pick = server.awaitCall("/promise/pendant/pickNewPendant", 5000);
        assertEquals(child.getChildId(), pick.field("childId"));
        assertEquals("501", pick.field("pendantId"));
        // The coin count is read from the UserManager cache rather than the page, and is polled
        // until it reads 60 after the purchase.
        assertTrue(waitFor(() -> UserManager.getInstance().getChild(child.getChildId()).getChildIntegralData().getYdbCount() == 60));
        // The worn border must take the cover url of adapter item 0, so item 0 is the pendant
        // bought here.
        assertEquals(page.dressAdapter.getItem(0).getCovers().getUrl(),
                UserManager.getInstance().getChild(child.getChildId()).getBorderCovers().getUrl());
    }

    @Test
    public void aHeadImageIsBoughtFromTheChildsPage() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        ChildDynamicActivity childPage = Robolectric.buildActivity(ChildDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChildDynamicActivity.class).putExtra("bean", child)).setup().get();
        Screens.tap(childPage.changeHeadImageText);
        // The header text opens a popup, and its change_head_icon_action entry is what starts
        // ChangeHeadImageActivity.
        Screens.tap(childPage.popupWindow.getContentView().findViewById(R.id.change_head_icon_action));
        Intent opened = shadowOf(childPage).getNextStartedActivity();
        ChangeHeadImageActivity page = Robolectric.buildActivity(ChangeHeadImageActivity.class, opened).setup().get();
        assertTrue(waitFor(() -> findByText(page.recyclerView, "60约定币") != null));
        assertEquals("1", server.calls("/promise/pendant/getNewPendant").get(0).field("type"));
        Screens.draw(page.recyclerView, "head-images");
        View buy = findByText(page.recyclerView, "60约定币");
        Screens.assertOnScreen(page.headerView, page.recyclerView.findContainingItemView(buy).findViewById(R.id.image));
        // the price is the row's button, below the header: a tap there asks the server
        Screens.tap(buy);
        assertEquals("501", server.awaitCall("/promise/pendant/clickNewPendant", 5000).field("pendantId"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findByText(confirm, "兑换此物品将扣除60约定币"));
        Screens.tap(findByText(confirm, "兑换"));
        assertEquals(child.getChildId(), server.awaitCall("/promise/pendant/pickNewPendant", 5000).field("childId"));
        // After the pick request the page closes itself, so the test polls isFinishing.
        assertTrue(waitFor(page::isFinishing));
        // opened again, a tap on the header (the preview over the list) closes the page
        ChangeHeadImageActivity again = Robolectric.buildActivity(ChangeHeadImageActivity.class, opened).setup().get();
        assertTrue(waitFor(() -> findByText(again.recyclerView, "60约定币") != null));
        Screens.tap(again.headerView);
        // isFinishing is checked right after the tap with no wait, so closing must happen within
        // the click itself.
        assertTrue(again.isFinishing());
    }
}
