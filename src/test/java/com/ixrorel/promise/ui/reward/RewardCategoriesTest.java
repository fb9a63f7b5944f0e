package com.ixrorel.promise.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.fragments.index.shop.IndexShopFragment;
import com.ixrorel.promise.ui.editExchange.AddExchangeActivity;
import com.ixrorel.promise.ui.editExchange.EditExchangeListActivity;
import com.ixrorel.promise.ui.editExchange.EditRateActivity;
import com.ixrorel.promise.view.CreateRewardHeadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.share.InputRateDialog;
import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the deep link /d/e, the child's reward categories are added and removed and the point value is set; a shop with no rewards yet (/r) creates them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardCategoriesTest extends BackendScreenTest {

    /** Runs the main looper, its clock included, until the condition holds. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock 50 ms, so delayed posts and animations run,
        // and sleeps 10 ms of real time for background replies. 250 rounds make at most 12.5 s of
        // looper time. The last check gives the result.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Opens a deep link from a plain screen and returns the screen it starts. */
    static Intent openLink(String link) throws Exception {
        // A plain Activity as the source means the intent the router starts is returned as is.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(from).routeUri(Uri.parse(link));
        return shadowOf(from).getNextStartedActivity();
    }

    /** A finger's drag across the view, through its window, from one fraction of its width to another. */
    static void drag(View view, float from, float to) {
        int[] at = new int[2];
        // Window coordinates, since the events are dispatched at the root view.
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at from, move to to, up at to. For example, from 0.5 to 0.8 on a 1000 px view gives
        // x = left + 500, then left + 800 twice.
        float[] xs = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // The same downTime ties the three events into one gesture, 50 ms apart.
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], at[0] + view.getWidth() * xs[i], y, 0);
            // Sent at the root, so the window's hit testing picks the view under the point, as for
            // a real touch.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Waits for the row at that position to be laid out and returns its view; the assertion fails
     * the test if it never appears.
     */
    static View item(RecyclerView list, int position) throws InterruptedException {
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void categoriesAreAddedAndRemovedAndThePointValueIsSet() throws Exception {
        signIn();
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        // The child's selected categories: one category, 201.
        server.answer("/promise/category/getChildSeletedCategory", "[{\"categoryId\": \"201\", \"name\": \"看动画\", \"price\": 20,"
                + " \"covers\": {\"b\": \"file:///icon.png\", \"m\": \"file:///icon.png\", \"s\": \"file:///icon.png\"}}]");
        // The add, remove and rate calls all answer true, so each succeeds.
        server.answer("/promise/category/addChildCategory", "true");
        server.answer("/promise/category/delChildCategory", "true");
        server.answer("/promise/child/updateRate", "true");
        EditExchangeListActivity page = Robolectric.buildActivity(EditExchangeListActivity.class,
                openLink("promise://app/d/e")).setup().get();
        RecyclerView grid = page.fragments.get(0).recyclerView;
        // Two items: the add tile at position 0 and category 201.
        assertTrue(until(() -> page.fragments.get(0).exchangeAdapter.getDataCount() == 2));
        Screens.draw(grid, "categories");
        Screens.assertOnScreen(page.headView.nameView, findByText(grid, "看动画"));
        assertEquals(childId, server.calls("/promise/category/getChildSeletedCategory").get(0).field("childId"));

        // The add tile opens the categories on offer; one is chosen and saved.
        Screens.tap(item(grid, 0));
        Intent add = shadowOf(page).getNextStartedActivityForResult().intent;
        AddExchangeActivity adding = Robolectric.buildActivity(AddExchangeActivity.class, add).setup().get();
        assertTrue(until(() -> adding.adapter.getDataCount() == 2));
        Screens.draw(adding.recyclerView, "add-categories");
        // findContainingItemView taps the whole row that holds the text, not just the text view.
        Screens.tap(adding.recyclerView.findContainingItemView(findByText(adding.recyclerView, "吃冰淇淋")));
        Screens.tap(adding.findViewById(R.id.btn_ok));
        RecordedCall added = server.awaitCall("/promise/category/addChildCategory", 5000);
        // The category chosen is sent by its id, 202, with the child's id.
        assertEquals("202", added.field("categoryIds"));
        assertEquals(childId, added.field("childId"));
        assertTrue(until(adding::isFinishing));

        // A chosen category is removed with the button that shows once one is chosen.
        View remove = page.findViewById(R.id.btn_ok);
        // The remove button stays hidden until a category is chosen.
        assertEquals(View.GONE, remove.getVisibility());
        Screens.tap(item(grid, 1));
        // Waits until the button is both shown and laid out with a height, so the tap lands on it.
        assertTrue(until(() -> remove.isShown() && remove.getHeight() > 0));
        Screens.tap(remove);
        RecordedCall removed = server.awaitCall("/promise/category/delChildCategory", 5000);
        // Category 201, at position 1, is the one removed.
        assertEquals("201", removed.field("categoryIds"));
        assertEquals(childId, removed.field("childId"));

        // The point value: the bar is dragged and saved, and what is sent is what the bar says.
        Screens.tap(page.findViewById(R.id.btn_edit_rate));
        Intent rate = shadowOf(page).getNextStartedActivity();
        assertEquals(EditRateActivity.class.getName(), rate.getComponent().getClassName());
        EditRateActivity rating = Robolectric.buildActivity(EditRateActivity.class, rate).setup().get();
        CreateRewardHeadView head = rating.headView;
        // The bar starts at progress 9.
        assertTrue(until(() -> head.seekBar.getProgress() == 9));
        Screens.draw(head, "rate");
        View track = rating.findViewById(R.id.fl_seek);
        Screens.assertOnScreen(track, head.seekBar);
        // Drags from the middle to 80% of the track's width, which must leave the progress above
        // 40.
        drag(track, 0.5f, 0.8f);
        int progress = head.seekBar.getProgress();
        assertTrue("dragged to " + progress, progress > 40);
        Screens.tap(rating.findViewById(R.id.btn_save));
        RecordedCall saved = server.awaitCall("/promise/child/updateRate", 5000);
        // The rate sent is progress / 10 + 1 in integer division, printed as a double. For
        // example, progress 57 gives 5 + 1, so "6.0".
        assertEquals(String.valueOf((double) (progress / 10 + 1)), saved.field("exchangeRate"));
        // rateType "1" goes with a value set on the bar.
        assertEquals("1", saved.field("rateType"));
        assertEquals(childId, saved.field("childId"));
        assertTrue(until(rating::isFinishing));
    }

    @Test
    public void aCustomPointValueIsKeptOnlyWhenConfirmed() throws Exception {
        signIn();
        EditRateActivity rating = Robolectric.buildActivity(EditRateActivity.class).setup().get();
        CreateRewardHeadView head = rating.headView;
        assertTrue(until(() -> head.seekBar.getProgress() == 9));
        // The same dialog steps run first with cancel, then with ok.
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_ok}) {
            // the sheet's second row opens the number dialog; 5 is typed and the button tapped
            Screens.tap(head.findViewById(R.id.btn_show_change));
            ViewGroup rows = (ViewGroup) findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "").getParent();
            Screens.tap(rows.getChildAt(2));
            InputRateDialog dialog = (InputRateDialog) ShadowDialog.getLatestDialog();
            dialog.inputField.setText("5");
            Screens.draw(dialog.inputField, "input-rate");
            Screens.tap(dialog.findViewById(id));
            assertTrue(until(() -> !dialog.isShowing()));
            // Cancel leaves the type at "1"; ok turns it to "2".
            assertEquals(id == R.id.btn_ok ? "2" : "1", head.getType());
            Thread.sleep(600); // the button drops a second tap within 500 ms
        }
        // The value typed in the dialog, 5, is what the head reports as its rate.
        assertEquals(5.0, head.getRate(), 0);
    }
    @Test
    public void aShopWithNoRewardsYetGetsItsCategoriesAndPointValue() throws Exception {
        signIn();
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        server.answer("/promise/child/updateRate", "true");
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class, openLink("promise://app/r")).setup().get();
        IndexShopFragment page = (IndexShopFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fragment_exchange_shop);
        // The placeholder exists once the shop has found it has no rewards.
        assertTrue(until(() -> page.placeholderLayout != null));
        Screens.tap(page.placeholderLayout.findViewById(R.id.btn_start));
        // Started for a result, kept so it can be handed back to the shop below.
        ShadowActivity.IntentForResult create = shadowOf(shop).getNextStartedActivityForResult();
        CreateExchangeActivity creating = Robolectric.buildActivity(CreateExchangeActivity.class, create.intent).setup().get();
        // Waits for both the two offered categories and the bar's starting progress of 9.
        assertTrue(until(() -> creating.adapter.getDataCount() == 2 && creating.headView.seekBar.getProgress() == 9));
        Screens.draw(creating.nextButton, "create-rewards");
        Screens.assertOnScreen(creating.headView.seekBar);
        assertTrue(until(() -> findByText(creating.recyclerView, "吃冰淇淋") != null));
        Screens.tap(creating.recyclerView.findContainingItemView(findByText(creating.recyclerView, "吃冰淇淋")));
        Screens.tap(creating.nextButton);
        // Next sends the chosen category first, then the rate.
        RecordedCall call = server.awaitCall("/promise/category/addChildCategory", 5000);
        assertEquals("202", call.field("categoryIds"));
        assertEquals(childId, call.field("childId"));
        RecordedCall rate = server.awaitCall("/promise/child/updateRate", 5000);
        // Same formula as on the rate page: progress 9 gives 9 / 10 + 1, so "1.0".
        assertEquals(String.valueOf((double) (creating.headView.seekBar.getProgress() / 10 + 1)), rate.field("exchangeRate"));
        assertEquals("1", rate.field("rateType"));
        assertTrue(until(creating::isFinishing));
        // The create page's own result code goes back to the shop.
        shadowOf(shop).receiveResult(create.intent, shadowOf(creating).getResultCode(), null);
        // Two product requests: the shop's first load and its reload after the result.
        assertTrue(until(() -> server.calls("/promise/product/getChildProduct").size() == 2));
    }
}
