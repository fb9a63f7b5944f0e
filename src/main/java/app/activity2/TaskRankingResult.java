/*
 * Maps a ranking response that is not paged: the list of entries plus the user's own record. It
 * uses the same JSON keys as PageResult but has no paging fields.
 */
package app.activity2;

import com.ixrorel.promise.beans.task.TaskRankingChildBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TaskRankingResult {

    @SerializedName("list")
    public List<TaskRankingChildBean> list;
    @SerializedName("activityUserRecordResponse")
    public TaskRankingChildBean activityUserRecordResponse;

    public TaskRankingChildBean getActivityUserRecordResponse() {
        return activityUserRecordResponse;
    }

    public List<TaskRankingChildBean> getList() {
        return list;
    }

    public void setActivityUserRecordResponse(TaskRankingChildBean activityUserRecordResponse) {
        this.activityUserRecordResponse = activityUserRecordResponse;
    }

    public void setList(List<TaskRankingChildBean> list) {
        this.list = list;
    }
}
