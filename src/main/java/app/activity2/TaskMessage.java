/*
 * Maps one task message from JSON: its text, a creation time held as a long, and a score value.
 */
package app.activity2;

import com.google.gson.annotations.SerializedName;

public class TaskMessage {
    @SerializedName("message")
    public String message;

    /**
     * Stays 0 when the key is absent, so a 0 can mean "not sent".
     */
    @SerializedName("createTime")
    public long createTime;

    @SerializedName("score")
    public int score;

    public int getScore() {
        return score;
    }

    public String getMessage() {
        return message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
