/*
 * Runs an in-process RTC signalling room. serve upgrades an accepted socket to a WebSocket, and
 * Listener parses each type=json frame. Players and their tracks live in two maps, one keyed by
 * player id and one by socket, and pushOthers relays events to every other player that has a
 * socket. A socket's close, failure or disconnect frame goes through left, which removes its
 * player and tells the others.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;

/**
 * The RTC signalling room of the stand-in (address {@code ws://127.0.0.1:<port>/rtc}). Frames are text
 * {@code type=<json>}; a request with an "rpcid" is answered with {@code <type>-res} carrying the same
 * rpcid and code 0:
 * auth {token, userdata} -> {playerid, users: [{playerid, userdata}], tracks: [{trackid, playerid, kind,
 * master, muted, tag}]}; pub-tracks {sdp, tracks: [{localid, kind, ...}]} -> {tracks: [{localid, trackid}],
 * sdp}; sub-tracks {sdp, tracks: [{trackid}]} -> {sdp} with an {@code a=msid:<playerid> <trackid>} line per
 * track; unpub-tracks, unsub-tracks, mute-tracks. The others in the room get on-player-in, on-player-out,
 * on-add-tracks, on-remove-tracks, mute-tracks and on-messages. A test adds a user of its own with
 * {@link #addPlayer}, who is in the room without a socket.
 */
public final class SignalRoom {

    public static final String PATH = "/rtc";
    /** The app asks here for a room token; the stand-in answers {token} for the request's childId. */
    public static final String TOKEN_PATH = "/cms/app/live/getRoomToken";
    private static final String MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One user in the room; socket is null for a user a test added. */
    public static final class Player {
        public final String playerId;
        public final String userData;
        public final List<JsonObject> tracks = new CopyOnWriteArrayList<>();
        final WebSocket socket;

        Player(String playerId, String userData, WebSocket socket) {
            this.playerId = playerId;
            this.userData = userData;
            this.socket = socket;
        }
    }

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<WebSocket, Player> bySocket = new ConcurrentHashMap<>();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    /**
     * A room token that sends the app's engine to this room as userId:
     * {@code x.<base64url {"signalingurl2": ws, "userId": userId}>.y}.
     */
    public static String token(String wsUrl, String userId) {
        JsonObject data = new JsonObject();
        data.addProperty("signalingurl2", wsUrl);
        data.addProperty("userId", userId);
        return "x." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)) + ".y";
    }

    /** Every frame the clients sent, oldest first. */
    public List<String> frames() {
        return new ArrayList<>(frames);
    }

    /** The users in the room now. */
    public List<Player> players() {
        return new ArrayList<>(players.values());
    }

    /** Puts a user without a socket in the room, publishing one track per kind ("audio", "video"). */
    public Player addPlayer(String playerId, String userData, String... kinds) {
        Player player = new Player(playerId, userData, null);
        for (String kind : kinds) {
            JsonObject track = new JsonObject();
            track.addProperty("trackid", playerId + "-" + kind);
            track.addProperty("playerid", playerId);
            track.addProperty("kind", kind);
            track.addProperty("master", true);
            track.addProperty("muted", false);
            track.addProperty("tag", "");
            player.tracks.add(track);
        }
        players.put(playerId, player);
        JsonObject in = new JsonObject();
        in.addProperty("playerid", playerId);
        in.addProperty("userdata", userData);
        pushOthers(player, "on-player-in", in);
        if (!player.tracks.isEmpty()) {
            pushOthers(player, "on-add-tracks", tracksOf(player.tracks));
        }
        return player;
    }

    /** Takes a user out of the room; the others are told. */
    public void removePlayer(String playerId) {
        Player player = players.remove(playerId);
        if (player == null) {
            return;
        }
        if (player.socket != null) {
            bySocket.remove(player.socket);
        }
        if (!player.tracks.isEmpty()) {
            pushOthers(player, "on-remove-tracks", tracksOf(player.tracks));
        }
        JsonObject out = new JsonObject();
        out.addProperty("playerid", playerId);
        pushOthers(player, "on-player-out", out);
    }

    void serve(Socket socket, BufferedSource source, BufferedSink sink, String key, String url) throws IOException {
        String accept = ByteString.encodeUtf8(key + MAGIC).sha1().base64();
        sink.writeUtf8("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n");
        sink.flush();
        CountDownLatch closed = new CountDownLatch(1);
        RealWebSocket webSocket = new RealWebSocket(new Request.Builder().url(url).build(), new Listener(),
                new SecureRandom(), 0);
        try {
            webSocket.initReaderAndWriter("backend-stand-in rtc", new RealWebSocket.Streams(false, source, sink) {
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
            left(webSocket);
        }
    }

    private void left(WebSocket webSocket) {
        Player player = bySocket.remove(webSocket);
        if (player != null) {
            removePlayer(player.playerId);
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
            int separator = text.indexOf('=');
            if (separator <= 0) {
                return;
            }
            String type = text.substring(0, separator);
            JsonObject in;
            try {
                in = JsonParser.parseString(text.substring(separator + 1)).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            JsonObject res = new JsonObject();
            Player me = bySocket.get(webSocket);
            switch (type) {
                case "auth": {
                    String id = userIdOf(string(in, "token"));
                    Player player = new Player(id, string(in, "userdata"), webSocket);
                    JsonArray users = new JsonArray();
                    List<JsonObject> tracks = new ArrayList<>();
                    for (Player other : players.values()) {
                        JsonObject user = new JsonObject();
                        user.addProperty("playerid", other.playerId);
                        user.addProperty("userdata", other.userData);
                        users.add(user);
                        tracks.addAll(other.tracks);
                    }
                    players.put(id, player);
                    bySocket.put(webSocket, player);
                    res.addProperty("playerid", id);
                    res.add("users", users);
                    res.add("tracks", tracksOf(tracks).get("tracks"));
                    JsonObject joined = new JsonObject();
                    joined.addProperty("playerid", id);
                    joined.addProperty("userdata", player.userData);
                    pushOthers(player, "on-player-in", joined);
                    break;
                }
                case "pub-tracks": {
                    if (me == null) {
                        return;
                    }
                    JsonArray ids2 = new JsonArray();
                    List<JsonObject> added = new ArrayList<>();
                    for (JsonElement element : array(in, "tracks")) {
                        JsonObject local = element.getAsJsonObject();
                        String trackId = me.playerId + "-" + ids.incrementAndGet();
                        JsonObject id = new JsonObject();
                        id.addProperty("localid", string(local, "localid"));
                        id.addProperty("trackid", trackId);
                        ids2.add(id);
                        JsonObject track = local.deepCopy();
                        track.remove("localid");
                        track.addProperty("trackid", trackId);
                        track.addProperty("playerid", me.playerId);
                        added.add(track);
                    }
                    me.tracks.addAll(added);
                    res.add("tracks", ids2);
                    // The offer sdp goes back unchanged as the answer. A real WebRTC answer is
                    // produced by the answering side with its own ICE credentials and DTLS
                    // fingerprint, so this returns the offerer's own values to it.
                    res.addProperty("sdp", string(in, "sdp"));
                    pushOthers(me, "on-add-tracks", tracksOf(added));
                    break;
                }
                case "sub-tracks": {
                    // As with pub-tracks, this answer is the offer with its a=msid lines replaced,
                    // not an answer negotiated by a media server.
                    res.addProperty("sdp", answer(string(in, "sdp"), array(in, "tracks")));
                    break;
                }
                case "unpub-tracks": {
                    if (me != null) {
                        List<JsonObject> gone = new ArrayList<>();
                        for (JsonElement element : array(in, "tracks")) {
                            String trackId = string(element.getAsJsonObject(), "trackid");
                            for (JsonObject track : me.tracks) {
                                if (track.get("trackid").getAsString().equals(trackId)) {
                                    gone.add(track);
                                }
                            }
                        }
                        me.tracks.removeAll(gone);
                        pushOthers(me, "on-remove-tracks", tracksOf(gone));
                    }
                    break;
                }
                case "mute-tracks": {
                    if (me != null) {
                        JsonObject push = new JsonObject();
                        push.addProperty("playerid", me.playerId);
                        push.add("tracks", array(in, "tracks"));
                        pushOthers(me, "mute-tracks", push);
                    }
                    break;
                }
                case "send-message": {
                    if (me != null) {
                        JsonObject message = new JsonObject();
                        message.addProperty("msgid", string(in, "msgid"));
                        message.addProperty("playerid", me.playerId);
                        message.addProperty("msg", string(in, "msg"));
                        message.addProperty("timestamp", System.currentTimeMillis());
                        JsonArray messages = new JsonArray();
                        messages.add(message);
                        JsonObject push = new JsonObject();
                        push.add("messages", messages);
                        pushOthers(me, "on-messages", push);
                    }
                    break;
                }
                case "disconnect":
                    left(webSocket);
                    webSocket.close(1000, null);
                    return;
                default:
                    break;
            }
            if (in.has("rpcid")) {
                res.add("rpcid", in.get("rpcid"));
                res.addProperty("code", 0);
                send(webSocket, type + "-res", res);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
            left(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left(webSocket);
        }
    }

    /** The token's userId, else a new id. */
    private String userIdOf(String token) {
        try {
            String[] parts = token.split("\\.");
            JsonObject data = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String userId = string(data, "userId");
            if (userId != null && !userId.isEmpty()) {
                return userId;
            }
        } catch (RuntimeException ignored) {
            // no userId in it
        }
        return "player-" + ids.incrementAndGet();
    }

    /** The offer echoed as an answer, with an a=msid line under each track's m= section. */
    private String answer(String offer, JsonArray wanted) {
        StringBuilder audio = new StringBuilder();
        StringBuilder video = new StringBuilder();
        for (JsonElement element : wanted) {
            String trackId = string(element.getAsJsonObject(), "trackid");
            for (Player player : players.values()) {
                for (JsonObject track : player.tracks) {
                    if (track.get("trackid").getAsString().equals(trackId)) {
                        StringBuilder to = "audio".equals(string(track, "kind")) ? audio : video;
                        to.append("a=msid:").append(player.playerId).append(' ').append(trackId).append("\r\n");
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (String line : (offer == null ? "" : offer).split("\r\n")) {
            if (line.startsWith("a=msid:") || line.isEmpty()) {
                continue;
            }
            out.append(line).append("\r\n");
            if (line.startsWith("m=audio")) {
                out.append(audio);
            } else if (line.startsWith("m=video")) {
                out.append(video);
            }
        }
        return out.toString();
    }

    private static JsonObject tracksOf(List<JsonObject> tracks) {
        JsonArray array = new JsonArray();
        for (JsonObject track : tracks) {
            array.add(track);
        }
        JsonObject out = new JsonObject();
        out.add("tracks", array);
        return out;
    }

    private void pushOthers(Player from, String type, JsonObject body) {
        for (Player player : players.values()) {
            if (player != from && player.socket != null) {
                send(player.socket, type, body);
            }
        }
    }

    private static void send(WebSocket webSocket, String type, JsonObject body) {
        webSocket.send(type + "=" + body);
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
