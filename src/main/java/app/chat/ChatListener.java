package app.chat;

import com.google.gson.k_2;

/**
 * Receives messages of one registered type, with the body left unparsed.
 */
public interface ChatListener {
    void onMessage(int messageType, k_2 body);
}
