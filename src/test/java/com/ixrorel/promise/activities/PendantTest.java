package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.RecordedCall;
import user.UserManager;

/** Job 40: a pendant for the child's avatar, bought with coins after a confirmation. */
public class PendantTest extends P12ScreenTest {

    @Test
    public void aPendantIsBoughtWithCoinsAndWorn() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getCurrentChild();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeChildHeadDressActivity.class).putExtra("childBean", child);
        ChangeChildHeadDressActivity page = Robolectric.buildActivity(ChangeChildHeadDressActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && page.dressAdapter.getDataCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals("3", server.calls("/promise/pendant/getNewPendant").get(0).field("type"));

        View list = page.dressListView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        findByText(list, "60约定币").performClick();
        RecordedCall click = server.awaitCall("/promise/pendant/clickNewPendant", 5000);
        assertEquals("501", click.field("pendantId"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog confirm = ShadowDialog.getLatestDialog();
        View root = confirm.getWindow().getDecorView();
        assertNotNull(findByText(root, "兑换此物品将扣除60约定币"));
        assertTrue(server.calls("/promise/pendant/pickNewPendant").isEmpty());

        findByText(root, "兑换").performClick();
        RecordedCall pick = server.awaitCall("/promise/pendant/pickNewPendant", 5000);
        assertEquals(child.getChildId(), pick.field("childId"));
        assertEquals("501", pick.field("pendantId"));
        assertTrue(waitFor(() -> UserManager.getInstance().getChild(child.getChildId()).getChildIntegralData().getYdbCount() == 60));
        assertEquals(page.dressAdapter.getItem(0).getCovers().getUrl(),
                UserManager.getInstance().getChild(child.getChildId()).getBorderCovers().getUrl());
    }
}
