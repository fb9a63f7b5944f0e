package com.ixrorel.promise.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.RecordedCall;
import user.UserManager;

/** Job 31: the reward categories a child can exchange points for, chosen with the point value. */
public class RewardCategoriesTest extends P12ScreenTest {

    @Test
    public void chosenCategoriesAreSavedForTheChild() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateExchangeActivity.class).putExtra("child", child);
        CreateExchangeActivity page = Robolectric.buildActivity(CreateExchangeActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> page.adapter.getDataCount() == 2));
        assertEquals(child.getChildId(), server.calls("/promise/category/getCategory").get(0).field("childId"));

        page.nextButton.performClick();
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/promise/category/addChildCategory").isEmpty());

        View list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = findByText(list, "吃冰淇淋");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        Thread.sleep(600); // the button drops clicks within 500 ms of the last one
        page.nextButton.performClick();
        RecordedCall call = server.awaitCall("/promise/category/addChildCategory", 5000);
        assertEquals("202", call.field("categoryIds"));
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals(child.getChildId(), server.awaitCall("/promise/child/updateRate", 5000).field("childId"));
        assertTrue(waitFor(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void theRewardListPageShowsTheChildsCategoriesAndPointValue() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.ixrorel.promise.ui.editExchange.EditExchangeListActivity.class).putExtra("child", child);
        Robolectric.buildActivity(com.ixrorel.promise.ui.editExchange.EditExchangeListActivity.class, intent).setup();
        assertEquals(child.getChildId(), server.awaitCall("/promise/category/getChildSeletedCategory", 5000).field("childId"));
        assertEquals(child.getChildId(), server.awaitCall("/promise/child/getRate", 5000).field("childId"));
    }
}
