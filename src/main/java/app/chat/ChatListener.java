/*
 * Receives dispatched messages; ChatDispatcher calls it on the main thread.
 */
package app.chat;

import com.google.gson.JsonElement;

public interface ChatListener {
    void onMessage(int messageType, JsonElement body);
}
