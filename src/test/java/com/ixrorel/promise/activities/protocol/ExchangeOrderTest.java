/*
 * Opens the mall's order list from its exchange-order button and checks the orders and their
 * detail page against the recorded server. openOrders shows the list page with visible() so its
 * rows get a height, and loaded moves the clock until a getOrderList call and two rows exist.
 * tapDetailOf finds a row by its order number and taps that row's detail button. The started
 * intent is then built into the detail page, whose copy buttons fill the clipboard and whose
 * shipped-parcel view joins courier and number.
 */
package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.fragments.ExchangeOrderListFragment;

import standin.backend.RecordedCall;

/** The coin-mall orders, opened from the mall, show their states on a page that has room, and open an order's detail, whose code and number copy. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeOrderTest extends BackendScreenTest {

    @Test
    public void ordersShowTheirStateAndOpenTheirDetail() throws Exception {
        signIn();
        ExchangeOrderActivity activity = openOrders();

        ExchangeOrderListFragment all = (ExchangeOrderListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(loaded(all));
        // The call with status 0 is the one whose child id is checked, picked out from any other
        // list requests.
        RecordedCall call = server.calls("/promise/mall/getOrderList").stream()
                .filter(c -> "0".equals(c.field("status"))).findFirst().get();
        assertEquals(user.UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        // the page under the tab strip has room: its rows are on screen
        View root = all.recyclerView;
        // The wait needs both a laid-out list and the shipped row, so the on-screen check below
        // sees real positions.
        assertTrue(waitFor(() -> root.getHeight() > 0 && findByText(root, "已发货") != null));
        Screens.draw(root, "orders");
        Screens.assertOnScreen(findByText(root, "待发货"), findByText(root, "已发货"));

        tapDetailOf(root, "YD20261128002");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExchangeOrderDetailActivity.class.getName(), next.getComponent().getClassName());

        // a shipped member code: its code and the order number each copy by their 复制
        ExchangeOrderDetailActivity detail = Robolectric.buildActivity(ExchangeOrderDetailActivity.class, next).setup().get();
        assertTrue(waitFor(() -> "VIP-8842-1173".equals(detail.tvSwitchCode.getText().toString())));
        Screens.draw(detail.tvSwitchCodeCopy, "order-detail");
        assertEquals("在视频应用中兑换", detail.tvLastContent.getText().toString());
        Screens.assertOnScreen(detail.tvSwitchCode, detail.tvOrderNumber, detail.tvLastContent);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制", detail.tvSwitchCodeCopy.getText().toString());
        Screens.tap(detail.tvSwitchCodeCopy);
        // The clip's first item holds the member code exactly as shown on the page.
        assertEquals("VIP-8842-1173", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制", detail.tvCopyOrderNumber.getText().toString());
        Screens.tap(detail.tvCopyOrderNumber);
        // Each copy replaces the primary clip, so after the second tap only the order number is on
        // the clipboard.
        assertEquals("YD20261128002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.tap(detail.findViewById(R.id.btn_back));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aShippedParcelShowsItsCourierAndNumber() throws Exception {
        signIn();
        // The answer holds two orders: one with status 6 and full shipping details, one with
        // status 2 and none. That still gives the two rows loaded waits for.
        server.answer("/promise/mall/getOrderList", "{\"list\": [{\"orderId\": \"YD20261130003\", \"title\": \"儿童绘本一套\","
                + " \"status\": 6, \"amount\": 1, \"ydbCount\": 300, \"ext\": {\"title\": \"儿童绘本一套\", \"realPrice\": \"300\","
                + " \"productType\": 2, \"address\": \"北京市海淀区\", \"mobile\": \"13800000001\", \"name\": \"王妈妈\","
                + " \"expressCompany\": \"顺丰\", \"expressOrder\": \"SF1234567890\", \"sendExpressTime\": 1764547200000}}, {\"orderId\": \"YD20261201001\", \"title\": \"儿童绘本一套\", \"status\": 2,"
                + " \"ext\": {\"title\": \"儿童绘本一套\", \"productType\": 2}}], \"cursor\": 2}");
        ExchangeOrderActivity activity = openOrders();
        ExchangeOrderListFragment all = (ExchangeOrderListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(loaded(all));
        View root = all.recyclerView;
        assertTrue(waitFor(() -> root.getHeight() > 0 && findByText(root, "YD20261130003") != null));
        tapDetailOf(root, "YD20261130003");

        // the shipped parcel's courier and tracking number are shown beside its shipping time
        ExchangeOrderDetailActivity detail = Robolectric.buildActivity(ExchangeOrderDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The courier name and tracking number from the order's ext are shown joined by one space
        // in the same view.
        assertTrue(waitFor(() -> "顺丰 SF1234567890".equals(detail.tvPostNumber.getText().toString())));
        Screens.assertOnScreen(detail.tvPostNumber, detail.tvLastContent);
    }

    /** The list starts its load when its pull-down animation ends, so the clock is moved on. */
    private boolean loaded(ExchangeOrderListFragment list) throws InterruptedException {
        // The clock moves first and the condition is checked after each step, for up to 250 steps
        // of 50 ms plus 10 ms of sleep.
        for (int i = 0; i < 250; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // A call alone is not enough, since rows arrive after the answer is parsed. Two rows
            // is the fewest the tests here rely on.
            if (!server.calls("/promise/mall/getOrderList").isEmpty() && list.adapter.getItemCount() >= 2) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private ExchangeOrderActivity openOrders() {
        ProtocolMallActivity mall = Robolectric.buildActivity(ProtocolMallActivity.class).setup().get();
        // The mall is built only to tap its exchange-order button. The intent it starts is built
        // into the order page with visible() so its views are laid out.
        Screens.tap(mall.findViewById(R.id.btn_exchange_order));
        return Robolectric.buildActivity(ExchangeOrderActivity.class,
                shadowOf(mall).getNextStartedActivity()).setup().visible().get();
    }

    /** Taps 查看详情 on the row of the order numbered orderId. */
    private static void tapDetailOf(View root, String orderId) {
        View row = (View) findByText(root, orderId).getParent();
        // Climbs from the order number's parent until an ancestor contains the detail button. The
        // first such ancestor is that order's row, so the tap cannot land on another order's
        // button.
        while (row.findViewById(R.id.tv_check_exchange_order_detail) == null) {
            row = (View) row.getParent();
        }
        Screens.tap(row.findViewById(R.id.tv_check_exchange_order_detail));
    }
}
