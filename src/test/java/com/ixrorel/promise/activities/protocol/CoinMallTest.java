/*
 * Drives the coin mall against the recorded server: the coin page's mall button opens the goods
 * list, a row opens the exchange page, and its button sends buyGood and then opens the order
 * detail. The helpers load a fresh mall to get the two goods' beans and open the exchange page
 * straight from a bean. That lets a test change the balance, remaining count or stock before the
 * page reads them. The rules checked are the button's state and label for too few coins, a used-up
 * daily limit and empty stock, and the contact check that stops a posted good before any request.
 */
package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.ProtocolMallBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the coin page, buy a good of the coin mall with the child's coins, and the rules the buy button rests on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinMallTest extends BackendScreenTest {

    /** The list loads when the refresh header's pull-down animation ends, so the clock is moved on. */
    private boolean loaded(ProtocolMallActivity mall) throws InterruptedException {
        // Each pass moves the main looper's clock 50 ms and sleeps 10 ms of wall time, for up to
        // 250 passes (about 12.5 s of looper time). It stops early once both goods are in the
        // adapter.
        for (int i = 0; i < 250 && mall.goodsAdapter.getDataCount() < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Returns false rather than throwing when the list never reaches two items, so the
        // caller's assertTrue reports it.
        return mall.goodsAdapter.getDataCount() == 2;
    }

    private ProtocolMallBean product(String id) throws Exception {
        ProtocolMallActivity mall = Robolectric.buildActivity(ProtocolMallActivity.class).setup().get();
        assertTrue(loaded(mall));
        // Only the first two items are searched, matching the two goods loaded. An unknown id ends
        // in an AssertionError carrying that id.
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
        // The balance in the task answer is raised to 500 so the coin page, and through it the
        // mall, shows enough coins to buy.
        server.answer("/activity/task/getMyTask", data("activity/task/getMyTask").replace("\"totalCurrency\": 120", "\"totalCurrency\": 500"));
        // the coin page (deep link /t) opens the mall with its 约定币商城 button
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/t"));
        ProtocolCurrencyActivity coins = Robolectric.buildActivity(ProtocolCurrencyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> "500".contentEquals(coins.detailFragment.currencyNumberView.getText())));
        Screens.tap(coins.detailFragment.protocolMallButton);
        ProtocolMallActivity mall = Robolectric.buildActivity(ProtocolMallActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        assertTrue(loaded(mall));
        RecordedCall list = server.calls("/mall/shop/getShopProductCursor").get(0);
        assertEquals("1", list.field("shopId"));
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), list.field("childId"));
        assertTrue(waitFor(() -> findByText(mall.mallListView, "剩余20") != null));
        Screens.draw(mall.mallListView, "mall");
        View row = mall.mallListView.findContainingItemView(findByText(mall.mallListView, "剩余20"));
        Screens.assertOnScreen(mall.childCurrencyNumber, row.findViewById(R.id.tv_mall_goods_name));
        assertEquals("500", mall.childCurrencyNumber.getText().toString());
        Screens.tap(row);
        Intent next = shadowOf(mall).getNextStartedActivity();
        assertEquals(ProtocolCurrencyExchangeActivity.class.getName(), next.getComponent().getClassName());

        ProtocolCurrencyExchangeActivity page = Robolectric.buildActivity(ProtocolCurrencyExchangeActivity.class, next).setup().get();
        Screens.draw(page.titleText, "good");
        Screens.assertOnScreen(page.titleText, page.phoneEdit);
        assertEquals("视频会员月卡", page.titleText.getText().toString());
        assertTrue(page.exchangeButton.isEnabled());
        // Spaces around the number are typed on purpose; the buyGood request is expected to carry
        // the number trimmed.
        page.phoneEdit.setText(" 13800000001 ");
        Screens.tap(page.exchangeButton);
        RecordedCall buy = server.awaitCall("/promise/mall/buyGood", 5000);
        assertEquals("P1002", buy.field("productId"));
        assertEquals("13800000001", buy.field("mobile"));
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), buy.field("childId"));
        assertTrue(waitFor(() -> page.isFinishing()));
        // Buying the card takes the child's balance from 500 to 350, a cost of 150. That is why
        // the card stays buyable at a balance of 200 in the next test.
        assertEquals(350, UserManager.getInstance().getCurrentChild().getChildIntegralData().getYdbCount());
        assertEquals(ExchangeOrderDetailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theButtonFollowsBalanceStockAndTheDailyLimit() throws Exception {
        signIn();
        UserManager.getInstance().getCurrentChild().getChildIntegralData().setYdbCount(200);
        // Each call builds its own mall page, but the balance set just before is what every later
        // exchange page reads.
        ProtocolMallBean book = product("P1001");
        ProtocolMallBean card = product("P1002");

        ProtocolCurrencyExchangeActivity page = open(card);
        assertTrue(page.exchangeButton.isEnabled());
        assertEquals(View.GONE, page.availableNumberText.getVisibility());

        page = open(book);
        // At 200 coins the book is blocked with the too-few-coins label, while its limit text
        // still shows one of one exchanges left today.
        assertFalse(page.exchangeButton.isEnabled());
        assertEquals("约定币不足", page.exchangeButton.getText().toString());
        assertEquals(" | 今日可兑换1/1", page.availableNumberText.getText().toString());

        UserManager.getInstance().getCurrentChild().getChildIntegralData().setYdbCount(1000);
        // With coins now plentiful, a remaining count of 0 on the same bean switches the label to
        // the limit one.
        book.setRemainingCount(0);
        page = open(book);
        assertFalse(page.exchangeButton.isEnabled());
        assertEquals("已达兑换上限", page.exchangeButton.getText().toString());

        // Zero stock alone blocks the card, which was buyable with less money.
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
        Screens.tap(page.exchangeButton);
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        // The pause gives a stray buy request time to reach the server before the list is checked
        // to be empty.
        Thread.sleep(200);
        assertTrue(server.calls("/promise/mall/buyGood").isEmpty());
    }
}
