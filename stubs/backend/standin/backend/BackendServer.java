package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Stand-in for the app's own backend, which cannot be had here: one plain HTTP/1.1 server on
 * 127.0.0.1 that lets the app's request, upload, download and chat code run.
 * <ul>
 * <li>POST &lt;path&gt; (form or multipart): answers the envelope
 * {"result":1,"msg":"","err_msg":"","expireTime":0,"data":…} with {@code data} read from
 * {@code <dataDir>/<path>.json}; a path with no data file gets {"result":404,"msg":"…"}. In a data
 * file {@code ${base}} stands for http://127.0.0.1:&lt;port&gt;, {@code ${host}} for
 * 127.0.0.1:&lt;port&gt; and {@code ${ws}} for the chat socket address.</li>
 * <li>{@value #COMMENT_CREATE_PATH}: the comment sent (its ids, content and ext) with a new
 * commentId and the time.</li>
 * <li>/upload/getUploadConfig: an upload policy whose {@code host}/{@code uploadUrl} is
 * {@code ${base}/oss}; the multipart POST there is kept in memory and served at {@code url}.</li>
 * <li>GET /files/&lt;name&gt;: an uploaded file, else {@code <dataDir>/files/<name>}, with the
 * {@code content-md5} header (base64 of the MD5).</li>
 * <li>GET with {@code Upgrade: websocket}: the chat socket ({@link ChatRelay}).</li>
 * </ul>
 * Every request is recorded ({@link #calls()}, {@link #awaitCall}); the signed headers are ignored.
 * The app is pointed here through its settings: AppStore "app_info_server_scheme" = {@link #scheme()},
 * "app_info_server_host" = {@link #host()}.
 * <p>
 * Start: {@code new BackendServer().start(0)} in a test (0 = a free port), or
 * {@code stubs/backend/start.sh [port] [dataDir]} (this class's main).
 */
public final class BackendServer {

    public static final String DEFAULT_DATA_DIR = "stubs/backend/data";
    public static final String UPLOAD_PATH = "/oss";
    public static final String FILES_PATH = "/files/";
    public static final String WS_PATH = "/ws";
    public static final String COMMENT_CREATE_PATH = "/interaction/comment/create";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final File dataDir;
    public final ChatRelay chat = new ChatRelay();
    public final SignalRoom rtc = new SignalRoom();

    private final List<RecordedCall> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();
    private final AtomicInteger commentCount = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public BackendServer() {
        this(new File(System.getProperty("backend.data", DEFAULT_DATA_DIR)));
    }

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns this server. */
    public BackendServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
        return this;
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        pool.shutdownNow();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Value for the AppStore key "app_info_server_scheme". */
    public String scheme() {
        return "http://";
    }

    /** Value for the AppStore key "app_info_server_host". */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public String baseUrl() {
        return scheme() + host();
    }

    /** The RTC signalling room's address (see {@link SignalRoom}). */
    public String rtcUrl() {
        return "ws://" + host() + SignalRoom.PATH;
    }

    public String wsUrl() {
        return "ws://" + host() + WS_PATH;
    }

    /** Every request recorded so far, oldest first. */
    public List<RecordedCall> calls() {
        return new ArrayList<>(calls);
    }

    /** The recorded requests to one path, oldest first. */
    public List<RecordedCall> calls(String path) {
        List<RecordedCall> list = new ArrayList<>();
        for (RecordedCall call : calls) {
            if (call.path.equals(path)) {
                list.add(call);
            }
        }
        return list;
    }

    /** The latest request to path, waiting up to timeoutMillis for one; null if none came. */
    public RecordedCall awaitCall(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (calls) {
            while (true) {
                List<RecordedCall> list = calls(path);
                if (!list.isEmpty()) {
                    return list.get(list.size() - 1);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }

    public void clearCalls() {
        calls.clear();
    }

    /** Answers path with this {@code data} JSON instead of its data file, until cleared with null. */
    public void answer(String path, String dataJson) {
        if (dataJson == null) {
            answers.remove(path);
        } else {
            answers.put(path, dataJson);
        }
    }

    /** An uploaded file by its key, or null. */
    public byte[] upload(String key) {
        return uploads.get(key);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            } catch (RejectedExecutionException stopped) {
                // accepted while stop() ran: the pool takes no more, and stop() may have passed this socket
                for (Socket socket : sockets) {
                    closeQuietly(socket);
                }
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedSource source = Okio.buffer(Okio.source(socket));
            BufferedSink sink = Okio.buffer(Okio.sink(socket));
            while (true) {
                String requestLine = source.readUtf8Line();
                if (requestLine == null) {
                    break;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                String method = parts[0].toUpperCase(Locale.ROOT);
                String target = parts.length > 1 ? parts[1] : "/";
                Map<String, List<String>> headers = new LinkedHashMap<>();
                String line;
                while ((line = source.readUtf8LineStrict()).length() > 0) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.computeIfAbsent(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                                k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
                    }
                }
                // RFC 6455 asks for a GET with Connection: Upgrade and Sec-WebSocket-Version 13.
                // Here only the Upgrade header is checked, so any method and any target passes.
                // Every target that does not start with the signal path goes to the chat relay,
                // not just WS_PATH.
                if ("websocket".equalsIgnoreCase(first(headers, "upgrade"))) {
                    record(method, target, headers, new byte[0]);
                    if (target.startsWith(SignalRoom.PATH)) {
                        rtc.serve(socket, source, sink, first(headers, "sec-websocket-key"), baseUrl() + target);
                        return;
                    }
                    chat.serve(socket, source, sink, first(headers, "sec-websocket-key"), baseUrl() + target);
                    return;
                }
                // No interim 100 Continue is ever sent for an Expect: 100-continue request. The
                // body is read at once, so a client that holds its body back until it sees the 100
                // only sends it after its own wait runs out.
                byte[] body = readBody(source, headers);
                RecordedCall call = record(method, target, headers, body);
                // The connection is kept open after each answer unless the request sends
                // Connection: close. The HTTP version in the request line is never read, so an
                // HTTP/1.0 client, whose connection should close by default, is kept open here
                // too, and every answer is labelled HTTP/1.1.
                boolean close = "close".equalsIgnoreCase(first(headers, "connection"));
                respond(call, sink, close);
                if (close) {
                    break;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            sockets.remove(socket);
            closeQuietly(socket);
        }
    }

    private static byte[] readBody(BufferedSource source, Map<String, List<String>> headers) throws IOException {
        String length = first(headers, "content-length");
        if (length != null) {
            return source.readByteArray(Long.parseLong(length));
        }
        if ("chunked".equalsIgnoreCase(first(headers, "transfer-encoding"))) {
            Buffer buffer = new Buffer();
            while (true) {
                String sizeLine = source.readUtf8LineStrict();
                int semicolon = sizeLine.indexOf(';');
                long size = Long.parseLong((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                if (size == 0) {
                    while (source.readUtf8LineStrict().length() > 0) {
                        // trailers
                    }
                    return buffer.readByteArray();
                }
                source.readFully(buffer, size);
                source.readUtf8LineStrict();
            }
        }
        return new byte[0];
    }

    private RecordedCall record(String method, String target, Map<String, List<String>> headers, byte[] body) {
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        String query = q >= 0 ? target.substring(q + 1) : null;
        List<String[]> form = new ArrayList<>();
        List<RecordedCall.Part> parts = new ArrayList<>();
        String contentType = first(headers, "content-type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        } else if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Multipart.parse(body, contentType, form, parts);
        }
        String signedForm = first(headers, "s");
        if (signedForm != null && !signedForm.isEmpty()) {
            // The app's form params (addParam) come as base64 JSON in the "s" header.
            try {
                JsonObject object = JsonParser.parseString(new String(Base64.getDecoder().decode(signedForm), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    form.add(new String[]{entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString()});
                }
            } catch (RuntimeException ignored) {
                // not JSON: left as a header only
            }
        }
        RecordedCall call = new RecordedCall(method, path, query, headers, form, parts, body);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        return call;
    }

    private static void parseForm(String text, List<String[]> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                form.add(new String[]{URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
            } catch (Exception e) {
                form.add(new String[]{key, value});
            }
        }
    }

    private void respond(RecordedCall call, BufferedSink sink, boolean close) throws IOException {
        if ("GET".equals(call.method) || "HEAD".equals(call.method)) {
            byte[] file = call.path.startsWith(FILES_PATH) ? file(call.path.substring(FILES_PATH.length())) : null;
            if (file == null) {
                // A HEAD request for a missing file is still answered with the "not found" body,
                // though HTTP allows no body in a HEAD response. A client that keeps the
                // connection would read those bytes as the start of its next response.
                write(sink, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null, close);
            } else {
                String md5 = Base64.getEncoder().encodeToString(md5(file));
                // For HEAD the body is passed as null, so write() sends Content-Length: 0 rather
                // than the length a GET would give, as HTTP asks. The content-md5 header still
                // carries the file's real digest.
                write(sink, 200, "application/octet-stream", "HEAD".equals(call.method) ? null : file, md5, close);
            }
            return;
        }
        String json;
        if (UPLOAD_PATH.equals(call.path)) {
            json = storeUpload(call);
        } else if ("/upload/getUploadConfig".equals(call.path) && !answers.containsKey(call.path)) {
            json = envelope(uploadConfig(call));
        } else if (SignalRoom.TOKEN_PATH.equals(call.path) && !answers.containsKey(call.path)) {
            JsonObject token = new JsonObject();
            token.addProperty("token", SignalRoom.token(rtcUrl(), call.field("childId")));
            json = envelope(token);
        } else if (COMMENT_CREATE_PATH.equals(call.path) && !answers.containsKey(call.path)) {
            json = envelope(createdComment(call));
        } else {
            json = answerFor(call.path);
        }
        write(sink, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), null, close);
    }

    private String answerFor(String path) {
        String text = answers.get(path);
        if (text == null) {
            File file = dataFile(path);
            if (file == null || !file.isFile()) {
                return failure(404, "暂无数据");
            }
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return failure(500, "cannot read data for " + path);
            }
        }
        try {
            return envelope(JsonParser.parseString(fill(text)));
        } catch (RuntimeException e) {
            return failure(500, "bad data for " + path);
        }
    }

    private File dataFile(String path) {
        if (!path.startsWith("/") || path.contains("..") || path.length() < 2) {
            return null;
        }
        return new File(dataDir, path.substring(1) + ".json");
    }

    private String fill(String text) {
        return text.replace("${base}", baseUrl()).replace("${host}", host()).replace("${ws}", wsUrl());
    }

    static String envelope(JsonElement data) {
        JsonObject object = new JsonObject();
        object.addProperty("result", 1);
        object.addProperty("msg", "");
        object.addProperty("err_msg", "");
        object.addProperty("expireTime", 0);
        object.add("data", data == null ? JsonNull.INSTANCE : data);
        return GSON.toJson(object);
    }

    static String failure(int result, String msg) {
        JsonObject object = new JsonObject();
        object.addProperty("result", result);
        object.addProperty("msg", msg);
        object.addProperty("err_msg", msg);
        object.addProperty("expireTime", 0);
        object.add("data", JsonNull.INSTANCE);
        return GSON.toJson(object);
    }

    private JsonObject uploadConfig(RecordedCall call) {
        String name = call.field("fileName");
        name = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "uploads/" + uploadCount.incrementAndGet() + "/" + name;
        JsonObject bean = new JsonObject();
        bean.addProperty("accessKeyId", "stand-in");
        bean.addProperty("policy", "stand-in");
        bean.addProperty("signature", "stand-in");
        bean.addProperty("key", key);
        bean.addProperty("callback", "");
        bean.addProperty("host", baseUrl() + UPLOAD_PATH);
        bean.addProperty("uploadUrl", baseUrl() + UPLOAD_PATH);
        bean.addProperty("url", baseUrl() + FILES_PATH + key);
        return bean;
    }

    /** The comment the request creates: its ids, content and ext as sent, a new commentId and the time. */
    private JsonObject createdComment(RecordedCall call) {
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", "comment-" + commentCount.incrementAndGet());
        for (String name : new String[]{"contentId", "parentId", "toUserId", "content"}) {
            comment.addProperty(name, call.field(name));
        }
        String ext = call.field("ext");
        if (ext != null) {
            comment.add("ext", JsonParser.parseString(ext));
        }
        comment.addProperty("createTime", System.currentTimeMillis());
        return comment;
    }

    private String storeUpload(RecordedCall call) {
        RecordedCall.Part file = call.filePart();
        String key = call.field("key");
        if (file == null) {
            return failure(400, "no file part");
        }
        if (key == null || key.isEmpty() || key.contains("..")) {
            key = "uploads/" + uploadCount.incrementAndGet() + "/" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        }
        uploads.put(key, file.content);
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        data.addProperty("url", baseUrl() + FILES_PATH + key);
        return envelope(data);
    }

    private byte[] file(String name) {
        byte[] uploaded = uploads.get(name);
        if (uploaded != null) {
            return uploaded;
        }
        if (name.contains("..")) {
            return null;
        }
        File file = new File(new File(dataDir, "files"), name);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(BufferedSink sink, int code, String contentType, byte[] body, String md5,
                              boolean close) throws IOException {
        sink.writeUtf8("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n");
        sink.writeUtf8("Content-Type: " + contentType + "\r\n");
        if (md5 != null) {
            sink.writeUtf8("content-md5: " + md5 + "\r\n");
        }
        sink.writeUtf8("Content-Length: " + (body == null ? 0 : body.length) + "\r\n");
        if (close) {
            sink.writeUtf8("Connection: close\r\n");
        }
        sink.writeUtf8("\r\n");
        if (body != null) {
            sink.write(body);
        }
        sink.flush();
    }

    static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** stubs/backend/start.sh [port] [dataDir]: serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : System.getProperty("backend.data", DEFAULT_DATA_DIR));
        BackendServer server = new BackendServer(data).start(port);
        System.out.println("backend stand-in on " + server.baseUrl() + " (data " + data.getAbsolutePath() + ")");
        System.out.println("app settings: app_info_server_scheme=" + server.scheme()
                + " app_info_server_host=" + server.host() + "; chat " + server.wsUrl());
        Thread.currentThread().join();
    }
}
