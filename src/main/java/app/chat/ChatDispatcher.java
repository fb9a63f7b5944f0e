/*
 * Routes each incoming message to the listeners registered for its integer message type. register
 * adds a listener once per type, unregister and unregisterAll remove it, and dispatch looks up the
 * type's list and calls each listener's onMessage on the Android main thread through a
 * DispatchCallback holding that message.
 */
package app.chat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public class ChatDispatcher {
    /**
     * Keyed by message type; each list keeps registration order with no duplicates.
     */
    public SparseArray<List<ChatListener>> listeners = new SparseArray<>();

    @SuppressLint("CheckResult")
    public void dispatch(int messageType, JsonElement body) {
        List<ChatListener> listenerList = listeners.get(messageType);
        if (listenerList == null) {
            return;
        }
        // Listeners are called in list order on the main thread; an exception from one is printed
        // and stops delivery to the listeners after it.
        Observable.fromIterable(listenerList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new DispatchCallback(messageType, body),
                        Throwable::printStackTrace
                );
    }

    public void register(int messageType, ChatListener listener) {
        List<ChatListener> listenerList = listeners.get(messageType);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listeners.append(messageType, listenerList);
        }
        // Registering the same listener twice for a type is a no-op.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void unregister(int messageType, ChatListener listener) {
        List<ChatListener> listenerList = listeners.get(messageType);
        if (listenerList == null) {
            return;
        }
        listenerList.remove(listener);
    }

    public void unregisterAll(ChatListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            List<ChatListener> listenerList = listeners.valueAt(i);
            if (listenerList == null) {
                return;
            }
            listenerList.remove(listener);
        }
    }

    /**
     * Carries one message's type and body so the same values reach every listener in the stream.
     */
    public static class DispatchCallback implements Consumer<ChatListener> {

        public int type;
        public JsonElement data;

        public DispatchCallback(int type, JsonElement data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public void accept(ChatListener chatListener) {
            chatListener.onMessage(type, data);
        }
    }

}
