/*
 * Checks the coin ledger page in two ways. One test opens it from the coin page's detail link and
 * waits for the first getAccountList call, checking its account type and child id and that two
 * entries show in a laid-out list. The other reaches it from the shop's 更多 dialog and uses
 * yearAskedBy, which reads the year of the createTime sent by a tab's latest request. With it, the
 * test shows that a month picked in the dialog is what each tab asks for: 全部 and 增加 reload it, 消耗
 * loads it when first shown, and 全部 asks for it again when returned to.
 */
package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.fragments.CurrencyDetailFragment;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.fragments.index.shop.IndexShopFragment;
import com.zyyoona7.picker.ex.YearWheelView;
import deeplink.DeepLinkRouter;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowDialog;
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
        // visible() attaches and lays out the window; without it the list's height would stay 0
        // and the on-screen checks below could not pass.
        ProtocolCurrencyDetailActivity activity = Robolectric.buildActivity(ProtocolCurrencyDetailActivity.class, intent).setup().visible().get();
        CurrencyDetailFragment all = (CurrencyDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);

        // Waits for both the request and two adapter rows, up to 250 steps of 50 ms looper time,
        // since the list only loads after its pull-down shows.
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

    /** Runs the main looper's clock on until the condition holds (the pages load after their pull-down shows). */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 50 ms step and once more at the end, so the result
        // reflects the state after the last step.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The year of the time range that the latest ledger request of this tab (type 0, 1 or -1) asked for. */
    int yearAskedBy(String tab) {
        List<RecordedCall> calls = server.calls("/promise/account/getAccountList");
        // Walks the recorded calls from newest to oldest so a tab's latest request wins. The
        // createTime field holds epoch milliseconds, read here as a local Calendar year.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (tab.equals(calls.get(i).field("type"))) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(Long.parseLong(calls.get(i).field("createTime")));
                return at.get(Calendar.YEAR);
            }
        }
        // 0 means the tab has made no request yet, which the callers test with != 0 while waiting.
        return 0;
    }

    @Test
    public void aMonthPickedInTheExchangeHistoryHoldsOnEveryTab() throws Exception {
        signIn();
        // the shop (link /r), 更多, 兑换记录: the exchange ledger with its month
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("promise://app/r"));
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        IndexShopFragment page = (IndexShopFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fragment_exchange_shop);
        // The button must be shown and laid out with a width before the tap, or the tap would not
        // reach it.
        assertTrue(until(() -> page.moreButton.isShown() && page.moreButton.getWidth() > 0));
        Screens.tap(page.moreButton);
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "兑换记录"));
        ProtocolCurrencyDetailActivity ledger = Robolectric.buildActivity(ProtocolCurrencyDetailActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        // Both 全部 (type 0) and 增加 (type 1) ask on opening, the second as the page beside the
        // first. At first both ask for the current year.
        assertTrue(until(() -> yearAskedBy("0") != 0 && yearAskedBy("1") != 0));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(thisYear, yearAskedBy("0"));

        // a month of last year (the child came in 2025), from the picker
        Screens.tap(ledger.timeText);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((YearWheelView) picker.findViewById(R.id.wv_year)).setSelectedYear(thisYear - 1);
        Screens.tap(picker.findViewById(R.id.btn_ok));
        assertTrue(ledger.timeText.getText().toString().startsWith((thisYear - 1) + "年"));
        assertTrue("全部 and the 增加 beside it load that month", until(() -> yearAskedBy("0") == thisYear - 1 && yearAskedBy("1") == thisYear - 1));

        // 消耗, and back to 全部: each tab lists the month shown
        Screens.tap(findByText(ledger.indicator, "消耗"));
        assertTrue(until(() -> yearAskedBy("-1") != 0));
        Screens.draw(ledger.viewPager, "ledger-month-spent");
        assertEquals(thisYear - 1, yearAskedBy("-1"));
        // After the earlier waits, the newest 全部 request already asks for last year. The count is
        // saved so that tapping 全部 again must produce a fresh request.
        int asked = server.calls("/promise/account/getAccountList").size();
        Screens.tap(findByText(ledger.indicator, "全部"));
        assertTrue(until(() -> server.calls("/promise/account/getAccountList").size() > asked));
        assertEquals(thisYear - 1, yearAskedBy("0"));
    }
}
