/*
 * Runs a chat client over an OkHttp WebSocket: onOpen stores the socket, sends a login packet and
 * starts a periodic heartbeat, and onMessage gunzips each binary frame into a JSON packet and
 * switches on its message type. A packet of type 10000 triggers the room join, type 10001 triggers
 * a fresh login, types 0, 10100 and 10101 are dropped, and every other type goes to the
 * ChatDispatcher. join, joinWithKey, suspendRoom and sendPing move connectState. onClosing,
 * onClosed and onFailure reset it to idle and clear the socket, so every send method returns
 * without sending until the next onOpen.
 */
package app.chat;

import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.library.bean.MemberBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import user.UserManager;
import androidx.annotation.Nullable;
import app.dimen.ThreadPoolManager;
import app.json.GsonProvider;
import app.logging.Logger;
import io.reactivex.rxjava3.core.Observable;
import com.google.gson.reflect.TypeToken;
import io.reactivex.rxjava3.schedulers.Schedulers;

import auth.LoginInfo;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.WebSocket;
import okhttp3.Response;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ImWebSocketListener extends WebSocketListener {

    /**
     * Values held in connectState; it has source retention only, so it adds no runtime checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectState {
        int STATE_IDLE = 0;
        int STATE_CONNECTED = 1;
        int STATE_JOINED = 2;
    }

    public static final String TAG = "im";

    /**
     * Receives the type and body of every packet that onMessage does not handle itself.
     */
    public ChatDispatcher listener;
    /**
     * Goes into the login packet with the device id and the user's access token; set it before
     * onOpen so the first login carries it.
     */
    public String sessionToken;
    /**
     * Room used by sendJoin and sendJoinWithKey, which send nothing while it is null; a non-null
     * value makes join and joinWithKey send a leave first.
     */
    public String roomId;
    /**
     * Set in onOpen and nulled by onClosing, onClosed and onFailure; each send method checks it or
     * a local copy of it first and returns when it is null.
     */
    public WebSocket socket;
    public Gson gson = GsonProvider.createGson();
    /**
     * Subscription for the periodic heartbeat; startHeartbeat disposes any previous one before
     * replacing it.
     */
    public Disposable heartbeatDisposable;
    public BlockingQueue<Object> messageQueue = new LinkedBlockingQueue<>(3);
    /**
     * Fixed at construction and mixed into every generated packet id.
     */
    public long startTime;
    public int connectState = ConnectState.STATE_IDLE;

    public ImWebSocketListener(ChatDispatcher listener) {
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Called on each heartbeat tick; the tick count is ignored, and an empty packet of type 0 is
     * sent only when a socket is present.
     */
    private void sendHeartbeat(Long aLong) throws Throwable {
        WebSocket webSocket = this.socket;
        if (webSocket == null) {
            return;
        }
        webSocket.send(new ChatMessage(generateId(), 0, null, null).toString());
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        connectState = ConnectState.STATE_IDLE;
        socket = null;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        heartbeatDisposable.dispose();
        connectState = ConnectState.STATE_IDLE;
        socket = null;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        if (heartbeatDisposable != null) {
            heartbeatDisposable.dispose();
            heartbeatDisposable = null;
        }
        connectState = ConnectState.STATE_IDLE;
        socket = null;
        Logger.warn(TAG, "msgType:" + t);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // A null result means decompression or parsing failed, and decodeMessage has already
        // logged it.
        ChatPacket<JsonElement> chatPacket = decodeMessage(bytes.toByteArray());
        if (chatPacket == null) {
            return;
        }
        Logger.notice(TAG, "msgType:" + chatPacket.getMessageType());
        switch (chatPacket.getMessageType()) {
            // Type 10000 is the type sendLogin uses, and it leads to joining roomId; because
            // roomId survives a close, a new connection re-enters the last room after login.
            case 10000:
                sendJoin();
                break;
            case 0:
                break;
            case 10100:
            case 10101:
                break;
            // Type 10001, the type sendPing sends, makes the client log in again.
            case 10001:
                sendLogin();
                break;
            default:
                Logger.notice(TAG, "msgType555:" + chatPacket.getMessageType() + "    " + chatPacket.getBody());
                listener.dispatch(chatPacket.getMessageType(), chatPacket.getBody());
                break;
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        this.socket = webSocket;
        // Login goes out first; joining waits for the type 10000 packet handled in onMessage.
        sendLogin();
        // 发送心跳
        startHeartbeat();
    }


    /**
     * Only the joined state drops back to idle here; connected and idle stay as they are, and
     * nothing is sent without a socket.
     */
    public void sendPing() {
        if (connectState == ConnectState.STATE_JOINED) {
            connectState = ConnectState.STATE_IDLE;
        }
        WebSocket webSocket = this.socket;
        if (webSocket == null) {
            return;
        }
        try {
            webSocket.send(new ChatMessage(generateId(), 10001, null, null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过房间密码加入房间
     *
     * @param roomPassword
     */
    public final void sendJoinWithKey(String roomPassword) {
        if (socket == null || roomId == null) {
            return;
        }
        if (roomPassword == null) {
            return;
        }
        // Uses the same join type 10100 as sendJoin but carries the password in the extra packet
        // field; a null password sends nothing.
        final ExtendedChatMessage<JsonElement> joinPacket = new ExtendedChatMessage<>(generateId(), 10100, roomId, roomPassword, null);
        try {
            socket.send(joinPacket.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendJoin() {
        if (socket == null || roomId == null) {
            return;
        }
        final ChatMessage<JsonElement> joinPacket = new ChatMessage<>(generateId(), 10100, roomId, null);
        try {
            socket.send(joinPacket.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendLeave() {
        WebSocket webSocket = this.socket;
        if (webSocket == null) {
            return;
        }
        try {
            webSocket.send(new ChatMessage(generateId(), 10101, null, null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void sendLogin() {
        if (socket == null) {
            return;
        }
        // Assumes a signed-in user, because the result of getUser is dereferenced for the access
        // token.
        MemberBean memberBean = UserManager.getInstance().getUser();
        final ChatMessage<LoginInfo> loginPacket = new ChatMessage<>(
                generateId(),
                10000,
                null,
                new LoginInfo(
                        DeviceBean.getInstance().getDeviceId(),
                        memberBean.getAccessToken(),
                        sessionToken
                )
        );
        try {
            socket.send(loginPacket.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入房间
     *
     * @param roomId
     * @param roomPassword
     */
    public void joinWithKey(String roomId, String roomPassword) {
        // Leaves the current room before switching; the state becomes joined even when the send
        // was skipped because no socket was present.
        if (this.roomId != null) {
            sendLeave();
        }
        this.roomId = roomId;
        sendJoinWithKey(roomPassword);
        connectState = ConnectState.STATE_JOINED;
    }

    public void join(String roomId) {
        if (this.roomId != null) {
            sendLeave();
        }
        this.roomId = roomId;
        sendJoin();
        connectState = ConnectState.STATE_JOINED;
    }

    /**
     * Leaves the room but keeps roomId, so a later type 10000 packet rejoins it; joined drops to
     * connected, and other states are kept.
     */
    public void suspendRoom() {
        if (connectState == ConnectState.STATE_JOINED) {
            connectState = ConnectState.STATE_CONNECTED;
        }
        sendLeave();
    }

    public final void startHeartbeat() {
        if (heartbeatDisposable != null) {
            heartbeatDisposable.dispose();
        }
        // 10s 后开始 时间 单位：s
        heartbeatDisposable = Observable.interval(10L, 15L, TimeUnit.SECONDS)
                // 心跳是在子线程中发送
                .observeOn(Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                .subscribe(this::sendHeartbeat, Throwable::printStackTrace);
    }


    /**
     * 解码消息
     *
     * @param bytes 字节流
     * @return 消息体
     */
    public final ChatPacket<JsonElement> decodeMessage(byte[] bytes) {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        GZIPInputStream gzipInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            // 将解码的数据转换成GSON对象
            bufferedReader = new BufferedReader(
                    new InputStreamReader(gzipInputStream, StandardCharsets.UTF_8));
            StringBuilder buffer = new StringBuilder();
            String temp;
            // Lines are concatenated without their terminators; JSON allows no raw line breaks
            // inside strings, so the parsed value is unchanged.
            while ((temp = bufferedReader.readLine()) != null) {
                buffer.append(temp);
            }
            temp = null;
            return gson.fromJson(buffer.toString(), new TypeToken<ChatPacket<JsonElement>>() {
            }.getType());
        } catch (Exception e) {
            Logger.warn(TAG, "msgType:" + e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception was caught and logged.
        return null;
    }

    public final String generateId() {
        // Hashes the start time followed by a fresh UUID string; for example, startTime 1234 and
        // UUID text u hash "1234u", so each call yields a new id.
        return MD5.encode(startTime + UUID.randomUUID().toString());
    }

    /**
     * 设置 token
     *
     * @param sessionToken
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
