/*
 * Starts a local BackendServer on a free port, signs in a user holding an access token, and opens
 * three ChatClient connections that each join a room by sending the room name. The test waits
 * until the server records two clients in group-1 and one in group-2. It then registers a handler
 * for message type 10300 on each client and sends one message from the sender's raw socket. Only
 * the other group-1 member may receive it. Each client made by join is kept in a list, so stop can
 * close them all before the server shuts down.
 */
package app.chat2;

import com.ixrorel.promise.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.ChatClient;
import app.chat.ChatMessage;
import app.event2.ServerInfo;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** A chat message sent in a room reaches the other members of that room through the app's ChatClient. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ChatRoomTest {

    /**
     * A new server is started for each test; port 0 lets the system choose a free port, which
     * wsUrl then reports.
     */
    private BackendServer server;
    private final List<ChatClient> clients = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Clearing the shadowed MMKV values and nulling the UserManager singleton keeps a user or
        // stored value from an earlier test out of this one; getInstance then builds a fresh
        // manager for the token-bearing member.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
    }

    @After
    public void stop() {
        // Clients are closed before server.stop, so the server is shut down only after its
        // connections are gone.
        for (ChatClient client : clients) {
            client.close();
        }
        server.stop();
    }

    private ChatClient join(String room) {
        ServerInfo info = new ServerInfo();
        info.serverList = Collections.singletonList(server.wsUrl());
        info.sid = "sid";
        ChatClient client = new ChatClient();
        client.setConfig(info);
        // The room name is the first thing sent over the connection, and inRoom counts on the
        // server storing it as that client's room.
        client.send(room);
        clients.add(client);
        return client;
    }

    private long inRoom(String room) {
        // Counts the server-side connections whose room equals the argument; after the three
        // joins, group-1 gives 2 and group-2 gives 1.
        return server.chat.clients().stream().filter(c -> room.equals(c.room)).count();
    }

    @Test
    public void aMessageSentInARoomReachesTheOtherMemberOnly() throws Exception {
        ChatClient sender = join("group-1");
        ChatClient member = join("group-1");
        ChatClient stranger = join("group-2");
        assertTrue("clients joined their rooms", Screens.await(() -> inRoom("group-1") == 2 && inRoom("group-2") == 1));

        List<JsonElement> received = new ArrayList<>();
        List<JsonElement> strayed = new ArrayList<>();
        List<JsonElement> echoed = new ArrayList<>();
        member.getDispatcher().register(10300, (type, body) -> received.add(body));
        stranger.getDispatcher().register(10300, (type, body) -> strayed.add(body));
        sender.getDispatcher().register(10300, (type, body) -> echoed.add(body));

        JsonElement comment = JsonParser.parseString("{\"commentId\":\"c1\",\"contentId\":\"group-1\",\"ext\":{\"type\":1,\"content\":\"hello\"}}");
        // Writing straight to the socket, framed by ChatMessage.toString, leaves the routing to
        // the server, so the handlers see only what it relays.
        sender.listener.socket.send(new ChatMessage<>(sender.listener.generateId(), 10300, "group-1", comment).toString());

        assertTrue("member got the message", Screens.await(() -> received.size() == 1));
        assertEquals("c1", received.get(0).getAsJsonObject().get("commentId").getAsString());
        assertEquals("hello", received.get(0).getAsJsonObject().getAsJsonObject("ext").get("content").getAsString());
        // The pause and the main looper idle give a stray or echoed copy time to arrive and be
        // dispatched; without them the two lists could be empty only because delivery was still
        // pending.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strayed.isEmpty());
        assertTrue(echoed.isEmpty());
    }
}
