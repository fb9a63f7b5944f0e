package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;

/**
 * The chat socket of the stand-in. Clients send JSON text packets {"ri","mt","si","b","mi"}; the
 * relay answers with gzip-compressed JSON binary packets {"ri","mt","si","ti","b","mi","ct"}:
 * heartbeat 0 and login 10000 are answered in kind, join 10100 puts the client in room "si" and
 * leave 10101 takes it out (both answered), 10001 gets no answer, and any other type is relayed to
 * the other clients of the sender's room.
 */
public final class ChatRelay {

    private static final String MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One connected socket: its room (null before a join) and the body of its login packet. */
    public static final class Client {
        public volatile String room;
        public volatile JsonElement login;
    }

    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final List<String> packets = new CopyOnWriteArrayList<>();

    /** Every text packet the clients sent, oldest first. */
    public List<String> packets() {
        return new ArrayList<>(packets);
    }

    /** The clients connected now. */
    public List<Client> clients() {
        return new ArrayList<>(clients.values());
    }

    /** Sends a packet of this type and body to every client in room, or to all clients if room is null. */
    public void push(String room, int type, String bodyJson) {
        JsonElement body = bodyJson == null ? null : JsonParser.parseString(bodyJson);
        for (Map.Entry<WebSocket, Client> entry : clients.entrySet()) {
            if (room == null || room.equals(entry.getValue().room)) {
                send(entry.getKey(), packet(null, type, room, body, null));
            }
        }
    }

    void serve(Socket socket, BufferedSource source, BufferedSink sink, String key, String url) throws IOException {
        String accept = ByteString.encodeUtf8(key + MAGIC).sha1().base64();
        // The 101 answer names no subprotocol and no extension, so nothing such as
        // permessage-deflate is agreed even when the client offers it. The key is used as given,
        // and Sec-WebSocket-Version is not checked.
        sink.writeUtf8("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n");
        sink.flush();
        CountDownLatch closed = new CountDownLatch(1);
        RealWebSocket webSocket = new RealWebSocket(new Request.Builder().url(url).build(), new Listener(),
                new SecureRandom(), 0);
        clients.put(webSocket, new Client());
        try {
            webSocket.initReaderAndWriter("backend-stand-in chat", new RealWebSocket.Streams(false, source, sink) {
                @Override
                public void close() {
                    closed.countDown();
                }
            });
            webSocket.loopReader();
            closed.await();
        } catch (IOException e) {
            webSocket.failWebSocket(e, null);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } finally {
            clients.remove(webSocket);
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            packets.add(text);
            Client client = clients.get(webSocket);
            JsonObject in;
            try {
                in = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            if (client == null) {
                return;
            }
            String ri = string(in, "ri");
            String si = string(in, "gi") != null ? string(in, "gi") : string(in, "si"); // the app names its room "gi"
            String mi = string(in, "mi");
            JsonElement body = in.get("b");
            int type = in.has("mt") && in.get("mt").isJsonPrimitive() ? in.get("mt").getAsInt() : 0;
            switch (type) {
                case 0:
                    send(webSocket, packet(ri, 0, client.room, null, mi));
                    break;
                case 10000:
                    client.login = body;
                    send(webSocket, packet(ri, 10000, null, body, mi));
                    break;
                case 10001:
                    break;
                case 10100:
                    client.room = si;
                    send(webSocket, packet(ri, 10100, si, null, mi));
                    break;
                case 10101:
                    String left = client.room;
                    client.room = null;
                    send(webSocket, packet(ri, 10101, left, null, mi));
                    break;
                default:
                    String room = si != null ? si : client.room;
                    if (room == null) {
                        break;
                    }
                    byte[] out = packet(ri, type, room, body, mi);
                    for (Map.Entry<WebSocket, Client> entry : clients.entrySet()) {
                        if (entry.getKey() != webSocket && room.equals(entry.getValue().room)) {
                            send(entry.getKey(), out);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            clients.remove(webSocket);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static byte[] packet(String ri, int type, String room, JsonElement body, String mi) {
        JsonObject out = new JsonObject();
        out.addProperty("ri", ri);
        out.addProperty("mt", type);
        out.addProperty("si", room);
        out.addProperty("ti", room);
        out.add("b", body);
        out.addProperty("mi", mi);
        out.addProperty("ct", System.currentTimeMillis());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(BackendServer.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(WebSocket webSocket, byte[] packet) {
        webSocket.send(ByteString.of(packet));
    }
}
