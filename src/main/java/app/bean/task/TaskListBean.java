/*
 * Gson-mapped task list that keeps finished and unfinished TaskBean entries in two separate lists.
 */
package app.bean.task;

import com.ixrorel.promise.beans.task.TaskBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * @des 任务列表
 */
public class TaskListBean {
    /**
     * Each list stays null rather than empty when its key is missing from the JSON, so check both
     * before use.
     */
    @SerializedName(value = "finishList")
    public List<TaskBean> finishList;
    @SerializedName(value = "unFinishList")
    public List<TaskBean> unFinishList;

    public List<TaskBean> getFinishList() {
        return finishList;
    }

    public List<TaskBean> getUnFinishList() {
        return unFinishList;
    }

    public void setFinishList(List<TaskBean> finishList) {
        this.finishList = finishList;
    }

    public void setUnFinishList(List<TaskBean> unFinishList) {
        this.unFinishList = unFinishList;
    }
}
