/*
 * Points the app's HTTP scheme and host at a local BackendServer, then checks two paths through
 * MessageExtProcessor. In the first, a ContentDraft built like a chat text is queued, and the test
 * compares the form fields of the comment-create request the server records, including the type
 * inside its ext JSON. In the second, putUploadedUrls fills a CreateCommentRequest directly, and
 * the test reads back its ext form parameter to see how the kind is chosen. Type 10 means text
 * with mentions, 1 means plain text, and 2 means image JSON is present, in which case mentions are
 * left out. Setup resets the MMKV shadow and the UserManager singleton before signing in a token
 * user.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import api.chat.CreateCommentRequest;
import app.bean.ContentDraft;
import app.common.MessageExtProcessor;
import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import files.NullableBox;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** A chat message is sent to its room, its ext telling its kind, mentions, media and sending device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ChatSendTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        // Both values are static, so every later API request in this test goes to the local
        // server; they are set after start because only then is the port known.
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * summary carries the device id, the headers become the form fields the server must receive,
     * and extras holds the mention map, which is null for a plain text.
     */
    private static ContentDraft draft(String content, Map<String, String> mentions) {
        // the draft as ChatActivity.uploadMessage makes it
        ContentDraft draft = new ContentDraft(7, "local-1");
        draft.summary = "device-1";
        draft.putHeader("content", content);
        draft.putHeader("contentId", "group-1");
        draft.putHeader("businessId", "7");
        draft.extras = mentions;
        return draft;
    }

    @Test
    public void aTextIsSentToItsRoom() throws Exception {
        // The reply is registered before enqueue so it is ready when the request comes;
        // assertNotNull catches the case where no call was recorded within the 5000 ms wait.
        server.answer("/interaction/comment/create", "{\"commentId\":\"c-100\",\"contentId\":\"group-1\",\"content\":\"明天见\"}");
        MessageExtProcessor.getInstance().enqueue(draft("明天见", null));

        RecordedCall call = server.awaitCall("/interaction/comment/create", 5000);
        assertNotNull(call);
        assertEquals("明天见", call.field("content"));
        assertEquals("group-1", call.field("contentId"));
        assertEquals("7", call.field("businessId"));
        // the ext (addParam) reaches the server too
        assertEquals(1, JsonParser.parseString(call.field("ext")).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void theMessageExtCarriesItsKindMentionsMediaAndDevice() {
        Map<String, String> mentions = new HashMap<>();
        mentions.put("u-2", "@小明");
        // An empty box for each of the three media kinds means a text; with a non-null mentions
        // map its type is 10 and the map is copied into mentionMap.
        JsonObject text = ext(new NullableBox<>(null), mentions);
        assertEquals(10, text.get("type").getAsInt());
        assertEquals("@小明", text.getAsJsonObject("mentionMap").get("u-2").getAsString());
        assertEquals("device-1", text.get("deviceId").getAsString());

        // the next plain text does not carry the earlier mentions
        JsonObject plain = ext(new NullableBox<>(null), null);
        assertEquals(1, plain.get("type").getAsInt());
        assertEquals(false, plain.has("mentionMap"));

        // The same mentions passed along with one image still give type 2 and no mentionMap, so
        // mentions survive only on text.
        JsonObject image = ext(new NullableBox<>("[{\"image\":\"http://h/i.png\",\"width\":3,\"height\":2}]"), mentions);
        assertEquals(2, image.get("type").getAsInt());
        assertEquals(1, image.getAsJsonArray("images").size());
        assertEquals(false, image.has("mentionMap"));
    }

    /**
     * A new request is built on each call, so no ext from an earlier call leaks in; the two other
     * NullableBox arguments are empty and "device-1" ends up as deviceId.
     */
    private static JsonObject ext(NullableBox<String> images, Map<String, String> mentions) {
        CreateCommentRequest request = new CreateCommentRequest(true);
        MessageExtProcessor.getInstance().putUploadedUrls(images, new NullableBox<>(null), new NullableBox<>(null), "device-1", mentions, request);
        return JsonParser.parseString(request.getFormParams().get("ext")).getAsJsonObject();
    }
}
