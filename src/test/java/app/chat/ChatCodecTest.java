/*
 * Robolectric tests of the chat socket's encoding. ImWebSocketListener.decodeMessage turns raw
 * frame bytes into a ChatPacket, and ChatMessage and ExtendedChatMessage render themselves as JSON
 * through toString. The listener is built with a null argument and used only for decoding. gzip
 * builds the compressed frames the tests feed in.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** The chat socket's packets: gzip JSON in with short keys, plain JSON out. */
@RunWith(RobolectricTestRunner.class)
public class ChatCodecTest {

    private final ImWebSocketListener listener = new ImWebSocketListener(null);

    @Test
    public void incomingFramesAreGzipJsonWithShortKeys() throws Exception {
        // Short keys map as follows: mt to message type, si to thread id, ri to request id, mi to
        // message id and b to the body.
        ChatPacket<JsonElement> packet = listener.decodeMessage(gzip(
                "{\"mt\":10301,\"si\":\"thread\",\"ri\":\"req\",\"mi\":\"m1\",\"b\":{\"text\":\"hi\"}}"));

        assertEquals(10301, packet.getMessageType());
        assertEquals("thread", packet.getThreadId());
        assertEquals("req", packet.getRequestId());
        assertEquals("m1", packet.getMid());
        assertEquals("hi", packet.getBody().getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void framesThatAreNotGzipJsonAreDropped() throws Exception {
        // Uncompressed JSON and gzip of broken JSON both yield null rather than throwing.
        assertNull(listener.decodeMessage("{\"mt\":1}".getBytes(StandardCharsets.UTF_8)));
        assertNull(listener.decodeMessage(gzip("not json {")));
    }

    @Test
    public void outgoingMessagesUseTheirShortKeys() {
        // The arguments id1, 10100, room and secret come out under mi (and ti), mt, gi and ci
        // respectively.
        JsonObject join = JsonParser.parseString(
                new ExtendedChatMessage<JsonElement>("id1", 10100, "room", "secret", null).toString()).getAsJsonObject();
        assertEquals(10100, join.get("mt").getAsInt());
        assertEquals("id1", join.get("mi").getAsString());
        assertEquals("id1", join.get("ti").getAsString());
        assertEquals("room", join.get("gi").getAsString());
        assertEquals("secret", join.get("ci").getAsString());

        JsonObject ping = JsonParser.parseString(new ChatMessage<String>("id2", 0, null, "b").toString()).getAsJsonObject();
        assertEquals(0, ping.get("mt").getAsInt());
        assertEquals("b", ping.get("b").getAsString());
        // ct is filled in by the message itself and is only checked to be positive.
        assertEquals(true, ping.get("ct").getAsLong() > 0);
    }

    /**
     * Leaving the try-with-resources closes the gzip stream, which writes its trailer; reading the
     * bytes before that would give a truncated frame.
     */
    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
