/*
 * Outgoing chat message whose fields Gson serializes under short JSON keys, with a generic body;
 * toString returns that JSON text.
 */
package app.chat;

import app.json.GsonProvider;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ChatMessage<T> {
    @SerializedName("ct")
    public long createTime;
    @SerializedName("b")
    public T body;
    @SerializedName("gi")
    public String groupId;
    @SerializedName("mi")
    public String mid;
    @SerializedName("ti")
    public String threadId;
    @SerializedName("mt")
    public int messageType;

    /**
     * createTime is the local clock in milliseconds at construction; the single thread argument
     * fills both mid and threadId, so they start equal until a setter changes one.
     */
    public ChatMessage(String thread, int messageType, String groupId, T body) {
        this.createTime = System.currentTimeMillis();
        this.mid = thread;
        this.threadId = thread;
        this.messageType = messageType;
        this.groupId = groupId;
        this.body = body;
    }

    public long getCreateTime() {
        return createTime;
    }

    public T getBody() {
        return body;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMid() {
        return mid;
    }

    public String getThreadId() {
        return threadId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a fresh Gson from GsonProvider on each call and serializes every annotated field,
        // body included.
        return GsonProvider.createGson().toJson(this);
    }
}
