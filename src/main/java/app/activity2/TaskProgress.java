/*
 * Maps a task progress report from JSON with three integer counters: finish, nowIndex and total.
 * Nothing here checks how they relate, so callers cannot assume finish ≤ total.
 */
package app.activity2;

import com.google.gson.annotations.SerializedName;

public class TaskProgress {
    @SerializedName("finish")
    public int finish;
    @SerializedName("nowIndex")
    public int nowIndex;
    @SerializedName("total")
    public int total;

    public int getFinish() {
        return finish;
    }

    public int getNowIndex() {
        return nowIndex;
    }

    public int getTotal() {
        return total;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setNowIndex(int nowIndex) {
        this.nowIndex = nowIndex;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
