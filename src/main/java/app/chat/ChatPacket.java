/*
 * Packet shape with short JSON keys for Gson; the body type comes from the generic parameter.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

public class ChatPacket<T> {
    @SerializedName("ri")
    public String requestId;
    @SerializedName("b")
    public T body;
    /**
     * The thread id uses the key "si" here, whereas ChatMessage uses "ti" for the same field name.
     */
    @SerializedName("si")
    public String threadId;
    @SerializedName("mt")
    public int messageType;
    @SerializedName("mi")
    public String mid;

    public T getBody() {
        return body;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getMid() {
        return mid;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
