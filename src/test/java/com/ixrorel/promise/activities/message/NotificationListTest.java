/*
 * Opens notification lists from the Messages tab's rows against scripted backend answers. It
 * checks what each list asks the server for, that its rows' views sit in the window and that its
 * images are square. The open helper ties the steps together: it taps a tab row, loads the
 * activity class named by the started intent and builds that activity from the intent. Tests
 * script the group list first and the message list before opening the rows that read it.
 */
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
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.RecordedCall;
import ui.message.MessageListFragment;
import ui.message.MessagesTabTest;

/** The Messages tab's groups open the system, praise, comment and exchange notifications, each row with its card. */
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListTest extends BackendScreenTest {

    @Test
    public void theSystemListShowsItsNotifications() throws Exception {
        // This row order sets the positions the tests tap: position 0 has businessId 1, 1 has 3, 2
        // has 4 and 3 has 11.
        server.answer("/message/v2/message/getGroupList", "{\"list\":[{\"businessId\":1,\"title\":\"系统消息\"},{\"businessId\":3,\"title\":\"赞\"},"
                + "{\"businessId\":4,\"title\":\"评论\"},{\"businessId\":11,\"title\":\"兑换通知\"}]}");
        MessageListFragment tab = MessagesTabTest.openTab(this);
        SystemMessageActivity page = (SystemMessageActivity) open(tab, 0);
        // Opening the system list clears its unread mark with that row's businessId 1, then asks
        // for page 1 of msgType 1.
        assertEquals("1", server.awaitCall("/message/v2/message/clearNoRead", 5000).field("businessId"));
        assertTrue("the page asks for its first page", until(() -> !server.calls("/message/v2/message/getMessageList").isEmpty()));
        RecordedCall call = server.awaitCall("/message/v2/message/getMessageList", 5000);
        assertNotNull(call);
        assertEquals("1", call.field("msgType"));
        assertEquals("1", call.field("page"));
        RecyclerView list = page.recyclerView;

        // Both rows are in once position 1 has a holder.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(list, "system");

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        Screens.assertOnScreen(page.topNavigation, first.findViewById(R.id.iv_avatar), findByText(first, "活动通知"),
                findByText(first, "周末亲子阅读活动开始报名"), first.findViewById(R.id.iv_cover), first.findViewById(R.id.tv_jump_url),
                findByText(second, "版本更新"), findByText(second, "新版本已上线"));
        // The test expects the first row to carry a cover and a jump link, and the second row
        // neither.
        assertEquals(View.GONE, second.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_jump_url).getVisibility());

        // the praise, comment and exchange lists: each row's avatar (and cover) square, beside its words
        String img = server.baseUrl() + "/files/images/";
        // One answer serves every list opened below, so each is expected to hold exactly one row.
        server.answer("/message/v2/message/getMessageList", "{\"list\":[{\"title\":\"赞了你的动态\",\"createTime\":1765843200000,\"author\":{\"displayName\":"
                + "\"小红爸爸\",\"avatar\":{\"b\":\"" + img + "avatar_child2.png\"}},\"content\":{\"text\":\"写得真好\",\"cover\":{\"b\":\"" + img
                + "course_cover.png\"},\"jumpUrl\":\"/i/u\"}}]}");
        // Each entry holds the tab position, then the ids of the avatar, the picture and a text
        // view. The exchange row repeats iv_avatar in the picture slot, so only its avatar is
        // really checked.
        int[][] rows = {{1, R.id.iv_avatar, R.id.iv_cover, R.id.tv_name}, {2, R.id.user_avatar_iv, R.id.iv_bg, R.id.content_tv},
                {3, R.id.iv_avatar, R.id.iv_avatar, R.id.tv_jump_url}};
        for (int[] row : rows) {
            BaseMessageDetailActivity detail = open(tab, row[0]);
            assertTrue(until(() -> detail.adapter.getDataCount() == 1 && detail.recyclerView.findViewHolderForAdapterPosition(0) != null));
            View item = detail.recyclerView.findViewHolderForAdapterPosition(0).itemView;
            Screens.draw(item, "notification-list" + row[0]);
            Screens.assertOnScreen(item.findViewById(row[1]), item.findViewById(row[2]), item.findViewById(row[3]));
            // Width equals height, so the avatar and picture are square.
            assertEquals(item.findViewById(row[1]).getWidth(), item.findViewById(row[1]).getHeight());
            assertEquals(item.findViewById(row[2]).getWidth(), item.findViewById(row[2]).getHeight());
        }
    }

    @Test
    public void aPraiseOrCommentWhoseMomentIsGoneIsListedAndATapOpensNothing() throws Exception {
        server.answer("/message/v2/message/getGroupList", "{\"list\":[{\"businessId\":1,\"title\":\"系统消息\"},{\"businessId\":3,\"title\":\"赞\"},"
                + "{\"businessId\":4,\"title\":\"评论\"}]}");
        MessageListFragment tab = MessagesTabTest.openTab(this);
        // the liked or commented moment was deleted: the notice comes without its content
        server.answer("/message/v2/message/getMessageList", "{\"list\":[{\"title\":\"赞了你的动态\",\"createTime\":1765843200000,\"author\":{\"displayName\":"
                + "\"小红爸爸\",\"avatar\":{\"b\":\"" + server.baseUrl() + "/files/images/avatar_child2.png\"}}}]}");
        // Positions 1 and 2 are the two lists that read the answer above. With no content in it, a
        // row tap is expected to start no activity.
        for (int row : new int[]{1, 2}) {
            BaseMessageDetailActivity detail = open(tab, row);
            assertTrue(until(() -> detail.adapter.getDataCount() == 1 && detail.recyclerView.findViewHolderForAdapterPosition(0) != null));
            Screens.tap(detail.recyclerView.findViewHolderForAdapterPosition(0).itemView);
            assertEquals(null, shadowOf(detail).getNextStartedActivity());
        }
    }

    /** Taps the tab's row and starts the list it opens. */
    @SuppressWarnings("unchecked")
    private BaseMessageDetailActivity open(MessageListFragment tab, int row) throws Exception {
        // The tap only records the intent, and its component names the list activity.
        Screens.tap(tab.recyclerView.findViewHolderForAdapterPosition(row).itemView);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        // The cast is unchecked, so a row that opens some other activity fails only where the
        // built activity is used as a BaseMessageDetailActivity.
        Class<? extends BaseMessageDetailActivity> page = (Class<? extends BaseMessageDetailActivity>) Class.forName(open.getComponent().getClassName());
        return Robolectric.buildActivity(page, open).setup().get();
    }
}
