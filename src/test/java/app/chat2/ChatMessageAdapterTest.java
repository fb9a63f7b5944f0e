/*
 * Robolectric tests of ChatMessageAdapter: how it picks a row type from a message's ext type and
 * author, when it inserts time rows, and what text each row shows. signIn resets the MMKV shadow
 * and UserManager and signs in a member whose display id is me. Messages authored by me therefore
 * count as the user's own. message builds a ChatMessageBean with an optional author, and typeOf
 * adds one message to a new adapter and reads back its row type.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ui.message.MessagesTabTest.until;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.message.MessageExtBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.library.bean.UserDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.event2.ChatMessageBean;
import app.store.ShadowMMKV;
import user.UserManager;

/** Rules of the chat list: row kinds, time rows between distant messages, withdrawn messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMessageAdapterTest {

    /**
     * A fixed base time, so the gaps between messages are exact to the millisecond.
     */
    private static final long T0 = 1765843200000L;

    @Before
    public void signIn() {
        ShadowMMKV.VALUES.clear();
        // The singleton is cleared before signing in, so getInstance starts fresh.
        UserManager.instance = null;
        MemberBean me = new MemberBean();
        me.setDisplayId("me");
        UserManager.getInstance().setUser(me);
    }

    private static ChatMessageBean message(String author, int type, long time, String content) {
        ChatMessageBean message = new ChatMessageBean();
        // A null author leaves the message without one; such a message gets row type 0.
        if (author != null) {
            UserDetailBean user = new UserDetailBean();
            user.setDisplayId(author);
            message.author = user;
        }
        message.ext = new MessageExtBean();
        message.ext.setType(type);
        message.createTime = time;
        message.content = content;
        return message;
    }

    private static int typeOf(String author, int extType) {
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        adapter.addItem(message(author, extType, T0, "x"));
        return adapter.getItemType(0);
    }

    @Test
    public void rowKindFollowsTheExtTypeAndWhoSentIt() {
        // Ext types 1, 10 and 11 all map to text rows, and the author decides between mine and
        // other.
        for (int text : new int[]{1, 10, 11}) {
            assertEquals(ChatMessageAdapter.TYPE_TEXT_MINE, typeOf("me", text));
            assertEquals(ChatMessageAdapter.TYPE_TEXT_OTHER, typeOf("you", text));
        }
        assertEquals(ChatMessageAdapter.TYPE_IMAGE_MINE, typeOf("me", 2));
        assertEquals(ChatMessageAdapter.TYPE_IMAGE_OTHER, typeOf("you", 2));
        assertEquals(ChatMessageAdapter.TYPE_VOICE_MINE, typeOf("me", 3));
        assertEquals(ChatMessageAdapter.TYPE_VOICE_OTHER, typeOf("you", 3));
        assertEquals(ChatMessageAdapter.TYPE_VIDEO_MINE, typeOf("me", 4));
        assertEquals(ChatMessageAdapter.TYPE_VIDEO_OTHER, typeOf("you", 4));
        // Each card type is checked here for one author only: the image card from you, the video
        // card from me.
        assertEquals(ChatMessageAdapter.TYPE_CARD_IMAGE, typeOf("you", 8));
        assertEquals(ChatMessageAdapter.TYPE_CARD_VIDEO, typeOf("me", 9));
        for (int notice : new int[]{5, 6, 7}) {
            assertEquals(ChatMessageAdapter.TYPE_ENTER, typeOf("you", notice));
        }
        assertEquals(ChatMessageAdapter.TYPE_TIME, typeOf("you", 1001));
        // An unknown ext type and a missing author both fall back to type 0.
        assertEquals(0, typeOf("you", 99));
        assertEquals(0, typeOf(null, 1));
    }

    @Test
    public void aTimeRowGoesBeforeAMessageFiveMinutesAfterTheLast() {
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        adapter.addItem(message("you", 1, T0, "a"));
        // 299,999 ms is one millisecond under five minutes, so no time row is added and the count
        // stays at two.
        adapter.addItem(message("me", 1, T0 + 299_999L, "b"));
        assertEquals(2, adapter.getDataCount());

        // Exactly 300,000 ms after the previous message, a time row is added before it: the count
        // goes from 2 to 4. The time row at index 2 carries the new message's time, T0 + 599,999,
        // and the message follows at index 3.
        adapter.addItem(message("you", 1, T0 + 299_999L + 300_000L, "c"));
        assertEquals(4, adapter.getDataCount());
        assertEquals(ChatMessageAdapter.TYPE_TIME, adapter.getItemType(2));
        assertEquals(T0 + 599_999L, adapter.getItem(2).getCreateTime());
        assertEquals("c", adapter.getItem(3).getContent());
    }

    @Test
    public void aWithdrawnMessageShowsTheNoticeInsteadOfItsText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        adapter.addItem(message("you", 1, T0, "第一条"));
        adapter.addItem(message("you", 6, T0 + 1000, "撤回前的内容"));
        adapter.addItem(message("you", 7, T0 + 2000, "小红加入了群聊"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Waits until the third row is bound, so all three rows can be read.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(2) != null));
        Screens.draw(list, "chat-rules");

        assertEquals("第一条", content(list, 0));
        // Ext type 6 shows the withdrawn notice instead of its content, while type 7 shows its own
        // content.
        assertEquals("管理员撤回了一条消息", content(list, 1));
        assertEquals("小红加入了群聊", content(list, 2));
    }

    /**
     * Reads a bound row's text view after checking it is on screen; the row must already be bound,
     * or findViewHolderForAdapterPosition returns null.
     */
    private static String content(RecyclerView list, int row) {
        TextView view = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_content);
        Screens.assertOnScreen(view);
        return view.getText().toString();
    }
}
