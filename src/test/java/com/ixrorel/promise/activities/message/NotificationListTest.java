package com.ixrorel.promise.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.message.MessagesTabTest.until;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.RecordedCall;
import ui.message.MessageListFragment;
import ui.message.MessagesTabTest;

/** Job 60: the system group of the Messages tab opens the system notifications, each with its card. */
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListTest extends P12ScreenTest {

    @Test
    public void theSystemListShowsItsNotifications() throws Exception {
        MessageListFragment tab = MessagesTabTest.openTab(this);
        Screens.tap(tab.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("1", server.awaitCall("/message/v2/message/clearNoRead", 5000).field("businessId"));
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        SystemMessageActivity page = Robolectric.buildActivity(SystemMessageActivity.class, open).setup().get();
        assertTrue("the page asks for its first page", until(() -> !server.calls("/message/v2/message/getMessageList").isEmpty()));
        RecordedCall call = server.awaitCall("/message/v2/message/getMessageList", 5000);
        assertNotNull(call);
        assertEquals("1", call.field("msgType"));
        assertEquals("1", call.field("page"));
        RecyclerView list = page.recyclerView;

        assertTrue(until(() -> list.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(list, "job60-system");

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        Screens.assertOnScreen(page.topNavigation, first.findViewById(R.id.iv_avatar), findByText(first, "活动通知"),
                findByText(first, "周末亲子阅读活动开始报名"), first.findViewById(R.id.iv_cover), first.findViewById(R.id.tv_jump_url),
                findByText(second, "版本更新"), findByText(second, "新版本已上线"));
        assertEquals(View.GONE, second.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_jump_url).getVisibility());
    }
}
