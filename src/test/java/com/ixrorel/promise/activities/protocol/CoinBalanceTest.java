/*
 * Signs in, opens the coin page through the /t deep link, and checks the first task fetch, the
 * balance of 120, the 3 check-in days and the task rows. Tapping 领取 then sends the claim for
 * record R201. The server's next task answer is swapped before the tap, so the page's refetch
 * after the claim reads 125 and no high-level list. The 5-coin gap between 120 and 125 is what the
 * popup's x5 shows.
 */
package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.fragments.ProtocolCurrencyFragment;
import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the deep link /t, the coin balance, the check-in days and the earn-coin tasks, and claiming a task's coins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinBalanceTest extends BackendScreenTest {

    @Test
    public void theBalanceAndTasksShowAndATaskIsClaimed() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The router only starts an activity from the blank host, so the intent it fired is taken
        // from the host's shadow and built by hand into the coin page.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/t"));
        ProtocolCurrencyActivity page = Robolectric.buildActivity(ProtocolCurrencyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ProtocolCurrencyFragment coins = page.detailFragment;
        assertTrue(waitFor(() -> findByText(coins.dailyTaskList, "领取") != null));
        assertEquals(child.getChildId(), server.calls("/activity/task/getMyTask").get(0).field("taskUserId"));
        Screens.draw(coins.getView(), "coins");
        Screens.assertOnScreen(coins.currencyNumberView, coins.checkInDaysView, coins.checkInWidget, findByText(coins.dailyTaskList, "完成一个任务"));
        assertEquals("120", coins.currencyNumberView.getText().toString());
        assertEquals("3", coins.checkInDaysView.getText().toString());

        // the refreshed answer has no high-level tasks: their section, list and all, goes
        server.answer("/activity/task/getMyTask", data("activity/task/getMyTask").replace("\"totalCurrency\": 120", "\"totalCurrency\": 125")
                .replace("highLevelTaskList", "none"));
        Screens.tap(findByText(coins.dailyTaskList, "领取"));
        RecordedCall claim = server.awaitCall("/activity/task/receive", 5000);
        assertEquals("R201", claim.field("recordId"));
        assertEquals(child.getChildId(), claim.field("taskUserId"));
        assertTrue(waitFor(() -> coins.popupWindow != null));
        Screens.assertOnScreen(findByText(coins.popupWindow.getContentView(), "x5"));
        assertTrue(waitFor(() -> server.calls("/activity/task/getMyTask").size() == 2));
        assertTrue(waitFor(() -> "125".equals(coins.currencyNumberView.getText().toString())));
        // The new total is also written to the current child held by UserManager, not only to the
        // page's text.
        assertEquals(125, UserManager.getInstance().getCurrentChild().getChildIntegralData().getYdbCount());
        assertFalse(coins.highLimitList.isShown());
        Screens.draw(coins.getView(), "coins-daily");
    }
}
