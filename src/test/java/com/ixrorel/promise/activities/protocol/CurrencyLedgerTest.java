package com.ixrorel.promise.activities.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.P12ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.fragments.CurrencyDetailFragment;
import standin.backend.RecordedCall;

/** Job 37: the coin ledger, as the coin page opens it (type 0x1002). */
public class CurrencyLedgerTest extends P12ScreenTest {

    @Test
    public void theLedgerListsCoinEntriesOfTheChild() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolCurrencyDetailActivity.class).putExtra("type", 0x1002);
        ProtocolCurrencyDetailActivity activity = Robolectric.buildActivity(ProtocolCurrencyDetailActivity.class, intent).setup().get();
        CurrencyDetailFragment all = (CurrencyDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);

        for (int i = 0; i < 250 && (server.calls("/promise/account/getAccountList").isEmpty() || all.adapter.getItemCount() < 2); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        RecordedCall call = server.calls("/promise/account/getAccountList").get(0);
        assertEquals("23", call.field("accountType"));
        assertEquals(user.UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        View list = all.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertNotNull(findByText(list, "连续打卡7天"));
        assertNotNull(findByText(list, "兑换儿童绘本一套"));
    }
}
