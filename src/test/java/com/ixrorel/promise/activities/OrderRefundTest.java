/*
 * Robolectric tests go from my classes to the paid course orders and then to a refund, against a
 * local BackendServer answering by path. setUp signs in a member and points ApiConstants at a
 * fresh server each time. The await helper drives the main looper until a condition holds, and
 * pull dispatches a drag gesture through the window. The test checks that pulling refreshes the
 * paid orders and what the refund screen shows, including copying the order number. A submit
 * without a reason must show a toast and send nothing; after a reason is picked, applyRefund
 * carries the order, reason type and remark, and the screen finishes with RESULT_OK.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.CourseOrderActivity;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.AllClassesActivity;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.fragments.OrderListFragment;

import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** From my classes to the course orders: a refund for a paid order shows what comes back and is applied for only with a reason. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class}, instrumentedPackages = {"com.tencent.mmkv"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderRefundTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the shadow values and nulling the singleton before setUser gives each test a
        // new signed-in member.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        // The request constants are read back from the store, so both point at this test's server.
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "");
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Each of up to 250 rounds advances the looper by 20 ms, checks the condition, and then sleeps
    // 20 ms of real time so server replies can arrive. It returns true on the first round that
    // passes and false after about 5 s of sleeps. The looper always runs once before the first
    // check.
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A finger's pull down the list from its top, through its window. */
    static void pull(View list) {
        // Coordinates are taken in the window because the events are sent to the root view, which
        // passes them down to the list and its parents.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // There are eleven events 20 ms apart: DOWN at i 0, MOVE for 1 to 9, and UP at i 10. y
            // goes from 20 below the list's top to 620 below it, a 600-pixel drag at the list's
            // horizontal centre.
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, x, at[1] + 20 + i * 60, 0);
            list.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aRefundNeedsAReasonAndIsAppliedFor() throws Exception {
        AllClassesActivity classes = Robolectric.buildActivity(AllClassesActivity.class).setup().visible().get();
        // My classes must list one class before the order button is tapped.
        assertTrue("my classes are listed", await(() -> classes.adapter.getDataCount() == 1));
        Screens.tap(classes.findViewById(R.id.btn_order));
        CourseOrderActivity orders = Robolectric.buildActivity(CourseOrderActivity.class, shadowOf(classes).getNextStartedActivity()).setup().visible().get();
        // The pager title at index 1 switches to the second tab, and fragments.get(1) is that
        // tab's order list.
        Screens.tap((View) ((CommonNavigator) orders.magicIndicator.getNavigator()).getPagerTitleView(1));
        OrderListFragment paid = (OrderListFragment) orders.fragments.get(1);
        // The fragment may not have its adapter yet, so the null check comes first; one row must
        // be both in the data and laid out.
        assertTrue(await(() -> paid.adapter != null && paid.adapter.getDataCount() == 1 && paid.recyclerView.getChildCount() == 1));
        assertEquals(1, orders.viewPager.getCurrentItem());
        // the orders fill the page from its top, and pulling the list down refreshes them
        View action = paid.recyclerView.getChildAt(0).findViewById(R.id.btn_action);
        // Looper time is advanced by one second before drawing so the pager can finish moving to
        // the tab.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.draw(action, "course-orders"); // a frame drawn settles the pager on the tab

        Screens.assertOnScreen(paid.recyclerView, paid.recyclerView.getChildAt(0).findViewById(R.id.iv_cover), action);
        // Counts getOrderList calls made with status 20. Two of them means the first load plus one
        // refresh.
        BooleanSupplier asked = () -> server.calls("/cms/courseOrder/getOrderList").stream().filter(c -> "20".equals(c.field("status"))).count() == 2;
        // await returns at once when the count is not two yet, which confirms the refresh has not
        // already happened before the pull.
        assertTrue(await(() -> !asked.getAsBoolean()));
        pull(paid.recyclerView);
        assertTrue("the pull refreshes the paid orders", await(asked));
        // Before the tap, the refresh layout's state must be back to 0 and the single row laid out
        // again.
        assertTrue(await(() -> paid.refreshLayout.state == 0 && paid.recyclerView.getChildCount() == 1));
        Screens.tap(paid.recyclerView.getChildAt(0).findViewById(R.id.btn_action));
        Intent intent = shadowOf(orders).getNextStartedActivity();
        OrderRefundActivity activity = Robolectric.buildActivity(OrderRefundActivity.class, intent).setup().visible().get();

        TextView refund = activity.findViewById(R.id.tv_real_refund);
        assertTrue("the refund amount shows", await(() -> refund.getText().toString().equals("¥ 200.00")));
        // By now the amount is shown, so the refund-info request for order-7 has already been
        // recorded.
        assertEquals("order-7", server.awaitCall("/cms/courseOrder/getApplyRefundInfo", 0).field("orderId"));
        assertEquals("¥ 299.00", ((TextView) activity.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals("4节课", ((TextView) activity.findViewById(R.id.tv_speed_class)).getText().toString());
        Screens.draw(refund, "refund");
        Screens.assertOnScreen(activity.coverView, activity.titleView);
        // the order's number copies by its 复制
        TextView copy = activity.findViewById(R.id.btn_copy_id);
        assertEquals("复制", copy.getText().toString());
        Screens.tap(copy);
        // The copied text is read back from the clipboard service's primary clip.
        assertEquals("order-7", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        Screens.tap(activity.findViewById(R.id.btn_submit));
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        // The real-time wait gives a wrongly sent request time to reach the server before the
        // check that none came.
        Thread.sleep(200);
        assertTrue("nothing is applied for without a reason", server.calls("/cms/courseOrder/applyRefund").isEmpty());

        Screens.tap(activity.findViewById(R.id.btn_create_course));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's four buttons must show refundReasons items 1 to 4 in order; subList(1, 5)
        // leaves out item 0.
        assertEquals(activity.refundReasons.subList(1, 5), Arrays.asList(((TextView) dialog.findViewById(R.id.btn_1)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.btn_2)).getText().toString(), ((TextView) dialog.findViewById(R.id.btn_3)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.btn_4)).getText().toString()));
        Screens.draw(dialog.findViewById(R.id.btn_2), "refund-reason");
        Screens.tap(dialog.findViewById(R.id.btn_2));
        // The picked reason replaces the label on the reason button.
        assertEquals("不想上了", activity.createCourseButton.getText().toString());
        ((EditText) activity.findViewById(R.id.edit_message)).setText("时间冲突");
        Screens.tap(activity.findViewById(R.id.btn_submit));

        RecordedCall call = server.awaitCall("/cms/courseOrder/applyRefund", 5000);
        assertEquals("order-7", call.field("orderId"));
        // type 2 goes with btn_2: the buttons map to refundReasons items 1 to 4, so the second
        // button is item 2.
        assertEquals("2", call.field("type"));
        assertEquals("时间冲突", call.field("remark"));
        // The screen finishes only after the apply request is answered, so the test waits for it.
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
