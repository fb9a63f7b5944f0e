package app.activity2;

import ni.c_2;

/**
 * One task message with its score; createTime is kept as a raw long timestamp.
 */
public class TaskMessage {
    @c_2("message")
    public String message;

    @c_2("createTime")
    public long createTime;

    @c_2("score")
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
