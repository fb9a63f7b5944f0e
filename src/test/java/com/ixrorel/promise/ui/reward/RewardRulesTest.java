/*
 * Checks when the reward detail screen enables its exchange button, given the child's balance and
 * the reward's price and daily counts.
 */
package com.ixrorel.promise.ui.reward;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeDetailActivity;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import user.UserManager;

/** The balance and daily limit an exchange rests on. */
public class RewardRulesTest extends BackendScreenTest {

    /**
     * Builds a ShopBean by hand, opens the detail screen with it as the "bean" extra, and reports
     * whether the start button is enabled. exchangeUse acts as the remaining count for today, and
     * exchangeTotal as the daily limit, where 0 means no limit.
     */
    private boolean canExchange(double price, int used, int total) {
        ShopBean bean = new ShopBean();
        bean.name = "看一集动画";
        bean.price = price;
        bean.exchangeUse = used;
        bean.exchangeTotal = total;
        bean.coverData = new com.ixrorel.promise.library.bean.CoverBean("file:///icon.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeDetailActivity.class).putExtra("bean", bean);
        ExchangeDetailActivity activity = Robolectric.buildActivity(ExchangeDetailActivity.class, intent).setup().get();
        return activity.findViewById(R.id.btn_start).isEnabled();
    }

    @Test
    public void anExchangeNeedsTheBalanceAndTodaysRemainingCount() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        // The balance every case below is measured against: 30 points.
        child.getChildIntegralData().setAvailableAmount(30);

        // Price 30 against a balance of 30 is enough, and 2 of 3 remain. Price 31 fails on the
        // balance alone. Price 10 with 0 of 3 remaining fails on the count. Price 10 with a total
        // of 0 passes, because no limit applies.
        assertTrue(canExchange(30, 2, 3));
        assertFalse("points short", canExchange(31, 2, 3));
        assertFalse("none left today", canExchange(10, 0, 3));
        assertTrue("no daily limit", canExchange(10, 0, 0));
    }
}
