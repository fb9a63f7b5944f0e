/*
 * Covers two reward flows. iconPackDownloaded places the bundled icon zip where RemoteAssetCache
 * looks for a pack and records its MD5, so the create page has icons without a start-up download.
 * type() enters keys through the field's input connection, so the field's input type and filters
 * apply as they would for a keyboard. The first test creates a custom reward from the list's
 * custom tab, after toasts reject a zero score and a missing icon. The second edits a shop
 * reward's description and score.
 */
package com.ixrorel.promise.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.CreateCustomExchangeActivity;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.ExchangeDetailActivity;
import com.ixrorel.promise.ui.editExchange.EditExchangeDetailActivity;
import com.ixrorel.promise.ui.editExchange.EditExchangeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;

import app.bootstrap.IconPackLoader;
import app.exchange.ui.ExchangeListFragment;
import app.bean.PackageBean;
import app.bootstrap.RemoteAssetCache;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the deep link /d/e, a custom reward item, with its name, points, daily count and icon; from the shop, a reward edited. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomRewardTest extends BackendScreenTest {

    /** An icon pack (the products' or the tasks' folder) as the start-up download leaves it: the file and its MD5 on record. */
    public static void iconPackDownloaded(String dir) throws Exception {
        File zip = new File(BackendServer.DEFAULT_DATA_DIR, "files/icons/icon_pack.zip");
        RemoteAssetCache cache = new RemoteAssetCache();
        File target = cache.getAssetFile(RuntimeEnvironment.getApplication(), dir);
        // REPLACE_EXISTING lets the copy overwrite a pack left by an earlier test.
        Files.copy(zip.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PackageBean bean = new PackageBean();
        // The digest is read as a positive number (signum 1) and printed as 32 hex digits; %032x
        // restores the leading zeros the number would lose.
        bean.setMd5(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath())))));
        // Recorded under the pack's folder name, next to the file.
        cache.putAsset(dir, bean);
    }

    /** A finger's tap on the field, then its keyboard replaces the text with these keys; returns the keyboard's input type. */
    static int type(EditText field, String keys) {
        // The tap gives the field focus first, as a finger would.
        Screens.tap(field);
        EditorInfo keyboard = new EditorInfo();
        // Creating the connection also fills the EditorInfo with the field's input type, which the
        // return value reads.
        InputConnection input = field.onCreateInputConnection(keyboard);
        // Selecting all the text makes the commit replace it rather than insert into it.
        input.setSelection(0, field.length());
        input.commitText(keys, 1);
        // The mask keeps only the class bits, such as TYPE_CLASS_NUMBER, and drops flags such as
        // signed or decimal.
        return keyboard.inputType & InputType.TYPE_MASK_CLASS;
    }

    @Test
    public void aCustomRewardIsCreatedOnceAnIconIsChosen() throws Exception {
        signIn();
        iconPackDownloaded(IconPackLoader.PRODUCT_ICON_DIR);
        // An empty product list answers the custom tab's request.
        server.answer("/promise/product/getChildCreateProduct", "[]");
        EditExchangeListActivity list = Robolectric.buildActivity(EditExchangeListActivity.class,
                RewardCategoriesTest.openLink("promise://app/d/e")).setup().get();
        Screens.tap(findByText(list.indicator, "自定义"));
        // The tab tap selects page 1 at once, even though the pager has not scrolled yet.
        assertEquals(1, list.viewPager.getCurrentItem());
        // each frame a device draws moves the pager on (computeScroll); nothing draws frames here
        assertTrue(RewardCategoriesTest.until(() -> {
            list.viewPager.computeScroll();
            // Done once the pager has scrolled one page width, with the second page fully in view.
            return list.viewPager.getScrollX() == list.viewPager.getWidth();
        }));
        ExchangeListFragment custom = list.fragments.get(1);
        assertTrue(RewardCategoriesTest.until(() -> !server.calls("/promise/product/getChildCreateProduct").isEmpty()));
        // The first item in the custom list opens the create page for a result, which is kept to
        // hand back later.
        Screens.tap(RewardCategoriesTest.item(custom.recyclerView, 0));
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        CreateCustomExchangeActivity page = Robolectric.buildActivity(CreateCustomExchangeActivity.class, create.intent).setup().get();
        // Polls for up to 100 rounds, each 50 ms of looper time and 10 ms of real sleep, until the
        // adapter has icons from the pack.
        for (int i = 0; i < 100 && page.iconAdapter.getDataCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(page.iconAdapter.getDataCount() > 0);
        assertEquals("保存", page.saveButton.getText().toString());
        Screens.draw(page.saveButton, "custom-reward");
        for (EditText field : new EditText[]{page.nameEdit, page.descEdit, page.scoreEdit, page.timeEdit}) {
            Screens.assertOnScreen(field);
            assertTrue("a hint tells what goes in " + field, field.getHint().length() > 0);
        }
        page.nameEdit.setText("搭积木");
        page.descEdit.setText("搭好一座城堡");
        // Name, description and count are filled, so a score of "0" is the only thing that can
        // draw the score toast below.
        type(page.scoreEdit, "0");
        page.timeEdit.setText("2");
        Screens.tap(page.saveButton);
        assertEquals("请输入积分", ShadowToast.getTextOfLatestToast());
        // the score takes digits only: the keyboard's "3.0" goes in as 30
        assertEquals(InputType.TYPE_CLASS_NUMBER, type(page.scoreEdit, "3.0"));
        assertEquals("30", page.scoreEdit.getText().toString());
        Thread.sleep(600); // the save button drops clicks within 500 ms of the last one
        Screens.tap(page.saveButton);
        // With a valid score, the missing icon is what stops the save, and nothing is posted.
        assertEquals("请选择一个图标", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/promise/product/create").isEmpty());

        Screens.tap(RewardCategoriesTest.item(page.iconList, 0));
        Thread.sleep(600); // the save button drops clicks within 500 ms of the last one
        Screens.tap(page.saveButton);
        // The request carries childId as a field of its own and the reward as JSON. The JSON holds
        // the name, the chosen icon's file name without its extension as cover, the score 30 as
        // the first info's price, and the count 2 as exchangeTotal.
        RecordedCall call = server.awaitCall("/promise/product/create", 5000);
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        assertEquals(childId, call.field("childId"));
        JsonObject json = JsonParser.parseString(call.field("json")).getAsJsonObject();
        assertEquals("搭积木", json.get("name").getAsString());
        assertEquals(page.iconAdapter.getItem(0).getNameWithoutExtension(), json.get("cover").getAsString());
        assertEquals(30, json.getAsJsonArray("infos").get(0).getAsJsonObject().get("price").getAsInt());
        assertEquals(2, json.get("exchangeTotal").getAsInt());
        assertTrue(waitFor(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Clears the calls so the next awaitCall can only match a request made after the result is
        // delivered.
        server.clearCalls();
        // Hands RESULT_OK back to the list, which is expected to ask for the custom products
        // again.
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, null);
        server.awaitCall("/promise/product/getChildCreateProduct", 5000);
    }
    @Test
    public void aRewardIsEditedFromTheShop() throws Exception {
        signIn();
        // The canned edit reply names product 301.
        server.answer("/promise/product/edit", "{\"productId\": \"301\", \"name\": \"看一集动画\", \"price\": 25}");
        ExchangeDetailActivity detail = RewardExchangeTest.openReward(this, new ExchangeActivity[1]);
        Screens.tap(detail.findViewById(R.id.btn_edit));
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditExchangeDetailActivity page = Robolectric.buildActivity(EditExchangeDetailActivity.class, edit).setup().get();
        // Idling lets the page fill its fields before they are read; the score starts at 30.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.edit_desc)).setText("周末看一集");
        EditText score = page.findViewById(R.id.edit_score);
        assertEquals("30", score.getText().toString());
        // 4.5 can't go in (saving reads a whole number): the keyboard's "4.5" leaves 45
        assertEquals(InputType.TYPE_CLASS_NUMBER, type(score, "4.5"));
        assertEquals("45", score.getText().toString());
        Screens.draw(score, "edit-reward");
        Screens.tap(page.findViewById(R.id.btn_save));
        // The description goes out as "content", and the typed score 45 as the first info's price.
        JsonObject json = JsonParser.parseString(server.awaitCall("/promise/product/edit", 5000).field("json")).getAsJsonObject();
        assertEquals("301", json.get("productId").getAsString());
        assertEquals("周末看一集", json.get("content").getAsString());
        assertEquals(45, json.getAsJsonArray("infos").get(0).getAsJsonObject().get("price").getAsInt());
        assertTrue(waitFor(page::isFinishing));
        // the reward's page closes by its close button, handing the shop its reward
        Screens.tap(detail.findViewById(R.id.iv_close));
        assertTrue(detail.isFinishing());
        assertEquals("301", ((com.ixrorel.promise.beans.ShopBean) shadowOf(detail).getResultIntent().getParcelableExtra("shopBean")).getProductId());
    }
}
