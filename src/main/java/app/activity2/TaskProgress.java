package app.activity2;

import ni.c_2;

/**
 * Task completion counts as received; nothing here checks that finish or nowIndex stays within
 * total.
 */
public class TaskProgress {
    @c_2("finish")
    public int finish;
    @c_2("nowIndex")
    public int nowIndex;
    @c_2("total")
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
