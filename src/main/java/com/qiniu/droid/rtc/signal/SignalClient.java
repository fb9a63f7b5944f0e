/*
 * Matches incoming signal messages to outstanding RPCs by their rpcid, and hands the rest to
 * listeners registered per SignalType. sendRpc wraps each request in an RpcTimeoutTask, which
 * makes sure the body carries an rpcid. The task is then stored in pendingRpcs and posted with a
 * delay on a private handler thread. Whichever comes first, a matching reply in dispatchMessage or
 * the delayed run, claims the task through its finished flag, so the callback fires at most once.
 * Types listed in mockTimeoutTypes are dropped on arrival, which forces their RPCs to end by
 * timeout; clearTimeouts abandons every pending RPC without calling back, and quit stops the
 * handler thread.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.internal.RtcError;

import com.qiniu.droid.rtc.util.IdUtils;
import com.qiniu.droid.rtc.util.JsonUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.Logging;

class SignalClient {
    private Handler handler;
    private final SignalEvents transport;
    /**
     * 存放发出去的,等rpc回来的
     */
    private Map<String, RpcTimeoutTask> pendingRpcs;
    /**
     * Filled by addListener and read by dispatchMessage; map entries are never removed, and
     * removeListener only empties sets.
     */
    private Map<SignalType, SignalClient.MessageListenerSet> messageListeners;
    @NonNull
    @VisibleForTesting
    private Set<SignalType> mockTimeoutTypes;

    public SignalClient(SignalEvents transport, @NonNull Set<SignalType> mockTimeoutTypes) {
        this.pendingRpcs = new ConcurrentHashMap<>();
        this.messageListeners = new HashMap();
        HandlerThread handlerThread = new HandlerThread("RTCSignalClient-MP");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.transport = transport;
        this.mockTimeoutTypes = mockTimeoutTypes;
    }

    @WorkerThread
    public void sendRpc(SignalType type, JSONObject body, ResponseCallback callback, long timeoutMillis) {
        // The task constructor may write a generated rpcid into body, so the key is read back from
        // the task rather than from the caller's body.
        SignalClient.RpcTimeoutTask timeoutTaskRunnable = new SignalClient.RpcTimeoutTask(type, body, callback);
        this.handler.postDelayed(timeoutTaskRunnable, timeoutMillis);
        this.pendingRpcs.put(timeoutTaskRunnable.getRpcId(), timeoutTaskRunnable);
    }

    @WorkerThread
    public void dispatchMessage(@NonNull SignalType type, @NonNull JSONObject body) {
        // optString yields an empty string when rpcid is absent, which sends the message down the
        // listener path.
        String rpcid = body.optString("rpcid");
        if (this.mockTimeoutTypes.contains(type)) {
            Logging.w("RTCSignalClient-MP", "skip for timeOutMock test. only happen in unit test. " + type.getValue());
            return;
        }

        // A message counts as an RPC reply only while its rpcid is still pending; anything else is
        // treated as a push message for listeners.
        if (!TextUtils.isEmpty(rpcid) && this.pendingRpcs.containsKey(rpcid)) {
            SignalClient.RpcTimeoutTask timeoutTaskRunnable = this.pendingRpcs.get(rpcid);
            // If run already set finished, the timeout has been reported, so this late reply is
            // dropped instead of calling back a second time.
            if (timeoutTaskRunnable == null || !timeoutTaskRunnable.finished.compareAndSet(false, true)) {
                return;
            }
            // Cancelling the timeout and forgetting the rpcid means a later duplicate reply with
            // the same id falls through to the listener path.
            this.handler.removeCallbacks(timeoutTaskRunnable);
            this.pendingRpcs.remove(rpcid);
            // Missing code or error fields default to 0 and an empty string; the callback still
            // receives the full body.
            int code = body.optInt("code");
            String error = body.optString("error");
            RtcError err = new RtcError(code, error);
            ResponseCallback callback = SignalClient.RpcTimeoutTask.getCallback(timeoutTaskRunnable);
            if (callback != null) {
                callback.onResponse(timeoutTaskRunnable.getType(), err, body);
            }
        } else if (this.messageListeners.containsKey(type)) {
            SignalClient.MessageListenerSet listenerSet = this.messageListeners.get(type);

            MessageListener listener;
            // The update clause runs onMessage after next() has assigned listener, so each
            // listener in the set gets the message once per dispatch.
            for (Iterator iterator = listenerSet.iterator(); iterator.hasNext(); listener.onMessage(type, body)) {
                listener = (MessageListener) iterator.next();
            }
        } else {
            Logging.w("RTCSignalClient-MP", "no message handler.");
        }
    }

    /**
     * Registers the same listener under every type in eventSet and creates a set on first use;
     * registering twice for a type has no effect, because the sets are HashSets.
     */
    @WorkerThread
    public void addListener(Set<SignalType> eventSet, MessageListener messageListener) {
        Iterator iterator = eventSet.iterator();

        while (iterator.hasNext()) {
            SignalType type = (SignalType) iterator.next();
            SignalClient.MessageListenerSet listeners = this.messageListeners.get(type);
            if (listeners == null) {
                listeners = new SignalClient.MessageListenerSet();
                this.messageListeners.put(type, listeners);
            }

            listeners.add(messageListener);
        }

    }

    /**
     * Removes the listener from every type's set and leaves empty sets in place.
     */
    @WorkerThread
    public void removeListener(MessageListener messageListener) {
        Iterator iterator = this.messageListeners.values().iterator();

        while (iterator.hasNext()) {
            SignalClient.MessageListenerSet listeners = (SignalClient.MessageListenerSet) iterator.next();
            listeners.remove(messageListener);
        }

    }

    /**
     * Cancels every scheduled timeout and drops all pending RPCs without invoking their callbacks;
     * later replies carrying those ids go to listeners instead.
     */
    @WorkerThread
    public void clearTimeouts() {
        Logging.d("RTCSignalClient-MP", "clearTimeoutChecker()");
        Iterator iterator = this.pendingRpcs.values().iterator();

        while (iterator.hasNext()) {
            SignalClient.RpcTimeoutTask runnable = (SignalClient.RpcTimeoutTask) iterator.next();
            this.handler.removeCallbacks(runnable);
        }

        this.pendingRpcs.clear();
    }

    /**
     * Quitting the looper discards queued timeouts, so they never fire.
     */
    public void quit() {
        this.handler.getLooper().quit();
    }

    public static class MessageListenerSet extends HashSet<MessageListener> {
        private MessageListenerSet() {
        }
    }

    /**
     * One outstanding RPC, which holds its callback and also serves as the delayed timeout
     * runnable; finished is claimed by whichever of reply or timeout comes first.
     */
    public class RpcTimeoutTask implements Runnable {
        private String rpcId;
        private SignalType type;
        private JSONObject body;
        private ResponseCallback callback;
        private final AtomicBoolean finished = new AtomicBoolean(false);

        public RpcTimeoutTask(SignalType type, JSONObject body, ResponseCallback callback) {
            this.rpcId = body.optString("rpcid");
            this.type = type;
            this.body = body;
            this.callback = callback;
            // An empty or missing rpcid is replaced by a generated one prefixed with android-, and
            // written into body so that replies echoing it match in dispatchMessage.
            if (TextUtils.isEmpty(this.rpcId)) {
                this.rpcId = "android-" + IdUtils.generateId();
                JsonUtils.putString(this.body, "rpcid", this.rpcId);
            }

        }

        public static ResponseCallback getCallback(SignalClient.RpcTimeoutTask task) {
            return task.callback;
        }

        @Override
        public void run() {
            // A reply already claimed this task, so the timeout does nothing.
            if (!this.finished.compareAndSet(false, true)) {
                return;
            }
            String tmp = "signal " + this.type.getValue() + " timeout";
            Logging.d("RTCSignalClient-MP", tmp);
            // The callback gets error code 20102, a message such as signal auth timeout for AUTH,
            // and a null body.
            RtcError err = new RtcError(20102, tmp);
            if (this.callback != null) {
                this.callback.onResponse(this.type, err, null);
            }

            SignalClient.this.pendingRpcs.remove(this.rpcId);
        }

        public SignalType getType() {
            return this.type;
        }

        public String getRpcId() {
            return this.rpcId;
        }
    }
}
