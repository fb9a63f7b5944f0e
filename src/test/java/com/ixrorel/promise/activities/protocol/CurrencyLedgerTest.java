package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.fragments.CurrencyDetailFragment;
import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;

/** The coin ledger, opened from the coin page (link /t), lists the child's entries on a page that has room. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyLedgerTest extends BackendScreenTest {

    @Test
    public void theLedgerListsCoinEntriesOfTheChild() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/t"));
        ProtocolCurrencyActivity coins = Robolectric.buildActivity(ProtocolCurrencyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Screens.tap(coins.findViewById(R.id.tv_check_currency_detail));
        Intent intent = shadowOf(coins).getNextStartedActivity();
        ProtocolCurrencyDetailActivity activity = Robolectric.buildActivity(ProtocolCurrencyDetailActivity.class, intent).setup().visible().get();
        CurrencyDetailFragment all = (CurrencyDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);

        for (int i = 0; i < 250 && (server.calls("/promise/account/getAccountList").isEmpty() || all.adapter.getItemCount() < 2); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        RecordedCall call = server.calls("/promise/account/getAccountList").get(0);
        assertEquals("23", call.field("accountType"));
        assertEquals(user.UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        // the page under the tab strip has room: its rows are on screen
        View list = all.recyclerView;
        assertTrue(waitFor(() -> list.getHeight() > 0 && findByText(list, "兑换儿童绘本一套") != null));
        Screens.draw(list, "ledger");
        Screens.assertOnScreen(findByText(list, "连续打卡7天"), findByText(list, "兑换儿童绘本一套"));
    }
}
