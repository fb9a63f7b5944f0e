/*
 * Drives the reward screens against the backend server: the shop is opened from a deep link, a
 * reward is exchanged, and the proof photo and text are recorded. It also lists the exchange
 * history for the current month and for a month chosen in the date picker. openReward and pickYear
 * are static so other tests can share them. openReward fills shop[0] with the shop activity,
 * because later steps must hand the detail screen's result back to it by hand.
 */
package com.ixrorel.promise.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.net.Uri;
import android.widget.EditText;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.ExchangeSuccessActivity;
import com.ixrorel.promise.fragments.index.shop.IndexShopFragment;
import org.robolectric.shadows.ShadowActivity;
import java.io.File;
import java.nio.file.Files;
import standin.backend.BackendServer;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ExchangeDetailActivity;
import com.ixrorel.promise.beans.RewardChangeBean;
import com.ixrorel.promise.beans.ShopBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import com.zyyoona7.picker.ex.YearWheelView;
import java.util.Calendar;


import standin.backend.RecordedCall;
import user.UserManager;

/** From the deep link /r, exchange points for a reward and record it; the exchange history of a month, and of another chosen with the date picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardExchangeTest extends BackendScreenTest {

    /** The shop as the stand-in lists it for the child: one reward of 30 points, once a day. */
    static final String SHOP = "{\"list\": [{\"productId\": \"301\", \"name\": \"看一集动画\", \"price\": 30,"
            + " \"exchangeUse\": 1, \"exchangeTotal\": 1, \"infos\": [{\"infoId\": \"i1\", \"price\": 30}],"
            + " \"covers\": {\"b\": \"file:///icon.png\", \"m\": \"file:///icon.png\", \"s\": \"file:///icon.png\"}}],"
            + " \"cursor\": 1, \"hasMore\": false}";

    /** Opens the shop from the deep link /r and taps its first reward: the reward's detail screen. */
    static ExchangeDetailActivity openReward(BackendScreenTest test, ExchangeActivity[] shop) throws Exception {
        // Uses the one-size, once-a-day SHOP listing.
        return openReward(test, shop, SHOP);
    }

    /**
     * Variant that takes the product listing as JSON, so callers can change the sizes or the daily
     * limit by string replacement on SHOP.
     */
    static ExchangeDetailActivity openReward(BackendScreenTest test, ExchangeActivity[] shop, String products) throws Exception {
        // Must be registered before the activity is built, because the shop fragment requests its
        // products during setup.
        test.server.answer("/promise/product/getChildProduct", products);
        shop[0] = Robolectric.buildActivity(ExchangeActivity.class, RewardCategoriesTest.openLink("promise://app/r")).setup().get();
        IndexShopFragment page = (IndexShopFragment) shop[0].getSupportFragmentManager().findFragmentById(R.id.fragment_exchange_shop);
        // The list loads off the main thread, so the test polls until the single product is in the
        // adapter.
        assertTrue(RewardCategoriesTest.until(() -> page.adapter.getDataCount() == 1));
        assertEquals("更多", page.moreButton.getText().toString());
        // A view holder exists only after the RecyclerView has laid out; the draw and tap below
        // need it.
        assertTrue(RewardCategoriesTest.until(() -> page.recyclerView.findViewHolderForAdapterPosition(0) != null));
        Screens.draw(page.recyclerView, "shop");
        View reward = findByText(page.recyclerView, "看一集动画");
        Screens.assertOnScreen(page.moreButton, page.childHeadView, reward);
        // Compares window y coordinates: the bottom of the child header (top plus height) must be
        // at or above the top of the reward row.
        int[] head = new int[2], row = new int[2];
        page.childHeadView.getLocationInWindow(head);
        reward.getLocationInWindow(row);
        assertTrue("the child's points sit above the rewards", head[1] + page.childHeadView.getHeight() <= row[1]);
        Screens.tap(page.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        // The tap starts the detail screen for a result; the test builds that activity itself from
        // the recorded intent.
        Intent detail = shadowOf(shop[0]).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ExchangeDetailActivity.class, detail).setup().get();
    }

    @Test
    public void pointsAreExchangedForARewardAndAPhotoRecordsIt() throws Exception {
        signIn();
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        // Answers the record update up front, because it is only called at the end of the flow.
        server.answer("/promise/productExchangeRecord/update", "{}");
        ExchangeActivity[] shop = new ExchangeActivity[1];
        // a reward of two sizes (one episode or two)
        ExchangeDetailActivity detail = openReward(this, shop, SHOP.replace("[{\"infoId\": \"i1\", \"price\": 30}]",
                "[{\"infoId\": \"i1\", \"price\": 30, \"value\": 1, \"unit\": \"集\"}, {\"infoId\": \"i2\", \"price\": 60, \"value\": 2, \"unit\": \"集\"}]"));
        // The product listing was requested for the signed-in child.
        assertEquals(childId, server.calls("/promise/product/getChildProduct").get(0).field("childId"));

        // the reward's two sizes: the slider between them, its value above
        Screens.assertOnScreen(detail.seekBar.topLabel, detail.seekBar.seekBar, detail.seekBar.titleStart, detail.seekBar.titleEnd);
        Screens.draw(detail.findViewById(R.id.btn_start), "reward-detail");
        Screens.tap(detail.findViewById(R.id.btn_start));
        // Blocks up to 5 seconds for the exchange request to reach the server.
        RecordedCall call = server.awaitCall("/promise/product/exchangeProduct", 5000);
        assertEquals("301", call.field("productId"));
        assertEquals(childId, call.field("childId"));
        assertTrue(waitFor(detail::isFinishing));
        // The activity result is not delivered between separately built activities, so it is
        // passed to the shop by hand; the shop reacts by starting the success screen.
        shadowOf(shop[0]).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        // The proof: a photo from the album, with a line of text, goes up with the exchange.
        Intent success = shadowOf(shop[0]).getNextStartedActivityForResult().intent;
        assertEquals(ExchangeSuccessActivity.class.getName(), success.getComponent().getClassName());
        ExchangeSuccessActivity proof = Robolectric.buildActivity(ExchangeSuccessActivity.class, success).setup().get();
        // Grants camera and storage permissions, so the album button goes straight to the picker
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reward.png");
        // Puts a real image file in the cache directory, so the picker result below points at a
        // file that can be read and uploaded.
        Files.copy(new File(BackendServer.DEFAULT_DATA_DIR, "files/images/avatar_child1.png").toPath(), photo.toPath());
        Screens.draw(proof.findViewById(R.id.btn_ok), "reward-record");
        Screens.tap(proof.findViewById(R.id.btn_publish_album));
        ShadowActivity.IntentForResult pick = shadowOf(proof).getNextStartedActivityForResult();
        // Answers the album pick with the file's Uri, as a gallery app would.
        shadowOf(proof).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, proof.photoSelector.getVisibility());
        ((EditText) proof.findViewById(R.id.edit_input)).setText("看完了");
        Screens.tap(proof.findViewById(R.id.btn_ok));
        // Waits longer than for the exchange, because the record carries the photo's uploaded URL,
        // checked below to lie under the server's /files/ path.
        RecordedCall record = server.awaitCall("/promise/productExchangeRecord/update", 10000);
        assertEquals("EX20261216001", record.field("exchangeId"));
        assertEquals("看完了", record.field("desc"));
        assertTrue(record.field("imgs"), record.field("imgs").contains(server.baseUrl() + "/files/"));
        assertTrue(proof.isFinishing());
    }

    @Test
    public void aRewardWithoutADailyLimitIsExchangedAtTheSizeTheSliderPicks() throws Exception {
        // Same flow, but exchangeUse and exchangeTotal are both 0, and the slider chooses between
        // the 30-point and the 60-point size.
        signIn();
        ExchangeActivity[] shop = new ExchangeActivity[1];
        // no daily limit (total 0): two sizes, the larger within the child's points
        ExchangeDetailActivity detail = openReward(this, shop, SHOP.replace("\"exchangeUse\": 1, \"exchangeTotal\": 1", "\"exchangeUse\": 0, \"exchangeTotal\": 0")
                .replace("[{\"infoId\": \"i1\", \"price\": 30}]",
                        "[{\"infoId\": \"i1\", \"price\": 30, \"value\": 1, \"unit\": \"集\"}, {\"infoId\": \"i2\", \"price\": 60, \"value\": 2, \"unit\": \"集\"}]"));
        View start = detail.findViewById(R.id.btn_start);
        assertTrue(start.isEnabled());
        // Drags the slider from 10% to 95% of its width, which ends on the second, larger size.
        RewardCategoriesTest.drag(detail.seekBar, 0.1f, 0.95f);
        // Runs the pending main-looper work, so the label and the button text reflect the new
        // position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2集", detail.seekBar.topLabel.getText().toString());
        // The button's price follows the chosen size: 60 for i2, not the listing's base price of
        // 30.
        assertEquals("60 积分兑换", ((android.widget.TextView) start).getText().toString());
        Screens.draw(start, "reward-detail-unlimited");
        Screens.tap(start);
        RecordedCall call = server.awaitCall("/promise/product/exchangeProduct", 5000);
        assertTrue("the larger size is exchanged", call != null && "i2".equals(call.field("infoId")));
    }

    /** Opens the month's date picker from the page and turns its year wheel. */
    static Dialog pickYear(ExchangeHistoryActivity page, int year) {
        // Tapping the month label opens the picker dialog, which is then taken as the most recent
        // dialog. Turning the year wheel only changes the selection; the caller decides between 确定
        // and 取消.
        Screens.tap(page.timeView);
        Dialog picker = ShadowDialog.getLatestDialog();
        Screens.assertOnScreen(picker.findViewById(R.id.tv_title), picker.findViewById(R.id.wv_year), picker.findViewById(R.id.wv_month));
        ((YearWheelView) picker.findViewById(R.id.wv_year)).setSelectedYear(year);
        return picker;
    }

    @Test
    public void theHistoryOfTheMonthIsListed() throws Exception {
        signIn();
        // Taken before the page is built, so the first list request's createTime, the current
        // moment, must be at or after it.
        long before = System.currentTimeMillis();
        ExchangeHistoryActivity page = Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().visible().get();
        // Waits for both rows to be in the adapter and laid out as children, since findByText
        // below searches the views.
        assertTrue(RewardCategoriesTest.until(() -> page.adapter.getDataCount() == 2 && page.recyclerView.getChildCount() == 2));
        RecordedCall call = server.calls("/promise/productExchangeRecord/list").get(0);
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        // The first page of the history is requested with cursor 0.
        assertEquals("0", call.field("cursor"));
        assertTrue(Long.parseLong(call.field("createTime")) >= before);
        Screens.assertOnScreen(page.timeView, findByText(page.recyclerView, "看一集动画"), findByText(page.recyclerView, "-80分"));
        Screens.draw(page.recyclerView, "exchange-history");

        // another month, from the date picker: 取消 keeps the month, 确定 takes the one turned to
        String shown = page.timeView.getText().toString();
        Dialog picker = pickYear(page, 2025);
        Screens.tap(picker.findViewById(R.id.btn_cancel));
        // 取消 closes the dialog without a new request and leaves the label's text as it was.
        assertTrue(!picker.isShowing() && shown.equals(page.timeView.getText().toString()));
        picker = pickYear(page, 2025);
        Screens.draw(picker.findViewById(R.id.wv_year), "exchange-history-month");
        Screens.tap(picker.findViewById(R.id.btn_ok));
        // 确定 triggers a second list request for the chosen month.
        assertTrue(RewardCategoriesTest.until(() -> server.calls("/promise/productExchangeRecord/list").size() == 2));
        assertTrue(page.timeView.getText().toString().startsWith("2025年"));
        // The second request's createTime, read as milliseconds, falls in 2025 in the default time
        // zone.
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(Long.parseLong(server.calls("/promise/productExchangeRecord/list").get(1).field("createTime")));
        assertEquals(2025, month.get(Calendar.YEAR));
    }
}
