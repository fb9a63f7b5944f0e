/*
 * Gson-mapped record of one child's daily task results. Two TaskRecord lists separate finished
 * from unfinished tasks, alongside counts, score changes, a completion percentage and a date.
 * Fields are public and the accessors only pass them through, so nothing keeps taskComplete or
 * taskNumber in step with the list sizes.
 */
package app.report2;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DailyReport {

    /**
     * childId and userId are strings; keys missing from the JSON leave them null, as they do the
     * two lists below.
     */
    @SerializedName("childId")
    public String childId;
    //    任务完成列表
    @SerializedName("finishTask")
    public List<TaskRecord> finishTask;
    //    任务未完成列表
    @SerializedName("unFinishTask")
    public List<TaskRecord> unFinishTask;
    @SerializedName("percent")
    public int percent; // 完成比率 0-100
    /**
     * Gained and lost score are stored as two separate ints; any net change has to be worked out
     * by the reader.
     */
    @SerializedName("scoreAdd")
    public int scoreAdd;
    @SerializedName("scoreSubtract")
    public int scoreSubtract;
    /**
     * Plain counts that default to 0 when absent, so a ratio taskComplete / taskNumber has to
     * guard against a zero divisor.
     */
    @SerializedName("taskComplete")
    public int taskComplete;
    @SerializedName("taskNumber")
    public int taskNumber;
    /**
     * date is a long, and its unit is not fixed by this class.
     */
    @SerializedName("date")
    public long date;
    @SerializedName("userId")
    public String userId;

    public String getChildId() {
        return childId;
    }

    public List<TaskRecord> getFinishTask() {
        return finishTask;
    }

    public List<TaskRecord> getUnFinishTask() {
        return unFinishTask;
    }

    public int getPercent() {
        return percent;
    }

    public int getScoreAdd() {
        return scoreAdd;
    }

    public int getScoreSubtract() {
        return scoreSubtract;
    }

    public int getTaskComplete() {
        return taskComplete;
    }

    public int getTaskNumber() {
        return taskNumber;
    }

    public long getDate() {
        return date;
    }

    public String getUserId() {
        return userId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setFinishTask(List<TaskRecord> finishTask) {
        this.finishTask = finishTask;
    }

    public void setUnFinishTask(List<TaskRecord> unFinishTask) {
        this.unFinishTask = unFinishTask;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setScoreAdd(int scoreAdd) {
        this.scoreAdd = scoreAdd;
    }

    public void setScoreSubtract(int scoreSubtract) {
        this.scoreSubtract = scoreSubtract;
    }

    public void setTaskComplete(int taskComplete) {
        this.taskComplete = taskComplete;
    }

    public void setTaskNumber(int taskNumber) {
        this.taskNumber = taskNumber;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
