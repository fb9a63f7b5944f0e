package com.ixrorel.promise.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeDetailActivity;
import com.ixrorel.promise.beans.RewardChangeBean;
import com.ixrorel.promise.beans.ShopBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.backend.RecordedCall;
import user.UserManager;

/** Jobs 33 and 34: exchange points for a reward, and the exchange history of a month. */
public class RewardJobsTest extends P12ScreenTest {

    @Test
    public void pointsAreExchangedForAReward() throws Exception {
        signIn();
        UserManager.getInstance().getCurrentChild().getChildIntegralData().setAvailableAmount(30);
        ShopBean bean = new ShopBean();
        bean.productId = "301";
        bean.name = "看一集动画";
        bean.price = 30;
        bean.exchangeUse = 1;
        bean.exchangeTotal = 1;
        bean.coverData = new com.ixrorel.promise.library.bean.CoverBean("file:///icon.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeDetailActivity.class).putExtra("bean", bean);
        ExchangeDetailActivity page = Robolectric.buildActivity(ExchangeDetailActivity.class, intent).setup().get();

        page.findViewById(R.id.btn_start).performClick();
        RecordedCall call = server.awaitCall("/promise/product/exchangeProduct", 5000);
        assertEquals("301", call.field("productId"));
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        assertTrue(waitFor(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        RewardChangeBean change = result.getParcelableExtra("changeBean");
        assertEquals("EX20261216001", change.exchangeId);
        assertEquals(0, ((ShopBean) result.getParcelableExtra("shopBean")).getExchangeUse());
    }

    @Test
    public void theHistoryOfTheMonthIsListed() throws Exception {
        signIn();
        long before = System.currentTimeMillis();
        ExchangeHistoryActivity page = Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().get();
        for (int i = 0; i < 250 && page.adapter.getDataCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        RecordedCall call = server.calls("/promise/productExchangeRecord/list").get(0);
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        assertEquals("0", call.field("cursor"));
        assertTrue(Long.parseLong(call.field("createTime")) >= before);
        View list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertNotNull(findByText(list, "看一集动画"));
        assertNotNull(findByText(list, "-80分"));
    }
}
