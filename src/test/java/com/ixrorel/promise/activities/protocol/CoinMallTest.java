package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ProtocolMallBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.RecordedCall;
import user.UserManager;

/** Job 38: buy a good of the coin mall with the child's coins, and the rules the buy button rests on. */
public class CoinMallTest extends P12ScreenTest {

    /** The list loads when the refresh header's pull-down animation ends, so the clock is moved on. */
    private boolean loaded(ProtocolMallActivity mall) throws InterruptedException {
        for (int i = 0; i < 250 && mall.goodsAdapter.getDataCount() < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return mall.goodsAdapter.getDataCount() == 2;
    }

    private ProtocolMallBean product(String id) throws Exception {
        ProtocolMallActivity mall = Robolectric.buildActivity(ProtocolMallActivity.class).setup().get();
        assertTrue(loaded(mall));
        for (int i = 0; i < 2; i++) {
            if (id.equals(mall.goodsAdapter.getItem(i).getProductId())) {
                return mall.goodsAdapter.getItem(i);
            }
        }
        throw new AssertionError(id);
    }

    private ProtocolCurrencyExchangeActivity open(ProtocolMallBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolCurrencyExchangeActivity.class)
                .putExtra("mallProductEntity", bean);
        return Robolectric.buildActivity(ProtocolCurrencyExchangeActivity.class, intent).setup().get();
    }

    @Test
    public void aGoodOfTheMallIsBoughtWithCoins() throws Exception {
        signIn();
        UserManager.getInstance().getCurrentChild().getChildIntegralData().setYdbCount(500);
        ProtocolMallActivity mall = Robolectric.buildActivity(ProtocolMallActivity.class).setup().get();
        assertTrue(loaded(mall));
        RecordedCall list = server.calls("/mall/shop/getShopProductCursor").get(0);
        assertEquals("1", list.field("shopId"));
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), list.field("childId"));
        assertEquals("500", ((TextView) mall.findViewById(R.id.tv_mall_child_currency_number)).getText().toString());

        View root = mall.mallListView;
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        View row = findByText(root, "剩余20");
        while (row.getParent() != root) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(mall).getNextStartedActivity();
        assertEquals(ProtocolCurrencyExchangeActivity.class.getName(), next.getComponent().getClassName());

        ProtocolCurrencyExchangeActivity page = Robolectric.buildActivity(ProtocolCurrencyExchangeActivity.class, next).setup().get();
        assertEquals("视频会员月卡", page.titleText.getText().toString());
        assertTrue(page.exchangeButton.isEnabled());
        page.phoneEdit.setText(" 13800000001 ");
        page.exchangeButton.performClick();
        RecordedCall buy = server.awaitCall("/promise/mall/buyGood", 5000);
        assertEquals("P1002", buy.field("productId"));
        assertEquals("13800000001", buy.field("mobile"));
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), buy.field("childId"));
        assertTrue(waitFor(() -> page.isFinishing()));
        assertEquals(350, UserManager.getInstance().getCurrentChild().getChildIntegralData().getYdbCount());
        assertEquals(ExchangeOrderDetailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theButtonFollowsBalanceStockAndTheDailyLimit() throws Exception {
        signIn();
        UserManager.getInstance().getCurrentChild().getChildIntegralData().setYdbCount(200);
        ProtocolMallBean book = product("P1001");
        ProtocolMallBean card = product("P1002");

        ProtocolCurrencyExchangeActivity page = open(card);
        assertTrue(page.exchangeButton.isEnabled());
        assertEquals(View.GONE, page.availableNumberText.getVisibility());

        page = open(book);
        assertFalse(page.exchangeButton.isEnabled());
        assertEquals("约定币不足", page.exchangeButton.getText().toString());
        assertEquals(" | 今日可兑换1/1", page.availableNumberText.getText().toString());

        UserManager.getInstance().getCurrentChild().getChildIntegralData().setYdbCount(1000);
        book.setRemainingCount(0);
        page = open(book);
        assertFalse(page.exchangeButton.isEnabled());
        assertEquals("已达兑换上限", page.exchangeButton.getText().toString());

        card.setStock(0);
        page = open(card);
        assertFalse(page.exchangeButton.isEnabled());
        assertEquals("库存不足", page.exchangeButton.getText().toString());
    }

    @Test
    public void aGoodSentByPostNeedsTheContactBeforeAnythingIsSent() throws Exception {
        signIn();
        UserManager.getInstance().getCurrentChild().getChildIntegralData().setYdbCount(1000);
        ProtocolCurrencyExchangeActivity page = open(product("P1001"));
        assertEquals(View.VISIBLE, page.addressLayout.getVisibility());
        page.phoneEdit.setText("13800000001");
        page.exchangeButton.performClick();
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(server.calls("/promise/mall/buyGood").isEmpty());
    }
}
