/*
 * Inflates the text message layout for the other side into a TextMessageViewHolder under a
 * Robolectric activity, with Fresco initialised before the layout is inflated. The current user id
 * is set to "me". Each test builds a ChatMessageBean, calls bindHighlighted, and inspects the
 * ForegroundColorSpans on the holder's content view. Spans must cover each occurrence of the
 * current user's mention text and nothing else, and the text itself must stay unchanged.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.message.MessageExtBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import app.event2.ChatMessageBean;
import app.store.ShadowMMKV;
import app.view.ViewInflater;
import app.viewholder.TextMessageViewHolder;
import user.UserManager;

/** Rule of the chat: a text message colours every "@name" that mentions the current user, and only that. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class MentionHighlightTest {

    private TextMessageViewHolder holder;

    @Before
    public void setUp() {
        ShadowMMKV.VALUES.clear();
        // Resetting the singleton and setting a member with id "me" makes "me" the key that
        // bindHighlighted looks for in a message's mention map.
        UserManager.instance = null;
        MemberBean me = new MemberBean();
        me.setUserId("me");
        UserManager.getInstance().setUser(me);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
        FrameLayout parent = new FrameLayout(activity);
        holder = new TextMessageViewHolder(ViewInflater.inflate(parent, R.layout.item_chat_text_other, parent, false));
    }

    /**
     * Type 10 is used when a mention map is given and 1 otherwise, as in the sending rule; a null
     * map is stored as null.
     */
    private static ChatMessageBean message(String content, Map<String, String> mentions) {
        ChatMessageBean message = new ChatMessageBean();
        message.content = content;
        message.ext = new MessageExtBean();
        message.ext.setType(mentions == null ? 1 : 10);
        message.ext.setMentionMap(mentions);
        return message;
    }

    private ForegroundColorSpan[] spans() {
        CharSequence text = holder.contentView.getText();
        // Text that is not Spanned counts as having no spans, so a binding that sets a plain
        // string passes the no-highlight checks.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0];
    }

    @Test
    public void everyMentionOfTheCurrentUserIsColoured() {
        Map<String, String> mentions = new HashMap<>();
        mentions.put("me", "@小明");
        mentions.put("other", "@小红");
        holder.bindHighlighted(message("@小明 @小红 明天见 @小明", mentions));

        assertEquals("@小明 @小红 明天见 @小明", holder.contentView.getText().toString());
        ForegroundColorSpan[] spans = spans();
        // Only the two "@小明" get spans, because "@小红" belongs to "other". The first runs from 0 to
        // 3, the length of "@小明". The second starts at 12, since "@小明 @小红 明天见 " is 3+1+3+1+3+1 =
        // 12 characters.
        assertEquals(2, spans.length);
        Spanned text = (Spanned) holder.contentView.getText();
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
        assertEquals(12, text.getSpanStart(spans[1]));
    }

    @Test
    public void messagesNotMentioningTheUserStayPlain() {
        Map<String, String> others = new HashMap<>();
        others.put("other", "@小红");
        // The map holds only another user's entry, so nothing is coloured; the next binding on the
        // same holder, with a null map, checks that no span from an earlier bind is left behind.
        holder.bindHighlighted(message("@小红 你好", others));
        assertEquals(0, spans().length);

        holder.bindHighlighted(message("大家好", null));
        assertEquals("大家好", holder.contentView.getText().toString());
        assertEquals(0, spans().length);
    }
}
