/*
 * Gson-mapped record of one task, the element type of DailyReport's finished and unfinished lists.
 * It holds an id, a name, a cover and a score, plus a result flag, a day number and a time value.
 */
package app.report2;

import com.google.gson.annotations.SerializedName;

public class TaskRecord {

    @SerializedName("taskId")
    public String taskId;
    @SerializedName("name")
    public String name;
    @SerializedName("cover")
    public String cover;
    @SerializedName("score")
    public int score;
    /**
     * taskResult is a primitive boolean, so a missing key reads as false. Its getter is
     * isTaskResult, following the JavaBean naming for booleans.
     */
    @SerializedName("taskResult")
    public boolean taskResult;
    @SerializedName("taskDay")
    public int taskDay;
    /**
     * taskTime is a long, while taskDay is an int, so the two are not interchangeable.
     */
    @SerializedName("taskTime")
    public long taskTime;

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getTaskDay() {
        return taskDay;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTaskTime() {
        return taskTime;
    }

    public boolean isTaskResult() {
        return taskResult;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTaskDay(int taskDay) {
        this.taskDay = taskDay;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskResult(boolean taskResult) {
        this.taskResult = taskResult;
    }

    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }
}
