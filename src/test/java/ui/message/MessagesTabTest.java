package ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import index.IndexFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/** The Messages tab lists the message groups with their unread counts, and "clear" clears them. */
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTabTest extends BackendScreenTest {

    /** The Messages tab, tapped in the bottom bar, once its three groups are on screen. */
    public static MessageListFragment openTab(BackendScreenTest test) throws Exception {
        test.signIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexFragment tabs = (IndexFragment) index.fragment;
        Screens.tap(tabs.bottomNavigation.items.get(3));
        MessageListFragment tab = (MessageListFragment) tabs.messageFragment;
        assertTrue(until(() -> tab.adapter.getDataCount() >= 3 && tab.recyclerView.findViewHolderForAdapterPosition(2) != null));
        return tab;
    }

    /** Runs the main looper, its clock included (the window lays itself out on a frame), until the condition holds. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** A finger's pull down the view, through its window, from its top quarter to its bottom. */
    public static void pull(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, x, at[1] + view.getHeight() * (0.25f + Math.min(i, 10) * 0.07f), 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A finger's pull down the view, and the first request to path after it (null if none came), the header settled back. */
    public static RecordedCall pullAsks(BackendServer server, View view, String path) throws InterruptedException {
        int asked = server.calls(path).size();
        pull(view);
        boolean came = until(() -> server.calls(path).size() > asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return came ? server.calls(path).get(asked) : null;
    }

    static View at(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    static String said(RecyclerView list, int row, int id) {
        return ((TextView) at(list, row, id)).getText().toString();
    }

    @Test
    public void unreadCountsShowAndClear() throws Exception {
        MessageListFragment tab = openTab(this);
        RecyclerView list = tab.recyclerView;
        Screens.draw(list, "messages");
        Screens.assertOnScreen(at(list, 0, R.id.tv_message_title), at(list, 0, R.id.tv_message_number),
                at(list, 1, R.id.tv_message_content), at(list, 1, R.id.tv_message_number), at(list, 1, R.id.iv_message_icon), at(list, 2, R.id.tv_message_content));
        assertEquals("系统消息", said(list, 0, R.id.tv_message_title));
        assertEquals("99+", said(list, 0, R.id.tv_message_number));
        assertEquals("3", said(list, 1, R.id.tv_message_number));
        assertEquals("【有人@我】明天下午三点集合", said(list, 1, R.id.tv_message_content));
        assertEquals("还没有收到任何消息", said(list, 2, R.id.tv_message_content));
        assertEquals(View.INVISIBLE, at(list, 2, R.id.tv_message_time).getVisibility());

        Screens.tap(tab.clearButton);
        assertNotNull(server.awaitCall("/message/v2/message/clearAllNoRead", 5000));
        assertTrue(until(() -> at(list, 0, R.id.tv_message_number).getVisibility() == View.INVISIBLE
                && at(list, 1, R.id.tv_message_number).getVisibility() == View.INVISIBLE));
        // a finger's pull down the list asks for the groups again, from the first page
        assertEquals("1", pullAsks(server, list, "/message/v2/message/getGroupList").field("page"));
    }
}
