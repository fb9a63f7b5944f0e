package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.fragments.ProtocolCurrencyFragment;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 36: the coin balance, the check-in days and the earn-coin tasks, and claiming a task's coins. */
public class CoinBalanceTest extends P12ScreenTest {

    @Test
    public void theBalanceAndTasksShowAndATaskIsClaimed() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolCurrencyActivity.class).putExtra("childBean", child);
        ProtocolCurrencyActivity page = Robolectric.buildActivity(ProtocolCurrencyActivity.class, intent).setup().get();
        ProtocolCurrencyFragment coins = page.detailFragment;
        for (int i = 0; i < 100 && coins.dailyTaskAdapter.getDataCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(child.getUserName(), server.calls("/activity/task/getMyTask").get(0).field("taskUserId"));
        assertEquals(View.VISIBLE, coins.getView().getVisibility());
        assertTrue(coins.getView().isShown());
        assertEquals("120", coins.currencyNumberView.getText().toString());
        assertEquals("3", coins.checkInDaysView.getText().toString());

        View list = coins.dailyTaskList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        server.answer("/activity/task/getMyTask", data("activity/task/getMyTask").replace("\"totalCurrency\": 120", "\"totalCurrency\": 125"));
        findByText(list, "领取").performClick();
        RecordedCall claim = server.awaitCall("/activity/task/receive", 5000);
        assertEquals("R201", claim.field("recordId"));
        assertEquals(child.getChildId(), claim.field("taskUserId"));
        assertTrue(waitFor(() -> coins.popupWindow != null));
        assertNotNull(findByText(coins.popupWindow.getContentView(), "x5"));
        assertTrue(waitFor(() -> server.calls("/activity/task/getMyTask").size() == 2));
        assertTrue(waitFor(() -> "125".equals(coins.currencyNumberView.getText().toString())));
        assertEquals(125, UserManager.getInstance().getCurrentChild().getChildIntegralData().getYdbCount());
    }
}
