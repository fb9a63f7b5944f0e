package app.chat;

import ni.c_2;

/**
 * Its thread id uses key "si", where ChatMessage uses "ti". It adds the request id under "ri". The
 * message type keeps "mt".
 */
public class ChatPacket<T> {
    @c_2("ri")
    public String requestId;
    @c_2("b")
    public T body;
    @c_2("si")
    public String threadId;
    @c_2("mt")
    public int messageType;
    @c_2("mi")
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
